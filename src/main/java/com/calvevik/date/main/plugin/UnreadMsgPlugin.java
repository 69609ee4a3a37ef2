package com.calvevik.date.main.plugin;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.message.bean.MsgUnreadNumData;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.webview.keys.PageRoutes;

import org.greenrobot.eventbus.EventBus;

/**
 * Floating hint "N unread messages" over the page while the host is resumed, showing is enabled
 * and the unread count (NIM + visitors/system) is above zero. A tap switches the main page to the
 * message tab (MsgEvent 92 with the message route) and hides the hint.
 */
public class UnreadMsgPlugin extends PanelPluginLayout {

    private final FragmentActivity activity;
    private boolean showEnabled = true;
    private boolean resumed;
    private int unreadCount;
    private TextView countText;

    private final Observer<MsgUnreadNumData> unreadObserver = new Observer<MsgUnreadNumData>() {
        @Override
        public void onChanged(MsgUnreadNumData data) {
            unreadCount = data == null ? 0 : Math.max(0, data.nimUnreadNum) + Math.max(0, data.extUnreadNum);
            refresh();
        }
    };

    public UnreadMsgPlugin(FragmentActivity activity) {
        this.activity = activity;
        LiveDataHub.getInstance().getUnreadNumData().observe(activity, unreadObserver);
    }

    /** Only the home page shows the hint; other pages turn it off. */
    public void setShowEnabled(boolean enabled) {
        this.showEnabled = enabled;
        refresh();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isShowing() {
        return isAttached();
    }

    private void refresh() {
        if (showEnabled && resumed && unreadCount > 0) {
            if (!isAttached()) {
                attachToActivity(activity);
            }
            if (countText != null) {
                countText.setText(activity.getString(R.string.unread_msg_plugin_text, unreadCount));
            }
        } else {
            hide();
        }
    }

    private void hide() {
        if (isAttached()) {
            removeRootView();
            countText = null;
            setAttached(false);
        }
    }

    @Override
    protected void setupViews() {
        countText = findViewById(R.id.unread_msg_plugin_tv);
        countText.setText(activity.getString(R.string.unread_msg_plugin_text, unreadCount));
        rootView.setOnClickListener(this::openMessageTab);
    }

    private void openMessageTab(View v) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(92);
        msgEvent.setContent(PageRoutes.message);
        EventBus.getDefault().post(msgEvent);
        hide();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_unread_msg_plugin;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        hide();
    }

    @Override
    public void onDestroy() {
        hide();
        LiveDataHub.getInstance().getUnreadNumData().removeObserver(unreadObserver);
        super.onDestroy();
    }
}
