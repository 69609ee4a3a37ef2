package com.calvevik.date.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.jaaksi.pickerview.widget.PickerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the home-area job tests. */
public final class HomeJobs {

    private HomeJobs() {
    }

    /** A stand-in server on a free port with a seeded random and no seeded members, the app pointed at it. */
    public static StubServer startServer() {
        return StubServer.start(0, new StubState(new java.util.Random(1), false)).pointApp();
    }

    /** A male member signed in on the stand-in server and in the app's session, as a login leaves him. */
    public static StubState.User signIn(StubServer server) {
        StubState.User me = server.state().addMember("阿明", 1, 1994, "杭州");
        String token = server.state().login(me);
        PreferenceStore.setString("access_token", token);
        PreferenceStore.setString("account", me.id);
        UserSession.getInstance().setCredentials(token, me.id);
        UserInfo info = new UserInfo();
        info.setId(me.id);
        info.setSex(1);
        UserSession.getInstance().setUser(info);
        return me;
    }

    /** Lets the app's delayed posts run as time passes, until done or 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Taps view {@code id} of the screen as a finger does: only once it shows with a visible area. */
    public static void tap(Activity screen, int id) {
        OnScreen.tap(screen.findViewById(id));
    }

    /** Taps view {@code id} under {@code root} (a row, a dialog's window) as a finger does. */
    public static void tap(View root, int id) {
        OnScreen.tap(root.findViewById(id));
    }

    /** The text of label {@code id} under {@code root}, as it shows on the screen. */
    public static String read(View root, int id) {
        return OnScreen.read((TextView) root.findViewById(id));
    }

    /** The text of label {@code id} of the screen, as it shows. */
    public static String read(Activity screen, int id) {
        return OnScreen.read((TextView) screen.findViewById(id));
    }

    /**
     * Waits until the list holds at least {@code count} rows, lets the screen lay them out (a row that cannot bind
     * throws here) and returns row {@code position}, scrolled onto the screen.
     */
    public static View row(RecyclerView list, int count, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        org.junit.Assert.assertTrue("the list shows fewer than " + count + " rows", list.getAdapter().getItemCount() >= count);
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            OnScreen.shown(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            org.junit.Assert.assertNotNull("row " + i + " is not laid out", holder);
            OnScreen.shown(holder.itemView);
        }
        list.scrollToPosition(position);
        OnScreen.shown(list);
        return OnScreen.shown(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The first wheel picker in a dialog's view tree (depth first), or null. */
    public static PickerView<?> pickerIn(View v) {
        if (v instanceof PickerView) {
            return (PickerView<?>) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PickerView<?> p = pickerIn(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Confirms the notice the first match of the day asks for, if {@code host} shows it. */
    public static void confirmMatchNotice(Fragment host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment notice = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("MatchNoticeDialogFragment");
        if (notice != null) {
            tap(notice.getDialog().getWindow().getDecorView(), R.id.notice_confirm_tv);
        }
    }
}
