/*
 * Edits the signed-in user's profile on one screen: avatar, photo album, voice sign, slogan,
 * nickname and picker-backed fields such as birth year, height, income, job, education, marriage
 * status, hometown and location. Once the global config reports loaded, picker option snapshots
 * are copied from it and the session user fills both the views and a set of string fields holding
 * the edited values. Each picker result rewrites those fields, and the *Changed checks compare
 * them with the session user to drive the save button and the exit prompts. At state 0, the save
 * button and the back key hand off to the embedded FriendConditionFragment, which is given this
 * fragment as its VisitorView; the VisitorView callbacks here then finish, prompt, or submit every
 * edited field and copy it into the session user on success. A state held in the activity-scoped
 * BasicInfoViewModel (0 to 3) stacks child pages for the slogan list, custom slogan and voice
 * recording over the form.
 */
package com.calvevik.date.main.me;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.FragmentNavigator;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.bean.SloganBean;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.comm.model.SalaryScope;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.Hometown;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.me.adapter.UserAlbumBasicInfoAdapter;
import com.calvevik.date.main.me.adapter.UserDetailLabelAdapter;
import com.calvevik.date.main.me.module.BasicInfoVideoModule;
import com.calvevik.date.main.me.picker.dialog.EducationPicker;
import com.calvevik.date.main.me.picker.dialog.HeightPicker;
import com.calvevik.date.main.me.picker.dialog.HometownPicker;
import com.calvevik.date.main.me.picker.dialog.HoneyStatusPicker;
import com.calvevik.date.main.me.picker.dialog.LocationPicker;
import com.calvevik.date.main.me.picker.dialog.MonthIncomePicker;
import com.calvevik.date.main.me.picker.dialog.OccupationPicker;
import com.calvevik.date.main.me.picker.dialog.YearOfBirthPicker;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.main.me.viewmodel.BasicInfoViewModel;
import com.calvevik.date.main.me.visitor.VisitorView;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.view.CommItemTextViewLayout;
import com.calvevik.date.view.HorizontalRecyclerView;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.NicknameEditDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.dialog.UploadPicDialogFragment;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.wang.avi.AVLoadingIndicatorView;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.picker.OptionPicker;

/**
 * 基础资料
 */
public class BasicInfoFragment extends BaseDataFragment implements VisitorView {
    
    /**
     * Top-of-form views looked up in onContentReady; the slogan edit is also cleared of focus
     * before each picker opens, used for hiding the keyboard, and nulled in onDestroy.
     */
    private TextView declaTv;
    private EditText sloganEdit;

    /**
     * One row per profile field; setItemValue and setItemEditable switch each row's description
     * colour, value text and highlight.
     */
    private CommItemTextViewLayout nicknameItem, genderItem, birthdayItem, heightItem, incomeItem, occupationItem, educationItem, honeyItem, hometownItem, locationItem,
            labelItem;

    /**
     * labelItem is shown when the user has no tags at all, while labelLayout with labelRecycler
     * lists approved or in-audit tags.
     */
    private RelativeLayout labelLayout;
    private FrameLayout friendConditionContainer;
    private RecyclerView labelRecycler;
    private ImageView labelRightIcon;
    private TextView labelInAuditTv;
    private LinearLayout avatarLayout;
    private RoundedImageView avatarImage;
    private FrameLayout albumAddLayout;
    private HorizontalRecyclerView albumRecycler;
    /**
     * Assigned only in getLifecycleObservers and bound to views in onContentReady;
     * onActivityResult also hands it gallery results for request code 6.
     */
    private BasicInfoVideoModule videoModule;
    /**
     * recordVoiceLayout opens the recording page (state 3), voiceLayout plays the existing
     * recording, voiceLoadingView animates while playing and voiceTimeTv shows remaining seconds.
     */
    private ConstraintLayout recordVoiceLayout;
    private LinearLayout voiceLayout;
    private ImageView recordAudioIv;
    private TextView recordAudioStateTv;
    private ImageView switchVoiceIv;
    private AVLoadingIndicatorView voiceLoadingView;
    private TextView voiceTimeTv;
    
    /**
     * Holds the user's photos; its size is checked against MAX_IMAGES_LIMIT and its data list is
     * written back to the session user after each upload.
     */
    private UserAlbumBasicInfoAdapter albumAdapter;
    /**
     * Child page hosted in fl_basic_info_friend_condition; the save and back paths at state 0 call
     * its toggleLifecycleObservers.
     */
    private FriendConditionFragment friendConditionFragment;
    /**
     * Scoped to the host activity, so child pages in the same activity that obtain it the same way
     * share the sys state, slogan draft and saving flag.
     */
    private BasicInfoViewModel viewModel;

    /**
     * Per-screen copies of the config picker data: nodes feed the pickers, and labels holds the
     * values a picker preselects, which the show* methods and restoreOption overwrite.
     */
    private PickerSnapshot birthdayOptions, heightOptions, incomeOptions, occupationOptions, 
            educationOptions, marriageOptions, hometownOptions, locationOptions;
    /**
     * Each picker is built on first use and then reused, so the preselection applied at creation
     * only affects its first showing.
     */
    private OptionPicker heightPicker, birthdayPicker, incomePicker, occupationPicker, 
            educationPicker, marriagePicker, hometownPicker, locationPicker;

    /**
     * Edited values as strings: filled from the session user in fillUserInfo, replaced by picker
     * and dialog results, compared with the session user by the *Changed checks, and sent by
     * saveProfile.
     */
    private String nickname, slogan, birthYear, height, salaryId, salaryText,
            jobId, jobName, occupationParentId, educationId, marriageId,
            hometownProvince, hometownProvinceValue, hometownCity, hometownCode;
    /**
     * Current-location counterparts of the hometown fields; locationCode also seeds the hometown
     * picker when no hometown is set.
     */
    private String locationProvince, locationProvinceValue, locationCity, locationCode;

    /**
     * Session user captured in fillUserInfo (and re-read by the label icon click); used for the
     * female checks, the tag refresh and the voice-sign refresh on leaving state 3.
     */
    private UserInfo userInfo;
    /**
     * Result of the last gallery pick; only its first entry is uploaded.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private Disposable uploadDisposable;
    /**
     * Object key of the image being uploaded; handleStsResponse reads this field, not its path
     * argument, to build the photo URL.
     */
    private String uploadPath = "";
    
    /**
     * Set through setLoadMoreEnabled; while true, updateSaveState keeps the save button enabled
     * even with no edits.
     */
    private boolean inputLocked;
    /**
     * Refreshed from isComplete after filling and after a tag refresh with no pending edits.
     */
    private boolean infoComplete;
    /**
     * Mirrors the last value seen by stateObserver: 0 basic form, 1 slogan list, 2 custom slogan,
     * 3 voice recording; exitPage and onTopBarRightTextClick branch on it.
     */
    private int currentState = 0;
    /**
     * Right-button colour and enabled flag captured whenever the state leaves 0 and restored on
     * return; a colour of 0 means none was captured and gray is used instead.
     */
    private int originalTextColor;

    private boolean originalEnabled;

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_basic_info, container, false);
    }

    /**
     * videoModule is created once and returned as the only observer; onContentReady calls
     * videoModule.bindViews, so this method must have run before it.
     */
    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        List<LifecycleObserver> observers = new ArrayList<>(1);
        if (videoModule == null) {
            videoModule = new BasicInfoVideoModule(requireActivity(), this);
        }
        observers.add(videoModule);
        return observers;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.eidt_user_info));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarRightText(getString(R.string.save));
        setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.gray_text));
        setTopBarRightTextVisible(true);

        declaTv = (TextView) findView(R.id.frag_info_decla_tv);
        sloganEdit = (EditText) findView(R.id.frag_basic_info_edt);

        nicknameItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_nickname);
        genderItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_gender);
        birthdayItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_birthday);
        heightItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_height);
        incomeItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_month_income);
        occupationItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_occupation);
        educationItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_education);
        honeyItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_honey);
        hometownItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_hometown);
        locationItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_loc);

        labelItem = (CommItemTextViewLayout) findView(R.id.fragment_basic_info_label);
        labelLayout = (RelativeLayout) findView(R.id.rl_label);
        labelRecycler = (RecyclerView) findView(R.id.recycle_label);

        labelRightIcon = (ImageView) findView(R.id.iv_label_right);
        friendConditionContainer = (FrameLayout) findView(R.id.fl_basic_info_friend_condition);

        labelInAuditTv = (TextView) findView(R.id.tv_label_in_audit);
        avatarLayout = (LinearLayout) findView(R.id.frag_basic_info_avatar_ll);
        avatarImage = (RoundedImageView) findView(R.id.frag_basic_info_avatar_riv);
        albumAddLayout = (FrameLayout) findView(R.id.fl_basic_info_album_add);
        albumRecycler = (HorizontalRecyclerView) findView(R.id.rv_basic_info_album);
        recordVoiceLayout = (ConstraintLayout) findView(R.id.record_voice_sign_cl);
        recordVoiceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Recording is refused with a toast while a video call is active.
                if (VideoCallManager.getInstance().isCalling()) {
                    ToastUtils.show((Object) getString(R.string.calling_state));
                    return;
                }
                // Stops playback before state 3 opens the recording page; viewModel is assigned
                // later in initData, so clicks depend on initData having completed.
                pauseVoice();
                viewModel.setSys(3);
            }
        });
        recordAudioIv = (ImageView) findView(R.id.record_audio_iv);
        voiceLayout = (LinearLayout) findView(R.id.ll_info_voice);
        recordAudioStateTv = (TextView) findView(R.id.record_audio_state_tv);
        switchVoiceIv = (ImageView) findView(R.id.switch_voice_iv);
        voiceLoadingView = (AVLoadingIndicatorView) findView(R.id.sv_info_voice);
        voiceTimeTv = (TextView) findView(R.id.tv_info_voice_time);
        voiceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleVoicePlay();
            }
        });
        // Hands the root view to the video module so it can find its own views.
        videoModule.bindViews(rootView);
    }

    @Override
    protected void initData() {
        albumAdapter = new UserAlbumBasicInfoAdapter(requireActivity());
        albumRecycler.setAdapter(albumAdapter);
        // Unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        showLoading2();
        // Without a session user nothing can be shown: a refresh is requested and the host
        // activity is closed before any observer below is attached.
        if (UserSession.getInstance().getUser() == null) {
            UserSession.getInstance().refreshUser(false);
            finishHostActivity();
            return;
        }
        // Labels and hints are set before config loads so the rows read correctly once content
        // shows.
        bindItemLabels();
        observeUserInfoLoad();
        int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_6);
        AppUtils.setRoundCorner(findView(R.id.fl_basic_info_friend_condition), radius);
        // The child receives this fragment, which implements VisitorView, and is placed in the
        // friend-condition container.
        friendConditionFragment = FriendConditionFragment.newInstance(this);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_basic_info_friend_condition, friendConditionFragment, "FriendConditionFragment")
                .commit();
        // Back presses always go through exitPage, whose action depends on currentState.
        requireActivity().getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitPage();
            }
        });
        viewModel = ViewModelProviders.of(requireActivity()).get(BasicInfoViewModel.class);
        // observeForever keeps stateObserver active regardless of this fragment's lifecycle state;
        // onDestroy removes it.
        viewModel.getSys().observeForever(stateObserver);
        // A slogan chosen on a child page returns the screen to state 0 and is written into the
        // edit, whose TextWatcher (added in onDataLoaded) updates slogan and the save button.
        viewModel.getSloganData().observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                onSloganChanged((SloganBean) object);
            }

            public void onSloganChanged(SloganBean sloganBean) {
                BasicInfoFragment.this.viewModel.setSys(0);
                BasicInfoFragment.this.sloganEdit.setText(sloganBean.slogan);
            }
        });
        // The saving flag from child pages toggles the right button between enabled with colour 1e
        // and disabled gray.
        viewModel.getSaving().observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                onSavingChanged((Boolean) object);
            }

            public void onSavingChanged(Boolean enabled) {
                BasicInfoFragment.this.getTopBarRightTextView().setEnabled(enabled);
                BasicInfoFragment.this.setTopBarRightTextColor(enabled ?
                        AppUtils.getColorRes(BasicInfoFragment.this.requireContext(), R.color.color_1e) :
                        AppUtils.getColorRes(BasicInfoFragment.this.requireContext(), R.color.gray_text));
            }
        });
        observeUserAction();
    }

    private void observeUserInfoLoad() {
        // The config state LiveData decides when the form can be filled; see onUserInfoLoaded.
        GlobalConfigManager.getInstance().getConfigState().observe(this, this::onUserInfoLoaded);
    }

    /**
     * Null values are ignored. A true value with a config present loads options, fills the form
     * and shows content; otherwise a config refresh is requested when the network is up (its
     * result arrives here again), or a network toast is shown.
     */
    private void onUserInfoLoaded(Boolean loaded) {
        if (loaded != null) {
            if (loaded && GlobalConfigManager.getInstance().getConfig() != null) {
                // Options must be loaded first because the show* methods write into
                // heightOptions.labels and the other snapshots.
                loadPickerOptions();
                fillUserInfo();
                showContent();
            } else if (NetworkUtils.isNetworkAvailable(requireContext())) {
                GlobalConfigManager.getInstance().refreshConfig(false);
            } else {
                ToastUtils.show(getString(R.string.network_error));
            }
        }
    }

    private void observeUserAction() {
        // User action 3 reloads the album from the session user.
        UserSession.getInstance().getUserActionLive().observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                onUserAction((UserAction) object);
            }

            public void onUserAction(UserAction userAction) {
                if (userAction != null && userAction.action == 3) {
                    showAlbum(UserSession.getInstance().getUser());
                }
            }
        });
    }

    /**
     * Copies every field from the session user into the views and the edited-value strings; a null
     * user leaves the form untouched.
     */
    private void fillUserInfo() {
        userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            // slogan takes the user's slogan even when empty, so sloganChanged starts false; only
            // a non-empty slogan is written into the edit.
            if (!TextUtils.isEmpty(slogan = userInfo.getSlogan())) {
                sloganEdit.setText(slogan);
            }
            nickname = userInfo.getName();
            setItemValue(nicknameItem, nickname, false);
            showAvatar(userInfo);
            showGender(userInfo);
            showBirthYear(userInfo);
            showHeight(userInfo);
            showSalary(userInfo);
            showJob(userInfo);
            showEducation(userInfo);
            showMarriage(userInfo);
            showHometown(userInfo);
            showPlace(userInfo);
            showLabels(userInfo);
            showVoiceSign(userInfo);
            setupFemaleSlogan(userInfo);
            showAlbum(userInfo);
            infoComplete = isComplete();
        }
    }

    /**
     * Replaces the adapter list with the user's photos and redraws all items.
     */
    private void showAlbum(UserInfo userInfo) {
        albumAdapter.setList((Collection) userInfo.getPhotos());
        albumAdapter.notifyDataSetChanged();
    }

    private void showAvatar(UserInfo userInfo) {
        ImageLoader.load(requireActivity(), userInfo.getAvatar(), avatarImage);
    }

    private boolean voicePrepared;
    private AudioPlayer audioPlayer;
    private String voiceUrl;
    private long voiceDuration = -1L;

    /**
     * Shows the recording row only when the user has a voice sign with content and audio info;
     * otherwise the label invites recording and the playback row is hidden.
     */
    private void showVoiceSign(UserInfo userInfo) {
        boolean isEmpty = true;
        UserInfo.VoiceSign voiceSign = userInfo.recording;
        if (voiceSign != null && !TextUtils.isEmpty(voiceSign.content)) {
            UserInfo.AudioExt audioInfo = voiceSign.getAudioInfo();
            if (audioInfo != null) {
                isEmpty = false;
                voiceDuration = audioInfo.dur;
                voiceUrl = voiceSign.content;
                voiceLayout.setVisibility(View.VISIBLE);
                // The duration is stored in milliseconds and shown in whole seconds, e.g. dur
                // 15300 shows 15.
                showVoiceTime(voiceDuration / 1000);
                recordAudioIv.setVisibility(View.VISIBLE);
                // Approved clears the label; rejected highlights it with re-record; in review
                // hides the record icon, disables the recording row and shows in-audit.
                if (voiceSign.isPass()) {
                    recordAudioStateTv.setText("");
                } else if (voiceSign.isReject()) {
                    recordAudioStateTv.setSelected(true);
                    recordAudioStateTv.setText(getString(R.string.re_record));
                } else if (voiceSign.isReview()) {
                    recordAudioIv.setVisibility(View.INVISIBLE);
                    recordVoiceLayout.setEnabled(false);
                    recordAudioStateTv.setSelected(true);
                    recordAudioStateTv.setText(getString(R.string.in_audit));
                }
            }
        }
        if (isEmpty) {
            recordAudioStateTv.setSelected(false);
            recordAudioStateTv.setText(getString(R.string.to_record));
            voiceLayout.setVisibility(View.GONE);
        }
    }

    private boolean voicePlaying = false;
    /**
     * The first tap marks playing, starts the animation and loads the player; later taps, once the
     * player reported ready or playing, flip between play and pause.
     */
    private void toggleVoicePlay() {
        // Taps while loading (voicePlaying set, voicePrepared still false) do nothing.
        if (voicePrepared || voicePlaying) {
            if (voicePrepared) {
                setVoiceAnimation(voicePlaying = !voicePlaying);
                setAudioPlaying(voicePlaying);
            }
            return;
        }
        voicePlaying = true;
        setVoiceAnimation(true);
        prepareAudioPlayer(voiceUrl);
    }

    /**
     * Ignored until the player has reported ready, so no play or pause reaches an unloaded player.
     */
    private void setAudioPlaying(boolean playing) {
        if (!voicePrepared) {
            return;
        }
        if (playing) {
            audioPlayer.play();
        } else {
            audioPlayer.pause();
        }
    }

    /**
     * The selected state of switchVoiceIv swaps its icon; the indicator animates only while
     * playing.
     */
    private void setVoiceAnimation(boolean playing) {
        switchVoiceIv.setSelected(playing);
        if (playing) {
            voiceLoadingView.resume();
        } else {
            voiceLoadingView.pause();
        }
    }

    /**
     * The player is built and loaded only on the first call, with callbacks that mark it prepared
     * and drive the countdown; later calls do nothing whatever url they get.
     */
    private void prepareAudioPlayer(String url) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {
                    voicePrepared = true;
                }

                @Override
                public void onPlaying() {
                    voicePrepared = true;
                }

                @Override
                public void onEnded() {
                    // At the end of playback, a still-set voicePlaying goes through
                    // toggleVoicePlay, which turns it off and stops the animation; the label then
                    // resets to the full duration.
                    if (voicePlaying) {
                        BasicInfoFragment.this.toggleVoicePlay();
                    }
                    showVoiceTime(voiceDuration / 1000);
                }

                @Override
                public void onProgress(long total, String totalText, long current, String currentText) {
                    // Shows remaining seconds with 100 ms added before truncating, e.g. total 5000
                    // and current 1200 gives (5100 - 1200) / 1000 = 3; the 0/0 report is skipped.
                    if (total != 0 || current != 0) {
                        showVoiceTime(((total + 100) - current) / 1000);
                    }
                }
            });
            audioPlayer.load(Uri.parse(url), true);
        }
    }

    private void showVoiceTime(long seconds) {
        // Formats the seconds into the user_info_voice_time string.
        voiceTimeTv.setText(getString(R.string.user_info_voice_time, seconds));
    }

    /**
     * Marks a label as required, e.g. a nickname label becomes the same text followed by "*".
     */
    private String appendAsterisk(String text) {
        return text + "*";
    }

    /**
     * For female users the slogan edit takes no focus and a tap opens the slogan list (state 1)
     * instead of typing; other users type directly.
     */
    private void setupFemaleSlogan(UserInfo userInfo) {
        if (userInfo != null && userInfo.isFemale()) {
            sloganEdit.setFocusable(false);
            sloganEdit.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    viewModel.setSys(1);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVoice();
    }

    /**
     * Acts only while the player reports playing; voicePlaying is inverted (turning it off after
     * toggleVoicePlay set it), the animation stops and the player pauses.
     */
    private void pauseVoice() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            voicePlaying = !voicePlaying;
            setVoiceAnimation(false);
            audioPlayer.pause();
        }
    }

    /**
     * Label beans built from the user's tags for labelAdapter.
     */
    private ArrayList<PersonalLabelBean> personalLabels;
    private UserDetailLabelAdapter labelAdapter;
    /**
     * In-audit tags take precedence and also show the in-audit note; otherwise approved tags are
     * listed; with neither, the plain row invites selecting labels. Both lists require
     * getCheck_tags() and getTags() to be non-null.
     */
    private void showLabels(UserInfo userInfo) {
        personalLabels = new ArrayList<>();
        if (userInfo.getCheck_tags().size() > 0) {
            labelItem.setVisibility(View.GONE);
            labelLayout.setVisibility(View.VISIBLE);
            labelInAuditTv.setVisibility(View.VISIBLE);
            for (int i = 0; i < userInfo.getCheck_tags().size(); i++) {
                PersonalLabelBean personalLabelBean = new PersonalLabelBean();
                personalLabelBean.setId(((Tags) userInfo.getCheck_tags().get(i)).getId());
                personalLabelBean.setSelected(false);
                personalLabelBean.setLabel(((Tags) userInfo.getCheck_tags().get(i)).getName());
                personalLabels.add(personalLabelBean);
            }
            labelAdapter = new UserDetailLabelAdapter(requireContext(), false);
            labelRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
            labelRecycler.setAdapter(labelAdapter);
            labelAdapter.setList(personalLabels);
        } else if (userInfo.getTags().size() > 0) {
            labelItem.setVisibility(View.GONE);
            labelLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < userInfo.getTags().size(); i++) {
                PersonalLabelBean personalLabelBean = new PersonalLabelBean();
                personalLabelBean.setId(((Tags) userInfo.getTags().get(i)).getId());
                personalLabelBean.setSelected(false);
                personalLabelBean.setLabel(((Tags) userInfo.getTags().get(i)).getName());
                personalLabels.add(personalLabelBean);
            }
            labelAdapter = new UserDetailLabelAdapter(requireContext(), false);
            labelRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
            labelRecycler.setAdapter(labelAdapter);
            labelAdapter.setList(personalLabels);
        } else {
            labelItem.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With a place, stores province, numeric code as a string and city for change checks and
     * picker restore, then shows them joined.
     */
    private void showPlace(UserInfo userInfo) {
        PlaceBean place = userInfo.getPlace();
        if (place != null) {
            locationProvince = place.getProvince();
            locationCode = String.valueOf(place.getCode());
            locationCity = place.getCity();
            setItemValue(locationItem, joinPlace(locationProvince, locationCity), false);
        }
    }

    /**
     * Same as showPlace for the hometown, whose code is already a string.
     */
    private void showHometown(UserInfo userInfo) {
        Hometown hometown = userInfo.getHometown();
        if (hometown != null) {
            hometownProvince = hometown.getProvince();
            hometownCode = hometown.getCode();
            hometownCity = hometown.getCity();
            setItemValue(hometownItem, joinPlace(hometownProvince, hometownCity), false);
        }
    }

    /**
     * A province equal to its city is shown once, e.g. ("A", "A") gives "A" while ("P", "C") gives
     * "PC"; province must not be null.
     */
    private String joinPlace(String province, String city) {
        return province.equals(city) ? province : (province + city);
    }

    /**
     * Zero or negative height counts as unset and leaves the hint; otherwise the value becomes the
     * height picker's preselection.
     */
    private void showHeight(UserInfo userInfo) {
        int height = userInfo.getHeight();
        if (height > 0) {
            this.height = String.valueOf(height);
            setItemValue(heightItem, this.height, false);
            fillList(heightOptions.labels, this.height);
            Logger.debug("initHeight==>" + height + ";;==" + heightOptions.labels);
        }
    }

    /**
     * Sex 1 shows the man label and any other value the woman label; the row has no arrow and no
     * picker.
     */
    private void showGender(UserInfo userInfo) {
        if (userInfo.getSex() == 1) {
            genderItem.setValHintTv(getString(R.string.man));
        } else {
            genderItem.setValHintTv(getString(R.string.woman));
        }
        genderItem.setValSelected(false);
        genderItem.hideArrow();
    }

    /**
     * Unset years (0 or less) keep the hint; otherwise the year becomes the picker's preselection.
     */
    private void showBirthYear(UserInfo userInfo) {
        int birthYear = userInfo.getBirth_year();
        if (birthYear > 0) {
            this.birthYear = String.valueOf(birthYear);
            setItemValue(birthdayItem, this.birthYear, false);
            fillList(birthdayOptions.labels, this.birthYear);
        }
    }

    /**
     * Shows the label of the node whose value equals the stored id; with no match the row keeps
     * its hint but marriageId is still set and preselected.
     */
    private void showMarriage(UserInfo userInfo) {
        int marriage = userInfo.getMarriage();
        if (marriage > 0) {
            marriageId = String.valueOf(marriage);
            List<PickerNode> nodes = marriageOptions.nodes;
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                if (marriageId.equals(nodes.get(i).value)) {
                    setItemValue(honeyItem, nodes.get(i).getCharSequence().toString(), false);
                    break;
                }
            }
            fillList(marriageOptions.labels, marriageId);
        }
    }

    /**
     * Same lookup as showMarriage against the education nodes.
     */
    private void showEducation(UserInfo userInfo) {
        int education = userInfo.getEducation();
        if (education > 0) {
            educationId = String.valueOf(education);
            List<PickerNode> nodes = educationOptions.nodes;
            for (int i = 0; i < nodes.size(); i++) {
                if (educationId.equals(nodes.get(i).value)) {
                    setItemValue(educationItem, nodes.get(i).getCharSequence().toString(), false);
                    break;
                }
            }
            fillList(educationOptions.labels, educationId);
        }
    }

    /**
     * Salary shows its text directly; its id becomes the income picker's preselection.
     */
    private void showSalary(UserInfo userInfo) {
        SalaryScope.SalaryRange salary = userInfo.getSalary();
        if (salary != null) {
            salaryId = String.valueOf(salary.getId());
            salaryText = String.valueOf(salary.getText());
            setItemValue(incomeItem, salary.getText(), false);
            fillList(incomeOptions.labels, salaryId);
        }
    }

    /**
     * Searches the two-level job tree for a child whose value equals the job id, then records its
     * parent id, shows "parent-job" and preselects [parentId, jobId]. The break leaves only the
     * inner loop, so the scan continues through the remaining parents.
     */
    private void showJob(UserInfo userInfo) {
        Job job = userInfo.getJob();
        if (job != null) {
            jobId = String.valueOf(job.getId());
            jobName = job.getName();
            List<PickerNode> nodes = occupationOptions.nodes;
            if (nodes != null) {
                int size = nodes.size();
                for (int i = 0; i < size; i++) {
                    PickerNode pickerNode = nodes.get(i);
                    List subs = pickerNode.getSubs();
                    if (subs != null) {
                        int size2 = subs.size();
                        for (int i2 = 0; i2 < size2; i2++) {
                            if (((OptionDataSet) subs.get(i2)).getValue().equals(jobId)) {
                                occupationParentId = pickerNode.getValue();
                                setItemValue(occupationItem, pickerNode.getCharSequence() + "-" + jobName, false);
                                occupationOptions.labels = new ArrayList<>(2);
                                fillList(occupationOptions.labels, occupationParentId, jobId);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the top node whose label equals the given province and sets the snapshot's
     * preselection to [that node's value, value]; empty inputs, null nodes or no match leave
     * labels unchanged.
     */
    private void restoreOption(PickerSnapshot pickerSnapshot, String label, String value) {
        List<PickerNode> nodes = pickerSnapshot.nodes;
        if (nodes != null && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(value)) {
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                if (nodes.get(i).getCharSequence().equals(label)) {
                    pickerSnapshot.labels = new ArrayList<>(2);
                    fillList(pickerSnapshot.labels, nodes.get(i).getValue(), value);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the list contents with the given values; a null list is left alone, so snapshots
     * without labels get no preselection.
     */
    private void fillList(List<String> list, String... strings) {
        if (list != null) {
            list.clear();
            Collections.addAll(list, strings);
        }
    }

    /**
     * Takes copy() of each config snapshot; the show* methods and restoreOption then overwrite
     * labels on these copies. Requires a non-null config, as onUserInfoLoaded checks.
     */
    private void loadPickerOptions() {
        birthdayOptions = GlobalConfigManager.getInstance().getConfig().getBirthYear().copy();
        heightOptions = GlobalConfigManager.getInstance().getConfig().getHeight().copy();
        incomeOptions = GlobalConfigManager.getInstance().getConfig().getSalary().copy();
        // The job snapshot may be absent, leaving occupationOptions null and its picker disabled
        // by the null check in showOccupationPicker.
        PickerSnapshot pickerSnapshot = GlobalConfigManager.getInstance().getConfig().getJob();
        if (pickerSnapshot != null) {
            occupationOptions = pickerSnapshot.copy();
        }
        educationOptions = GlobalConfigManager.getInstance().getConfig().getEducation().copy();
        marriageOptions = GlobalConfigManager.getInstance().getConfig().getMarriage().copy();
        hometownOptions = GlobalConfigManager.getInstance().getConfig().getCity().copy();
        // Removes the first node labelled with the nationwide string, so it is offered by neither
        // the hometown nor the location picker.
        if (hometownOptions.nodes != null) {
            int size = hometownOptions.nodes.size();
            for (int i = 0; i < size; i++) {
                PickerNode pickerNode = hometownOptions.nodes.get(i);
                if (MainApplication.getInstance().getString(R.string.nationwide).equals(pickerNode.label)) {
                    hometownOptions.nodes.remove(i);
                    break;
                }
            }
        } else {
            Logger.debug("no data===>");
        }
        // The location picker starts from the already pruned hometown snapshot.
        locationOptions = hometownOptions.copy();
    }

    @Override
    protected void onDataLoaded() {
        sloganEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text becomes slogan, so surrounding spaces alone never count as a
                // change.
                slogan = s.toString().trim();
                updateSaveState();
            }
        });
        // Each row first clears focus from the slogan edit so its keyboard does not stay over the
        // picker.
        nicknameItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                sloganEdit.clearFocus();
                showNicknameDialog();
            }
        });
        birthdayItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showBirthdayPicker();
            }
        });
        heightItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showHeightPicker();
            }
        });
        incomeItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showIncomePicker();
            }
        });
        occupationItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showOccupationPicker();
            }
        });
        educationItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showEducationPicker();
            }
        });
        honeyItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showMarriagePicker();
            }
        });
        hometownItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {

                sloganEdit.clearFocus();
                showHometownPicker();
            }
        });
        locationItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                sloganEdit.clearFocus();
                showLocationPicker();
            }
        });
        labelItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                sloganEdit.clearFocus();
                CommActivity.startPersonalLabel(requireContext());
            }
        });

        // Re-reads the session user: with no tags in audit it logs an analytics event and opens
        // the label page, otherwise it only reports that tags are in audit.
        labelRightIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                userInfo = UserSession.getInstance().getUser();
                if (userInfo != null && userInfo.getCheck_tags().size() == 0) {
                    sloganEdit.clearFocus();
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent167);
                    CommActivity.startPersonalLabel(requireContext());
                } else if (userInfo != null && userInfo.getCheck_tags().size() > 0) {
                    ToastUtils.show((Object) getString(R.string.in_audit));
                }
            }
        });

        avatarLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showAvatarDialog();
            }
        });

        albumAddLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openAlbumPicker();
            }
        });

        // Opens a preview over the whole album starting at the tapped photo.
        albumAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List photos = albumAdapter.getData();
                PicVideoPreviewActivity.start3(requireActivity(), (ArrayList) photos, position, true);
            }
        });
    }

    /**
     * Album size at which adding more is refused with a toast, e.g. 15 photos already block a
     * 16th.
     */
    private static final int MAX_IMAGES_LIMIT = 15;
    private void openAlbumPicker() {
        if (albumAdapter != null && albumAdapter.getData().size() >= MAX_IMAGES_LIMIT) {
            ToastUtils.show((Object) getString(R.string.upload_pic_most, MAX_IMAGES_LIMIT));
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        // Storage permission is requested first; the subscription joins the base class disposables
        // and either result is reported through the two handlers below.
        getDisposables().add(rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(this::onPermissionResult, this::onPermissionError));
    }

    /**
     * Granted opens the gallery; denial or an error only shows a toast.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            openPictureSelector();
        } else {
            ToastUtils.show(getString(R.string.permission_denied));
        }
    }

    private void onPermissionError(Throwable throwable) throws Exception {
        ToastUtils.show(getString(R.string.permission_denied));
    }

    /**
     * Single-image dialog whose picked paths go to onAvatarPicked.
     */
    private void showAvatarDialog() {
        UploadPicDialogFragment dialog = UploadPicDialogFragment.newInstance(1, true, true);
        dialog.setResultListener(list -> onAvatarPicked(list));
        dialog.show(getChildFragmentManager(), "UserAvatarDialogFragment");
    }

    /**
     * Only the first path is uploaded; null or empty results are ignored.
     */
    private void onAvatarPicked(List paths) {
        if (paths != null && paths.size() > 0) {
            uploadAvatar((String) paths.get(0));
        }
    }

    /**
     * Does nothing unless logged in; otherwise shows loading and waits for the uploaded avatar
     * URL.
     */
    private void uploadAvatar(String path) {
        if (UserSession.getInstance().isLoggedIn()) {
            showLoading(false);
            UserSession.getInstance().fetchSessionText(path).observe(this, this::onAvatarUploaded);
        }
    }

    /**
     * A non-empty URL updates, persists and redisplays the session user's avatar and posts action
     * 8; an empty one reports failure. Loading is dismissed in both cases.
     */
    private void onAvatarUploaded(String url) {
        if (!TextUtils.isEmpty(url)) {
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                userInfo.setAvatar(url);
                UserSession.getInstance().saveUserInfo();
                UserSession.getInstance().postAction(8);
                showAvatar(userInfo);
            }

            ToastUtils.show(getString(R.string.upload_success));
        } else {
            ToastUtils.show(getString(R.string.upload_fail));
        }
        dismissLoading();
    }

    private void showNicknameDialog() {
        // The dialog cannot be dismissed by tapping outside; input is limited to MAX_NAME_LENGTH
        // characters.
        NicknameEditDialogFragment dialog = NicknameEditDialogFragment.newInstance(true, MAX_NAME_LENGTH);
        dialog.setTitleText(getString(R.string.nickname));
        dialog.setCancelable(false);
        dialog.setTextInputListener(new NicknameEditDialogFragment.TextInputListener() {
            @Override
            public void onSubmit(String text) {
                dialog.dismiss();
                // Trims and removes newlines, e.g. " ab\ncd " becomes "abcd"; a result empty after
                // cleaning keeps the previous nickname.
                String cleaned = text == null ? "" : text.trim().replace("\n", "");
                if (!TextUtils.isEmpty(cleaned)) {
                    nickname = cleaned;
                    setItemValue(nicknameItem, nickname, nameChanged());
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "NicknameEditDialogFragment");
    }

    private void showBirthdayPicker() {
        // Without options (config not loaded) the tap is ignored.
        if (birthdayOptions == null) {
            return;
        }
        if (birthdayPicker == null) {
            birthdayPicker = new YearOfBirthPicker()
                    .createPickerView(requireContext(), 1, 5, (picker, selectedPositions, selectedOptions) -> onBirthdayPicked(picker, selectedPositions, selectedOptions));
            birthdayPicker.setData(new List[]{birthdayOptions.nodes});
            if (birthdayOptions.labels != null) {
                birthdayPicker.setSelectedWithValues(toStringArray(birthdayOptions.labels));
            }
        }
        birthdayPicker.show();
    }

    private void onBirthdayPicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Stores the picked value and highlights the row when it differs from the session user.
        birthYear = selectedOptions[0].getValue();
        setItemValue(birthdayItem, selectedOptions[0].getCharSequence().toString(), birthYearChanged());
    }

    /**
     * Copies the list into an array for setSelectedWithValues, keeping order.
     */
    private String[] toStringArray(List<String> list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private void showHeightPicker() {
        if (heightOptions == null) {
            return;
        }
        if (heightPicker == null) {
            heightPicker = new HeightPicker().createPickerView(requireContext(), 1, 5, (picker, selectedPositions, selectedOptions) -> onHeightPicked(picker, selectedPositions, selectedOptions));
            heightPicker.setData(new List[]{heightOptions.nodes});
            // An existing height is preselected from labels; without one the config's default
            // selection is used, if present.
            if (!TextUtils.isEmpty(height)) {
                if (heightOptions.labels != null) {
                    heightPicker.setSelectedWithValues(toStringArray(heightOptions.labels));
                }
            } else if (heightOptions.selected != null) {
                heightPicker.setSelectedWithValues(new String[]{heightOptions.selected});
            }
        }
        heightPicker.show();
    }

    private void onHeightPicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        height = selectedOptions[0].getValue();
        setItemValue(heightItem, selectedOptions[0].getCharSequence().toString(), heightChanged());
    }

    private void showIncomePicker() {
        if (incomeOptions == null) {
            return;
        }
        if (incomePicker == null) {
            incomePicker = new MonthIncomePicker().createPickerView(requireContext(), 1, 5, (picker, selectedPositions, selectedOptions) -> onIncomePicked(picker, selectedPositions, selectedOptions));
            incomePicker.setData(new List[]{incomeOptions.nodes});
            if (incomeOptions.labels != null) {
                incomePicker.setSelectedWithValues(toStringArray(incomeOptions.labels));
            }
        }
        incomePicker.show();
    }

    private void onIncomePicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Keeps both id and text, since applyEdits needs both to update the session user's salary.
        salaryId = selectedOptions[0].getValue();
        salaryText = selectedOptions[0].getCharSequence().toString();
        setItemValue(incomeItem, selectedOptions[0].getCharSequence().toString(), salaryChanged());
    }

    private void showOccupationPicker() {
        if (occupationOptions == null) {
            return;
        }
        if (occupationPicker == null) {
            // Two-level picker: parent category then job; preselection is [parentId, jobId].
            occupationPicker = new OccupationPicker().createPickerView(requireContext(), 2, 5, (picker, selectedPositions, selectedOptions) -> onOccupationPicked(picker, selectedPositions, selectedOptions));
            occupationPicker.setData(new List[]{occupationOptions.nodes});
            if (occupationOptions.labels != null) {
                occupationPicker.setSelectedWithValues(toStringArray(occupationOptions.labels));
            }
        }
        occupationPicker.show();
    }

    private void onOccupationPicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Reads the parent from column 0 and the job from column 1, and shows them as
        // "parent-job".
        occupationParentId = selectedOptions[0].getValue();
        jobId = selectedOptions[1].getValue();
        jobName = selectedOptions[1].getCharSequence().toString();
        setItemValue(occupationItem, selectedOptions[0].getCharSequence() + "-" + selectedOptions[1].getCharSequence(), jobChanged());
    }

    private void showEducationPicker() {
        if (educationOptions == null) {
            return;
        }
        if (educationPicker == null) {
            educationPicker = new EducationPicker().createPickerView(requireContext(), 1, 5, (picker, selectedPositions, selectedOptions) -> onEducationPicked(picker, selectedPositions, selectedOptions));
            educationPicker.setData(new List[]{educationOptions.nodes});
            if (educationOptions.labels != null) {
                educationPicker.setSelectedWithValues(toStringArray(educationOptions.labels));
            }
        }
        educationPicker.show();
    }

    private void onEducationPicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Stores the picked education id and highlights the row when it differs from the session
        // user.
        educationId = selectedOptions[0].getValue();
        setItemValue(educationItem, selectedOptions[0].getCharSequence().toString(), educationChanged());
    }

    private void showMarriagePicker() {
        if (marriageOptions == null) {
            return;
        }
        if (marriagePicker == null) {
            marriagePicker = new HoneyStatusPicker().createPickerView(requireContext(), 1, 5, (picker, selectedPositions, selectedOptions) -> onMarriagePicked(picker, selectedPositions, selectedOptions));
            marriagePicker.setData(new List[]{marriageOptions.nodes});
            if (marriageOptions.labels != null) {
                marriagePicker.setSelectedWithValues(toStringArray(marriageOptions.labels));
            }
        }
        marriagePicker.show();
    }

    private void onMarriagePicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Stores the picked marriage id and highlights the row when it differs from the session
        // user.
        marriageId = selectedOptions[0].getValue();
        setItemValue(honeyItem, selectedOptions[0].getCharSequence().toString(), marriageChanged());
    }

    private void showHometownPicker() {
        if (hometownOptions == null) {
            return;
        }
        // With no hometown yet, preselection is seeded from the current location; restoreOption
        // runs on every tap but labels reach the picker only when it is first built.
        if (TextUtils.isEmpty(hometownProvince)) {
            restoreOption(hometownOptions, locationProvince, locationCode);
        } else {
            restoreOption(hometownOptions, hometownProvince, hometownCode);
        }
        if (hometownPicker == null) {
            hometownPicker = new HometownPicker().createPickerView(requireContext(), 2, 5, (picker, selectedPositions, selectedOptions) -> onHometownPicked(picker, selectedPositions, selectedOptions));
            hometownPicker.setData(new List[]{hometownOptions.nodes});
            if (hometownOptions.labels != null) {
                hometownPicker.setSelectedWithValues(toStringArray(hometownOptions.labels));
            }
        }
        hometownPicker.show();
    }

    private void onHometownPicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Reads province and city by position from the snapshot nodes; if the province has no
        // sub-list, the previous city and code are kept.
        PickerNode province = hometownOptions.nodes.get(selectedPositions[0]);
        hometownProvince = province.getCharSequence().toString();
        hometownProvinceValue = province.getValue();
        List cities = province.getSubs();
        if (cities != null) {
            OptionDataSet city = (OptionDataSet) cities.get(selectedPositions[1]);
            hometownCode = city.getValue();
            hometownCity = city.getCharSequence().toString();
        }

        setItemValue(hometownItem, joinPlace(hometownProvince, hometownCity), hometownChanged());
    }

    private void showLocationPicker() {
        if (locationOptions == null) {
            return;
        }
        // Preselection follows the stored location; as with hometown, it reaches the picker only
        // when it is first built.
        restoreOption(locationOptions, locationProvince, locationCode);
        if (locationPicker == null) {
            locationPicker = new LocationPicker().createPickerView(requireContext(), 2, 5, (picker, selectedPositions, selectedOptions) -> onLocationPicked(picker, selectedPositions, selectedOptions));
            locationPicker.setData(new List[]{locationOptions.nodes});
            if (locationOptions.labels != null) {
                locationPicker.setSelectedWithValues(toStringArray(locationOptions.labels));
            }
        }
        locationPicker.show();
    }

    private void onLocationPicked(OptionPicker picker, int[] selectedPositions, OptionDataSet[] selectedOptions) {
        // Same position-based read as onHometownPicked, applied to the location fields.
        PickerNode province = locationOptions.nodes.get(selectedPositions[0]);
        locationProvince = province.getCharSequence().toString();
        locationProvinceValue = province.getValue();
        List cities = province.getSubs();
        if (cities != null) {
            OptionDataSet city = (OptionDataSet) cities.get(selectedPositions[1]);
            locationCode = city.getValue();
            locationCity = city.getCharSequence().toString();
        }

        setItemValue(locationItem, joinPlace(locationProvince, locationCity), locationChanged());
    }

    private void setItemValue(CommItemTextViewLayout itemLayout, String value, boolean changed) {
        // setItemEditable resets the highlight to false, so setValSelected(changed) must come
        // after it; the save button is then recomputed.
        itemLayout.setValHintTv(value);
        setItemEditable(itemLayout, true);
        itemLayout.setValSelected(changed);
        updateSaveState();
    }

    private void hideKeyboard() {
        // Hides the soft keyboard opened by the slogan edit.
        KeyboardUtils.hideKeyboard(requireContext(), sloganEdit);
    }

    @Override
    protected void exitPage() {
        if (currentState == 0) {
            submitFriendCondition();
        } else if (currentState == 1) {
            viewModel.setSys(0);
        } else if (currentState == 2) {
            KeyboardUtils2.hideKeyboard(requireActivity());
            viewModel.setSlogan((String) null);
            viewModel.setSys(1);
        } else if (currentState == 3) {
            // A null recording page also leads to the confirmation dialog.
            if (recordVoiceFragment != null && recordVoiceFragment.canExit()) {
                viewModel.setSys(0);
            } else {
                TipsDialogFragment dialog = TipsDialogFragment.newInstance(true, true);
                dialog.setTipsText(getString(R.string.record_voice_sign_hint));
                dialog.setListener(new CommDialogFragment.CommDialogListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        viewModel.setSys(0);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show(getChildFragmentManager(), "TipsDialogFragment");
            }
        }
    }

    @Override
    public boolean onDisconnected() {
        if (isFemaleUser() && !isComplete()) {
            ToastUtils.show(getString(R.string.prefect_info_tips));
            return false;
        }
        return true;
    }

    private boolean isFemaleUser() {
        return userInfo != null && userInfo.isFemale();
    }

    private void submitFriendCondition() {
        // Passes true, the same flag that toggleLifecycleObservers here treats as ask before
        // saving.
        if (friendConditionFragment != null) {
            friendConditionFragment.toggleLifecycleObservers(true);
        }
    }

    /**
     * With edits, notify true asks through a dialog and false saves at once; without edits the
     * host activity closes.
     */
    private void confirmExit(boolean notify) {
        if (hasChanges()) {
            if (notify) {
                showSaveTips();
            } else {
                saveProfile();
            }
            return;
        }
        finishHostActivity();
    }

    private void showSaveTips() {
        // Confirm saves after the onDisconnected gate; cancel closes the host activity and drops
        // the edits.
        TipsDialogFragment dialog = TipsDialogFragment.newInstance(true);
        dialog.setTipsText(getString(R.string.modify_data_hint));
        dialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (onDisconnected()) {
                    saveProfile();
                }
            }

            @Override
            public void onCancel() {
                finishHostActivity();
            }
        });
        dialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    @Override
    protected void onTopBarRightTextClick() {
        if (currentState == 0) {
            hideKeyboard();
            if (!onDisconnected()) {
                return;
            }
            if (friendConditionFragment != null) {
                friendConditionFragment.toggleLifecycleObservers(false);
            }
        } else if (currentState == 2) {
            submitTag();
        }
    }

    /**
     * Submits the view model's slogan draft; an empty draft is ignored.
     */
    private void submitTag() {
        String text = viewModel.getSlogan();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        showLoading(true);
        viewModel.saveSlogan(text).observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                onSaveSloganResult((CommRespData<Void>) object);
            }

            public void onSaveSloganResult(CommRespData<Void> commRespData) {
                dismissLoading();
                // On success the draft is cleared, the loading flag set and the screen returns to
                // state 1; failures show the server message or a generic failure.
                if (commRespData.success) {
                    viewModel.setSlogan((String) null);
                    viewModel.setLoading(true);
                    ToastUtils.show(getString(R.string.add_tj_success));
                    viewModel.setSys(1);
                } else if (commRespData.errorMsg != null) {
                    ToastUtils.show(commRespData.errorMsg);
                } else {
                    ToastUtils.show(getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * True when any edited field differs from the session user; the ten checks have no side
     * effects, so evaluation order does not matter.
     */
    private boolean hasChanges() {
        boolean salaryChanged = salaryChanged();
        boolean jobChanged = jobChanged();
        boolean hometownChanged = hometownChanged();
        boolean locationChanged = locationChanged();
        return sloganChanged() || nameChanged() || birthYearChanged() || heightChanged() || salaryChanged || jobChanged || educationChanged() || marriageChanged() || hometownChanged || locationChanged;
    }

    /**
     * Integer fields store 0 for unset, so a missing local value is compared as "0": e.g.
     * marriageId null against getMarriage() 0 gives "0" vs "0", no change.
     */
    private boolean marriageChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return isDifferent(emptyIfNull(marriageId), String.valueOf(userInfo.getMarriage()));
        }
        return false;
    }

    private boolean educationChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return isDifferent(emptyIfNull(educationId), String.valueOf(userInfo.getEducation()));
        }
        return false;
    }

    private boolean heightChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return isDifferent(emptyIfNull(height), String.valueOf(userInfo.getHeight()));
        }
        return false;
    }

    private boolean birthYearChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return isDifferent(emptyIfNull(birthYear), String.valueOf(userInfo.getBirth_year()));
        }
        return false;
    }

    /**
     * Objects.equals treats null and "" as different, e.g. a null server slogan against slogan ""
     * after typing and clearing counts as changed.
     */
    private boolean sloganChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return isDifferent(userInfo.getSlogan(), slogan);
        }
        return false;
    }

    private boolean nameChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return isDifferent(nickname, userInfo.getName());
        }
        return false;
    }

    /**
     * Object-backed fields: with a saved place the codes are compared as strings; without one, any
     * non-empty local code counts as changed. The hometown, job and salary checks below follow the
     * same rule.
     */
    private boolean locationChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            if (userInfo.getPlace() != null) {
                return isDifferent(locationCode, String.valueOf(userInfo.getPlace().getCode()));
            }
            return !TextUtils.isEmpty(locationCode);
        }
        return false;
    }

    private boolean hometownChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            if (userInfo.getHometown() != null) {
                return isDifferent(hometownCode, String.valueOf(userInfo.getHometown().getCode()));
            }
            return !TextUtils.isEmpty(hometownCode);
        }
        return false;
    }

    private boolean jobChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            if (userInfo.getJob() != null) {
                return isDifferent(jobId, String.valueOf(userInfo.getJob().getId()));
            }
            return !TextUtils.isEmpty(jobId);
        }
        return false;
    }

    private boolean salaryChanged() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            if (userInfo.getSalary() != null) {
                return isDifferent(salaryId, String.valueOf(userInfo.getSalary().getId()));
            }
            return !TextUtils.isEmpty(salaryId);
        }
        return false;
    }

    /**
     * Maps null or "" to "0" to match String.valueOf of an unset integer field.
     */
    private String emptyIfNull(String text) {
        return TextUtils.isEmpty(text) ? "0" : text;
    }

    /**
     * Two nulls count as equal; a null and any string differ.
     */
    private boolean isDifferent(String first, String second) {
        return !Objects.equals(first, second);
    }

    /**
     * Enables the button with colour 33 when anything changed or input is locked, otherwise
     * disables it in gray, and returns the enabled state.
     */
    private boolean updateSaveState() {
        boolean changed = hasChanges();
        boolean enable;

        if (changed || inputLocked) {
            enable = true;
            setTopBarRightTextEnabled(true);
            setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_33));
        } else {
            enable = false;
            setTopBarRightTextEnabled(false);
            setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.gray_text));
        }
        return enable;
    }

    private void saveProfile() {
        // Stops when checkNetwork reports no connection; otherwise submits every edited value,
        // changed or not.
        if (!checkNetwork()) {
            return;
        }
        submitProfile(nickname, birthYear, height, salaryId, jobId, educationId, marriageId, locationCode, hometownCode, slogan);
    }

    private void submitProfile(String name, String birth, String heightValue, String salary, String job, String education, String marriage, String placeCode, String hometown, String sloganText) {
        if (UserSession.getInstance().isLoggedIn()) {
            showLoading(false);
            // An empty slogan is sent as null.
            if (TextUtils.isEmpty(sloganText)) {
                sloganText = null;
            }
            UserSession.getInstance().updateUserFieldsFull(name, (String) null, birth, heightValue, salary, job, education, marriage, placeCode, hometown, sloganText)
                    .observe(this, this::onSaveResult);
        }
    }

    /**
     * A null or false result only dismisses loading and leaves the page open.
     */
    private void onSaveResult(Boolean success) {
        if (success != null && success) {
            boolean ageChanged = false;
            // Must run before applyEdits, which writes birthYear into the session user and would
            // make this check false.
            if (birthYearChanged()) {
                Logger.debug("更改了用户年龄数据====>");
                ageChanged = true;
            }
            UserInfo user = UserSession.getInstance().getUser();
            applyEdits(user);
            UserSession.getInstance().postAction(2);
            UserSession.getInstance().saveUserInfo();
            if (ageChanged) {
                // Posts a PostState with accessLevel 8 and the user id through EventBus when the
                // birth year changed.
                postUserUpdate(user.getId());
            }
            ToastUtils.show(getString(R.string.save_successfully));
            finishHostActivity();
        }
        dismissLoading();
    }

    private void postUserUpdate(String userId) {
        PostState postState = new PostState();
        postState.accessLevel = 8;
        postState.content = userId;
        EventBus.getDefault().post(postState);
    }

    /**
     * Writes each non-empty edited value into the given user; empty values leave the existing
     * data. Numeric ids are parsed with Integer.parseInt, so they must hold digits.
     */
    private void applyEdits(UserInfo target) {
        if (isNotEmpty(nickname)) {
            target.setName(nickname);
        }

        if (isNotEmpty(slogan)) {
            target.setSlogan(slogan);
        }

        if (isNotEmpty(birthYear)) {
            Calendar calendar = Calendar.getInstance();
            // Field 1 is Calendar.YEAR; age is set only when the current year is after the birth
            // year, e.g. 30 years earlier gives age 30.
            int year = calendar.get(1);
            int birth = Integer.parseInt(birthYear);
            if (year > birth) {
                target.setAge(year - birth);
            }
            target.setBirth_year(birth);
        }

        if (isNotEmpty(height)) {
            target.setHeight(Integer.parseInt(height));
        }

        // Salary and job need both id and text, and are created when the user has none.
        if (isNotEmpty(salaryId) && isNotEmpty(salaryText)) {
            SalaryScope.SalaryRange salary = target.getSalary();
            if (salary == null) {
                salary = new SalaryScope.SalaryRange();
                target.setSalary(salary);
            }
            salary.setId(Integer.parseInt(salaryId));
            salary.setText(salaryText);
        }

        if (isNotEmpty(jobId) && isNotEmpty(jobName)) {
            Job job = target.getJob();
            if (job == null) {
                job = new Job();
                target.setJob(job);
            }
            job.setId(Integer.parseInt(jobId));
            job.setName(jobName);
        }

        if (isNotEmpty(educationId)) {
            target.setEducation(Integer.parseInt(educationId));
        }

        if (isNotEmpty(marriageId)) {
            target.setMarriage(Integer.parseInt(marriageId));
        }

        // Hometown and place are written only when code, city and province are all present; the
        // place code is parsed back to an int.
        if (isNotEmpty(hometownCode) && isNotEmpty(hometownCity) && isNotEmpty(hometownProvince)) {
            Hometown hometown = target.getHometown();
            if (hometown == null) {
                hometown = new Hometown();
                target.setHometown(hometown);
            }
            hometown.setProvince(hometownProvince);
            hometown.setCity(hometownCity);
            hometown.setCode(hometownCode);
        }

        if (isNotEmpty(locationCode) && isNotEmpty(locationCity) && isNotEmpty(locationProvince)) {
            PlaceBean placeBean = target.getPlace();
            if (placeBean == null) {
                placeBean = new PlaceBean();
                target.setPlace(placeBean);
            }
            placeBean.setProvince(locationProvince);
            placeBean.setCity(locationCity);
            placeBean.setCode(Integer.parseInt(locationCode));
        }
    }

    private boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Sets every row label and a fill-in hint; with a session user, required labels get an
     * asterisk and birthday, height, marriage and location start in the unfilled (red, value
     * disabled) style until setItemValue shows a value.
     */
    private void bindItemLabels() {
        nicknameItem.setDesTv(getString(R.string.nickname));
        nicknameItem.setValHintTv(getString(R.string.perfect_hint));
        genderItem.setDesTv(getString(R.string.gender));
        birthdayItem.setDesTv(getString(R.string.year_of_birth));
        birthdayItem.setValHintTv(getString(R.string.perfect_hint));
        heightItem.setDesTv(getString(R.string.height));
        heightItem.setValHintTv(getString(R.string.perfect_hint));
        incomeItem.setDesTv(getString(R.string.month_income));
        incomeItem.setValHintTv(getString(R.string.perfect_hint));
        occupationItem.setDesTv(getString(R.string.occupation));
        occupationItem.setValHintTv(getString(R.string.perfect_hint));
        educationItem.setDesTv(getString(R.string.education));
        educationItem.setValHintTv(getString(R.string.perfect_hint));
        honeyItem.setDesTv(getString(R.string.honey_status));
        honeyItem.setValHintTv(getString(R.string.perfect_hint));
        hometownItem.setDesTv(getString(R.string.hometown));
        hometownItem.setValHintTv(getString(R.string.perfect_hint));
        locationItem.setDesTv(getString(R.string.location));
        locationItem.setValHintTv(getString(R.string.perfect_hint));
        labelItem.setDesTv(getString(R.string.user_detail_label));
        labelItem.setValHintTv(getString(R.string.go_select));
        if (UserSession.getInstance().getUser() != null) {
            TextView labelTv = (TextView) findView(R.id.frag_basic_info_label_tv);
            labelTv.setText(getString(R.string.user_detail_label));
            declaTv.setText(appendAsterisk(getString(R.string.decla_fs)) );
            nicknameItem.setDesTv(appendAsterisk(getString(R.string.nickname)) );
            genderItem.setDesTv(appendAsterisk(getString(R.string.gender)) );
            birthdayItem.setDesTv(appendAsterisk(getString(R.string.year_of_birth)) );
            heightItem.setDesTv(appendAsterisk(getString(R.string.height)) );
            honeyItem.setDesTv(appendAsterisk(getString(R.string.honey_status)) );
            locationItem.setDesTv(appendAsterisk(getString(R.string.location)) );
            sloganEdit.setSelected(true);
            setItemEditable(labelItem, true);
            setItemEditable(birthdayItem, false);
            setItemEditable(heightItem,false);
            setItemEditable(honeyItem,false);
            setItemEditable(locationItem,false);
        }
    }

    /**
     * Editable rows get the normal colour 33 and no highlight; others get red and a disabled
     * value.
     */
    private void setItemEditable(CommItemTextViewLayout v, boolean editable) {
        if (editable) {
            v.setDesTvColor(getResources().getColor(R.color.color_33));
            v.setValSelected(false);
        } else {
            v.setDesTvColor(getResources().getColor(R.color.color_FF2828));
            v.disableVal();
        }
    }

    @Override
    public void toggleLifecycleObservers(boolean notify) {
        if (notify) {
            confirmExit(true);
        } else if (hasChanges()) {
            confirmExit(false);
        }
    }

    @Override
    public void loadData() {
        finishHostActivity();
    }

    @Override
    public void notifyDataChanged() {
        confirmExit(false);
    }

    @Override
    public void setLoadMoreEnabled(boolean locked) {
        inputLocked = locked;
        if (locked) {
            setTopBarRightTextEnabled(true);
            setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_33));
        } else {
            updateSaveState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTags(MsgEvent msgEvent) {
        if (msgEvent.getType() == 50) {
            UserSession.getInstance().refreshUser(false);
            UserSession.getInstance().postAction(9);
            UserSession.getInstance().saveUserInfo();
            labelItem.setVisibility(View.GONE);
            labelLayout.setVisibility(View.VISIBLE);
            if (userInfo != null && userInfo.isFemale()) {
                labelInAuditTv.setVisibility(View.VISIBLE);
            }
            // Reuses labelAdapter when the captured user already had tags (so showLabels created
            // it); otherwise builds a fresh adapter and layout manager.
            if (userInfo != null && (userInfo.getTags().size() > 0 || userInfo.getCheck_tags().size() > 0)) {
                labelAdapter.setList((Collection) msgEvent.getLabelList());
            } else {
                UserDetailLabelAdapter adapter = new UserDetailLabelAdapter(requireContext(), false);
                labelRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
                labelRecycler.setAdapter(adapter);
                adapter.setList((Collection) msgEvent.getLabelList());
            }
            // Completeness is refreshed only when no edits are pending.
            if (!hasChanges()) {
                infoComplete = isComplete();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register in initData so no events reach a destroyed view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeUpload();
        if (voiceLoadingView != null) {
            voiceLoadingView.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (viewModel != null) {
            viewModel.getSys().removeObserver(stateObserver);
        }
        recordVoiceFragment = null;
        sloganEdit = null;
        birthdayOptions = null;
        heightOptions = null;
        incomeOptions = null;
        occupationOptions = null;
        educationOptions = null;
        marriageOptions = null;
        hometownOptions = null;
        locationOptions = null;
    }

    private void openPictureSelector() {
        // Single compressed image from the gallery; request code 188 matches the branch in
        // onActivityResult.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideConfig.getEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(requireActivity()))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .selectionMode(1)
                .isGif(false)
                .sizeMultiplier(20.0f)
                .hideBottomControls(false)
                .isPreviewVideo(false)
                .isAndroidQTransform(true)
                .isOpenClickSound(false)
                .isEnableCrop(false)
                .isPreviewImage(true)
                .isCompress(true)
                .forResult(188);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK (-1), or no data, is ignored.
        if (resultCode != -1 || data == null) {
            return;
        }
        boolean isAndroidQ = com.luck.picture.lib.tools.SdkVersionUtils.checkedAndroid_Q();
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        switch (requestCode) {
            case 6:
                if (videoModule != null) {
                    videoModule.onVideoSelected(medias);
                }
                break;
            case 188:
                selectedMedia = medias;
                // Only image results are uploaded, using the compressed file when present;
                // otherwise the Android Q copy on Q and later, or the original path before it.
                if (selectedMedia.get(0).getMimeType().startsWith("image/")) {
                    if (isAndroidQ) {
                        // The object key is the storage directory plus a name built from the
                        // source file; it is kept in uploadPath for handleStsResponse.
                        uploadPath = OssUtils.getObjectDir() + OssUtils.buildFileName(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getAndroidQToPath() : selectedMedia.get(0).getCompressPath());
                        uploadToOss(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getAndroidQToPath() : selectedMedia.get(0).getCompressPath(), uploadPath);
                    } else {
                        uploadPath = OssUtils.getObjectDir() + OssUtils.buildFileName(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getPath() : selectedMedia.get(0).getCompressPath());
                        uploadToOss(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getPath() : selectedMedia.get(0).getCompressPath(), uploadPath);
                    }
                }
                break;
        }
    }

    private void uploadToOss(String src, String path) {
        // Any upload in progress is disposed first, so only the latest selection completes.
        disposeUpload();
        showLoading(false);
        // Fetches temporary credentials, uploads the file and registers the photo in one chain;
        // the result goes to onUploadResult and failures to onUploadError.
        uploadDisposable = Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap((Function<HttpResp, SingleSource<HttpResp>>) sts -> handleStsResponse(path, src, sts))
                .compose(new ResponseTransformer())
                .subscribe((Consumer<HttpResp>) this::onUploadResult, (Consumer<Throwable>) this::onUploadError);
    }

    /**
     * With credentials: caches them, initialises the upload client, uploads synchronously, and on
     * a result of 0 registers base URL plus uploadPath as a photo using the stored access token.
     */
    private SingleSource handleStsResponse(String path, String src, HttpResp sts) throws Exception{
        if (sts.isSuccessful()) {
            StsModel model = (StsModel)sts.getInfo();
            if (model != null) {
                StsCache.getInstance().setCachedSts(model);
                OssUploader.getInstance().initClient(model);
                if (OssUploader.getInstance().uploadFile(path, src) == 0) {
                    Logger.debug("上传oss 成功");
                    String accessToken = PreferenceStore.getString("access_token");
                    ProfileRequest request = ((ProfileRequest)new UserService2().profile().withToken(accessToken));
                    request.setPic(OssUtils.getBaseUrl() + uploadPath);
                    return Single.fromObservable(request.fetchPhoto());
                }
            }
        }
        // Any missing credential or failed upload yields an empty HttpResp, which onUploadResult
        // judges by isSuccessful.
        return Single.just(new HttpResp());
    }

    /**
     * On success the returned photo is marked unselected, appended to the album, written back to
     * the session user and action 12 is posted; otherwise the server message is shown.
     */
    private void onUploadResult(HttpResp httpResp) throws Exception{
        dismissLoading();
        if (httpResp.isSuccessful()) {
            Logger.info("上传成功");
            ToastUtils.show((Object) getText(R.string.upload_success).toString());
            Photo photo = (Photo) httpResp.getInfo();
            photo.setPic(photo.getPic());
            photo.setType(photo.getType());
            photo.setCover(photo.getCover());
            photo.setId(photo.getId());
            photo.setStatus(photo.getStatus());
            photo.setSelect(false);
            albumAdapter.addData(photo);
            if (UserSession.getInstance().getUser() != null) {
                // The adapter's data list becomes the session user's photo list.
                UserSession.getInstance().getUser().setPhotos(albumAdapter.getData());
            }
            UserSession.getInstance().postAction(12);
        } else {
            ToastUtils.show((Object) httpResp.getMsg());
        }
    }

    /**
     * Any error in the chain dismisses loading and shows a generic failure.
     */
    private void onUploadError(Throwable throwable) throws Exception{
        dismissLoading();
        ToastUtils.show(getString(R.string.request_fail));
    }

    private void disposeUpload() {
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
    }

    /**
     * Returns true for every call.
     */
    private boolean isComplete() {
        return true;
    }

    /**
     * Nickname length passed to the edit dialog.
     */
    private static final int MAX_NAME_LENGTH = 8;
    /**
     * Set when state 3 is entered going forward; exitPage asks it whether recording can be left.
     */
    private RecordVoiceSignFragment recordVoiceFragment;

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    public static BasicInfoFragment newInstance() {
        return new BasicInfoFragment();
    }

    // 0: basic info, 1: slogan list, 2: custom slogan, 3: voice sign recording
    private final Observer<Integer> stateObserver = new Observer() {
        @Override
        public void onChanged(Object object) {
            // LiveData delivers the state as Object; it is cast to Integer.
            handleStateChanged((Integer) object);
        }

        // Moves between pages: going back pops one child page, going forward adds the page for the
        // new state; the top bar is set for the new state either way.
        public void handleStateChanged(Integer value) {
            // Forward means a higher state, e.g. 0 to 3 adds the recording page, while 3 to 0 pops
            // it.
            boolean forward = currentState != value && value > currentState;
            // The right button's look is captured before leaving the form so case 0 can restore
            // it.
            if (currentState == 0) {
                originalTextColor = getTopBarRightTextView().getCurrentTextColor();
                originalEnabled = getTopBarRightTextView().isEnabled();
            }
            if (!forward) {
                // Leaving recording with a changed voice sign clears the flag and redraws the
                // voice row.
                if (currentState == 3 && userInfo.recording != null && userInfo.recording.isChange) {
                    userInfo.recording.isChange = false;
                    showVoiceSign(userInfo);
                }
                // Only one entry is popped per change, even when several states are skipped.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                }
            }
            currentState = value;
            switch (value) {
                case 0:
                default:
                    // Restores the form title, Save text, enabled flag and colour, falling back to
                    // gray when none was captured.
                    setTopBarTitle(getString(R.string.basic_information));
                    setTopBarRightText(getString(R.string.save));
                    getTopBarRightTextView().setEnabled(originalEnabled);
                    if (originalTextColor != 0) {
                        setTopBarRightTextColor(originalTextColor);
                    } else {
                        setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.gray_text));
                    }
                    break;
                case 1:
                    // The slogan list hides the right button and stops voice playback; the page is
                    // created only when moving forward.
                    pauseVoice();
                    setTopBarRightText("");
                    setTopBarTitle(getString(R.string.decla_fs));
                    if (forward) {
                        MakingFriendsSloganFragment sloganFragment = MakingFriendsSloganFragment.newInstance();
                        FragmentNavigator.replace(getChildFragmentManager(), sloganFragment, R.id.frag_basic_info_root_fl);
                    }
                    break;
                case 2:
                    // The custom slogan page uses the right button as Submit, handled by
                    // submitTag.
                    setTopBarTitle(getString(R.string.custom));
                    setTopBarRightText(getString(R.string.submit));
                    setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.gray_text));
                    setTopBarRightTextEnabled(true);
                    if (forward) {
                        EditSloganFragment sloganFragment = EditSloganFragment.newInstance();
                        FragmentNavigator.add(getChildFragmentManager(), sloganFragment, R.id.frag_basic_info_root_fl);
                    }
                    break;
                case 3:
                    // Recording has no right button; the new page is kept in recordVoiceFragment.
                    setTopBarRightText("");
                    setTopBarTitle(getString(R.string.dt_voice_sign));
                    setTopBarRightTextEnabled(false);
                    if (forward) {
                        recordVoiceFragment = RecordVoiceSignFragment.newInstance();
                        FragmentNavigator.add(getChildFragmentManager(), recordVoiceFragment, R.id.frag_basic_info_root_fl);
                    }
                    break;
            }
        }
    };
}
