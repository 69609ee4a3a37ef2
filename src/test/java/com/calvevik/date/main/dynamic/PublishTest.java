package com.calvevik.date.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.dialog.ChooseLocationDialog;
import com.calvevik.date.main.dynamic.dialog.ChooseVideoPictureDialog;
import com.calvevik.date.main.dynamic.publish.PictureVoteActivity;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.DynamicApi;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Publishing a post (PublishActivity.start) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        me = server.state().addMember("小林", 1, 1995, "杭州");
        String token = server.state().login(me);
        PreferenceStore.putString("access_token", token);
        UserSession.getInstance().setCredentials(token, me.id);
    }

    @After
    public void tearDown() {
        server.stop();
        PoiSearch.clearTestPois();
    }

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

    private PublishActivity open(TopicInfo topic) {
        // The feed's publish button starts it from its activity.
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PublishActivity.start(feed, topic);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aTextPostReachesTheServerAndClosesThePage() {
        PublishActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.frag_publish_edt)).setText("  今天天气 真好  ");
        HomeJobs.tap(activity, R.id.frag_publish_submit_tv);
        DynamicApi.DynamicState posts = DynamicApi.state(server.state());
        waitFor(() -> !posts.posts.isEmpty() && activity.isFinishing());
        DynamicApi.Post post = posts.posts.values().iterator().next();
        assertEquals("今天天气 真好", post.text);
        assertEquals(me.id, post.userId);
        assertEquals(DynamicApi.ACCESS_PUBLIC, post.accessType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankTextKeepsSubmitDisabled() {
        PublishActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.frag_publish_edt)).setText("   ");
        assertFalse(activity.findViewById(R.id.frag_publish_submit_tv).isEnabled());
    }

    @Test
    public void aPostStartedFromATopicJoinsThatTopic() {
        DynamicApi.Topic topic = DynamicApi.state(server.state()).topics.get(2);
        TopicInfo info = new TopicInfo();
        info.setId(topic.id);
        info.setTopic(topic.topic);
        PublishActivity activity = open(info);
        ((EditText) activity.findViewById(R.id.frag_publish_edt)).setText("红烧肉");
        HomeJobs.tap(activity, R.id.frag_publish_submit_tv);
        DynamicApi.DynamicState posts = DynamicApi.state(server.state());
        waitFor(() -> !posts.posts.isEmpty());
        assertEquals(topic.id, posts.posts.values().iterator().next().topicId);
        assertEquals(1, topic.postCount);
    }

    @Test
    public void theChosenVisibilityGoesWithThePost() {
        PublishActivity activity = open(null);
        HomeJobs.tap(activity, R.id.rl_access_type);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView types = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_access_type);
        OnScreen.tap(HomeJobs.row(types, 4, 3));
        assertEquals(activity.getString(R.string.dynamic_only_self), HomeJobs.read(activity, R.id.tv_access_type_name));

        ((EditText) activity.findViewById(R.id.frag_publish_edt)).setText("悄悄话");
        HomeJobs.tap(activity, R.id.frag_publish_submit_tv);
        DynamicApi.DynamicState posts = DynamicApi.state(server.state());
        waitFor(() -> !posts.posts.isEmpty());
        assertEquals(DynamicApi.ACCESS_SELF, posts.posts.values().iterator().next().accessType);
    }

    @Test
    public void aTextVoteWrittenOnItsPageGoesWithThePost() {
        PublishActivity activity = open(null);
        HomeJobs.tap(activity, R.id.rl_vote);
        HomeJobs.tap(activity, R.id.iv_text_vote);
        com.calvevik.date.main.dynamic.publish.TextVoteActivity vote = Robolectric.buildActivity(
                com.calvevik.date.main.dynamic.publish.TextVoteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) vote.findViewById(R.id.et_description)).setText("周末去哪儿");
        RecyclerView options = vote.findViewById(R.id.rv_vote_options);
        ((EditText) HomeJobs.row(options, 3, 0).findViewById(R.id.et_option)).setText("爬山");
        ((EditText) HomeJobs.row(options, 3, 1).findViewById(R.id.et_option)).setText("看电影");
        HomeJobs.tap(vote, R.id.tv_complete);
        assertEquals("2", HomeJobs.read(activity, R.id.tv_vote_option_count));
        HomeJobs.tap(activity, R.id.frag_publish_submit_tv);
        DynamicApi.DynamicState posts = DynamicApi.state(server.state());
        waitFor(() -> !posts.posts.isEmpty());
        DynamicApi.Post post = posts.posts.values().iterator().next();
        assertEquals("看电影", post.options.get(1).option);
        assertEquals(2, post.options.size());
    }

    @Test
    public void aPictureVoteIsDoneOnlyOnceItHasPictures() throws Exception {
        PublishActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.frag_publish_edt)).setText("哪件好看");
        HomeJobs.tap(activity, R.id.rl_vote);
        HomeJobs.tap(activity, R.id.iv_picture_vote);
        PictureVoteActivity vote = Robolectric.buildActivity(PictureVoteActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        OnScreen.tapAt(vote.findViewById(R.id.tv_complete));
        assertFalse(vote.isFinishing());

        OnScreen.tap(HomeJobs.row(vote.findViewById(R.id.rv_vote_options), 1, 0));
        File png = File.createTempFile("vote", ".png");
        LocalMedia media = new LocalMedia(png.getPath(), 0, 1, "image/png");
        // The album's answer to the add tile's request (code 100), as the picker hands it back.
        ReflectionHelpers.callInstanceMethod(vote, "onActivityResult",
                ClassParameter.from(int.class, 100), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, PictureSelector.putIntentResult(Arrays.asList(media, media))));
        OnScreen.tapAt(vote.findViewById(R.id.tv_complete));
        assertEquals("2", HomeJobs.read(activity, R.id.tv_vote_option_count));
    }

    /** Records a take of ms on the publish page, posts it and returns the length the page showed. */
    private String postVoice(long ms) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.frag_publish_edt)).setText("听我唱");
        HomeJobs.tap(activity, R.id.rl_record_voice);
        View record = activity.findViewById(R.id.record_view);
        OnScreen.tapAt(record);
        // The recorder stand-in takes the clip's length from the clock, the record button's timer from the looper's.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        OnScreen.tapAt(record);
        HomeJobs.tap(activity, R.id.iv_confirm_voice);
        String length = HomeJobs.read(activity, R.id.tv_voice_time);
        HomeJobs.tap(activity, R.id.frag_publish_submit_tv);
        DynamicApi.DynamicState posts = DynamicApi.state(server.state());
        int before = posts.posts.size();
        waitFor(() -> posts.posts.size() > before);
        return length;
    }

    @Test
    public void eachVoiceTakePlaysToItsOwnLengthInTheFeed() throws Exception {
        // The feed shows the newer take first, each with the length its publish page showed.
        String older = postVoice(3000);
        String[] lengths = {null, postVoice(1000), older};
        assertTrue(DynamicApi.state(server.state()).posts.values().iterator().next().audio.has("url"));
        RecyclerView rv = DynamicFeedTest.showSquare();
        // What the app's player hands the speaker: bytes, then ms of sound.
        long[] played = new long[2];
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            played[0] += data.length;
            played[1] = played[0] * 1000 / (format.getSampleRate() * format.getChannelCount() * 2L);
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            for (int position = 1; position <= 2; position++) {
                View row = HomeJobs.row(rv, 3, position);
                assertFalse("0秒".equals(lengths[position]));
                assertEquals(lengths[position], HomeJobs.read(row, R.id.tv_voice_time));
                Arrays.fill(played, 0);
                OnScreen.tap(row.findViewById(R.id.rl_play_voice));
                // The player plays on its own thread; wait until the sound has come and stopped coming.
                long end = System.currentTimeMillis() + 10000;
                for (long last = -1, still = 0; (played[0] == 0 || still < 10) && System.currentTimeMillis() < end;
                        still = played[0] == last ? still + 1 : 0) {
                    last = played[0];
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                assertEquals(HomeJobs.read(row, R.id.tv_voice_time), played[1] / 1000 + "秒");
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void aPictureGoesToObjectStorageAndThePostCarriesItsUrl() throws Exception {
        File png = File.createTempFile("dyn", ".png");
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PublishActivity activity = open(null);
        RecyclerView pictures = activity.findViewById(R.id.frag_publish_pic_rv);
        OnScreen.tap(HomeJobs.row(pictures, 1, 0));
        Fragment publish = activity.getSupportFragmentManager().findFragmentByTag("PublishFragment");
        ChooseVideoPictureDialog picker = (ChooseVideoPictureDialog)
                publish.getChildFragmentManager().findFragmentByTag("ChooseVideoPictureDialog");
        // The album's answer, as the picker hands it back.
        LocalMedia media = new LocalMedia(png.getPath(), 0, 1, "image/png");
        picker.onActivityResult(6666, Activity.RESULT_OK, PictureSelector.putIntentResult(Collections.singletonList(media)));
        HomeJobs.row(pictures, 2, 1);

        HomeJobs.tap(activity, R.id.frag_publish_submit_tv);
        DynamicApi.DynamicState posts = DynamicApi.state(server.state());
        waitFor(() -> !posts.posts.isEmpty());
        JsonObject image = posts.posts.values().iterator().next().images.get(0).getAsJsonObject();
        assertTrue(image.get("url").getAsString().startsWith(OssUtils.getBasePath()));
        assertEquals(30, image.get("width").getAsInt());
    }

    @Test
    public void aPlaceNearByShowsInThePlaceChooserAndItsSearch() {
        String[] fix = System.getProperty("amap.standin.location").split(",");
        // About 100 m north of the device's fix.
        LatLonPoint near = new LatLonPoint(Double.parseDouble(fix[0]) + 0.0009, Double.parseDouble(fix[1]));
        PoiSearch.addTestPoi(new PoiItem("B0001", near, "湖滨银泰", "商务住宅;购物中心"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishActivity activity = open(null);
        HomeJobs.tap(activity, R.id.frag_publish_loc_rl);
        Fragment publish = activity.getSupportFragmentManager().findFragmentByTag("PublishFragment");
        ChooseLocationDialog chooser = (ChooseLocationDialog)
                publish.getChildFragmentManager().findFragmentByTag("ChooseLocationDialog");
        View sheet = chooser.getDialog().getWindow().getDecorView();
        RecyclerView places = sheet.findViewById(R.id.rv_location);
        // 不显示位置, the city, then the places near by.
        assertEquals("湖滨银泰", HomeJobs.read(HomeJobs.row(places, 3, 2), R.id.tv_name));

        HomeJobs.tap(sheet, R.id.view_search_click);
        ((EditText) sheet.findViewById(R.id.et_search)).setText("银泰");
        assertEquals("湖滨银泰", HomeJobs.read(HomeJobs.row(places, 1, 0), R.id.tv_name));
    }
}
