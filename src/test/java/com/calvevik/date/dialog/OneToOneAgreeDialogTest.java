/*
 * Checks that both one-to-one agree dialogs, the voice-room one and the personal-live one, show
 * the seat price 20 as "20花". A signed-in user is put into the session before the host activity is
 * built. The shared helper shows the dialog and waits for the countdown to fill the agree label.
 * It then reads the price line and dismisses the dialog.
 */
package com.calvevik.date.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** An anchor asked to agree to a one-to-one sees the seat price the applicant pays. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneAgreeDialogTest {

    private Activity host;

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.setId("1");
        me.setName("主播");
        // The session singleton is filled before any dialog is built, so code that reads the
        // current user finds id "1".
        UserSession.getInstance().setUser(me);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void voiceRoomApplyShowsTheSeatPrice() throws Exception {
        // The last argument, 20, is the price the test expects to read back as "20花".
        ApplyOneToOneAgreeDialog dialog = new ApplyOneToOneAgreeDialog(host, 0, "", "小雨", "0", 20);
        assertEquals("20花", priceShown(dialog));
    }

    @Test
    public void personalLiveApplyShowsTheSeatPrice() throws Exception {
        UserDetailBean her = new UserDetailBean();
        her.setId("2");
        her.setName("小雨");
        // The applicant list holds one user, so the dialog has exactly one person to show.
        OneToOneAgreeDialog dialog = new OneToOneAgreeDialog(host, 0, Collections.singletonList(her), 20);
        assertEquals("20花", priceShown(dialog));
    }

    /** Shows the dialog, waits for the countdown's first tick, and reads the price line. */
    private static String priceShown(Dialog dialog) throws InterruptedException {
        dialog.show();
        TextView agree = dialog.findViewById(R.id.tv_private_room_agree_agree);
        // The wait is capped at 5 s of real time; on timeout the price is still read and the
        // assertion decides.
        long end = System.currentTimeMillis() + 5000;
        // The agree label is empty until the countdown's first tick writes it, so non-empty text
        // means the tick ran. Idle runs the main-looper work, and the sleep gives a background
        // timer real time.
        while (agree.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String price = OnScreen.read(dialog.findViewById(R.id.tv_private_room_agree_price));
        // The dialog is dismissed before returning so it does not stay open and running after the
        // read.
        dialog.dismiss();
        return price;
    }
}
