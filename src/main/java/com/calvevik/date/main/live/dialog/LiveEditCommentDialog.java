/*
 * Handles the chat-room comment box: it opens with the keyboard, checks the typed text with the
 * NIM local anti-spam filter, builds a chat-room text message, and passes that message to an
 * OnMessageSendListener, which does the actual sending. onDestroy saves the unsent text in
 * PreferenceStore under "live_chat_content", and initData loads it back when no preset message was
 * given. onResume keeps the layout hidden and, 100 ms later, shows it and asks the panel helper to
 * bring up the keyboard. When the panel helper reports that neither the keyboard nor a panel is
 * showing, the dialog dismisses itself.
 */
package com.calvevik.date.main.live.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.view.panel.IPanelView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;

/**
 * 聊天室-输入框
 */
public class LiveEditCommentDialog extends BaseDialogFragment {

    private LinearLayout layoutRoot;
    private EditText inputEdit;
    private TextView sendButton;
    private PanelSwitchHelper panelManager;
    /**
     * Room every built message is addressed to; presetMessage, when not empty, fills the input and
     * stops the saved text from being loaded back.
     */
    private String chatRoomId;
    private String presetMessage;

    /**
     * The values go through the arguments so a recreated instance reads them again in
     * handleArguments.
     */
    public static LiveEditCommentDialog newInstance(String roomId, String message){
        Bundle args = new Bundle();
        args.putString("key_chatroom_id", roomId);
        args.putString("key_msg", message);
        LiveEditCommentDialog fragment = new LiveEditCommentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.LiveEditCommentDialog);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        chatRoomId = arguments.getString("key_chatroom_id");
        presetMessage = arguments.getString("key_msg");
    }

    @Override
    protected boolean useNormalStyle() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_edit_comment_layout;
    }

    @Override
    protected void initView(View rootView) {
        layoutRoot = rootView.findViewById(R.id.ll_dialog_live_edit_comment);
        inputEdit = rootView.findViewById(R.id.et_dialog_live_edit_comment);
        sendButton = rootView.findViewById(R.id.tv_dialog_live_edit_comment_send);
        // Puts the cursor after the last character; an empty or null preset leaves the field as it
        // is, so initData may load the saved text.
        if (!TextUtils.isEmpty(presetMessage)) {
            inputEdit.setText(presetMessage);
            inputEdit.setSelection(presetMessage.length());
        }
    }

    @Override
    protected void initData() {
        setupKeyListener();
        setupSendClick();
        // A non-empty draft saved by onDestroy is restored here when no preset message is given,
        // with the cursor at the end.
        String temp = PreferenceStore.getString("live_chat_content", "");
        if (!TextUtils.isEmpty(temp) && TextUtils.isEmpty(presetMessage)) {
            inputEdit.setText(temp);
            inputEdit.setSelection(temp.length());
        }
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return false;
    }

    private void setupKeyListener() {
        // The null check makes sure the helper is built only once, even if initData runs more than
        // once.
        if (panelManager == null) {
            panelManager = new PanelSwitchHelper.Builder(this).addPanelChangeListener(new OnPanelChangeListener() {
                @Override
                public void onKeyboard() {
                    Logger.debug("onKeyboard");
                }

                @Override
                public void onNone() {
                    // Reached when neither the keyboard nor a panel is shown, such as after the
                    // user hides the keyboard; the dialog closes then.
                    Logger.debug("onNone");
                    dismiss();
                }

                @Override
                public void onPanel(IPanelView panel) {
                    Logger.debug("onPanel");
                }

                @Override
                public void onPanelSizeChange(IPanelView panel, boolean isShowing, int id, int panelHeight, int keyboardHeight, int firstStartTime) {
                }
            }).contentScrollOutsideEnable(false).build();
        }
    }

    private void setupSendClick() {
        sendButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The button stays disabled while the send runs, so repeated taps are ignored;
                // each exit path of sendComment turns it back on.
                sendButton.setClickable(false);
                sendComment();
            }
        });
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // The checks run in this order: network, then empty text, then the anti-spam check inside
        // buildMessage; the first one that fails stops the send.
        boolean isConnected = NetworkUtils.isNetworkAvailable(requireContext());
        if (!isConnected) { // 网络不可用
            sendButton.setClickable(true);
            ToastUtils.show((Object) getText(R.string.network_error_pls_wait_flag).toString());
            return;
        }
        // The text is trimmed, so input made only of spaces is dropped without any message to the
        // user.
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            sendButton.setClickable(true);
            return;
        }
        final IMMessage message = buildMessage(inputEdit.getText().toString().trim());
        if (message == null) {
            sendButton.setClickable(true);
            return;
        }
        if (sendListener != null) {
            // The input is cleared after this hand-off whether or not a listener is set.
            sendListener.sendMessage(message);
        }
        clearInput(true);
        sendButton.setClickable(true);
    }

    /**
     * 清空输入框
     */
    private void clearInput(boolean needClean) {
        // Passing false leaves the text as it is; sendComment always passes true.
        if (needClean) {
            inputEdit.setText("");
        }
    }

    /**
     * Returns null only when the local anti-spam check gives operator 2, after telling the user to
     * rewrite; 0, 1 and any other value build a chat room text message for chatRoomId, 1 from the
     * replaced content.
     */
    protected IMMessage buildMessage(String content) {
        IMMessage textMessage = null;
        // 首先到这里来做敏感词拦截
        LocalAntiSpamResult antiSpam = NIMClient.getService(MsgService.class).checkLocalAntiSpam(content, "");
        // Example: text that the filter edits comes back with operator 1 and is sent as
        // antiSpam.getContent(), while operator 2 blocks the message and shows a toast.
        int opt = antiSpam.getOperator();
        switch (opt) {
            case 0:
            case 1:
                // 云信; operator 1 sends the content with the filtered words replaced
                textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, opt == 1 ? antiSpam.getContent() : content);
                break;
            case 2:
                sendButton.setClickable(true);
                ToastUtils.show((Object) getText(R.string.content_violation_pls_input_again).toString());
                return null;
            default:
                // 云信
                textMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(chatRoomId, content);
                break;
        }
        return textMessage;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Both the dialog and its window may be null here, so each is checked before the window is
        // changed.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                //设置Dialog进入、退出的动画
                window.setWindowAnimations(R.style.Input_Bottom_window_anim_style);
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // The window fills the screen; where the input row sits depends on the layout.
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout stays invisible until showPanel runs 100 ms later, when it is made visible in
        // the same step that asks for the keyboard.
        layoutRoot.setVisibility(View.INVISIBLE);
        inputEdit.postDelayed(() -> showPanel(), 100);
    }

    private void showPanel() {
        layoutRoot.setVisibility(View.VISIBLE);
        // panelManager is built in initData, so this relies on initData having run before onResume
        // posts the call.
        panelManager.toKeyboardState();
    }

    @Override
    public void onDestroy() {
        if (inputEdit != null) {
            // After a successful send the field is empty, so an empty string is saved and the
            // saved text is cleared; text that was typed but not sent is kept for next time.
            PreferenceStore.setString("live_chat_content", inputEdit.getText().toString());
        }
        super.onDestroy();
        // The listener is released only after the base class has finished its own teardown.
        sendListener = null;
    }

    /**
     * Receives the message after it has passed the anti-spam check; sending it into the chat room
     * is the receiver's job.
     */
    public interface OnMessageSendListener {

        void sendMessage(IMMessage message);
    }



    private OnMessageSendListener sendListener;

    public void setMessageSendListener(OnMessageSendListener listener) {
        sendListener = listener;
    }
}
