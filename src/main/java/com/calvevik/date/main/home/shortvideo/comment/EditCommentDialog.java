/*
 * Shows a bottom dialog where the user types a comment or a reply on a short video, switching
 * between the soft keyboard and an emoji pager through PanelSwitchHelper, and posts the text
 * through PublishVideoCommentViewModel. The shared CommentState supplies the video id, author,
 * reply target and list position, and it receives the published comment before the dialog
 * broadcasts a VideoCommentEvent. The factory methods pack the action and video id into arguments,
 * which handleArguments reads back. initView finds the views, initData wires the emoji pager,
 * panel helper, length filter and listeners, and onResume opens the keyboard or the emoji panel.
 * The publishing flag lets only one submission run at a time.
 */
package com.calvevik.date.main.home.shortvideo.comment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.VideoCommentEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.AccountStateBean;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.home.viewmodel.PublishVideoCommentViewModel;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.message.adapter.EmotionFragmentPagerAdapter;
import com.calvevik.date.main.message.session.fragment.EmojiFragment;
import com.calvevik.date.main.message.session.fragment.EmojiInputListener;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.message.newemoji.MessageTextFormatter;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.effective.android.panel.PanelSwitchHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 编辑评论的dialog界面
 */
public class EditCommentDialog extends BaseDialogFragment {
    /**
     * Caps the input at a fixed length and rejects a bracketed emoji code outright when it would
     * not fit whole, instead of cutting it. Example with max 50, 48 chars already present and
     * nothing selected: keep is 2, so "[ab]" is rejected with "" while "xyz" is trimmed to "xy".
     */
    private static final class MaxLengthFilter extends InputFilter.LengthFilter {
        private int maxLength;
        /**
         * Matches a '[' followed by one to ten characters other than '[' and then a closing ']'.
         * Any match anywhere in source triggers the all-or-nothing rule below.
         */
        private Pattern emojiPattern = Pattern.compile("\\[[^\\[]{1,10}\\]");

        MaxLengthFilter(int max) {
            super(max);
            this.maxLength = max;
        }

        @Nullable
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left once the replaced range dend - dstart is freed: the maximum minus the text
            // that stays in dest.
            int keep = this.maxLength - (dest.length() - (dend - dstart));
            // A bracketed code arriving with too little room drops the whole insertion.
            if (emojiPattern.matcher(source).find() && keep < source.length()) {
                keep = 0;
            }
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null;
            } else {
                // Turns keep into an absolute end index inside source.
                keep += start;
                // If the last kept char is a high surrogate, the cut would split a surrogate pair,
                // so the end moves back one. If that leaves nothing, the insertion is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1)) && --keep == start) {
                    return "";
                }
                return source.subSequence(start, keep);
            }
        }
    }

    /**
     * Inserts the emoji text picked in EmojiFragment at the cursor, replacing any selection. The
     * weak reference lets the EditText be collected even while the fragment still holds this
     * listener.
     */
    private static final class EmojiInserter implements EmojiInputListener {
        WeakReference<EditText> editTextRef;

        EmojiInserter(EditText target) {
            editTextRef = new WeakReference<>(target);
        }

        @Override
        public void onEmojiInput(final String emoji) {
            EditText input = editTextRef.get();
            if (input == null) {
                return;
            }
            Editable editor = input.getText();

            int start = input.getSelectionStart();
            int end = input.getSelectionEnd();
            // A negative selection start is clamped to 0, which puts the text at the front.
            start = start < 0 ? 0 : start;
            editor.replace(start, end, emoji);
        }
    }

    /**
     * handleArguments reads these arguments back. Without show_emoj, the dialog opens on the
     * keyboard.
     */
    public static EditCommentDialog newInstance(int action, String videoId) {
        Bundle bundle = new Bundle();
        bundle.putInt("comment_action", action);
        bundle.putString("video_id", videoId);
        EditCommentDialog dialog = new EditCommentDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Same as newInstance, except that showEmoja set to true makes onResume open the emoji panel
     * instead of the keyboard.
     */
    public static EditCommentDialog newInstanceWithEmoji(int action, String videoId, boolean showEmoja) {
        Bundle bundle = new Bundle();
        bundle.putInt("comment_action", action);
        bundle.putString("video_id", videoId);
        bundle.putBoolean("show_emoj", showEmoja);
        EditCommentDialog dialog = new EditCommentDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    protected boolean useNormalStyle() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_comment_layout;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return false;
    }

    /**
     * Action code. Actions 2 and 3 show a reply hint, and 3 also sends the selected comment id as
     * the relation id. postCommentEvent and handlePublishResult each map 1, 2 and 3 to their own
     * type codes.
     */
    private int commentAction;
    /**
     * Video id from the arguments. When it is non-empty it overrides CommentState's video id at
     * submit.
     */
    private String videoId;
    private ImageView deleteButton;
    private ImageView emojiButton;
    private TextView submitButton;

    private ViewPager2 emotionPager;
    private EditText inputEdit;

    private EmotionFragmentPagerAdapter emojiAdapter;

    private PublishVideoCommentViewModel viewModel;
    private PanelSwitchHelper panelHelper;

    /**
     * Trimmed current text, kept up to date by the text watcher and sent as the comment body.
     */
    private String inputText;

    /**
     * Set at submit and cleared on each result or failure path, so a tap in between only shows a
     * toast.
     */
    private boolean publishing;
    private boolean showEmoji;

    private View inputLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Frameless style. The window size and gravity are set later, in onStart.
        setStyle(STYLE_NO_FRAME, R.style.ShortVideoEditCommentDialog);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        showEmoji = arguments.getBoolean("show_emoj", false);
        this.commentAction = arguments.getInt("comment_action");
        this.videoId = arguments.getString("video_id");
    }

    @Override
    protected void initView(View layoutView) {
        View customEmojiButton = findView(layoutView, R.id.iv_panel_emotion_cus_emoji);
        customEmojiButton.setVisibility(View.GONE);

        inputLayout = findView(layoutView, R.id.layout_edit_comment_input_rl);

        emotionPager = findView(layoutView, R.id.vp_panel_emotion);
        emotionPager.setBackgroundColor(0xffffffff);
        // Stays invisible until the panel helper reports that the emoji panel is open. INVISIBLE
        // keeps its layout space.
        emotionPager.setVisibility(View.INVISIBLE);

        deleteButton = findView(layoutView, R.id.iv_panel_emotion_del);
        submitButton = findView(layoutView, R.id.layout_edit_comment_submit_tv);

        inputEdit = findView(layoutView, R.id.layout_edit_comment_input_edt);

        emojiButton = findView(layoutView, R.id.layout_edit_comment_emj_iv);
    }

    @Override
    protected void initData() {
        // For replies the hint reads as the reply label, a space, the source id and a colon, taken
        // from CommentState.
        String usr = CommentState.getInstance().getSourceId();

        switch (commentAction) {
            case 2:
            case 3:
                String text = getString(R.string.dynamic_replay) + " " + usr + ":";
                inputEdit.setHint(text);
                break;
            default:
                break;
        }

        // Submit starts disabled until the watcher sees non-blank text.
        updateSubmitState("");

        setupKeyListener();

        setupPanel();

        // publishComment calls the view model, so it has to exist before any submit.
        viewModel = ViewModelProviders.of(this).get(PublishVideoCommentViewModel.class);

        bindListeners();
    }

    private void setupKeyListener() {
        // The adapter has a single page, item 0, and the factory returns this one EmojiFragment
        // for it. Its picks go to EmojiInserter.
        EmojiFragment fragment = EmojiFragment.newInstance();
        fragment.setListener(new EmojiInserter(inputEdit));
        emojiAdapter = new EmotionFragmentPagerAdapter(requireActivity(), new FragmentFactory<Integer>() {
            @NonNull
            @Override
            public Fragment createFragment(Integer data, int position) {
                return fragment;
            }
        });

        List<Integer> emojiPages = new ArrayList<>(1);
        emojiPages.add(0);

        emojiAdapter.setItems(emojiPages);
        emotionPager.setAdapter(emojiAdapter);
    }

    private void setupPanel() {
        // The helper is built only once, so repeated setup keeps the same instance.
        if (panelHelper == null) {
            PanelSwitchHelper.Builder panelBuilder = new PanelSwitchHelper.Builder(this);
            panelHelper = panelBuilder.addPanelChangeListener(new com.effective.android.panel.interfaces.listener.OnPanelChangeListener() {
                @Override
                public void onKeyboard() {// 键盘弹出
                    Logger.d("onKeyboard");
                    // When the keyboard comes up, the emoji pager is hidden and the emoji button
                    // is tinted black.
                    if (emotionPager.getVisibility() != View.INVISIBLE) {
                        emotionPager.setVisibility(View.INVISIBLE);
                    }
                    emojiButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onNone() {// 全关
                    Logger.d("onNone");

                    // With both the keyboard and the panel closed, the dialog itself is dismissed.
                    // Closing the keyboard without opening the emoji panel therefore ends editing.
                    dismiss();
                }

                @Override
                public void onPanel(com.effective.android.panel.view.panel.IPanelView panel) {
                    Logger.d("onPanel");
                    // The red tint marks the emoji panel as the active input.
                    emojiButton.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                    if (emotionPager.getVisibility() != View.VISIBLE) {
                        emotionPager.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPanelSizeChange(com.effective.android.panel.view.panel.IPanelView panel, boolean isLandscape, int extendHeight, int originHeight, int panelOrientation, int contentViewVisibility) {
                }
            }).contentScrollOutsideEnable(false).build();
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                submitComment();
            }
        });

        deleteButton.setOnClickListener(this::onEmojiDeleteClick);

        // Allows at most 50 chars. MaxLengthFilter decides how emoji codes and surrogate pairs are
        // cut.
        inputEdit.setFilters(new InputFilter[]{new MaxLengthFilter(50)});
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            // These fields carry the changed range from onTextChanged to afterTextChanged, so
            // emoji spans are applied only to the newly changed run rather than the whole text.
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                MessageTextFormatter.applyEmojiSpans(requireActivity(), s, start, count);
                // The text is trimmed, so input made only of whitespace keeps submit disabled.
                inputText = s.toString().trim();
                updateSubmitState(inputText);
            }
        });
    }

    private void onEmojiDeleteClick(View v) {
        // A synthetic DEL key-down makes the EditText delete as the keyboard's backspace would.
        inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Reports the click to the Sensors Data analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submitComment() {
        // Every outcome while the dialog is up clears publishing: a blacklist-check error, a
        // blacklisted author, and handlePublishResult.
        if (publishing) {//防止重复提交
            ToastUtils.show(getString(R.string.comment_publishing));
            return;
        }
        publishing = true;

        // Clears any earlier selected comment. handlePublishResult stores the new one on success.
        CommentState.getInstance().setSelectedComment(null);
        String vid = CommentState.getInstance().getVideoId();

        // Example: the arguments say v2 while CommentState says v1, so a warning is logged and v2
        // is used.
        if (!TextUtils.isEmpty(this.videoId) && !this.videoId.equals(vid)) {
            Logger.w("videoId 不一致 = mVideoId=" + this.videoId + ": videoId==" + vid);
            vid = this.videoId;
        }

        String uidAuthor = CommentState.getInstance().getVideoTag();
        // When isAccountChanged returns true for the author, a server blacklist check runs first.
        // Otherwise the comment is sent directly.
        if (UserSession.getInstance().isAccountChanged(uidAuthor)) {
            checkBlacklistAndPublish(vid, uidAuthor);
        } else {
            publishComment(vid, uidAuthor);
        }
    }

    private void postCommentEvent(String videoId) {
        VideoCommentEvent event = new VideoCommentEvent();
        event.videoId = videoId;
        // Action 1, 2 and 3 become event type 2, 3 and 4, and any other action leaves type at its
        // default. LiveData setValue must run on the main thread.
        switch (commentAction) {
            case 1:
                event.type = 2;
                break;
            case 2:
                event.type = 3;
                break;
            case 3:
                event.type = 4;
                break;
        }
        BusLiveDataManager.getInstance().getLiveData("video_comment_event").setValue(event);
    }

    private void updateSubmitState(String text) {
        // Enabled exactly when the text is non-null and non-empty.
        if (TextUtils.isEmpty(text) || text.length() == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void checkBlacklistAndPublish(String videoId, String uidAuthor) {
        // The stored access token and the author's user id are sent as request parameters.
        String token = PreferenceStore.getString2("access_token");

        LiveDataRequest request = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.userCheckPath);
        request.addParam("access_token", token)
                .addParam("user_id", uidAuthor);

        request.execute(new HttpCallback2<AccountStateBean>() {
            @Override
            public void onSuccess(AccountStateBean result) {
                handleAccountState(result);
            }

            @Override
            public void onError(ApiException e) {
                // Resetting the flag here lets the user retry after a failed check.
                publishing = false;
                ToastUtils.show(e.getMessage());
            }

            public void handleAccountState(AccountStateBean bean) {
                // A dialog already taken down (e.g. closed with the keyboard while the check was
                // pending) has no context left and does nothing.
                if (!isAdded()) {
                    return;
                }
                // in_blacklist equal to 1 blocks commenting. Any other value goes on to publish
                // with the same ids.
                if (bean.getIn_blacklist() == 1) {
                    publishing = false;
                    ToastUtils.show(requireContext().getString(R.string.can_not_comment_black));
                } else {
                    publishComment(videoId, uidAuthor);
                }
            }
        });
    }

    private void publishComment(String videoId, String uid) {
        // The source text from CommentState goes with the comment. relationId stays null except
        // for action 3, where it is the replied-to comment's id.
        String at = CommentState.getInstance().getSourceText();
        String relationId = null;
        if (this.commentAction == 3) {
            relationId = CommentState.getInstance().getCommentId();
        }

        LiveData<CommRespData<VideoComment>> liveData = viewModel.publishComment(this.inputText, videoId, relationId, at);
        // The observer is bound to this fragment's lifecycle, so a result that arrives after the
        // dialog is destroyed is not delivered.
        liveData.observe(this, commRespData -> handlePublishResult(uid, videoId, commRespData));
    }

    private void handlePublishResult(String uid, String videoId, CommRespData data) {
        // Cleared first, so that a failure below lets the user submit again.
        publishing = false;

        if (data.success) {
            ToastUtils.show(getString(R.string.publish_comment_success));
            // Cast needed because data is a raw CommRespData. A null payload still counts as
            // success.
            VideoComment detail = (VideoComment) data.mData;

            if (detail != null) {
                // Action 1 gets comment type 0, and actions 2 and 3 get type 3. The reply position
                // is copied from CommentState.
                switch (commentAction) {
                    case 1:
                        detail.mCommentType = 0;
                        break;
                    case 2:
                    case 3:
                        detail.mCommentType = 3;
                        break;
                }
                detail.setVideoPostUserId(uid);
                detail.setReplyItemPosition(CommentState.getInstance().getPosition());
            }

            // Stored in CommentState before the event is posted, so listeners of
            // video_comment_event can read it.
            CommentState.getInstance().setSelectedComment(detail);

            postCommentEvent(videoId);

            dismiss();
        } else {
            String msg = data.errorMsg;
            // errorCode -1 shows a generic request-failed text instead of the server message.
            if (data.errorCode == -1) {
                msg = getString(R.string.request_fail);
            }
            ToastUtils.show(msg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Full-width, full-height window anchored to the bottom, with a custom enter and
                // exit animation. This is set in onStart because the dialog's window exists by
                // then.
                WindowManager.LayoutParams params = window.getAttributes();
                window.setWindowAnimations(R.style.Input_Bottom_window_anim_style);
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EditText input = inputEdit;
        // Keyboard mode hides the input row, then after 100 ms shows it and raises the keyboard.
        // Emoji mode opens the emoji panel after 30 ms. Both run again on every resume.
        if (!showEmoji) {
            inputLayout.setVisibility(View.INVISIBLE);
            input.postDelayed(() -> showPanel(), 100);
        } else {
            input.postDelayed(() -> showEmojiPanel(), 30);
        }
    }

    private void showPanel() {
        inputLayout.setVisibility(View.VISIBLE);
        panelHelper.toKeyboardState();
    }

    private void showEmojiPanel() {
        // The id passed is the emoji button, which the helper treats as the trigger of the emoji
        // panel.
        panelHelper.toPanelState(R.id.layout_edit_comment_emj_iv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the emoji adapter and clears the reply detail from the shared CommentState, so
        // the next dialog starts without it.
        emojiAdapter.release();
        CommentState.getInstance().resetDetail();
    }
}
