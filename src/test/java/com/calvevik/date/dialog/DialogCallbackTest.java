package com.calvevik.date.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap on a dialog's action button reaches the host that opened the dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogCallbackTest {

    private FragmentActivity host;
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void rechargeInTheFlowerPromptReachesTheHost() {
        ChatFlowerNotEnoughDialogFragment dialog = new ChatFlowerNotEnoughDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", "花不够 (10)");
        dialog.setArguments(args);
        dialog.setCallback(new ChatFlowerNotEnoughDialogFragment.Callback2() {
            @Override
            public void onRechargeClick() {
                heard.append("recharge");
            }

            @Override
            public void onCancelClick() {
                heard.append("cancel");
            }
        });
        tap(dialog, R.id.btn_flower_not_enough_recharge);
        assertEquals("recharge", heard.toString());
    }

    @Test
    public void confirmInTheAddTimeDialogReachesTheHost() {
        VoiceAddTimeDialog dialog = new VoiceAddTimeDialog();
        dialog.setListener(() -> heard.append("confirm"));
        tap(dialog, R.id.tv_confirm);
        assertEquals("confirm", heard.toString());
    }

    private void tap(DialogFragment dialog, int button) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.tap(dialog.requireDialog().findViewById(button));
    }
}
