package com.calvevik.date.base;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** A screen that Huawei's system rebuilt right after a call was started warns of a white screen and how to mend it. */
@RunWith(RobolectricTestRunner.class)
public class WhiteScreenHintTest {

    @Test
    public void aScreenRestoredOnHuaweiAfterACallShowsTheWhiteScreenHint() {
        ShadowBuild.setManufacturer("HUAWEI");
        ActivityController<WebViewActivity> restored = Robolectric.buildActivity(WebViewActivity.class).create(new Bundle());
        // The call began just before the screen came back (the hint is for the 8 s after it).
        PreferenceStore.setLong("join_video_voice_time", System.currentTimeMillis());

        WebViewActivity page = restored.start().resume().visible().get();
        DialogFragment hint = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("HWWhiteScreenDialog");
        TextView prompt = hint.getDialog().findViewById(R.id.tv_hw_white_screen_prompt);
        assertTrue(OnScreen.read(prompt).contains("应用后台运行权限"));
        OnScreen.shown(hint.getDialog().findViewById(R.id.btn_hw_white_screen_check));
    }
}
