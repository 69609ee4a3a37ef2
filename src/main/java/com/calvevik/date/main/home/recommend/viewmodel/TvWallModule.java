/*
 * Runs a vertically snapping, looping list of wall entries plus one pinned card that slides in for
 * pushed messages. Data comes in two ways: the HTTP list fills the adapter, and chat-group pushes
 * go through the observer into enqueueBean, which either shows the card at once or queues it.
 * While a card is up, locked blocks auto-scroll. A per-second countdown message on the main-looper
 * handler hides the card, and the end of the hide animation shows the next queued bean or restarts
 * auto-scroll. bindViews is expected before the list response arrives, because the response
 * handler uses the adapter without a null check; onDestroy unregisters the observer and clears the
 * handler.
 */
package com.calvevik.date.main.home.recommend.viewmodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.im.event.MsgObserver;
import com.calvevik.date.main.bean.TvWallBean;
import com.calvevik.date.main.bean.TvWallRespData;
import com.calvevik.date.main.home.adapter.TvWallAdapter;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.NoScrollRecyclerView;
import com.calvevik.date.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TvWallModule extends BaseLifecycleImpl {

    /**
     * Handler what codes. They differ so that removeMessages(MSG_AUTO_SCROLL) in stopAutoScroll
     * leaves a running countdown alone.
     */
    private static final int MSG_AUTO_SCROLL = 8;
    private static final int MSG_UPDATE_COUNTDOWN = 1000;
    private static final int AUTO_SCROLL_DELAY_MS = 3000;
    private static final int ANIM_DURATION = 1000;
    private static final int ANIM_DELAY = 1000;
    /**
     * Caps pendingBeans, but enqueueBean checks it only while the module is not visible.
     */
    private static final int MAX_CACHE_SIZE = 50;
    /**
     * Caps the merged list given to the adapter: lock entries go in first and normal entries fill
     * up to this size.
     */
    private static final int RECYCLERVIEW_MAX_SIZE = 100;
    /**
     * Milliseconds per inch of smooth scroll. Dividing by densityDpi gives milliseconds per pixel,
     * e.g. 300 / 480 = 0.625 ms per pixel on a 480 dpi screen.
     */
    private static final float SPEEDMS_PER_INCH = 300f;

    private final FragmentActivity activity;
    private final Fragment fragment;
    private NoScrollRecyclerView tvWallRecycler;
    private TvWallAdapter adapter;
    private ImageView overlayImage;
    private RoundedImageView fixedAvatar;
    private ConstraintLayout containerLayout;
    /**
     * A standalone holder that wraps containerLayout rather than a recycled row; it shows the
     * pinned card and its countdown.
     */
    private TvWallAdapter.TvWallViewHolder holder;

    /**
     * Adapter (virtual) position of the item now on top; toRealPosition maps it to a data index.
     */
    private int position;
    private final int screenWidth;
    private boolean visible;
    /**
     * True while a pinned card is shown or scheduled; it stops auto-scroll and makes enqueueBean
     * queue beans instead of showing them.
     */
    private boolean locked;
    /**
     * Makes the list request run at most once per module instance, even after a failed response.
     */
    private boolean dataRequested;
    /**
     * Keeps the overlay sweep looping; the countdown clears it when it reaches zero.
     */
    private boolean overlayRunning;

    /**
     * Lock-type beans are added at the front and others at the back, and pollNextBean takes from
     * the front, so the newest lock bean is shown first.
     */
    private final LinkedList<TvWallBean> pendingBeans = new LinkedList<>();

    private final Handler handler;

    private final MsgObserver<JSONObject> tvWallMsgObserver = new MsgObserver<JSONObject>() {
        @Override
        public void onMessage(JSONObject jsonObject) {
            TvWallBean bean;
            bean = JsonUtils.fromJson(jsonObject.toJSONString(), TvWallBean.class);

            // The chat group carries other notification types, so every message whose id is not
            // the wall code is dropped.
            if (bean.id != PushMicNotificationType.TV_WALL_MSG.getCode()) return;
            Logger.debug("msg====" + bean);
            if (TextUtils.isEmpty(bean.toUserId) || TextUtils.isEmpty(bean.fromUserId)) return;

            enqueueBean(bean);
        }
    };

    public TvWallModule(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.screenWidth = AppUtils.getScreenWidth(activity);
        // The main looper makes every message below run on the UI thread, where the views may be
        // changed.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_AUTO_SCROLL) {
                    if (!adapter.isLoopEnabled()) return;
                    if (!visible || locked) return;

                    position++;

                    // Near the end of the looped range, jump back without animation
                    if (adapter.isNearEdge(position)) {
                        position = adapter.toVirtualPosition(position);
                        tvWallRecycler.scrollToPosition(position);
                    } else {
                        tvWallRecycler.smoothScrollToPosition(position);
                    }

                    // Loads the avatar of the item that is now on top, using its real data index.
                    TvWallBean bean = adapter.getItem(adapter.toRealPosition(position));
                    if (bean != null)
                        loadAvatar(bean.avatar);
                    // Re-posts itself every 3000 ms, so the loop keeps going until stopAutoScroll,
                    // a lock or pausing stops it.
                    sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
                } else if (msg.what == MSG_UPDATE_COUNTDOWN) {
                    // arg1 holds the seconds left. showLockBean first posts lockSecs - 1 after one
                    // second, so with lockSecs 5 the holder shows 4, 3, 2, 1, 0, and the hide
                    // starts about 5 s after the card appears.
                    int seconds = msg.arg1;
                    if (holder != null) holder.setLockCountdown(seconds);
                    if (seconds <= 0) {
                        overlayRunning = false;
                        hideLockBean();
                    } else {
                        Message message = Message.obtain();
                        message.arg1 = --seconds;
                        message.what = MSG_UPDATE_COUNTDOWN;
                        handler.sendMessageDelayed(message, 1000L);
                    }
                }
            }
        };
        // Registers for pushes as soon as the module is built; onDestroy removes the registration.
        ImManager.getInstance().getMsgCenter().observeChatGroup(tvWallMsgObserver, true);
    }


    private void resetPosition() {
        // Moves back to the adapter's start position; the recycler only jumps there when it holds
        // more than one item.
        position = adapter.getStartPosition();
        if (adapter.getItemCount() > 1)
            tvWallRecycler.scrollToPosition(position);
    }

    public void bindViews(View root) {
        fixedAvatar = root.findViewById(R.id.item_wall_avatar_fixed_riv);
        overlayImage = root.findViewById(R.id.item_tv_wall_overlay_iv);
        tvWallRecycler = root.findViewById(R.id.tv_wall_tv);
        // The custom layout manager slows smooth scrolls, and PagerSnapHelper makes each scroll
        // settle on one item.
        tvWallRecycler.setLayoutManager(
                new SmoothScrollLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new TvWallAdapter(tvWallRecycler);
        tvWallRecycler.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(tvWallRecycler);

        containerLayout = root.findViewById(R.id.item_tv_wall_container_cl);
        // The card container starts hidden and one screen width to the right, the start point of
        // the slide-in in showLockBean.
        containerLayout.setVisibility(View.INVISIBLE);
        containerLayout.setTranslationX(screenWidth);
        this.holder = new TvWallAdapter.TvWallViewHolder(containerLayout);
        holder.applyTheme(false);
    }

    private void loadTvWallList() {
        // Uses the session token when a user is loaded, otherwise the one stored in preferences.
        String accessToken = UserSession.getInstance().getUser() == null
                ? PreferenceStore.getString2("access_token")
                : UserSession.getInstance().getAccessToken();
        LiveData<LiveDataRespData<TvWallRespData>> data = HttpClient.get(ApiUrls.anchorUrl("/user/tvUserAnonymous/getTvWallList"))
                .addParam("access_token", accessToken)
                .requestLiveData(TvWallRespData.class, true);

        if (data == null) return;

        data.observe(fragment, new Observer<LiveDataRespData<TvWallRespData>>() {
            @Override
            public void onChanged(LiveDataRespData<TvWallRespData> liveDataRespData) {
                handleResponse(liveDataRespData);
            }

            public void handleResponse(LiveDataRespData<TvWallRespData> liveDataRespData) {
                if (liveDataRespData.success) {
                    TvWallRespData data = liveDataRespData.mData;
                    if (data != null) {
                        List<TvWallBean> list = new ArrayList<>();
                        List<TvWallBean> lockTvWallList = data.lockTvWallList;
                        List<TvWallBean> normalTvWallList = data.normalTvWallList;
                        // Lock entries are all kept; normal entries are added only until the list
                        // holds 100. E.g. 30 lock and 90 normal give 30 + 70. With 120 lock
                        // entries all 120 stay and no normal ones are added.
                        if (lockTvWallList != null && lockTvWallList.size() > 0) {
                            list.addAll(lockTvWallList);
                        }
                        if (list.size() < RECYCLERVIEW_MAX_SIZE) {
                            if (normalTvWallList != null && normalTvWallList.size() > 0) {
                                for (int i = 0, len = normalTvWallList.size(); i < len && list.size() < RECYCLERVIEW_MAX_SIZE; i++) {
                                    list.add(normalTvWallList.get(i));
                                }
                            }
                        }
                        if (list.size() > 0) {
                            // Auto-scroll stops before the items are replaced so a pending tick
                            // cannot act on old positions, and it restarts only when the module is
                            // visible.
                            stopAutoScroll();
                            adapter.setItems(list);
                            resetPosition();
                            // This local shadows the field and holds the real data index of the
                            // reset virtual position.
                            int position = adapter.toRealPosition(TvWallModule.this.position);
                            loadAvatar(list.get(position).avatar);
                            if (visible) {
                                startAutoScroll();
                            }
                        }
                    }
                } else {
                    // On failure only a toast is shown; since dataRequested stays true, later
                    // resumes do not request the list again.
                    ToastUtils.show((Object) liveDataRespData.mException.getMessage());
                }

            }
        });
    }

    private void loadAvatar(String url) {
        if (fixedAvatar == null) return;
        Glide.with(fragment).load(url)
                .placeholder(R.drawable.icon_user_default_avatar)
                .centerCrop()
                .into(fixedAvatar);
    }

    @Override
    public void onResume() {
        visible = true;
        if (!dataRequested) {
            dataRequested = true;
            loadTvWallList();
        }

        // startAutoScroll does nothing while locked. When unlocked, showNextAfterDelay(0) then
        // shows any bean queued while hidden, or restarts auto-scroll if the queue is empty.
        startAutoScroll();
        if (locked || adapter == null) return;

        showNextAfterDelay(0);
    }

    private void startAutoScroll() {
        // Clears any pending tick before posting, so at most one auto-scroll message waits at a
        // time.
        if (adapter == null || !adapter.isLoopEnabled() || locked) return;
        stopAutoScroll();
        handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
    }

    @Override
    public void onPause() {
        visible = false;
        stopAutoScroll();
    }

    private void stopAutoScroll() {
        handler.removeMessages(MSG_AUTO_SCROLL);
    }

    private void enqueueBean(TvWallBean bean) {
        // A bean is shown at once only when visible with no card up; otherwise it waits in
        // pendingBeans.
        if (!locked && visible) {
            showLockBean(bean);
        } else {
            // The size cap applies only while hidden. It evicts the first non-lock bean, and only
            // if every queued bean is a lock bean does it drop the head, which is the newest lock
            // bean.
            if (!visible && pendingBeans.size() >= MAX_CACHE_SIZE) {
                // 缓存已满，移除一个旧的普通消息
                boolean removed = false;
                for (int i = 0, size = pendingBeans.size(); i < size; i++) {
                    if (!pendingBeans.get(i).isLockType()) {
                        pendingBeans.remove(i);
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    // 都是 lock 类型，丢弃队首的
                    pendingBeans.pollFirst();
                }
            }
            if (bean.isLockType()) {
                pendingBeans.addFirst(bean);
            } else {
                pendingBeans.addLast(bean);
            }
        }
    }


    private void showLockBean(final TvWallBean bean) {
        if (holder == null) return;
        // Sets locked before the animation so pushes that arrive during it are queued. The bean is
        // also added to the list through addItem.
        locked = true;
        if (adapter != null) {
            adapter.addItem(bean);
        }
        stopAutoScroll();//停止滚动
        Message message = Message.obtain();
        message.arg1 = bean.lockSecs - 1;
        message.what = MSG_UPDATE_COUNTDOWN;
        handler.sendMessageDelayed(message, 1000L);
        holder.bind(bean, false);
        // The card starts off-screen to the right and transparent, slides to 0 over 1000 ms, and
        // the overlay sweep starts when the slide ends.
        holder.itemView.setTranslationX(screenWidth);
        holder.itemView.setAlpha(0f);
        containerLayout.setVisibility(View.VISIBLE);
        holder.itemView.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlayRunning = true;
                        startOverlayAnimation();
                    }
                }).start();
    }


    private void hideLockBean() {
        if (holder == null) return;
        // Slides the card one screen width to the left over 800 ms; when that ends it hides the
        // overlay, unlocks, and shows the next bean after 1000 ms.
        holder.itemView.animate()
                .translationX(-screenWidth)
                .alpha(0f)
                .setDuration(ANIM_DURATION - 200)
                .setInterpolator(new AccelerateInterpolator(6.8f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlayImage.setVisibility(View.INVISIBLE);
                        // Cancelling ends the sweep; overlayRunning is already false, so its end
                        // listener does not restart it.
                        overlayImage.animate().cancel();
                        locked = false;
                        showNextAfterDelay(ANIM_DELAY);
                    }
                }).start();
    }

    private void showNextAfterDelay(long delayTime) {
        // When hidden nothing is done here; onResume calls this again to drain the queue.
        if (visible) {
            final TvWallBean next = pollNextBean();
            if (next != null) {
                // Locks at once so beans that arrive during the delay are queued rather than shown
                // alongside this one.
                locked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLockBean(next);
                    }
                }, delayTime);
            } else {
                startAutoScroll();
            }
        } else {
            Logger.debug("界面不可见====>");
        }

    }

    private void startOverlayAnimation() {
        // Each sweep starts 50 dp left of the view's position and moves linearly to screenWidth
        // over 1500 ms, restarting at each end while overlayRunning is true.
        overlayImage.setTranslationX(-AppUtils.dpToPx(activity, 50.0F));
        overlayImage.setVisibility(View.VISIBLE);
        overlayImage.animate()
                .translationX(screenWidth)
                .setDuration(ANIM_DURATION + 500)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (overlayRunning) {
                            startOverlayAnimation();
                        } else {
                            Logger.debug("startOverlayAnim cancel===>");
                        }
                    }
                })
                .start();
    }


    private TvWallBean pollNextBean() {
        return pendingBeans.pollFirst();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        ImManager.getInstance().getMsgCenter().observeChatGroup(tvWallMsgObserver, false);
        stopAutoScroll();
        // Also removes pending countdown messages and delayed showLockBean runnables, so none of
        // them run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A linear layout manager whose smooth scrolls move at SPEEDMS_PER_INCH instead of the default
     * speed.
     */
    private static final class SmoothScrollLayoutManager extends LinearLayoutManager {
        SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return SPEEDMS_PER_INCH / displayMetrics.densityDpi;
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

}
