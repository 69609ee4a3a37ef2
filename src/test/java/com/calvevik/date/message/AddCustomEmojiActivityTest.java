/*
 * Drives the custom emoji activity under Robolectric against a server that setUp starts, registers
 * message routes on, and seeds with one logged-in user who owns two stickers. Each test builds the
 * activity and uses waitFor until the adapter holds the add placeholder plus both stickers. It
 * then checks one path: the listing and edit mode, moving a sticker to the front so the server
 * keeps the new order, or a picked picture being uploaded and put first. The access token written
 * to PreferenceStore lets later steps look up the same user, and tearDown stops the server after
 * every test.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.message.session.AddCustomEmojiActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MessageApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Custom emoji page: the user's stickers come from the stand-in server, after the "add" placeholder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AddCustomEmojiActivityTest {

    /**
     * Assigned afresh in setUp for every test and stopped in tearDown, so each test works against
     * its own server instance.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Started first because the route registration, member creation and login below all go
        // through this instance.
        server = StubServer.start(0).pointApp();
        MessageApi.register(server.router());
        StubState.User user = server.state().addMember("小林", 1, 1995, "杭州");
        // The login token is stored under access_token; setUp keeps no user field, so the later
        // tests read the token back through getString2 to find the same user.
        PreferenceStore.setString("access_token", server.state().login(user));
        // Seeds two stickers in a mutable ArrayList, because the move and upload tests expect the
        // server to reorder this list and add to it.
        MessageApi.stickers(server.state()).put(user.id,
                new java.util.ArrayList<>(Arrays.asList("http://127.0.0.1/a.png", "http://127.0.0.1/b.png")));
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the next test never meets a server left
        // running.
        server.stop();
    }

    @Test
    public void storedStickersFollowTheAddPlaceholderAndEditShowsTheBottomBar() {
        // setup() takes the activity through create, start and resume; the sticker list fills in
        // later, which is why waitFor follows.
        AddCustomEmojiActivity activity = Robolectric.buildActivity(AddCustomEmojiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_add_custom_emoji);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();

        // Three entries means the add placeholder at index 0 plus the two seeded stickers at 1 and
        // 2. waitFor gives up silently after 5 seconds, so a failed load shows up as the
        // assertions below failing, not as a timeout.
        waitFor(() -> adapter.getData().size() == 3);
        assertEquals("calvevik_cus_emoji_add", adapter.getData().get(0));
        assertEquals("http://127.0.0.1/b.png", adapter.getData().get(2));
        TextView title = activity.findViewById(R.id.tv_title_common_content);
        // The count in the title is 2, so it counts only the stickers and not the placeholder.
        assertEquals("添加表情(2)", OnScreen.read(title));
        OnScreen.shown(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item_custom_emoji));
        OnScreen.shown(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_item_custom_emoji));

        // Tapping the right-hand title text enters edit mode, which must reveal the move-to-front
        // and delete actions checked next.
        OnScreen.tap(activity.findViewById(R.id.tv_title_common_right));
        OnScreen.shown(activity.findViewById(R.id.tv_add_custom_emoji_move_to_the_front));
        OnScreen.shown(activity.findViewById(R.id.tv_add_custom_emoji_delete));
    }

    @Test
    public void movingASelectedStickerToTheFrontSavesTheNewOrder() {
        AddCustomEmojiActivity activity = Robolectric.buildActivity(AddCustomEmojiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_add_custom_emoji);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 3);

        OnScreen.tap(activity.findViewById(R.id.tv_title_common_right));
        // Ticks the checkbox of position 2, the second seeded sticker; the tap above has to put
        // the list into edit mode first.
        OnScreen.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_item_custom_emoji_select));
        OnScreen.tap(activity.findViewById(R.id.tv_add_custom_emoji_move_to_the_front));

        // setUp keeps no user id, so it is recovered by looking up the stored token on the server.
        String userId = server.state().userByToken(PreferenceStore.getString2("access_token")).id;
        // The second seeded sticker reaching position 1, right after the placeholder, shows that
        // the adapter reordered. The server list is then expected to hold the two stickers
        // swapped.
        waitFor(() -> "http://127.0.0.1/b.png".equals(adapter.getData().get(1)));
        assertEquals(Arrays.asList("http://127.0.0.1/b.png", "http://127.0.0.1/a.png"),
                MessageApi.stickers(server.state()).get(userId));
    }

    @Test
    @Config(application = com.calvevik.date.RoboApplication.class)  // the app's start sets the OSS keys the upload needs
    public void aPickedPictureIsUploadedAndBecomesTheFirstSticker() throws Exception {
        AddCustomEmojiActivity activity = Robolectric.buildActivity(AddCustomEmojiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_add_custom_emoji);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 3);
        // A three-byte temp file is enough to stand as the picture; both its path and its compress
        // path point to it.
        java.io.File picture = java.io.File.createTempFile("emoji", ".png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Taps the add placeholder at position 0 before the picker result is delivered.
        OnScreen.tap(list.findViewHolderForAdapterPosition(0).itemView);
        com.luck.picture.lib.entity.LocalMedia picked = new com.luck.picture.lib.entity.LocalMedia(picture.getPath(), 0, 1, "image/png");
        picked.setCompressPath(picture.getPath());
        // onActivityResult is protected, so it is called by reflection through Activity.class. It
        // gets request code 188, RESULT_OK and the picked media wrapped in the picture library's
        // result intent.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 188),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class,
                        com.luck.picture.lib.PictureSelector.putIntentResult(java.util.Collections.singletonList(picked))));

        String userId = server.state().userByToken(PreferenceStore.getString2("access_token")).id;
        // Four entries means the placeholder, the upload and the two seeded stickers. The server
        // list grows to three, and its first entry must equal adapter position 1, so the upload
        // goes to the front on both sides.
        waitFor(() -> adapter.getData().size() == 4);
        java.util.List<String> stickers = MessageApi.stickers(server.state()).get(userId);
        assertEquals(3, stickers.size());
        assertEquals(stickers.get(0), adapter.getData().get(1));
    }

    /**
     * Checks the condition and, while it is false, drains the main looper so posted callbacks run,
     * then sleeps 20 ms, for up to 5 seconds. It returns silently on timeout or on an interrupt
     * and leaves failures to the caller's assertions.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
