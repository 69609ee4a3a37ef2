/*
 * Debug screen that lists IM messages, newest at the top. It starts with the messages
 * ImMessageManager already holds. While the screen is resumed, it inserts each "intent_im_msg"
 * local broadcast at position 0. The autoScroll flag decides whether a new entry scrolls the list
 * back to the top. Any scroll turns it off, and it turns on again when scrolling stops with the
 * first item visible.
 */
package com.calvevik.date.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.log.DateUtil;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.ImMessageManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Collection;

public class DebugIMMsgActivity extends BaseLazyActivity {

    private RecyclerView recyclerView;
    private MsgAdapter msgAdapter;
    /**
     * Guards against registering the receiver twice or unregistering a receiver that is not
     * registered.
     */
    private boolean receiverRegistered;
    private ImMsgReceiver receiver;
    private boolean autoScroll = true;

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = findViewOf(R.id.im_test_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        msgAdapter = new MsgAdapter();
        recyclerView.setAdapter(msgAdapter);
        msgAdapter.addData((Collection) ImMessageManager.getInstance().getImMessages());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, even one that begins a fling, stops following new
                // messages.
                autoScroll = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) DebugIMMsgActivity.this.recyclerView.getLayoutManager();
                    // Following resumes only when the list comes to rest showing position 0, where
                    // new messages appear.
                    if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0) {
                        autoScroll = true;
                    }
                }
            }
        });
    }

    /**
     * Idempotent: a repeated true or false call returns early. A new receiver object is created on
     * each real registration.
     */
    public void setReceiverRegistered(boolean isRegistered) {
        if (isRegistered) {
            if (receiverRegistered) return;
            receiverRegistered = true;
            receiver = new DebugIMMsgActivity.ImMsgReceiver();
            IntentFilter intentFilter = new IntentFilter("intent_im_msg");
            LocalBroadcastManager.getInstance(MainApplication.getInstance()).registerReceiver(receiver, intentFilter);
        } else {
            if (!receiverRegistered) return;
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    private final class ImMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (intent.getAction().equals("intent_im_msg")) {
                boolean send = intent.getBooleanExtra("send", false);
                // A missing time extra gives 0, and a missing "send" flag labels the line as
                // received.
                long time = intent.getLongExtra("time", 0);
                String msgData = intent.getStringExtra("im_msg");
                // The time is divided by 1000 before formatting; for example, 1500000 becomes
                // 1500. The direction label then precedes the raw message text.
                String msg = DateUtil.formatTime(time / 1000) + " " + (send ? "发送: " : "接收: ") + msgData;
                // Inserting at 0 keeps the newest message first, matching where autoScroll looks.
                msgAdapter.addData(0, msg);
                if (autoScroll) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setReceiverRegistered(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skips unregistering if onResume never created a receiver.
        if (receiver != null) {
            setReceiverRegistered(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_im;
    }

    private static final class MsgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MsgAdapter() {
            super(R.layout.item_test_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Assumes that the root view of item_test_layout is itself a TextView.
            TextView textView = (TextView) helper.itemView;
            textView.setText(item);
        }
    }
}
