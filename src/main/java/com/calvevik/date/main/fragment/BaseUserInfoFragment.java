/*
 * Shows one user's profile page: a photo banner, name and id, age, height, location, slogan, a
 * recorded voice clip, info chips, tag chips and friend-finding conditions. View fields are looked
 * up in onContentReady and the three chip adapters are made in initData, so the setters depend on
 * both having run. bindUserInfo takes a UserInfo, formats its fields into strings and
 * PersonalLabelBean lists, and hands them to the setters and adapters. It does not touch the
 * banner, voice or like status, which have their own entry points. Playback goes through one
 * lazily built AudioPlayer whose callback and the lifecycle hooks share the voicePlaying,
 * voiceStarted and bannerClicked flags.
 */
package com.calvevik.date.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.main.adapter.BaseInfoBannerAdapter;
import com.calvevik.date.main.adapter.UserInfoLabelAdapter;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.user.model.Hometown;
import com.calvevik.date.main.http.user.model.MakingFriends;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.SVGACustomImageView;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.vellarex.audio.player.controller.AudioPlayer;
import com.vellarex.audio.player.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base that fixes the layout and how a profile is drawn; subclasses can override
 * isSlideEnabled and drive the protected setters with their own data.
 */
public abstract class BaseUserInfoFragment extends BaseDataFragment {

    // 资料标签
    private LinearLayout labelLayout;
    private RecyclerView labelRecycler;
    private UserInfoLabelAdapter labelAdapter;

    // 基本信息
    private RecyclerView infoRecycler;
    private UserInfoLabelAdapter infoAdapter;
    private TextView heightText;
    private TextView educationText;

    // 交友宣言
    private LinearLayout friendDeclarationLayout;
    private TextView friendDeclarationText;
    private LinearLayout voiceLayout;
    private ImageView voiceIcon;
    private SVGACustomImageView voiceAnimView;
    private TextView voiceTimeText;
    /**
     * Built on the first play toggle and set back to null by releasePlayer, so it stays null if
     * the voice is never played.
     */
    private AudioPlayer audioPlayer;
    /**
     * The playback state the user last asked for: toggleVoice flips it, while onEnded and onPause
     * reset it to false so that the next tap starts playback again.
     */
    private boolean voicePlaying = false;

    // 交友条件
    private RecyclerView friendsConditionRecycler;
    private UserInfoLabelAdapter friendsConditionAdapter;
    private LinearLayout friendsConditionLayout;

    // 基本信息
    private TextView remarkNameText;
    private TextView loveStatusText;
    private TextView userAgeText;
    private ImageView sexIcon;
    private ImageView vipIcon;
    /**
     * Set only from a non-null UserInfo id in bindUserInfo; copyUserId reads it and does nothing
     * while it is null or empty.
     */
    private String userId;
    private TextView copyText;
    private TextView copyIdText;

    private NestedScrollView scrollView;
    private Banner banner;
    private TextView certificationText;
    private TextView nameText;
    private TextView infoAgeText;
    private TextView locationText;
    private TextView calveVikText;
    /**
     * True from a banner photo tap until the next onResume; while it is true, onPause leaves the
     * voice clip playing.
     */
    private boolean bannerClicked = false;
    /**
     * Cleared before each play request and set again by onPlaying, so progress reports that arrive
     * before playback really begins cannot overwrite the time label.
     */
    private boolean voiceStarted = false;
    /**
     * Empty until the first play; once set, later play requests resume the loaded clip instead of
     * loading the file again.
     */
    private String audioFilePath;
    /**
     * Written by setVoiceInfo and read by playVoice and onEnded, so starting playback depends on
     * setVoiceInfo having run earlier with a non-empty path.
     */
    private AudioInfo audioInfo;

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_base_user_info);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void onContentReady() {
        // Most setters below use these view fields directly, so they must not be called before
        // this lookup has run.
        vipIcon = findView(R.id.user_info_vip_iv);
        scrollView = findView(R.id.nsv_info);
        banner = findView(R.id.banner_info);
        certificationText = findView(R.id.tv_info_certification);
        nameText = findView(R.id.tv_info_name);
        infoAgeText = findView(R.id.tv_info_age);
        heightText = findView(R.id.tv_info_height);
        educationText = findView(R.id.tv_info_education);
        locationText = findView(R.id.tv_info_location);
        calveVikText = findView(R.id.tv_info_deng_ta);
        friendDeclarationLayout = findView(R.id.ll_info_friend_declaration);
        friendDeclarationText = findView(R.id.tv_info_friend_declaration);
        labelLayout = findView(R.id.rl_info_label);
        labelRecycler = findView(R.id.rv_info_label);
        voiceLayout = findView(R.id.ll_info_voice);
        voiceIcon = findView(R.id.iv_info_voice);
        voiceAnimView = findView(R.id.sv_info_voice);
        voiceTimeText = findView(R.id.tv_info_voice_time);

        // 基本信息
        infoRecycler = findView(R.id.user_info_rv);

        // 交友条件
        friendsConditionRecycler = findView(R.id.rv_info_friends_condition_label);
        friendsConditionLayout = findView(R.id.rl_info_friends_condition_label);

        // 基本信息
        remarkNameText = findView(R.id.tv_info_remark_name_tv);
        loveStatusText = findView(R.id.tv_info_love_status);
        copyText = findView(R.id.tv_info_copy);
        copyIdText = findView(R.id.tv_info_copy2);

        // The font is loaded from the app assets on every call, and only the voice time label uses
        // it.
        Typeface typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Oswald_DemiBold.ttf");
        voiceTimeText.setTypeface(typeface);

        userAgeText = findView(R.id.frag_user_detail_user_age_tv);
        sexIcon = findView(R.id.iv_user_detail_sex);
    }

    @Override
    protected void initData() {
        // A Flexbox layout manager lets the chips wrap onto a new row when the width runs out,
        // instead of scrolling in a single line.
        labelRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        infoRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        friendsConditionRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        // Three separate adapters keep tags, info items and conditions as independent lists; the
        // label setters skip the update while their adapter is still null.
        labelAdapter = new UserInfoLabelAdapter();
        infoAdapter = new UserInfoLabelAdapter();
        friendsConditionAdapter = new UserInfoLabelAdapter();

        labelRecycler.setAdapter(labelAdapter);
        infoRecycler.setAdapter(infoAdapter);
        friendsConditionRecycler.setAdapter(friendsConditionAdapter);
    }

    @Override
    protected void onDataLoaded() {
        // Both copy views run the same action on the stored userId.
        copyText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                copyUserId();

            }
        });

        copyIdText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                copyUserId();
            }
        });

        // Each tap flips playback and logs the analytics event, whether the tap starts or pauses
        // the clip.
        voiceLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                toggleVoice();
                AnalyticsUtils.trackEvent(MobEventIds.VOICE_CLICK);
            }
        });
        // The listener is attached only on API 23 and above, so older devices never post slide
        // events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The base isSlideEnabled returns false, so nothing is posted unless a
                    // subclass opts in.
                    if (!isSlideEnabled()) return;
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(113);
                    // Example: scrolling from y=200 to y=260 gives a delta of 60 and slide type 1;
                    // going from 260 back to 200, or a zero delta, gives type 2.
                    if (scrollY - oldScrollY > 0) {
                        msgEvent.setSlideType(1);
                    } else {
                        msgEvent.setSlideType(2);
                    }
                    // Posted on the default EventBus; nothing here waits for a reply or checks who
                    // receives it.
                    EventBus.getDefault().post(msgEvent);
                }
            });
        }
    }

    protected boolean isSlideEnabled() {
        return false;
    }

    /**
     * 配置 banner
     *
     * @param images 集合
     * @param sex    性别
     */
    protected void setBannerImages(ArrayList<String> images, int sex) {
        // A null or empty list skips the banner setup and puts a placeholder background on the top
        // container instead: sex 1 gets one drawable and any other value gets the other.
        if (images != null && images.size() > 0) {
            // Auto-loop starts right away only if the fragment is already resumed; otherwise
            // onResume switches it on later.
            boolean resume = isResumed();
            banner.isAutoLoop(resume);
            RectangleIndicator rectangleIndicator = new RectangleIndicator(requireContext());
            // The banner is registered with this fragment's lifecycle. It loops every 3000 ms and
            // takes 500 ms to scroll between pages.
            banner.addBannerLifecycleObserver(this).setIndicator(rectangleIndicator).setIndicatorGravity(1)
                    .setLoopTime(3000)
                    .setScrollTime(500);
            BaseInfoBannerAdapter bannerAdapter = new BaseInfoBannerAdapter(images, sex);
            banner.setAdapter(bannerAdapter);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    // The cast expects the adapter to report the URL strings from images; an empty
                    // URL opens nothing.
                    String url = (String) data;
                    if (images.size() > 0) {
                        if (!TextUtils.isEmpty(url)) {
                            // The flag is set before the preview opens, so the onPause that
                            // follows leaves the voice clip playing.
                            bannerClicked = true;
                            AnalyticsUtils.trackEvent(MobEventIds.PHOTO_CLICK);
                            PicPreviewActivity.launchPreview(requireActivity(), images, position);
                        }
                    }
                }
            });
        } else {
            View viewById = findView(R.id.top_container_rl);
            if (sex == 1) {
                viewById.setBackgroundResource(R.drawable.icon_recommend_empty_boy);
            } else {
                viewById.setBackgroundResource(R.drawable.icon_recommend_empty_girl);
            }
        }
    }

    /**
     * 是否设置了宣言
     */
    protected void setFriendDeclarationVisible(boolean show) {
        if (friendDeclarationLayout != null) {
            friendDeclarationLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置标签
     */
    protected void setLabelLayoutVisible(boolean show) {
        if (labelLayout != null) {
            labelLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置交友条件
     */
    protected void setFriendsConditionVisible(boolean show) {
        if (friendsConditionLayout != null) {
            friendsConditionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置是否录了音
     */
    protected void setVoiceLayoutVisible(boolean show) {
        if (voiceLayout != null) {
            voiceLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 用户宣言 （签名）
     */
    protected void setFriendDeclaration(String statement) {
        if (friendDeclarationText != null) {
            friendDeclarationText.setText(statement);
        }
    }

    /**
     * With a remark name, nameText shows the remark, remarkNameText shows the account name,
     * calveVikText shows the id and copyIdText is the copy button. Without one, remarkNameText shows
     * the id and copyText is the copy button. Each path shows exactly one of the two copy views.
     */
    protected void setUserBasicInfo(String userName, String remarkName, String age, String height, String location, String hidUserId) {
        if (!TextUtils.isEmpty(remarkName)) {
            nameText.setText(remarkName);
            remarkNameText.setText(getString(R.string.remark_name, userName));
            remarkNameText.setVisibility(View.VISIBLE);
            calveVikText.setText(getString(R.string.date_user_id_is, hidUserId));
            calveVikText.setVisibility(View.VISIBLE);
            copyText.setVisibility(View.GONE);
            copyIdText.setVisibility(View.VISIBLE);
        } else {
            remarkNameText.setVisibility(View.VISIBLE);
            remarkNameText.setText(getString(R.string.date_user_id_is, hidUserId));
            copyText.setVisibility(View.VISIBLE);
            copyIdText.setVisibility(View.GONE);
            calveVikText.setVisibility(View.GONE);
            nameText.setText(userName);
        }
        // bindUserInfo passes these already formatted with their units, or as empty strings when
        // the value is unknown.
        infoAgeText.setText(age);
        heightText.setText(height);
        // Location is shown only when it is non-empty and the id shown equals the signed-in
        // account id, which means the user is viewing their own profile. The text is set in both
        // cases.
        if (!TextUtils.isEmpty(location) && TextUtils.equals(hidUserId, AppFacade.getAccountId())) {
            locationText.setVisibility(View.VISIBLE);
        } else {
            locationText.setVisibility(View.GONE);
        }
        locationText.setText(location);
    }

    /**
     * 设置学历
     */
    protected void setEducation(String education) {
        educationText.setText(education);
    }

    /**
     * 资料信息
     */
    protected void setInfoLabels(List<PersonalLabelBean> list) {
        // Skipped if initData has not yet created the adapter; the same guard applies to the two
        // setters below.
        if (infoAdapter != null) {
            infoAdapter.setNewInstance(list);
        }
    }

    /**
     * 标签资料
     */
    protected void setLabels(List<PersonalLabelBean> list) {
        if (labelAdapter != null) {
            labelAdapter.setNewInstance(list);
        }
    }

    /**
     * 设置交友条件标签
     */
    protected void setFriendsConditionLabels(List<PersonalLabelBean> list) {
        if (friendsConditionAdapter != null) {
            friendsConditionAdapter.setNewInstance(list);
        }
    }

    /**
     * 设置声音信息
     */
    protected void setVoiceInfo(String path, long audioLength) {
        // An empty path changes nothing and keeps any earlier audioInfo. The length is divided by
        // 1000 with truncation, so 15400 shows as 15.
        if (!TextUtils.isEmpty(path)) {
            setVoiceLayoutVisible(true);
            audioInfo = new AudioInfo(path, audioLength);
            setVoiceTime(audioLength / 1000);
        }
    }

    /**
     * 切换声音播放
     */
    private void toggleVoice() {
        // The flag flips before playVoice reads it, so the first tap passes true and starts
        // playback; the icon and animation then follow the new state.
        voicePlaying = !voicePlaying;
        playVoice(voicePlaying);
        if (voicePlaying) {
            voiceIcon.setImageResource(R.drawable.icon_voice_play);
            voiceAnimView.play();
        } else {
            voiceIcon.setImageResource(R.drawable.icon_voice_pause);
            voiceAnimView.stopAnimation();
        }
    }

    /**
     * 播放声音
     */
    private void playVoice(boolean voice) {
        // The player is built once with the application context and reused until releasePlayer
        // clears it.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext().getApplicationContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onPlaying() {
                    Logger.log("onPlayStart===>");
                    // From here on, onProgress may update the time label for this play request.
                    voiceStarted = true;
                }

                @Override
                public void onEnded() {
                    Logger.log("onPlayComplete===>");
                    // Puts the label back to the full clip length after the countdown, and clears
                    // voicePlaying so that the next tap plays again.
                    setVoiceTime(audioInfo.getAudioLength() / 1000);
                    voicePlaying = false;
                    voiceIcon.setImageResource(R.drawable.icon_voice_pause);
                    voiceAnimView.stopAnimation();
                }

                @Override
                public void onProgress(long duration, String formattedDuration, long position, String formattedPosition) {
                    Logger.log("onPlayPositionChange===> duration=" + duration + "; =" + formattedDuration + ": position=" + position + "; " + formattedPosition);
                    // Progress that arrives before onPlaying for the current request is ignored.
                    if (!voiceStarted) {
                        return;
                    }

                    // A report with zero duration at position zero would show 0 seconds, so it is
                    // skipped and the label keeps its current value.
                    if (duration == 0 && position == 0) {
                        return;
                    }
                    // 显示剩余时长
                    duration += 100;
                    // Adding 100 ms before the integer division changes the remaining seconds near
                    // a boundary. Example: duration 15000 and position 5050 give (15100-5050)/1000
                    // = 10, where plain subtraction gives 9950/1000 = 9. Only the local parameter
                    // changes.
                    setVoiceTime((duration - position) / 1000);
                }

                @Override
                public void onReady() {

                }

            });
        }

        // The first play loads the file at audioInfo's path; every later play just calls play on
        // the loaded clip.
        if (voice) {
            voiceStarted = false;
            if (TextUtils.isEmpty(audioFilePath)) {
                audioFilePath = audioInfo.getAudioFilePath();
                audioPlayer.load(Uri.parse(audioFilePath), true);
            } else {
                audioPlayer.play();
            }
        } else {
            // A pause leaves audioFilePath set, so the next tap calls play rather than load.
            audioPlayer.pause();
        }
    }

    /**
     * 设置声音播放进度
     */
    private void setVoiceTime(long time) {
        // The static length and the live countdown both go through this one formatted string, in
        // seconds.
        voiceTimeText.setText(getString(R.string.dynamic_voice_second, time));
    }

    /**
     * 信息
     */
    protected void bindUserInfo(UserInfo userInfo) {
        // A null id keeps whatever userId was set before.
        if (userInfo.getId() != null) {
            this.userId = userInfo.getId();
        }

        // For a VIP, the name view is put in the selected state and the badge is shown; this block
        // only ever turns them on.
        if (userInfo.mVIPInfo != null && userInfo.mVIPInfo.isVIP()) {
            nameText.setSelected(true);
            vipIcon.setVisibility(View.VISIBLE);
        }

        // With a known age, an age pill replaces the sex icon. Sex 1 and 2 set the pill's
        // background and selected state; any other value keeps the pill's previous background.
        // With age 0, the sex icon is shown instead.
        if (userInfo.getAge() != 0) {

            userAgeText.setVisibility(View.VISIBLE);
            sexIcon.setVisibility(View.GONE);

            if (userInfo.getSex() == 1) {
                userAgeText.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                userAgeText.setSelected(false);
            } else if (userInfo.getSex() == 2) {
                userAgeText.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                userAgeText.setSelected(true);
            }

            userAgeText.setText(String.valueOf(userInfo.getAge()));
        } else {

            userAgeText.setVisibility(View.GONE);
            sexIcon.setVisibility(View.VISIBLE);

            if (userInfo.getSex() == 1) {
                sexIcon.setImageResource(R.drawable.sex_male_with_background);
            } else if (userInfo.getSex() == 2) {
                sexIcon.setImageResource(R.drawable.sex_female_with_background);
            }
        }

        // local
        PlaceBean place = userInfo.getPlace();
        // A missing place becomes an empty string, which makes setUserBasicInfo hide the location
        // view.
        String placeName = place != null ? place.getLocVal() : "";

        // Example: age 25 and height 170 become 25 followed by the R.string.sui suffix and 170
        // followed by the height unit; zero or negative values become empty strings.
        String age = userInfo.getAge() > 0 ? (userInfo.getAge() + getString(R.string.sui)) : "";
        String height = userInfo.getHeight() > 0 ? (userInfo.getHeight() + getString(R.string.height_unit)) : "";
        setUserBasicInfo(userInfo.getName(), "", age, height, placeName, userId);
        setUserBasicInfo(userInfo.getName(), userInfo.alias, age, height, placeName, userId);

        // 签名（交友宣言）
        String slogan = userInfo.getSlogan();
        if (!TextUtils.isEmpty(slogan)) {
            setFriendDeclaration(slogan);
            // 是否设置了交友宣言
            setFriendDeclarationVisible(true);
        } else {
            // 是否设置了交友宣言
            setFriendDeclarationVisible(false);
        }

        // 设置资料信息
        List<PersonalLabelBean> infoList = new ArrayList<>();
        // Info chips are built in a fixed order: income, occupation, marriage, then hometown.
        // Education is not a chip; it goes to educationText.
        if (userInfo.getSalary() != null && !TextUtils.isEmpty(userInfo.getSalary().getText())) {
            String salaryInfo = getString(R.string.month_income) + ": " + userInfo.getSalary().getText();
            PersonalLabelBean salaryLabel = new PersonalLabelBean(salaryInfo);
            infoList.add(salaryLabel);
        }

        Job job = userInfo.getJob();
        if (job != null) {
            PersonalLabelBean occupationLabel = new PersonalLabelBean(getString(R.string.occupation) + ": " + job.getName());
            infoList.add(occupationLabel);
        }

        int education = userInfo.getEducation();
        if (education > 0) {
            // The education and marriage codes are turned into names through the global config.
            // With no config loaded, or a code that has no name, the item is left out without any
            // message.
            AppConfig globalConfig = GlobalConfigManager.getInstance().getConfig();
            if (globalConfig != null) {
                String educScholarity = globalConfig.getEducationName(education);
                if (!TextUtils.isEmpty(educScholarity)) {
                    setEducation(educScholarity);
                }
            }
        }

        int marriage = userInfo.getMarriage();
        if (marriage > 0) {
            AppConfig globalConfig = GlobalConfigManager.getInstance().getConfig();
            if (globalConfig != null) {
                String strMarriage = globalConfig.getMarriageName(marriage);
                if (!TextUtils.isEmpty(strMarriage)) {
                    PersonalLabelBean marriageLabel = new PersonalLabelBean(getString(R.string.honey_status) + ": " + strMarriage);
                    infoList.add(marriageLabel);
                }
            }
        }

        Hometown hometown = userInfo.getHometown();
        if (hometown != null) {
            String province = hometown.getProvince();
            if (!TextUtils.isEmpty(province)) {
                PersonalLabelBean hometownLabel = new PersonalLabelBean(getString(R.string.hometown) + ": " + province);
                infoList.add(hometownLabel);
            }
        }

        // An empty list skips the update, so the info adapter keeps whatever it held before.
        if (infoList.size() > 0) {
            // 资料
            setInfoLabels(infoList);
        }

        // 交友条件
        setFriendsConditionVisible(bindFriendsCondition(userInfo));

        // 标签
        List<PersonalLabelBean> labelList = new ArrayList<>();
        // Each tag becomes a selected, non-bold chip that carries the tag id and name; a null or
        // empty tag list hides the whole section.
        if (userInfo.getTags() != null && userInfo.getTags().size() > 0) {
            for (int i = 0; i < userInfo.getTags().size(); i++) {
                PersonalLabelBean labelBean = new PersonalLabelBean();
                labelBean.setId(userInfo.getTags().get(i).getId());
                labelBean.setSelected(true);
                labelBean.isBoldType = false;
                labelBean.setLabel(userInfo.getTags().get(i).getName());
                labelList.add(labelBean);
            }

            setLabelLayoutVisible(true);
            setLabels(labelList);
        } else {
            setLabelLayoutVisible(false);
        }

        // The certification badge depends on sex: sex 1 checks the identity flag and sex 2 the
        // real-person flag, each for the value 1. This method only ever makes the badge visible.
        if (userInfo.getSex() == 1) {
            if (userInfo.getIs_identified() == 1) {
                certificationText.setVisibility(View.VISIBLE);
                certificationText.setText(getString(R.string.real_identity));
            }
        } else if (userInfo.getSex() == 2) {
            if (userInfo.getRealPersonCer() == 1) {
                certificationText.setVisibility(View.VISIBLE);
                certificationText.setText(getString(R.string.real_certification_title));
            }
        }
    }

    /**
     * Status 1 shows the liked icon and text; any other value shows the neutral pair. The view is
     * made visible in both cases.
     */
    protected void setLikeStatus(UserInfo userInfo) {
        if (userInfo.getStatus() == 1) {
            loveStatusText.setVisibility(View.VISIBLE);
            // Bounds are set from the drawable's minimum size because setCompoundDrawables, unlike
            // its WithIntrinsicBounds variant, draws nothing without them.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_flag_user_info_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loveStatusText.setCompoundDrawables(drawable, null, null, null);
            loveStatusText.setText(getString(R.string.already_like));
        } else {
            loveStatusText.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_noninductive);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loveStatusText.setCompoundDrawables(drawable, null, null, null);
            loveStatusText.setText(getString(R.string.noninductive));
        }
    }

    /**
     * Does the same rendering as setLikeStatus, driven by a bare code instead of a UserInfo: 1
     * means liked and any other value means neutral.
     */
    protected void setLikeStatusByCode(int like_code) {
        if (like_code == 1) {
            loveStatusText.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_flag_user_info_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loveStatusText.setCompoundDrawables(drawable, null, null, null);
            loveStatusText.setText(getString(R.string.already_like));
        } else {
            loveStatusText.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_noninductive);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loveStatusText.setCompoundDrawables(drawable, null, null, null);
            loveStatusText.setText(getString(R.string.noninductive));
        }
    }

    /**
     * 绑定交友条件
     */
    private boolean bindFriendsCondition(UserInfo userInfo) {
        // Returns true only when at least one condition produced text. The StringBuilder serves
        // only that emptiness test; the chips in the list are what gets shown. A null need, or one
        // with no usable field, returns false and leaves the adapter untouched.
        List<PersonalLabelBean> list = new ArrayList<>();
        MakingFriends friends = userInfo.getNeed();
        if (friends != null) {
            StringBuilder string = new StringBuilder();
            // 地址
            PlaceBean place = friends.getPlace();
            if (place != null) {
                String province = place.getProvince();
                if (!TextUtils.isEmpty(province)) {
                    PersonalLabelBean labelBean = new PersonalLabelBean(getString(R.string.location) + ": " + province);
                    labelBean.isBoldType = false;
                    list.add(labelBean);

                    string.append(getString(R.string.location));
                    string.append(province);
                }
            }

            //年龄范围
            int mAgeMin = friends.getAge_min();
            int mAgeMax = friends.getAge_max();
            // Both bounds must be positive: age_min 20 with age_max 0 adds nothing. The height
            // range below follows the same rule.
            if (mAgeMin > 0 && mAgeMax > 0) {

                if (string.length() > 0) {
                    string.append(", ");
                }

                PersonalLabelBean labelBean = new PersonalLabelBean(getString(R.string.make_friends_conditions_age, String.valueOf(mAgeMin), String.valueOf(mAgeMax)));
                labelBean.isBoldType = false;
                list.add(labelBean);

                string.append(getString(R.string.make_friends_conditions_age, String.valueOf(mAgeMin), String.valueOf(mAgeMax)));
            }

            //身高范围
            int mHeightMax = friends.getHeight_max();
            int mHeightMin = friends.getHeight_min();
            if (mHeightMax > 0 && mHeightMin > 0) {
                if (string.length() > 0) {
                    string.append(", ");
                }

                PersonalLabelBean labelBean = new PersonalLabelBean(getString(R.string.make_friends_conditions_height, String.valueOf(mHeightMin), String.valueOf(mHeightMax)));
                labelBean.isBoldType = false;
                list.add(labelBean);

                string.append(getString(R.string.make_friends_conditions_height, String.valueOf(mHeightMin), String.valueOf(mHeightMax)));
            }

            //学历要求
            int requireEdu = friends.getEducation();
            // The required education goes through the same config lookup as the user's own
            // education, and it is skipped when there is no config or no name.
            if (requireEdu > 0) {
                AppConfig globalConfig = GlobalConfigManager.getInstance().getConfig();
                if (globalConfig != null) {
                    String educScholarity = globalConfig.getEducationName(requireEdu);
                    if (!TextUtils.isEmpty(educScholarity)) {

                        if (string.length() > 0) {
                            string.append(", ");
                        }

                        PersonalLabelBean labelBean = new PersonalLabelBean(getString(R.string.make_friends_conditions_educ, educScholarity));
                        labelBean.isBoldType = false;
                        list.add(labelBean);

                        string.append(getString(R.string.make_friends_conditions_educ, educScholarity));

                    }
                }
            }

            //要求月薪
            int requireSalary = friends.getSalary_min();
            // Only a minimum salary is shown; for example, 8000 gives the min_income text, a
            // colon, two spaces and 8000.
            if (requireSalary > 0) {

                if (string.length() > 0) {
                    string.append(", ");
                }

                PersonalLabelBean labelBean = new PersonalLabelBean(getString(R.string.min_income) + ":  " + String.valueOf(requireSalary));
                labelBean.isBoldType = false;
                list.add(labelBean);

                string.append(getString(R.string.min_income));
                string.append(requireSalary);
            }

            // A non-empty builder means the list has at least one chip, since every append above
            // comes with a list entry.
            if (string.length() > 0) {
                setFriendsConditionLabels(list);
                return true;
            }
        }
        return false;
    }

    /**
     * The null check makes repeated calls do nothing after the first; a later toggle would build a
     * new player.
     */
    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * 一键拷贝id
     */
    private void copyUserId() {
        // Nothing happens, not even a toast, when userId is empty or the clipboard service is
        // unavailable.
        ClipboardManager cm = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!TextUtils.isEmpty(userId) && cm != null) {
            ClipData mClipData = ClipData.newPlainText("userId", userId);
            cm.setPrimaryClip(mClipData);
            ToastUtils.show(requireContext().getResources().getString(R.string.user_detail_copy_success));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the photo preview clears the flag, so a later pause stops the voice
        // again.
        bannerClicked = false;
        if (banner != null) {
            // Turns auto-loop on even when setBannerImages left it off because the fragment was
            // not yet resumed.
            banner.isAutoLoop(true);
            banner.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!(banner == null)) {
            banner.stop();
        }
        if (audioPlayer != null) {
            // This return comes after the banner is stopped, so only the audio is left running
            // while the photo preview is on top.
            if (bannerClicked) return;
            // Only a clip that is actually playing is paused; the UI is set to the paused look so
            // the next tap resumes it.
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                voicePlaying = false;
                voiceIcon.setImageResource(R.drawable.icon_voice_pause);
                voiceAnimView.stopAnimation();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The player is released only here, so it survives onPause and keeps its loaded clip for
        // resuming.
        super.onDestroy();
        releasePlayer();
    }

}
