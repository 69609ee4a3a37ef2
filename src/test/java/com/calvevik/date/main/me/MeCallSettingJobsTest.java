/*
 * Drives the call-setting screens through real taps against a StubServer and checks the server's
 * state afterwards. Greeting templates are made in the editor page and deleted in the list's edit
 * mode, while the member's server-side greets list is counted. Another test checks the seconds
 * label of a playing voice row after a different row becomes the default. The others check that a
 * too-short recording is refused and a second take still records, and that the charge page loads
 * prices, sends the video switch to the server and refuses a price pick. Each test signs in a new
 * member in setUp and stops the server in tearDown.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.view.CallSettingVoiceView;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Greeting templates (CallSettingFragment, page 38 → NewTemplateFragment, page 43) and chat prices (page 39). */
@RunWith(RobolectricTestRunner.class)
public class MeCallSettingJobsTest {

    /**
     * Started on a free port in setUp and stopped in tearDown, so each test begins with a new
     * server state.
     */
    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        // Its id keys the server-side greets and profile entries that the tests read.
        me = MeJobs.signInNew(server, "小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newTemplateIsSavedThenDeletedFromTheList() {
        CommActivity settings = MeJobs.openVia(CommActivity::startCallSetting);
        // computeIfAbsent is called once, before any request, and the later waits poll this same
        // list object as the server saves and deletes templates.
        List<?> greets = MeApi.state(server.state()).greets.computeIfAbsent(me.id, k -> new java.util.ArrayList<>());
        for (String text : new String[]{"你好呀，一起聊聊吧", "晚上好"}) {
            MeJobs.tap(settings, R.id.tv_new_template);
            // Each tap on the new-template button starts a new editor activity, which is taken
            // from the settings activity's started intents.
            CommActivity editor = MeJobs.open(shadowOf(settings).getNextStartedActivity());
            MeJobs.type(editor.findViewById(R.id.et_frag_new_template_content), text);
            MeJobs.tap(editor, R.id.tv_frag_new_template_submit);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));      // a finger's next tap
        }
        // waitFor returns quietly when its ten seconds run out, so the assertEquals after it is
        // what reports a failure.
        MeJobs.waitFor(() -> greets.size() == 2);
        assertEquals(2, greets.size());

        // A new list page is opened so that it loads both saved templates from the server.
        CommActivity list = MeJobs.openVia(CommActivity::startCallSetting);
        RecyclerView rows = list.findViewById(R.id.rv_new_template_list);
        MeJobs.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        MeJobs.tap(list, R.id.base_top_bar_right_tv);      // edit mode
        MeJobs.row(rows, 1);
        // Only the first row is ticked, so the delete should leave one of the two templates.
        MeJobs.tap(MeJobs.row(rows, 0).findViewById(R.id.checkbox_template));
        MeJobs.tap(list, R.id.base_top_bar_right_tv);      // delete
        // Delete asks for confirmation, and the latest dialog shown is that prompt.
        Dialog confirm = ShadowDialog.getLatestDialog();
        MeJobs.tap(confirm.findViewById(R.id.btn_common_sure_no_bg_sure));
        MeJobs.waitFor(() -> greets.size() == 1);
        assertEquals(1, greets.size());
    }

    @Test
    public void theSecondsLeftShowInThePlayingRowAfterAnotherRowIsMadeTheDefault() {
        List<JsonObject> greets = MeApi.state(server.state()).greets.computeIfAbsent(me.id, k -> new java.util.ArrayList<>());
        for (int id = 1; id <= 2; id++) {
            // Two templates are seeded straight into server state. For id 1, is_default is 2 - 1 =
            // 1, and for id 2 it is 0, so the first row starts as the default. Both carry a voice
            // of dur 15000.
            greets.add(JsonParser.parseString("{id:" + id + ",name:'t" + id + "',is_default:" + (2 - id) + ",status:1,"
                    + "data:{audio:{content:'http://127.0.0.1:1/v" + id + ".aac',ext:{dur:'15000'}}}}").getAsJsonObject());
        }
        CommActivity list = MeJobs.openVia(CommActivity::startCallSetting);
        RecyclerView rows = list.findViewById(R.id.rv_new_template_list);
        MeJobs.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        MeJobs.tap(MeJobs.row(rows, 0).findViewById(R.id.ll_play_voice));     // play the first voice
        TextView use = MeJobs.row(rows, 1).findViewById(R.id.tv_template_using);
        MeJobs.tap(use);                                                       // make the second the default
        // The second row's label reads the in-use text only once the default change has been
        // applied.
        MeJobs.waitFor(() -> "使用中".contentEquals(use.getText()));
        // seekAudio is called by reflection on the page fragment with the long 7, in place of real
        // playback progress.
        ReflectionHelpers.callInstanceMethod(MeJobs.page(list), "seekAudio", ReflectionHelpers.ClassParameter.from(long.class, 7L));

        // The playing first row shows the seconds from the seek. The second row is not playing, so
        // it keeps its full 15000 as 15秒.
        assertEquals("7秒", MeJobs.read(MeJobs.row(rows, 0).findViewById(R.id.tv_new_template_item_num)));
        assertEquals("15秒", MeJobs.read(MeJobs.row(rows, 1).findViewById(R.id.tv_new_template_item_num)));
    }

    @Test
    public void aSecondVoiceTakeAfterOneRefusedAsTooShortKeepsRecording() {
        // Both permissions are granted beforehand so that tapping the record view is expected to
        // start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);             // the record ring's frames go with the clock, as on a device
        CommActivity settings = MeJobs.openVia(CommActivity::startCallSetting);
        MeJobs.tap(settings, R.id.tv_new_template);
        CommActivity editor = MeJobs.open(shadowOf(settings).getNextStartedActivity());
        CallSettingVoiceView record = OnScreen.shown(editor.findViewById(R.id.call_setting_view));
        record.handleTap();                                                   // start
        MeJobs.idle();
        // One second of looper clock passes, which is under the 2-second minimum that the toast
        // names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        record.handleTap();                                                   // stop after one second
        MeJobs.idle();
        assertEquals("录音时间不能少于2秒", String.valueOf(ToastUtils.getLastText()));

        record.handleTap();                                                   // a second take
        MeJobs.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second after the second start, the view must still report recording, so a refused
        // take must not stop the next one.
        assertTrue(record.isRecording());
    }

    @Test
    public void pricesLoadAndAPriceAboveTheCharmLevelIsRefused() {
        // The profile object is taken once, and the waits below poll its fields.
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        CommActivity page = MeJobs.openVia(CommActivity::startChargeSetting);
        TextView voice = page.findViewById(R.id.tv_chargepage_filter_voice_price);
        // The voice price label shows 20 once the prices have loaded from the server.
        MeJobs.waitFor(() -> voice.getText().toString().startsWith("20"));
        MeJobs.tap(page, R.id.switch_charge_setting_video);
        // Tapping the video switch must turn videoOn off in the server's profile.
        MeJobs.waitFor(() -> !mine.videoOn);
        assertFalse(mine.videoOn);

        // The price options come in their own answer, which shows nothing until the picker opens.
        MeJobs.waitFor(() -> !((List<?>) ReflectionHelpers.getField(MeJobs.page(page), "voicePrices")).isEmpty());
        MeJobs.tap(page, R.id.ll_chargepage_filter_voice_price);
        Dialog picker = ShadowDialog.getLatestDialog();
        firstPicker(picker.getWindow().getDecorView()).setSelectedPosition(2);   // 60 flowers, charm level 3
        MeJobs.tap(picker.findViewById(R.id.btn_confirm));
        // After the confirm, the label still starts with 20 and the server's prices[1] stays 20,
        // so the higher pick was refused.
        MeJobs.waitFor(() -> voice.getText().toString().startsWith("20"));
        assertEquals(20, mine.prices[1]);
        assertTrue(MeJobs.read(voice).startsWith("20"));
    }

    /**
     * Depth-first search of the view tree that returns the first PickerView met in child order, or
     * null when there is none. The picker dialog's decor view is searched this way.
     */
    private static PickerView<?> firstPicker(View view) {
        if (view instanceof PickerView) {
            return (PickerView<?>) view;
        }
        // The loop condition rechecks ViewGroup on each pass, so a view that is neither a picker
        // nor a group falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PickerView<?> found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
