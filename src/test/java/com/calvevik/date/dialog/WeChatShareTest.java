/*
 * Opens the personal-live share dialog, taps its WeChat-friends entry, and checks both results.
 * The latest toast must show the install-WeChat string, and the dialog must have closed.
 */
package com.calvevik.date.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 27: share a post to WeChat from the share dialog the post detail opens; WeChat is not installed. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    @Test
    public void withoutWeChatTheDialogAsksToInstallItAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalLiveShareDialog dialog = new PersonalLiveShareDialog(host, 7, "", "小雨", "今天的晚霞");
        dialog.show();

        // Under Robolectric, WeChat is not among the installed packages, so this tap takes the
        // not-installed branch.
        OnScreen.tap(dialog.findViewById(R.id.ll_personal_live_share_wechat_friends));

        // The cast assumes the toast's view is a TextView; any other view would throw a
        // ClassCastException here rather than fail the assertion.
        TextView hint = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(host.getString(R.string.pls_install_wechat), hint.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
