/*
 * A chat input bar that switches between typing, hold-to-talk voice recording and an emoji picker,
 * and passes finished text or audio messages to the conversation container's proxy to send. setup
 * must run first. It inflates the layout, looks up views both inside the panel and in the chat
 * fragment's root, loads the conversation's recent-contact record to restore a saved draft, and
 * then binds the listeners. Touches on the voice button drive an AudioRecorder, whose callbacks on
 * this class update the recording overlay and send the audio, while an RxJava interval refreshes
 * the volume icon. saveDraft writes the trimmed text back into the recent contact's extension map
 * and posts a MsgEvent on the default EventBus.
 */
package com.calvevik.date.message.emoji;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppConfig;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.message.session.SessionInputListener;
import com.calvevik.date.message.emoji.widget.InputAwareLayout;
import com.calvevik.date.message.emoji.widget.KeyboardAwareLinearLayout;
import com.calvevik.date.message.emoji.widget.KeyboardHeightFrameLayout;
import com.calvevik.date.message.mention.SpanListener;
import com.calvevik.date.message.model.Container;
import com.calvevik.date.message.newemoji.EmoticonPickerView;
import com.calvevik.date.message.newemoji.MessageTextFormatter;
import com.calvevik.date.message.newemoji.StickerActionListener;
import com.calvevik.date.tools.ToastUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;


/**
 * The panel is its own click listener for every button, its own span and sticker listener, and its
 * own audio-record callback, so the recorder created in initAudioRecorder reports back to the
 * callback methods below.
 */
public class ConversationInputPanel extends FrameLayout implements View.OnClickListener, SpanListener, StickerActionListener, IAudioRecordCallback {

    private FragmentActivity activity;
    private InputAwareLayout inputAwareLayout;
    private LinearLayout inputPanelContainer;
    private ImageView voiceKeyboardButton;
    private EditText inputEditText;
    private Button voiceButton;
    private ImageView emojiButton;
    private ImageView addButton;
    private Button sendButton;
    private TextView disableInputTip;

    private KeyboardHeightFrameLayout emotionContainer;
    private EmoticonPickerView emoticonPicker;
    private KeyboardHeightFrameLayout addContainer;

    private FrameLayout voiceRecordLayout;
    private ImageView voiceRecordIcon;
    private TextView voiceRecordText;

    private RecyclerView messageRecyclerView;

    private LinearLayout addPhotoLayout;
    private LinearLayout addInviteLayout;
    private LinearLayout addShockLayout;
    private LinearLayout addBusinessCardLayout;
    private LinearLayout addCollectionLayout;

    private TextWatcher textWatcher;
    private Container container;
    /**
     * Read only by the disable-tip click handler, which acts only while this is 0.
     */
    private int inputMode;
    private StateChangeListener stateChangeListener;
    private Fragment fragment;
    private RecentContact recentContact;
    /**
     * Extension map of recentContact, holding the saved draft under the key "draft".
     * loadRecentContact sets it whenever it finds a contact, creating an empty map if the contact
     * has none.
     */
    private Map<String, Object> recentExtension;
    protected AudioRecorder audioRecorder;
    /**
     * Subscription of the amplitude timer from startAmplitudeUpdates; stopVoiceRecord disposes it
     * and sets it to null.
     */
    private Disposable intervalDisposable;

    /**
     * True while a finger is down on the voice button. onRecordStart skips its UI work if the
     * finger was lifted before recording actually began.
     */
    private boolean isTouching = false;
    /**
     * True while the finger is outside the voice button, so releasing will discard the recording;
     * while true, the volume icon is not updated.
     */
    private boolean isCancelSending = false;
    /**
     * Set by onRecordStart and cleared by stopVoiceRecord. setCancelSending and onRecordFail do
     * nothing while it is false.
     */
    private boolean isRecordingStarted = false;
    private int sendType = 0;

    private ChatInputListener chatInputListener;
    /**
     * When true, every place that would show the add button keeps it GONE instead.
     */
    private boolean hideAddButton = false;


    /**
     * None of the constructors inflate anything; the panel stays empty until setup is called.
     */
    public ConversationInputPanel(Context context) {
        super(context);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConversationInputPanelStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Stores the trimmed input as the conversation's draft. When there is text, it goes under
     * "draft", the contact gets tag 1, MsgService updates the contact, and event type 26 is
     * posted. When the input is empty or only whitespace, it acts only if a non-empty draft was
     * stored: it blanks that draft, sets tag 1010 and posts type 27. Otherwise it only logs. It
     * returns at once while no recent contact is held.
     */
    public void saveDraft(){
        if(recentContact == null)
            return;
        if(inputEditText.getText().toString().trim().length() > 0) {
            if(recentExtension != null) {
                Logger.debug("DRAFT save====>");
                recentExtension.put("draft", inputEditText.getText().toString().trim());
                recentContact.setExtension(recentExtension);
                recentContact.setTag(1);
                NIMClient.getService(MsgService.class).updateRecent(recentContact);
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(26);
                EventBus.getDefault().post(msgEvent);
            }
        } else {
            // A missing key gives null, which TextUtils.isEmpty treats as empty, so there is
            // nothing to clear.
            if(recentExtension != null && !TextUtils.isEmpty((String)recentExtension.get("draft"))) {
                Logger.debug("DRAFT clear====>");
                recentExtension.put("draft", "");
                recentContact.setExtension(recentExtension);
                recentContact.setTag(1010);
                NIMClient.getService(MsgService.class).updateRecent(recentContact);
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(27);
                EventBus.getDefault().post(msgEvent);
            } else {
                Logger.debug("DRAFT  none ====>");
            }
        }
    }

    /**
     * Retries the lookup only while no contact is held. It needs setup to have run, because
     * loadRecentContact reads the container and the input views.
     */
    public void ensureRecentContact(){
        if(recentContact == null)
            loadRecentContact();
    }

    /**
     * Call once before anything else: every view field and the container stay null until it runs.
     * The voice overlay views and the message list are looked up in chatFragmentRoot, not in this
     * panel's layout, so that root must contain those ids. The activity comes from the fragment,
     * so the fragment must be attached.
     */
    public void setup(Fragment fragment, InputAwareLayout inputAwareLayout, View chatFragmentRoot, Container container) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.conversation_input_panel, this, true);
        inputPanelContainer = view.findViewById(R.id.ll_input_panel_container);

        voiceKeyboardButton = view.findViewById(R.id.iv_input_panel_voice_keyboard);
        inputEditText = view.findViewById(R.id.et_input_panel);
        voiceButton = view.findViewById(R.id.btn_input_panel_voice);

        emojiButton = view.findViewById(R.id.iv_input_panel_emoji);
        addButton = view.findViewById(R.id.iv_input_panel_add);
        if(hideAddButton)
            addButton.setVisibility(GONE);
        sendButton = view.findViewById(R.id.btn_input_panel_send);

        disableInputTip = view.findViewById(R.id.tv_disable_input_tip);

        emotionContainer = view.findViewById(R.id.emotionContainerFrameLayout);
        emoticonPicker = view.findViewById(R.id.emotionLayout);

        addContainer = view.findViewById(R.id.addContainerFrameLayout);
        voiceRecordLayout = chatFragmentRoot.findViewById(R.id.fl_voice_record);
        voiceRecordIcon = chatFragmentRoot.findViewById(R.id.iv_voice_record);
        voiceRecordText = chatFragmentRoot.findViewById(R.id.tv_voice_record);
        messageRecyclerView = chatFragmentRoot.findViewById(R.id.message_recycler_View);

        addPhotoLayout = view.findViewById(R.id.ll_input_panel_add_photo);
        addInviteLayout = view.findViewById(R.id.ll_input_panel_add_invite);
        addShockLayout = view.findViewById(R.id.ll_input_panel_add_shock);
        addBusinessCardLayout = view.findViewById(R.id.ll_input_panel_add_business_card);
        addCollectionLayout = view.findViewById(R.id.ll_input_panel_add_collection);

        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.inputAwareLayout = inputAwareLayout;
        this.container = container;

        // Runs before bindListeners, so restoring the draft does not pass through the text
        // watcher; that is why loadRecentContact swaps the add and send buttons itself.
        this.loadRecentContact();
        this.bindListeners();
    }

    private void loadRecentContact() {
        // Looks up the record by the container's account and session type. When none exists, the
        // result is null and saveDraft does nothing.
        recentContact = NIMClient.getService(MsgService.class).queryRecentContact(container.account, container.sessionType);
        if(recentContact != null){
            recentExtension = recentContact.getExtension();
            // A contact without extensions gets a new empty map, so saveDraft can write into it.
            if(recentExtension == null)
                recentExtension = new HashMap<>();
            else if(recentExtension.containsKey("draft") && !TextUtils.isEmpty((String)recentExtension.get("draft"))) {
                inputEditText.setText((String)recentExtension.get("draft"));
                // Puts the cursor after the restored text; for example, a 5-character draft gives
                // selection 5.
                inputEditText.setSelection(((String)recentExtension.get("draft")).length());
                addButton.setVisibility(GONE);
                sendButton.setVisibility(VISIBLE);
            }
        }
    }

    private void bindListeners() {
        // Showing the soft keyboard resets the emoji button icon and reports the panel as hidden.
        inputAwareLayout.addOnKeyboardShownListener(new KeyboardAwareLinearLayout.OnKeyboardShownListener() {
            @Override
            public void onKeyboardShown() {
                hideEmojiPicker();
            }
        });
        voiceKeyboardButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        addPhotoLayout.setOnClickListener(this);
        addInviteLayout.setOnClickListener(this);
        addShockLayout.setOnClickListener(this);
        addBusinessCardLayout.setOnClickListener(this);
        addCollectionLayout.setOnClickListener(this);

        // Wraps the textWatcher set from outside: each callback forwards to it when it is set.
        // afterTextChanged also formats emoji in the changed range and swaps the add and send
        // buttons.
        inputEditText.addTextChangedListener(new TextWatcher() {

            private int changeStart;

            private int changeCount;

            @Override
            public void beforeTextChanged(CharSequence s , int start , int count , int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s , start , count , after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s , int start , int before , int count) {
                // Keeps the changed range so afterTextChanged can limit emoji formatting to it;
                // for example, pasting 3 characters at index 10 gives start 10 and count 3.
                changeStart = start;
                changeCount = count;
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s , start , before , count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the button check and before the external watcher, so both see the
                // text after emoji formatting.
                MessageTextFormatter.applyEmojiSpans(container.activity, s, changeStart, changeCount);
                int length = inputEditText.getText().toString().trim().length();
                // Length is measured after trimming, so text that is only whitespace keeps the add
                // button and hides send.
                if(length > 0) {
                    View view = activity.getCurrentFocus();
                    EditText editText = inputEditText;
                    sendButton.setVisibility(VISIBLE);
                    addButton.setVisibility(GONE);
                }else {
                    addButton.setVisibility(hideAddButton? GONE : VISIBLE);
                    sendButton.setVisibility(GONE);
                }

                if (textWatcher != null)
                    textWatcher.afterTextChanged(s);
            }
        });

        // Drives hold-to-talk. A press creates the recorder on first use and starts recording. A
        // drag toggles cancel mode as the finger leaves or re-enters the button. A release or
        // cancel stops recording and discards the audio when the finger ended outside. Returning
        // false lets the button's normal touch handling continue.
        voiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                    initAudioRecorder();
                    startVoiceRecord();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                    stopVoiceRecord(isTouchOutside(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isTouching = true;
                    setCancelSending(isTouchOutside(v, event));
                }
                return false;
            }
        });

        // Any release or drag on the message list closes the keyboard and the attached panel and
        // resets the emoji icon; a press alone does nothing. Returning false leaves list scrolling
        // untouched.
        messageRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v , MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    inputAwareLayout.hideCurrentInput(inputEditText);
                    inputAwareLayout.hideAttachedInput(true);
                    emojiButton.setImageResource(R.drawable.chat_emoji);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    inputAwareLayout.hideCurrentInput(inputEditText);
                    inputAwareLayout.hideAttachedInput(true);
                    emojiButton.setImageResource(R.drawable.chat_emoji);
                }
                return false;
            }
        });

        // The click is passed to the analytics tracker even when inputMode is not 0.
        disableInputTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inputMode == 0) {
                    onDisableTipClicked();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Dispatches by view id. Every branch except the blocked emoji click falls through to the
     * tracking call at the end, which is why that early return tracks the click itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_input_panel_voice_keyboard:
                // The voice/keyboard toggle changes mode only after the audio permission is
                // granted; the switch itself happens in the callback in requestAudioPermission.
                requestAudioPermission(Manifest.permission.RECORD_AUDIO);
                break;

            case R.id.iv_input_panel_emoji:
                // Any non-null tag on the voice button blocks the emoji picker entirely.
                if(voiceButton.getTag() != null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Toggles: if the emoji container is the current attached input, go back to the
                // keyboard; otherwise leave voice mode and open the picker.
                if(inputAwareLayout.getCurrentInput() == emotionContainer) {
                    hideEmojiPicker();
                    inputAwareLayout.showSoftKeyboard(inputEditText);
                }else {
                    showTextMode();
                    showEmojiPicker();
                }
                break;

            case R.id.iv_input_panel_add:
                // The add button goes to the container's proxy, not to chatInputListener, and only
                // when that proxy implements SessionInputListener.
                if(container.proxy instanceof SessionInputListener) {
                    ((SessionInputListener)container.proxy).onAddButtonClicked();
                }
                break;

            case R.id.btn_input_panel_send:
                sendType = 0;
                // Checks the untrimmed text; sendTextMessage trims before building the message.
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    sendTextMessage();
                }
                break;

            case R.id.ll_input_panel_add_photo:
                if(null != chatInputListener){
                    chatInputListener.onAddPhoto();
                }
                break;

            case R.id.ll_input_panel_add_invite:
                if(null != chatInputListener){
                    chatInputListener.onAddInvite();
                }
                break;

            case R.id.ll_input_panel_add_shock:
                if(null != chatInputListener){
                    chatInputListener.onAddShock();
                }
                break;

            case R.id.ll_input_panel_add_business_card:
                if(null != chatInputListener){
                    chatInputListener.onAddBusinessCard();
                }
                break;
            case R.id.ll_input_panel_add_collection:
                if(null != chatInputListener){
                    chatInputListener.onAddCollection();
                }
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void  setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * The trimmed text is both the message body and the push content. The input is cleared only
     * when the proxy's sendMessage returns true, so after a false result the text stays in the
     * field.
     */
    private void sendTextMessage() {
        String text = inputEditText.getText().toString().trim();
        IMMessage textMessage = createTextMessage(text);
        textMessage.setPushContent(text);
        if (container.proxy.sendMessage(textMessage)) {
            clearInput(true);
        }
    }

    /**
     * Clearing through setText fires the text watcher, which swaps the send button back to add.
     */
    private void clearInput(boolean clearText) {
        if(clearText) {
            inputEditText.setText("");
        }
    }

    /**
     * Builds a plain text message addressed to the container's account and session type; it is
     * protected, so subclasses can override it.
     */
    protected IMMessage createTextMessage(String text) {
        return MessageBuilder.createTextMessage(container.account, container.sessionType, text);
    }

    /**
     * Creates the recorder on the first press and reuses it afterwards. Record type and maximum
     * duration come from the app config, and this panel receives all its callbacks.
     */
    private void initAudioRecorder() {
        if(audioRecorder == null) {
            AppConfig config = AppCore.getConfig();
            audioRecorder = new AudioRecorder(container.activity, config.recordType, config.maxDuration, this);
        }
    }

    private void startVoiceRecord() {
        // Keeps the screen on while recording; stopVoiceRecord clears the flag by setting 0 under
        // the same mask.
        container.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        // Reset after starting, so every new press begins in send mode.
        isCancelSending = false;
    }

    /**
     * The parameter hides the field of the same name and goes straight to completeRecord as its
     * cancel flag; the field itself is not changed here.
     */
    private void stopVoiceRecord(boolean isCancelSending) {
        // Stops the volume-icon timer before the UI is reset, so no later tick changes the icon of
        // the hidden overlay.
        if(intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
            intervalDisposable = null;
        }
        isRecordingStarted = false;
        container.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(isCancelSending);
        // Restores the idle label and background after every stop, whether the audio is kept or
        // discarded.
        voiceButton.setText(container.activity.getString(R.string.pressed_talk));
        voiceButton.setBackgroundResource(R.drawable.gray_line_gray_bg_shape);
        voiceRecordLayout.setVisibility(View.GONE);
        resetRecordingUi();
    }

    public boolean isVoiceRecording() {
        return audioRecorder != null && audioRecorder.isRecording();
    }

    /**
     * A touch counts as outside when its raw screen position is left or right of the view, or more
     * than 40 pixels above its top edge; below the view still counts as inside. For example, with
     * the view's top at y 1000, a raw y of 959 is outside and 960 is inside.
     */
    private static boolean isTouchOutside(View view, MotionEvent event) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return event.getRawX() < loc[0] || event.getRawX() > loc[0] + view.getWidth() || event.getRawY
                () < loc[1] - 40;
    }

    /**
     * Ignores drags until the recorder reports that it has started. It also skips repeated values,
     * so the overlay is redrawn only when the state flips.
     */
    private void setCancelSending(boolean isCacel) {
        if(!isRecordingStarted)
            return;

        if(isCancelSending == isCacel) {
            return;
        }
        isCancelSending = isCacel;
        updateRecordingUi(isCacel);
    }

    /**
     * Both states show the overlay. True shows the cancel icon and the release-to-cancel text on
     * both overlay and button; false shows the first volume icon, the swipe-up hint and the
     * release-to-end label.
     */
    private void updateRecordingUi(boolean isCacel) {
        if(isCacel) {
            voiceRecordLayout.setVisibility(View.VISIBLE);
            voiceRecordIcon.setImageResource(R.drawable.voice_cancel);
            voiceRecordText.setText(container.activity.getString(R.string.release_your_finger_to_cancel_sending));
            voiceButton.setText(container.activity.getString(R.string.release_your_finger_to_cancel_sending));
        } else {
            voiceRecordLayout.setVisibility(View.VISIBLE);
            voiceRecordIcon.setImageResource(R.drawable.voice_record_one);
            voiceRecordText.setText(container.activity.getString(R.string.swipe_up_to_cancel_sending));
            voiceButton.setText(container.activity.getString(R.string.release_the_end));
        }
    }

    private void resetRecordingUi() {
    }

    /**
     * Voice mode hides the text field and send button and closes the keyboard and any attached
     * panel.
     */
    private void showVoiceMode() {
        voiceButton.setVisibility(View.VISIBLE);
        inputEditText.setVisibility(View.GONE);
        addButton.setVisibility(hideAddButton? GONE : VISIBLE);
        sendButton.setVisibility(View.GONE);
        voiceKeyboardButton.setImageResource(R.drawable.chat_keyboard);
        inputAwareLayout.hideCurrentInput(inputEditText);
        inputAwareLayout.hideAttachedInput(true);
    }

    /**
     * Picks add or send by whether the field holds any text at all, untrimmed.
     */
    private void showTextMode() {
        voiceButton.setVisibility(View.GONE);
        inputEditText.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(inputEditText.getText())) {
            addButton.setVisibility(hideAddButton? GONE : VISIBLE);
            sendButton.setVisibility(View.GONE);
        }else {
            addButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

        voiceKeyboardButton.setImageResource(R.drawable.chat_voice);
    }


    /**
     * Shows the emoji container as the attached input in place of the keyboard, notifies the
     * listener, then makes the picker visible and passes this panel to its show method.
     */
    private void showEmojiPicker() {
        voiceButton.setVisibility(View.GONE);
        emojiButton.setImageResource(R.drawable.chat_keyboard);
        inputAwareLayout.show(inputEditText, emotionContainer);
        if(stateChangeListener != null)
            stateChangeListener.onPanelShown();
        emoticonPicker.setVisibility(VISIBLE);
        emoticonPicker.show(this);
    }

    private void onDisableTipClicked() {

    }

    /**
     * Only resets the icon and notifies the listener; closing the container is left to
     * inputAwareLayout.
     */
    private void hideEmojiPicker() {
        emojiButton.setImageResource(R.drawable.chat_emoji);
        if(stateChangeListener != null)
            stateChangeListener.onPanelHidden();
    }

    private void notifyEmojiHidden() {
        if(stateChangeListener != null)
            stateChangeListener.onPanelHidden();
    }

    @Override
    public void onStickerSelected(String categoryName , String stickerName) {

    }



    @Override
    public void onRecordReady() {
    }

    /**
     * Marks recording as started even if the finger is already up, so onRecordFail can still
     * report. The overlay and the volume timer start only while the finger is still down.
     */
    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        isRecordingStarted = true;
        if(!isTouching)
            return;
        voiceButton.setText(container.activity.getString(R.string.release_the_end));
        voiceButton.setBackgroundResource(R.drawable.gray_line_gray_bg_shape);
        updateRecordingUi(false);
        startAmplitudeUpdates();
    }

    @Override
    public void onRecordSuccess(File audioFile , long length , RecordType recordType) {
        // Only recordings with a length of at least 1000 are sent; for example, 999 shows the
        // too-short toast and the audio is dropped.
        if(length >= 1000) {
            voiceRecordLayout.setVisibility(View.GONE);
            IMMessage audioMessage = MessageBuilder.createAudioMessage(container.account, container.sessionType, audioFile, length);
            container.proxy.sendMessage(audioMessage);
        }else {
            ToastUtils.show((Object) container.activity.getString(R.string.recording_time_is_too_short));
            voiceRecordLayout.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecordFail() {
        // Shows the failure only when recording had begun.
        if(isRecordingStarted) {
            voiceRecordLayout.setVisibility(View.GONE);
            ToastUtils.show((Object) container.activity.getString(R.string.recording_failed_pls_try_again));
        }
    }

    @Override
    public void onRecordCancel() {
        voiceRecordLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {

    }

    /**
     * Polls the recorder every 300 ms on the main thread. The subscription is saved in onSubscribe
     * so stopVoiceRecord can end it, and each call replaces the saved one.
     */
    public void startAmplitudeUpdates() {
        Observable.interval(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                intervalDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                if (!isCancelSending) {
                    // Maps the current amplitude to one of five volume icons
                    int res = audioRecorder.getCurrentRecordMaxAmplitude() / 4000;
                    // Integer division splits the amplitude into steps of 4000; for example, 9500
                    // gives 2 and the third icon, while 16000 or more reaches the default branch
                    // and the fifth icon.
                    switch (res) {
                        case 0:
                            voiceRecordIcon.setImageResource(R.drawable.voice_record_one);
                            break;
                        case 1:
                            voiceRecordIcon.setImageResource(R.drawable.voice_record_two);
                            break;
                        case 2:
                            voiceRecordIcon.setImageResource(R.drawable.voice_record_three);
                            break;
                        case 3:
                            voiceRecordIcon.setImageResource(R.drawable.voice_record_four);
                            break;
                        default:
                            voiceRecordIcon.setImageResource(R.drawable.voice_record_five);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onSpanShifted(int start, int offset) {
       // Deletes the range from start to start plus offset minus 1; for example, start 4 and
       // offset 3 removes the characters at 4 and 5.
       inputEditText.getEditableText().replace(start, start + offset-1, "");
    }

    @Override
    public void onCategorySelected(String categoryName) {
        // The name "/DEL" works as backspace by sending a delete key-down event to the field; any
        // other name replaces the current selection. A negative selection becomes 0, and end is
        // clamped to at least start, so a selection of (-1, -1) inserts at the beginning.
        Editable editable = inputEditText.getText();
        if (categoryName.equals("/DEL")) {
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = inputEditText.getSelectionStart();
            int end = inputEditText.getSelectionEnd();
            start = Math.max(start, 0);
            end = Math.max(end, start);
            editable.replace(start, end, categoryName);
        }
    }


    /**
     * Told when the emoji panel opens or closes.
     */
    public interface StateChangeListener{
        void onPanelShown();
        void onPanelHidden();
    }

    /**
     * Receives clicks on the add-panel entries; each click is ignored while no listener is set.
     */
    public interface ChatInputListener {
        void onAddPhoto() ;
        void onAddInvite() ;
        void onAddShock() ;
        void onAddBusinessCard();
        void onAddCollection();
    }

    public void setOnChatInputPanelListener(ChatInputListener listener){
        this.chatInputListener = listener;
    }

    /**
     * Appends to the existing text instead of replacing it; setText goes through the text watcher,
     * so the add and send buttons update.
     */
    public void setInputContent(String text){
        inputEditText.setText(inputEditText.getText().append(text));
    }


    /**
     * Asks for the permission through RxPermissions bound to the fragment. When granted, it
     * toggles: from voice mode back to text with the keyboard open, otherwise into voice mode with
     * the keyboard and emoji panel closed. Both denial cases show the same missing-permission
     * toast.
     */
    private void requestAudioPermission(String permission) {
        new RxPermissions(fragment)
                .requestEach(permission)
                .subscribe(new io.reactivex.functions.Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (voiceButton.isShown()) {
                                showTextMode();
                                inputEditText.requestFocus();
                                inputAwareLayout.showSoftKeyboard(inputEditText);
                            } else {
                                showVoiceMode();
                                hideEmojiPicker();
                                inputAwareLayout.hideSoftKeyboard(inputEditText, null);
                                notifyEmojiHidden();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            ToastUtils.show((Object) fragment.getText(R.string.lack_necessary_permission).toString());
                        } else {
                            ToastUtils.show((Object) fragment.getText(R.string.lack_necessary_permission).toString());
                        }
                    }
                });
    }

}
