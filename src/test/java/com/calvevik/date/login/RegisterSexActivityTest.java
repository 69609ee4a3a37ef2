/*
 * Checks the confirm button on RegisterSexActivity without any server. With no sex chosen it shows
 * a tip through ToastUtils; after a choice it saves it under "login_sex" and starts
 * RegisterInfoActivity. ToastUtils.getLastText is read before and after the taps to show that no
 * new tip appeared.
 */
package com.calvevik.date.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Register step one: the sex has to be chosen before confirming; the chosen one is kept for the profile page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RegisterSexActivityTest {

    @Test
    public void confirmWithoutChoiceAsksForTheSex() {
        RegisterSexActivity activity = Robolectric.buildActivity(RegisterSexActivity.class).setup().get();
        OnScreen.tap(activity.findViewById(R.id.btn_register_sex_sure));
        // String.valueOf turns a missing toast text into "null", so the comparison fails instead
        // of throwing.
        assertEquals(activity.getString(R.string.login_choose_sex_tip), String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void confirmAfterChoosingKeepsTheSexAndOpensRegisterInfo() {
        RegisterSexActivity activity = Robolectric.buildActivity(RegisterSexActivity.class).setup().get();
        CharSequence before = ToastUtils.getLastText();
        OnScreen.tap(activity.findViewById(R.id.iv_register_sex_girl));
        OnScreen.tap(activity.findViewById(R.id.btn_register_sex_sure));
        // The last toast text is unchanged, so confirming after a choice showed no tip.
        assertEquals(before, ToastUtils.getLastText());
        // The girl option is stored as 2; 0 is only the default for when nothing was saved.
        assertEquals(2, PreferenceStore.getInt("login_sex", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
