package com.calvevik.date.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 23's start: a call invite arriving by IM while the app is in the background (MainApplication's observer). */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallNotificationTest {

    private static void imNotifies(String json) {
        CustomNotification n = new CustomNotification();
        n.setSessionId("100");
        n.setSessionType(SessionTypeEnum.P2P);
        n.setContent(json);
        NIMClient.getService(MsgService.class).sendCustomNotification(n);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBackgroundCallInviteIsNotifiedAndKeptUntilCancelled() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("100", "pw"));
        BaseApplication.isInBackground = true;
        String invite = "{\"id\":1001,\"user_name\":\"小雨\",\"chat_type\":2}";
        imNotifies(invite);

        assertEquals(invite, LiveDataHub.getInstance().getVideoInviteMsg());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("小雨", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("邀请你视频通话", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        imNotifies("{\"id\":1003}");
        assertNull(LiveDataHub.getInstance().getVideoInviteMsg());
    }
}
