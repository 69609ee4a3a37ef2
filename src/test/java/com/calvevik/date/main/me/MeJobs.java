package com.calvevik.date.main.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.setting.SettingActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.NicknameEditDialogFragment;
import com.calvevik.date.view.dialog.base.BasePicSelectDialogFragment;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Shared steps of the Me job tests: sign a member in on the stand-in server, open a CommActivity page, wait. */
final class MeJobs {

    private MeJobs() {
    }

    /** A stand-in server on a free port, with the app pointed at it. */
    static StubServer startServer() {
        return StubServer.start(0).pointApp();
    }

    /** Signs the member in the way the app keeps a session: the token in preferences and in UserSession. */
    static void signIn(StubServer server, StubState.User user) {
        String token = server.state().login(user);
        PreferenceStore.setString("access_token", token);
        UserSession.getInstance().setCredentials(token, user.id);
        // A new sign-in fetches the member's profile (past any refresh still marked in flight by an earlier test).
        UserSession.getInstance().setUser(null);
        UserSession.getInstance().refreshUserInfo(false, true);
        // A class's first request loads the whole HTTP stack, which on a busy machine may take longer than one wait.
        waitFor(() -> UserSession.getInstance().getUser() != null, 30000);
    }

    /** A new member on the stand-in server, signed in. */
    static StubState.User signInNew(StubServer server, String nickname, int sex, int birthYear, String city) {
        StubState.User user = server.state().addMember(nickname, sex, birthYear, city);
        signIn(server, user);
        return user;
    }

    /** The Me tab, hosted in a plain activity. */
    static MeFragment openMeTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MeFragment tab = MeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /** Hands the picture dialog tagged {@code tag} under {@code parent} a camera shot, as the camera returns it. */
    static void takePhoto(Fragment parent, String tag) {
        DialogFragment picker = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        picker.onActivityResult(BasePicSelectDialogFragment.REQUEST_CAMERA, Activity.RESULT_OK, shot);
    }

    /** The settings screen, started the way the Me tab starts it, once its row {@code rowId} is there. */
    static SettingActivity openSettings(int rowId) {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
        openSettings.add(screen);
        SettingActivity settings = screen.get();
        waitFor(() -> settings.findViewById(rowId) != null);
        return settings;
    }

    private static final java.util.List<ActivityController<SettingActivity>> openSettings = new java.util.ArrayList<>();

    /** Closes the settings screens a test opened, as leaving them does (their page stops hearing WeChat's answers). */
    static void closeSettings() {
        for (ActivityController<SettingActivity> screen : openSettings) {
            screen.pause().stop().destroy();
        }
        openSettings.clear();
    }

    /** On the BasicInfo page of {@code activity}: opens the nickname dialog, types {@code nickname} and confirms. */
    static void enterNickname(CommActivity activity, String nickname) {
        tap(activity, R.id.fragment_basic_info_nickname);
        NicknameEditDialogFragment dialog = (NicknameEditDialogFragment) page(activity).getChildFragmentManager()
                .findFragmentByTag("NicknameEditDialogFragment");
        type(dialog.getDialog().findViewById(R.id.dialog_nickname_edt), nickname);
        dialog.onConfirm();
    }

    /** A CommActivity page, started with the intent one of its start* methods builds. */
    static CommActivity open(Intent intent) {
        CommActivity activity = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        // The page is added once the signed-in user's profile has come back from the server.
        waitFor(() -> page(activity) != null && page(activity).getView() != null);
        return activity;
    }

    /** Runs a starter the way a screen of the app calls it (from an activity) and opens the CommActivity page it starts. */
    static CommActivity openVia(Consumer<Activity> starter) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        starter.accept(host);
        return open(shadowOf(host).getNextStartedActivity());
    }

    static Fragment page(CommActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_comm_container);
    }

    static Intent page(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        intent.putExtra("page_index", index);
        return intent;
    }

    /** Taps the view as a finger does, once the screen shows it: it must show on the screen with a size. */
    static void tap(View view) {
        OnScreen.tap(shownSoon(view));
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * A finger's tap just above {@code view} (at its middle, 4 px over its top), dispatched to its window: it lands on
     * whatever the window shows there. Fails unless {@code under} (a view of the page below) lies at that point too.
     */
    static void tapJustAbove(View view, View under) {
        int[] at = new int[2];
        OnScreen.shown(view).getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] - 4;
        android.graphics.Rect below = new android.graphics.Rect();
        under.getGlobalVisibleRect(below);
        org.junit.Assert.assertTrue("the page below has nothing at that point", below.contains((int) x, (int) y));
        OnScreen.touchAt(view, x, y);
        idle();
    }

    /** Pulls the page down by a finger's drag of a third of its height, as a user pulls it to refresh. */
    static void pullDown(View page) {
        OnScreen.drag(shownSoon(page), page.getHeight() / 3f);
    }

    /** Types into a text box that shows on the screen. */
    static void type(View box, String text) {
        ((EditText) OnScreen.shown(shownSoon(box))).setText(text);
    }

    /** The text of a label that shows on the screen. */
    static String read(TextView view) {
        return OnScreen.read(shownSoon(view));
    }

    static String read(Activity activity, int id) {
        return read((TextView) activity.findViewById(id));
    }

    /**
     * Fails unless the page that {@code front} belongs to hides {@code back} (a view of the page shown before it in
     * the same place): one of front's parents below their common parent draws an opaque background over all of back.
     */
    static void assertCovers(View front, View back) {
        android.graphics.Rect hidden = new android.graphics.Rect();
        android.graphics.Rect cover = new android.graphics.Rect();
        OnScreen.shown(front);
        if (!back.getGlobalVisibleRect(hidden)) {
            return;
        }
        for (View v = front; v != null && !isParentOf(v, back); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() != null && v.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE) {
                org.junit.Assert.assertTrue("the new page leaves the one under it showing",
                        v.getGlobalVisibleRect(cover) && cover.contains(hidden));
                return;
            }
        }
        org.junit.Assert.fail("the new page has no opaque background: the page under it shows through");
    }

    private static boolean isParentOf(View parent, View child) {
        for (Object p = child; p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    /** The label's text, once it shows on the screen in a colour that stands out from the colour drawn behind it. */
    static String readOnBackdrop(TextView label) {
        Integer behind = null;
        for (View v = label; v != null && behind == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) v.getBackground()).getAlpha() == 255) {
                behind = ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
            }
        }
        org.junit.Assert.assertNotNull("nothing opaque is drawn behind the label", behind);
        double contrast = Math.abs(luminance(label.getCurrentTextColor()) - luminance(behind));
        org.junit.Assert.assertTrue("the label's colour does not stand out from what is behind it: " + contrast, contrast > 0.4);
        return read(label);
    }

    private static double luminance(int color) {
        return (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color)
                + 0.114 * android.graphics.Color.blue(color)) / 255;
    }

    /** The view, once its page has finished loading (a page shows its content when its data is in). */
    private static <V extends View> V shownSoon(V view) {
        waitFor(() -> view == null || view.isShown());
        return view;
    }

    /** The list's row at {@code position}, laid out and shown on the screen (scrolled to). */
    static View row(RecyclerView list, int position) {
        shownSoon(list).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return OnScreen.shown(list.getLayoutManager().findViewByPosition(position));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }
}
