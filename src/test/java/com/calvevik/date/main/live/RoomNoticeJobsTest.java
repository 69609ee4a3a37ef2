/*
 * Puts a viewer in a voice room, then plays the anchor's part by posting form requests straight to
 * the stub server and waits for the viewer's screen to react. setUp builds the room fixture and
 * starts the live SDK. tearDown logs out of IM, releases LiveManager and stops the server. Each
 * test calls viewerInTheRoom before anchorCalls, so the viewer is already in the chat room when
 * the anchor acts.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.live.dialog.BecomeManagerPromptDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.vellarex.live.LiveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the server posts into a voice room's chat room reaches a viewer: the live's end (job 26), being made manager (job 20). */
@RunWith(RobolectricTestRunner.class)
public class RoomNoticeJobsTest {

    private LiveJobs.VoiceRoom live;

    @Before
    public void setUp() {
        live = new LiveJobs.VoiceRoom();
        LiveJobs.startLiveSdk();
    }

    @After
    public void tearDown() {
        NIMClient.getService(AuthService.class).logout();
        LiveManager.getInstance().release();
        live.server.stop();
    }

    /** The anchor's own device calls the path (form parameters after the anchor's token); the HTTP status. */
    private int anchorCalls(String path, String params) throws Exception {
        // A fresh token is issued under the state's lock for every call.
        String token;
        synchronized (live.state) {
            token = live.state.login(live.owner);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(live.server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is access_token and rid, followed by params exactly as given, so params
            // must start with "&". For example, "&user_id=U&status=1" gives
            // "access_token=T&rid=R&user_id=U&status=1", and "" sends only the first two fields.
            out.write(("access_token=" + token + "&rid=" + live.room.id + params).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and blocks for the reply, so the server has handled
        // the call before the test starts waiting on the screen.
        return c.getResponseCode();
    }

    /** The viewer, signed in to the app and IM, in the room once its chat room is entered. */
    private LiveRoomListActivity viewerInTheRoom() {
        LiveJobs.signInIm(live.viewer);
        LiveRoomListActivity activity = LiveJobs.enterAs(live.server, live.viewer, live.room);
        RecyclerView chat = activity.findViewById(R.id.rv_live_chat_room);
        // A first chat item is taken as the sign that the chat room was entered. Without this
        // wait, the anchor's call could come before the viewer is there to receive it.
        LiveJobs.waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void theAudienceSeesTheEndScreenWhenTheAnchorEndsTheLive() throws Exception {
        LiveRoomListActivity activity = viewerInTheRoom();
        assertEquals(200, anchorCalls(ApiUrls.roomV1DowncastPath, ""));
        // The end-screen view may not be in the layout yet, so the lookup is checked for null
        // before isShown is called.
        LiveJobs.waitFor(() -> activity.findViewById(R.id.tv_audience_live_end_hint) != null
                && activity.findViewById(R.id.tv_audience_live_end_hint).isShown());

        TextView hint = activity.findViewById(R.id.tv_audience_live_end_hint);
        assertEquals(activity.getString(R.string.live_end), LiveJobs.read(hint));
    }

    @Test
    public void aViewerMadeManagerByTheAnchorIsToldSo() throws Exception {
        LiveRoomListActivity activity = viewerInTheRoom();
        // The form adds the viewer's id and status=1 after the token and room id.
        assertEquals(200, anchorCalls(ApiUrls.roomManagerSetPath, "&user_id=" + live.viewer.id + "&status=1"));
        LiveJobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BecomeManagerPromptDialog
                && ShadowDialog.getLatestDialog().isShowing());

        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView iKnow = prompt.findViewById(R.id.tv_become_manager_prompt_i_know);
        assertEquals(activity.getString(R.string.i_know_l), LiveJobs.read(iKnow));
        LiveJobs.tap(iKnow);
        // This is asserted right after the tap, with no waitFor in between.
        assertFalse(prompt.isShowing());
    }
}
