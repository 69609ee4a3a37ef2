package com.calvevik.date.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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
            notice.getDialog().findViewById(R.id.notice_confirm_tv).performClick();
        }
    }
}
