/*
 * Shows one recommended profile inside a paged home feed, with a view that stays on screen
 * counting down before it posts an event on the EventBus. initData binds the record into a
 * UserInfo for the base fragment, then starts a chain of timers: a short no-action countdown that,
 * when it finishes, starts a visible page-stay countdown. onPause, onResume and onDestroy cancel
 * and restart these timers, keeping the remaining seconds in fields. A record flagged as last
 * shows an empty page instead, fetching the next refresh time from the server and counting down to
 * it. EventBus messages from other screens reset the no-action state or hide the see-more entry.
 */
package com.calvevik.date.main.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.HomeRecommendListBean;
import com.calvevik.date.main.bean.NextReFreshTimeBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.fragment.BaseUserInfoFragment;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.comm.model.SalaryScope;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.http.user.model.MakingFriends;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.dialog.SeeMoreRecommendDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeRecommendFragment extends BaseUserInfoFragment {
    // UI
    private TextView infoTimeText;
    private LinearLayout seeMoreLayout;
    private TextView emptyTimeText;
    private LinearLayout layoutEmptyBoy;
    private LinearLayout layoutEmptyGirl;
    private TextView emptyNextTimeText;

    // 数据
    private HomeRecommendListBean.RecordsBean recordsBean;
    /**
     * Milliseconds until the next refresh, as returned by the server; only set on a successful
     * refresh-time request.
     */
    private long refreshMillisecond;
    /**
     * Index of this page in the feed; position 0 starts its no-action timer from initData or a
     * type-116 event, other positions only from onResume.
     */
    private int position;

    private boolean startUp;

    /**
     * Runs the visible countdown; the seconds it shows are stored back into stayCountdownSeconds
     * so a paused page can resume from where it stopped.
     */
    private CountDownTimer pageStayTimer;
    /**
     * Defaults to 10 but is replaced by the "likeTimeDown" preference for non-last records, and
     * overwritten on every tick with the seconds left.
     */
    private int stayCountdownSeconds = 10;
    private int noActionSeconds = 3;
    /**
     * Becomes true once the page-stay countdown has started and is never reset here, so after that
     * onResume resumes the stay countdown instead of the no-action one.
     */
    private boolean stayCountdownActive = false;

    private CountDownTimer nextRefreshTimer;

    private boolean firstResume = true;

    /**
     * True means no no-action countdown is pending for the first page; cleared in initData when
     * startUp is false and on a type-116 event.
     */
    private boolean actionTaken = true;
    private boolean firstLoad = true;

    private CountDownTimer noActionTimer;

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_recommend_list_layout, container, false);
    }

    /**
     * Shows the boy layout when the stored "login_sex" is 1 and the girl layout for any other
     * value, then applies the VIP state to the see-more entry.
     */
    @Override
    protected void onEmptyViewReady() {
        layoutEmptyBoy = (LinearLayout) findView(R.id.layout_empty_boy);
        layoutEmptyGirl = (LinearLayout) findView(R.id.layout_empty_girl);
        emptyTimeText = (TextView) findView(R.id.tv_recommend_empty_time);
        emptyNextTimeText = (TextView) findView(R.id.tv_recommend_empty_next_time);
        seeMoreLayout = (LinearLayout) findView(R.id.ll_recommend_empty_see_more);
        seeMoreLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showSeeMoreDialog();
            }
        });
        if (PreferenceStore.getInt("login_sex") == 1) {
            layoutEmptyBoy.setVisibility(View.VISIBLE);
            layoutEmptyGirl.setVisibility(View.GONE);
        } else {
            layoutEmptyBoy.setVisibility(View.GONE);
            layoutEmptyGirl.setVisibility(View.VISIBLE);
        }
        updateVipView();
    }


    /**
     * The keys written here must match the ones read in parseArguments, or the values come back as
     * defaults.
     */
    public static Fragment newInstance(HomeRecommendListBean.RecordsBean recordsBean, int position, boolean firstLoad, boolean startUp) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", recordsBean);
        bundle.putInt("position", position);
        bundle.putBoolean("firstLoad", firstLoad);
        bundle.putBoolean("start_up", startUp);
        HomeRecommendFragment homeRecommendFragment = new HomeRecommendFragment();
        homeRecommendFragment.setArguments(bundle);
        return homeRecommendFragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        recordsBean = arguments.getParcelable("data");
        position = arguments.getInt("position");
        firstLoad = arguments.getBoolean("firstLoad");
        // Falls back to false when the argument is absent, which lets initData arm the no-action
        // timer.
        startUp = arguments.getBoolean("start_up", false);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        infoTimeText = (TextView) findView(R.id.tv_info_time);
        // The font is loaded from assets each time the content view is ready.
        Typeface typeFace = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Oswald_DemiBold.ttf");
        infoTimeText.setTypeface(typeFace);
    }

    @Override
    protected void initData() {
        // Registration here is paired with the unregister in onDestroy.
        super.initData();
        EventBus.getDefault().register(this);
        // Binding runs before the timers so that noActionSeconds and stayCountdownSeconds already
        // hold the preference values when a timer is created.
        if (recordsBean != null) {
            bindRecord();
        }
        if (!startUp) {
            //没有启动倒计时
            actionTaken = false;
            if (position == 0) {
                startNoActionCountdown();
            }
        }
    }

    /**
     * Copies the flat record into a UserInfo for bindUserInfo, builds the photo list for the
     * banner, and chooses between the empty page and the content page.
     */
    private void bindRecord() {
        UserInfo userInfo = new UserInfo();
        userInfo.setId(recordsBean.getUserId());
        userInfo.setName(recordsBean.getName());
        userInfo.setAge(recordsBean.getAge());
        userInfo.setSex(recordsBean.getSex());
        userInfo.setHeight(recordsBean.getHeight());
        userInfo.setEducation(recordsBean.getEducation());
        if (!TextUtils.isEmpty(recordsBean.getJobName())) {
            Job job = new Job();
            job.setName(recordsBean.getJobName());
            userInfo.setJob(job);
        }
        SalaryScope.SalaryRange salary = new SalaryScope.SalaryRange();
        salary.setText(recordsBean.getSalary());
        userInfo.setSalary(salary);

        // The city starts one character after the first separator; with no separator the whole
        // string becomes the province and the city stays unset.
        PlaceBean place = new PlaceBean();
        if (recordsBean.getPlace() != null) {
            // 按分隔符拆分省份和城市
            if (recordsBean.getPlace().contains(getString(R.string.xie_gang))) {
                place.setProvince(recordsBean.getPlace().substring(0, recordsBean.getPlace().indexOf(getString(R.string.xie_gang))));
                place.setCity(recordsBean.getPlace().substring(recordsBean.getPlace().indexOf(getString(R.string.xie_gang)) + 1));
            } else {
                place.setProvince(recordsBean.getPlace());
            }
            userInfo.setPlace(place);
        }
        if (recordsBean.getTagName() != null && recordsBean.getTagName().size() > 0) {
            List<Tags> arrayList = new ArrayList<>();
            for (int i = 0; i < recordsBean.getTagName().size(); i++) {
                Tags tag = new Tags();
                tag.setName(recordsBean.getTagName().get(i));
                arrayList.add(tag);
            }
            userInfo.setTags(arrayList);
        }
        if (recordsBean.getNeed() != null) {
            MakingFriends need = new MakingFriends();
            need.setAge_min(recordsBean.getNeed().getAgeMin());
            need.setAge_max(recordsBean.getNeed().getAgeMax());
            need.setEducation(recordsBean.getNeed().getEducation());
            need.setHeight_min(recordsBean.getNeed().getHeightMin());
            need.setHeight_max(recordsBean.getNeed().getHeightMax());
            need.setSalary_min(recordsBean.getNeed().getSalaryMin());
            // The same local is reused for the wanted place; need.setPlace is only called when the
            // record's need carries a place.
            place = new PlaceBean();
            if (recordsBean.getNeed().getPlace() != null) {
                place.setProvince(recordsBean.getNeed().getPlace().getProvince());
                place.setCity(recordsBean.getNeed().getPlace().getCity());
                place.setCode(recordsBean.getNeed().getPlace().getCode());
                need.setPlace(place);
            }
            userInfo.setNeed(need);
        }
        userInfo.setMarriage(recordsBean.getMarriage());
        userInfo.setSlogan(recordsBean.getSlogan());
        userInfo.setIs_identified(recordsBean.getIsIdentified());
        userInfo.setRealPersonCer(recordsBean.getHasRealAuth());//人脸实名认证
        bindUserInfo(userInfo);

        // Index 0 is always the avatar slot: an empty string is added when there is no avatar, and
        // gallery photos follow it.
        ArrayList<String> photos = new ArrayList<>();
        if (!TextUtils.isEmpty(recordsBean.getAvatar())) {
            photos.add(recordsBean.getAvatar());
        } else {
            photos.add("");
        }
        if (recordsBean.getPhoto() != null && recordsBean.getPhoto().size() > 0) {
            photos.addAll(recordsBean.getPhoto());
        }
        setBannerImages(photos, recordsBean.getSex());
        if (recordsBean.getChatGreet() != null) {
            // The voice greeting is set only when its ext is present; the duration comes from
            // parsing ext's string value as a long.
            if (recordsBean.getChatGreet().getExt() != null)
                setVoiceInfo(recordsBean.getChatGreet().getContent(), Long.parseLong(recordsBean.getChatGreet().getExt().getDur()));
        }

        // A last record shows the empty page and watches for user info to fill in the see-more
        // entry; other records read the timing preferences, with defaults of 3 and 10 seconds, and
        // show content.
        if (recordsBean.isLast()) {
            observeUserInfo();
            showEmpty2();
        } else {
            noActionSeconds = PreferenceStore.getInt("likeTimeStop", 3);
            stayCountdownSeconds = PreferenceStore.getInt("likeTimeDown", 10);
            showContent();
        }
    }

    /**
     * Uses a plain show while the fragment is resumed and showSafely otherwise.
     */
    private void showSeeMoreDialog() {
        SeeMoreRecommendDialogFragment dialog = SeeMoreRecommendDialogFragment.newInstance();
        if (isResumed()) {
            dialog.show(getChildFragmentManager(), "SeeMoreRecommendDialogFragment");
        } else {
            dialog.showSafely(getChildFragmentManager(), "SeeMoreRecommendDialogFragment");
        }
    }

    /**
     * Waits noActionSeconds, with no per-tick work, and then hands over to the page-stay
     * countdown.
     */
    private void startNoActionCountdown() {
        if (!isRecommendEnabled()) {
            return;
        }
        Logger.debug("startNoActionCountdown===>" + this);
        // An existing timer is kept, so repeated calls from initData, events and onResume do not
        // stack; pauseCountdowns nulls the field so a later call can start a fresh one.
        if (noActionTimer != null) {
            return;
        }
        noActionTimer = new CountDownTimer(noActionSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.debug("startNoActionCountdown===> onFinish");
                startPageStayCountdown();
            }
        }.start();
    }

    /**
     * Unlike the no-action timer, an existing stay timer is cancelled and replaced, so each call
     * restarts from the current stayCountdownSeconds.
     */
    private void startPageStayCountdown() {
        if (!isRecommendEnabled()) {
            return;
        }
        Logger.debug("startPageStayCountdown===>" + this);
        infoTimeText.setVisibility(View.VISIBLE);
        stayCountdownActive = true;
        if (pageStayTimer != null) {
            pageStayTimer.cancel();
        }
        // The timer runs one second longer than the stored count; with 10 it lasts 11000 ms. The
        // event is posted from onTick when the shown second reaches 0, not from onFinish, which
        // does nothing.
        pageStayTimer = new CountDownTimer((stayCountdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                stayCountdownSeconds = seconds;
                infoTimeText.setText(seconds + "");
                if (seconds == 0) {
                    infoTimeText.setVisibility(View.GONE);
                    // Only a resumed page posts the type-109 event, so a page that is no longer in
                    // front stays silent even if its timer hits 0.
                    if (isResumed()) {
                        MsgEvent event = new MsgEvent();
                        event.setType(109);
                        event.setClickType(0);
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Called only after a refresh time arrives; the extra 1000 ms works like the page-stay timer,
     * so with 60000 ms the timer lasts 61000 ms, showing the formatted time left each tick and
     * posting a type-118 event when it ends.
     */
    private void startNextRecommendCountdown() {
        Logger.debug("startNextRecommendCountdown===>" + this);
        if (nextRefreshTimer != null) {
            nextRefreshTimer.cancel();
        }

        nextRefreshTimer = new CountDownTimer(refreshMillisecond + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                emptyNextTimeText.setText(TimeUtils.formatDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                MsgEvent event = new MsgEvent();
                event.setType(118);
                EventBus.getDefault().post(event);
            }
        }.start();
    }

    /**
     * Cancels only the two profile timers; the next-refresh countdown keeps running while paused.
     * stayCountdownActive and stayCountdownSeconds are left as they are for onResume.
     */
    private void pauseCountdowns() {
        Logger.debug("pauseDownTimer===>" + this);
        if (pageStayTimer != null) {
            pageStayTimer.cancel();
            pageStayTimer = null;
        }
        if (noActionTimer != null) {
            noActionTimer.cancel();
            noActionTimer = null;
        }
    }

    /**
     * Cancels all three timers, including the next-refresh countdown that pausing leaves running.
     */
    private void destroyCountdowns() {
        Logger.debug("destroyDownTimer===>" + this);
        if (pageStayTimer != null) {
            pageStayTimer.cancel();
            pageStayTimer = null;
        }
        if (noActionTimer != null) {
            noActionTimer.cancel();
            noActionTimer = null;
        }
        if (nextRefreshTimer != null) {
            nextRefreshTimer.cancel();
            nextRefreshTimer = null;
        }
    }

    /**
     * The request is added to the fragment's disposables; a null result body is ignored and errors
     * go to ApiErrorHandler.
     */
    private void requestNextRefreshTime() {
        String accessToken = PreferenceStore.getString2("access_token");
        getDisposables().add(HttpClient.newRequest(ApiUrls.anchorBaseUrl + ApiUrls.systemRefuseTimePath).param("access_token", accessToken).execute(new HttpCallback2<NextReFreshTimeBean>() {
            @Override
            public void onSuccess(NextReFreshTimeBean nextReFreshTimeBean) {
                showNextRefreshTime(nextReFreshTimeBean);
            }

            @Override
            public void onError(ApiException e) {
                ApiErrorHandler.handle(e);
            }

            public void showNextRefreshTime(NextReFreshTimeBean info) {
                if (info != null) {
                    // The millisecond value drives the countdown, while the hour value only fills
                    // the hint text.
                    refreshMillisecond = info.getMillisecond();
                    emptyTimeText.setText(getString(R.string.next_refresh_time_hint, info.getHour()));
                    startNextRecommendCountdown();
                }
            }
        }));
    }

    /**
     * Tied to this fragment as lifecycle owner; used only for the last record, where the see-more
     * entry depends on the user's VIP state.
     */
    private void observeUserInfo() {
        UserSession.getInstance().getUserInfoLive().observe(this, event -> onUserInfoChanged(event));
    }

    /**
     * After the first non-null user the observer removes itself, so the VIP view is refreshed
     * once; null events or null content keep it listening.
     */
    private void onUserInfoChanged(Event<UserInfo> event) {
        UserInfo userInfo = event != null ? event.peekContent() : null;
        if (userInfo != null) {
            updateVipView();
            UserSession.getInstance().getUserInfoLive().removeObservers(this);
        }
    }

    /**
     * Only non-female users are affected: non-VIP shows the see-more entry, VIP hides it. With no
     * user or a female user the visibility set earlier stays as it is.
     */
    private void updateVipView() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) return;
        if (!userInfo.isFemale()) {
            if (!userInfo.mVIPInfo.isVIP()) {
                seeMoreLayout.setVisibility(View.VISIBLE);
            } else {
                seeMoreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no logged-in user the timers never start; a female user also needs complete info and
     * real-person certification, and any other user is always enabled.
     */
    private boolean isRecommendEnabled() {
        if (UserSession.getInstance().getUser() == null) {
            return false;
        }
        if (UserSession.getInstance().getUser().isFemale()) {
            return UserSession.getInstance().getUser().isCompleteInfo()
                    && UserSession.getInstance().getUser().isRealPersonCer();
        } else {
            return true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        switch (msgEvent.getType()) {
            // Type 116 re-arms the no-action state; only the first page starts its timer right
            // away, and the other pages start theirs from onResume.
            case 116:
                actionTaken = false;
                if (position == 0) {
                    startNoActionCountdown();
                }
                break;
            // Type 112 hides the see-more entry on the empty page.
            case 112:
                seeMoreLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh-time request and the type-110 event, which sets showMainBottom to false, are
        // sent only on the first resume of a last record.
        if (firstResume) {
            if (recordsBean != null && recordsBean.isLast()) {
                requestNextRefreshTime();
                MsgEvent event = new MsgEvent();
                event.setType(110);
                event.setShowMainBottom(false);
                EventBus.getDefault().post(event);
            }
            firstResume = false;
        }

        // Timers are touched only while the content page is showing, so the empty page never
        // starts them.
        if (contentVisible) {
            if (stayCountdownActive) {
                // A stay countdown that already reached 0 is not restarted.
                if (stayCountdownSeconds > 0) {
                    startPageStayCountdown();
                }
            } else {
                if (position != 0) {
                    //除第一个现实外，其他
                    startNoActionCountdown();
                } else {
                    // On the first page of a first load, the no-action countdown resumes only
                    // while actionTaken is false; on any other load it always resumes.
                    if (firstLoad) {
                        if (!actionTaken) {
                            startNoActionCountdown();
                        }
                    } else {
                        startNoActionCountdown();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCountdowns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are cancelled before unregistering, so no tick can post an event after this
        // fragment is gone.
        destroyCountdowns();
        EventBus.getDefault().unregister(this);
    }
}
