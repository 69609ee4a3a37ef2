package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Greeting templates (CallSettingFragment, page 38 → NewTemplateFragment, page 43) and chat prices (page 39). */
@RunWith(RobolectricTestRunner.class)
public class MeCallSettingJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newTemplateIsSavedThenDeletedFromTheList() {
        CommActivity settings = MeJobs.openVia(CommActivity::startCallSetting);
        settings.findViewById(R.id.tv_new_template).performClick();
        CommActivity editor = MeJobs.open(shadowOf(settings).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.et_frag_new_template_content)).setText("你好呀，一起聊聊吧");
        editor.findViewById(R.id.tv_frag_new_template_submit).performClick();
        List<?> greets = MeApi.state(server.state()).greets.computeIfAbsent(me.id, k -> new java.util.ArrayList<>());
        MeJobs.waitFor(() -> greets.size() == 1);
        assertEquals(1, greets.size());

        CommActivity list = MeJobs.openVia(CommActivity::startCallSetting);
        RecyclerView rows = list.findViewById(R.id.rv_new_template_list);
        MeJobs.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.base_top_bar_right_tv).performClick();      // edit mode
        MeJobs.idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 480);      // the list sits in a refresh layout that this host leaves at height 0
        rows.getChildAt(0).findViewById(R.id.checkbox_template).performClick();
        list.findViewById(R.id.base_top_bar_right_tv).performClick();      // delete
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_common_sure_no_bg_sure).performClick();
        MeJobs.waitFor(greets::isEmpty);
        assertTrue(greets.isEmpty());
    }

    @Test
    public void pricesLoadAndAPriceAboveTheCharmLevelIsRefused() {
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        CommActivity page = MeJobs.openVia(CommActivity::startChargeSetting);
        TextView voice = page.findViewById(R.id.tv_chargepage_filter_voice_price);
        MeJobs.waitFor(() -> voice.getText().toString().startsWith("20"));
        ((CompoundButton) page.findViewById(R.id.switch_charge_setting_video)).setChecked(false);
        MeJobs.waitFor(() -> !mine.videoOn);
        assertFalse(mine.videoOn);

        page.findViewById(R.id.ll_chargepage_filter_voice_price).performClick();
        MeJobs.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        firstPicker(picker.getWindow().getDecorView()).setSelectedPosition(2);   // 60 flowers, charm level 3
        picker.findViewById(R.id.btn_confirm).performClick();
        MeJobs.waitFor(() -> voice.getText().toString().startsWith("20"));
        assertEquals(20, mine.prices[1]);
        assertTrue(voice.getText().toString().startsWith("20"));
    }

    private static PickerView<?> firstPicker(View view) {
        if (view instanceof PickerView) {
            return (PickerView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PickerView<?> found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
