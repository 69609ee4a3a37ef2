package com.calvevik.date.main.message;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the message-area tests: sign a member in on the stand-in server, wait on the main looper, and a
 * user's taps, typing and reading, which go through {@link OnScreen} (the view must show on the screen with a size).
 */
final class MessageJobs {

    private MessageJobs() {
    }

    /** Signs the member in as a login leaves the session: the server's token and the member's id in preferences and in UserSession. */
    static void signIn(StubServer server, StubState.User user) {
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        // A login saves the account too: without it, a peer's profile arriving before the member's own logs the app out.
        PreferenceStore.setString("account", user.id);
        UserSession.getInstance().setCredentials(token, user.id);
    }

    /** Runs the main looper until the condition holds, or 15 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Taps the view as a finger does. */
    static void tap(View view) {
        OnScreen.tap(view);
    }

    /** The view, once it shows on the screen with a size. */
    static <V extends View> V shown(V view) {
        return OnScreen.shown(view);
    }

    /** Long-presses the view as a finger does. */
    static void press(View view) {
        OnScreen.shown(view).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into a box shown on the screen. */
    static void type(EditText box, String text) {
        OnScreen.shown(box).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a label shown on the screen. */
    static String read(TextView label) {
        return OnScreen.read(label);
    }

    /** The row at the position of the list as the list lays it out on the screen (scrolled to it first). */
    static View row(RecyclerView list, int position) {
        OnScreen.shown(list).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = null;
        // A row whose message just changed (sent, read, its sender's profile come) is animating or rebound: its old
        // view leaves once that ends, so the row is read once it stays the same view, shown, for a layout pass.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            for (int i = 0; i < 50 && list.isAnimating(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            RecyclerView.ViewHolder seen = list.findViewHolderForAdapterPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder == seen && !list.isAnimating() && holder.itemView.isShown()) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (holder == null) {
            throw new AssertionError("row " + position + " of " + list.getAdapter().getItemCount() + " is not laid out");
        }
        return OnScreen.shown(holder.itemView);
    }

    /** The text of the label of the row at the position of the list. */
    static String read(RecyclerView list, int position, int labelId) {
        // A late rebind (the sender's profile come) may swap the row's content between finding the row and reading it.
        for (int i = 0; ; i++) {
            TextView label = row(list, position).findViewById(labelId);
            if (i == 2 || label != null && label.isShown()) {
                return read(label);
            }
        }
    }
}
