package com.calvevik.date.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.bean.ForbiddenDate;
import com.calvevik.date.view.dialog.LiveRoomBanDialogFragment;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    @Test
    public void aChosenBanLengthIsSentAndTheHostHearsOfTheBan() throws InterruptedException {
        StubServer server = StubServer.start(0).pointApp();
        List<String> sent = new CopyOnWriteArrayList<>();
        server.router().on(ApiUrls.roomDowncastPath, (call, state) -> {
            sent.add(call.str("rid") + ":" + call.str("type"));
            return ApiReply.ok(new JsonObject());
        });
        ForbiddenDate.ForbiddenDateItem day = new ForbiddenDate.ForbiddenDateItem();
        day.id = "2";
        day.text = "1天";
        Bundle args = new Bundle();
        args.putParcelableArrayList("data_list", new ArrayList<>(Collections.singletonList(day)));
        args.putString("room_id", "37");
        LiveRoomBanDialogFragment dialog = new LiveRoomBanDialogFragment();
        dialog.setArguments(args);
        dialog.setListener(new LiveRoomBanDialogFragment.LiveRoomBanListener() {
            @Override
            public void onBanned(String time) {
                heard.append("banned");
            }

            @Override
            public void onConfirm() {
                heard.append("confirm");
            }

            @Override
            public void onCancel() {
                heard.append("cancel");
            }
        });
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lengths = dialog.requireDialog().findViewById(R.id.dialog_live_room_ban_rv);
        OnScreen.tap(lengths.getChildAt(0));
        OnScreen.tap(dialog.requireDialog().findViewById(R.id.dialog_comm_confirm_tv));
        for (int i = 0; i < 250 && heard.length() == 0; i++) {   // the answer reaches the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertEquals(Collections.singletonList("37:2"), sent);
        assertEquals("banned", heard.toString());
    }

    private void tap(DialogFragment dialog, int button) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.tap(dialog.requireDialog().findViewById(button));
    }
}
