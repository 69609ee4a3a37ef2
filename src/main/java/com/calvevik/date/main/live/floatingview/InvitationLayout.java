/*
 * Shows a floating, draggable invitation panel inside a content view: a horizontal avatar list
 * filled from LiveFloatingManager, a message count and a "new message" badge. The
 * invitation-changed LiveData calls refreshList, which updates the adapter and count, shows or
 * hides the panel and decides whether to expand it for a new message. A main-looper Handler shared
 * by these paths runs a self-reposting auto-scroll every 3 s and a delayed collapse. Lifecycle
 * callbacks pause and restart that scroll. attach or attachToActivity must run first, because they
 * create the view, drag helper, adapter and handler that the other methods use; release undoes the
 * observer and pending messages.
 */
package com.calvevik.date.main.live.floatingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.live.adapter.LiveInvitationAdapter;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.view.LiveInvitationLayoutManager;
import com.calvevik.date.view.NoScrollRecyclerView;

import java.util.List;

public class InvitationLayout extends BaseLifecycleImpl {

    /**
     * Handler message codes: MSG_HIDE_FLOATING collapses the panel DELAY_HIDE ms after a
     * new-message expansion, and MSG_AUTO_SCROLL advances the list one item and re-posts itself
     * every DELAY_AUTO_SCROLL ms.
     */
    private static final int MSG_HIDE_FLOATING = 6;
    private static final int MSG_AUTO_SCROLL = 8;
    private static final long DELAY_AUTO_SCROLL = 3000L;
    private static final long DELAY_HIDE = 5000L;
    private static final long DURATION_ANIM = 300L;

    /**
     * Receives the data index and its bean from notifySelected; when looping is on, the index is
     * already mapped from the virtual adapter position to the real one.
     */
    public interface OnInvitationSelectListener {
        void onInvitationSelected(int position, LiveInvitationBean invitation);
    }

    private View invitationView;
    private NoScrollRecyclerView avatarList;
    private TextView newMsgText;
    private TextView msgCountText;
    private InvitationDragHelper floatHelper;
    private LiveInvitationAdapter invitationAdapter;
    private OnInvitationSelectListener selectListener;
    private Handler scrollHandler;
    /**
     * Set when a fade-in starts or onShowFinished runs, and cleared when a fade-out starts or
     * finishes; each animation's cancel callback rolls it back.
     */
    private boolean isShowing = false;
    /**
     * Adapter position the list is scrolled to; reset to the adapter's middle position on each
     * refresh and incremented by auto-scroll.
     */
    private int currentPosition;
    /**
     * refreshList brings the panel up only while this is true; otherwise it just keeps the list
     * and count current.
     */
    private boolean visibleRequested;
    /**
     * Cached popup setting; onResume compares it with the live setting to detect a change made
     * while paused.
     */
    private boolean invitationEnabled;
    private Context context;
    private boolean isResumed;
    /**
     * Set by onPause when looping, so onResume knows it must restart the auto-scroll chain.
     */
    private boolean pendingScroll;

    /**
     * Applies an "x,y" string through updateLayoutPosition in non-startup mode, so it only moves
     * the panel while not resumed.
     */
    private final Observer<String> positionObserver = new Observer<String>() {
        @Override
        public void onChanged(String position) {
            updatePosition(position);
        }

        private void updatePosition(String position) {
            updateLayoutPosition(position, false);
        }
    };

    /**
     * Registered with observeForever in observeMsgs; the Boolean tells refreshList whether the
     * change was an insert, which triggers the new-message expansion instead of a plain collapse.
     */
    private final Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean insertNotify) {
            handleRefresh(insertNotify);
        }

        private void handleRefresh(Boolean insertNotify) {
            refreshList(insertNotify);
        }
    };

    public void setVisibleRequested(boolean show) {
        visibleRequested = show;
    }

    public void setOnInvitationSelectListener(OnInvitationSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Uses the activity's android.R.id.content frame and the full physical display height
     * (getRealSize includes system bars) as the rootHeight handed to the drag helper.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        initView(activity, layout, point.y);
    }


    public void attach(Context context, ViewGroup contentView, int rootHeight) {
        initView(context, contentView, rootHeight);
    }

    /**
     * Detaches any panel from an earlier attach and rebuilds every view-bound field, so calling it
     * again replaces the whole panel.
     */
    private void initView(Context context, ViewGroup contentView, int rootHeight) {
        this.context = context;
        setVisibleRequested(true);
        if (invitationView != null && invitationView.getParent() instanceof ViewGroup) {
            ((ViewGroup) invitationView.getParent()).removeView(invitationView);
        }
        // The parent is passed only for layout params; the view is added explicitly on the next
        // lines.
        invitationView = LayoutInflater.from(context).inflate(R.layout.layout_live_invitaiton, contentView, false);
        contentView.removeView(invitationView);
        contentView.addView(invitationView);
        avatarList = invitationView.findViewById(R.id.layout_live_invitation_avatar_rv);
        initRecycler(context);
        newMsgText = invitationView.findViewById(R.id.layout_live_invitation_new_msg_tv);
        msgCountText = invitationView.findViewById(R.id.layout_live_invitation_msg_count_tv);
        // Every drag position change routes to onCollapsed, whose body is empty, then logs the
        // coordinates.
        floatHelper = new InvitationDragHelper(invitationView, this, rootHeight, new InvitationDragHelper.DragCallback() {
            @Override
            public void onPositionChanged(float newX, float newY) {
                onCollapsed();
                Logger.debug("onCollapsed =="+newX + "; y: mIsResume="+isResumed);
            }

            @Override
            public void onAnimationFinished() {}
        });
        // The panel starts disabled and transparent; only onShowFinished, reached from refreshList
        // or the fade-in, makes it draggable.
        floatHelper.setEnabled(false);
        invitationView.setAlpha(0f);

            // Bound to the main looper so message handling runs on the UI thread that owns the
            // views.
            scrollHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_HIDE_FLOATING) {
                        // The collapse is dropped, not retried, if the helper is not idle when the
                        // message arrives.
                        if (floatHelper.isIdle()) floatHelper.collapse();
                    } else if (msg.what == MSG_AUTO_SCROLL) {
                        // If any condition is false, the chain stops because nothing re-posts;
                        // refreshList, onShowFinished and onResume restart it.
                        if (floatHelper.isEnabled() && invitationAdapter.isLoopEnabled() && isResumed) {
                            currentPosition++;
                            // At an edge of the virtual range, the index is remapped through
                            // getVirtualPosition and jumped to without animation; otherwise the
                            // list smooth-scrolls one item.
                            if (invitationAdapter.isEdgePosition(currentPosition)) {
                                currentPosition = invitationAdapter.getVirtualPosition(currentPosition);
                                avatarList.scrollToPosition(currentPosition);
                            } else {
                                avatarList.smoothScrollToPosition(currentPosition);
                            }
                            sendEmptyMessageDelayed(MSG_AUTO_SCROLL, DELAY_AUTO_SCROLL);
                        }
                    }
                }
            };
            observeMsgs();
            // Snapshot taken here is the baseline onResume compares against.
            invitationEnabled = AppSettings.getInstance().isInvitationPopup();
            refreshList(false);

        // The same dimension serves as the helper's edge offset and as the default inset from the
        // right screen edge.
        float offestX = this.context.getResources().getDimension(R.dimen.sw_dp_29);
        slideFloatX(offestX);
				// With a null position, updateLayoutPosition returns false, so this default
				// placement runs on every initView.
				if (!updateLayoutPosition(null, true)) {     // 第一次attach时，使用默认位置
            float margin = offestX;
            if (floatHelper.isAttached()) {
                margin = 0;
            }
            // Example: with a 1080 px screen and an 87 px offset, x is 993, or 1080 when the
            // helper reports attached; y is the sw_dp_86 dimension.
            moveFloatTo(AppUtils.getScreenWidth(this.context) - margin, this.context.getResources().getDimension(R.dimen.sw_dp_86));
        }
        List<LiveInvitationBean> temp = LiveFloatingManager.getInstance().getInvitations();
        // Replays existing invitations as an insert so the new-message expansion runs once for a
        // list loaded before attach.
        if (temp != null && temp.size() > 0) {
            refreshObserver.onChanged(true);
        }
    }

    public void hideNewMsgText() {
        newMsgText.setVisibility(View.INVISIBLE);
    }

    private void updateMsgCount(int total) {
        // Caps the label: 120 gives "99+", 5 gives "5".
        String countText = total > 99 ? "99+" : String.valueOf(total);
        msgCountText.setText(context.getString(R.string.live_invitation_msg_count, countText));
    }

    private void observeMsgs() {
        LiveFloatingManager.getInstance().getInvitationChangedLiveData().observeForever(refreshObserver);
    }

    /**
     * @param startupMode: 是否启动模式初始化调用
     */
    private boolean updateLayoutPosition(String position, boolean startupMode) {
		// Applies "x,y" only while paused or at startup and returns true when applied; "120.5,300"
		// sets x=120.5, y=300. Non-numeric parts throw NumberFormatException.
		Logger.debug("updateLayoutPosition =="+position + ": mIsResume="+isResumed);
        if (!TextUtils.isEmpty(position) && position.contains(",")) {
            if (!isResumed || startupMode) {
                String[] pos = position.split(",");
                float x = Float.parseFloat(pos[0]);
                float y = Float.parseFloat(pos[1]);
                floatHelper.setPosition(x, y);
	              return true;
            }
        }
		    return false;
    }

    private void refreshList(boolean insertNotify) {
        // With the popup setting off, nothing is touched, not even an empty-list hide.
        if (!AppSettings.getInstance().isInvitationPopup()) {
            return;
        }
        List<LiveInvitationBean> invitations = LiveFloatingManager.getInstance().getInvitations();
        if (invitations == null || invitations.size() == 0) {
            // An empty or null list cancels both auto-scroll and pending collapse, clears the
            // adapter and fades out a shown panel.
            scrollHandler.removeCallbacksAndMessages(null);
            invitationAdapter.setInvitations(null);
            if (isShown()) {
                hideWithAnimation();
            }
            return;
        }
        updateMsgCount(invitations.size());
        invitationAdapter.setInvitations(invitations);
        // The adapter contents changed, so the scroll index is re-centred before any auto-scroll
        // is queued.
        resetScrollPosition();
        if (visibleRequested) {
            if (!isShown()) {
                // Shows instantly at full alpha, without a fade, cancelling any running animation;
                // onShowFinished then enables dragging and queues auto-scroll.
                cancelAnimation();
                invitationView.setAlpha(1f);
                onShowFinished();
            }
            if (insertNotify) {
                LiveInvitationBean firstMsg = invitations.get(0);
                boolean isNew = firstMsg.isNewMsg;
                // The first item's flag is consumed here so it triggers the badge only once;
                // otherwise the badge stays if it is already visible and there are at least two
                // items.
                firstMsg.isNewMsg = false;
                if (!isNew) {
                    isNew = invitations.size() > 1 && newMsgText != null && newMsgText.getVisibility() == View.VISIBLE;
                }
                onNewMessage(isNew);
            } else {
                onCollapsed();
            }
            if (isResumed && invitationAdapter.isLoopEnabled()) {
                // Removing first keeps a single pending auto-scroll message, so refreshes do not
                // stack scroll chains.
                scrollHandler.removeMessages(MSG_AUTO_SCROLL);
                scrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, DELAY_AUTO_SCROLL);
            }
        } else {
            // When visibility is not requested, a panel tucked at the edge is still expanded
            // instantly.
            if (floatHelper.isAttached() && floatHelper.isHiddenAtEdge()) {
                floatHelper.expandInstantly();
            }
            onCollapsed();
            updateMsgCount(invitations.size());
        }
    }

    private void initRecycler(Context context) {
        // Horizontal, non-reversed layout; the loop behaviour lives in the adapter's virtual
        // positions.
        LiveInvitationLayoutManager layoutManager = new LiveInvitationLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        avatarList.setLayoutManager(layoutManager);
        invitationAdapter = new LiveInvitationAdapter();
        avatarList.setAdapter(invitationAdapter);
        resetScrollPosition();
    }

    private void resetScrollPosition() {
        currentPosition = invitationAdapter.getMiddlePosition();
        // With zero or one item, currentPosition is set but the list is not scrolled.
        if (invitationAdapter.getItemCount() > 1) {
            avatarList.scrollToPosition(currentPosition);
        }
    }

    /**
     * Installs the helper's touch listener; before attach there is no helper and nothing happens.
     */
    public void releaseFloating() {
        if (floatHelper != null) {
            floatHelper.attachTouchListener();
        }
    }

    public void slideFloatY(float y) {
        floatHelper.setBottomMargin(y);
    }
    public void slideFloatX(float x) {
        floatHelper.setEdgeOffset(x);
    }

    /**
     * Places the panel at raw coordinates and marks the helper collapsed.
     */
    public void moveFloatTo(float rawX, float rawY) {
        floatHelper.setPosition(rawX, rawY);
        floatHelper.setCollapsed(true);
    }

    private void hideWithAnimation() {
        // Clearing isShowing before the fade means repeated calls start only one fade-out.
        if (isShowing) {
            isShowing = false;
            invitationView.animate().alpha(0f).setDuration(DURATION_ANIM).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onHideFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isShowing = true;
                }
            }).start();
        }
    }

    /**
     * Stops auto-scroll, resets the helper and disables dragging; the pending collapse message is
     * left queued.
     */
    private void onHideFinished() {
        scrollHandler.removeMessages(MSG_AUTO_SCROLL);
        floatHelper.resetState();
        floatHelper.setEnabled(false);
        isShowing = false;
    }

    public boolean isShown() {
        return isShowing;
    }

    private void cancelAnimation() {
        invitationView.animate().cancel();
    }

    private void showWithAnimation() {
        if (!isShowing) {
            // A show request with an empty adapter is ignored, leaving isShowing false.
            if (invitationAdapter.getCount() <= 0) {
                return;
            }
            isShowing = true;
            // Pulls a panel hidden at the edge back out before fading it in.
            if (floatHelper.isAttached() && floatHelper.isHiddenAtEdge()) {
                floatHelper.expandInstantly();
            }
            invitationView.animate().alpha(1f).setDuration(DURATION_ANIM).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onShowFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isShowing = false;
                }
            }).start();
        }
    }

    private void onShowFinished() {
        // Auto-scroll is queued only when the adapter loops; the helper is enabled either way.
        if (invitationAdapter.isLoopEnabled()) {
            scrollHandler.removeMessages(MSG_AUTO_SCROLL);
            scrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, DELAY_AUTO_SCROLL);
        }
        isShowing = true;
        floatHelper.setEnabled(true);
    }

    public boolean isInvitationOn() {
        return invitationEnabled;
    }

    public void setVisibleAndAnimate(boolean visible) {
        // The request is recorded even when no animation is needed; a running fade is cancelled
        // before the opposite one starts.
        visibleRequested = visible;
        boolean shown = isShown();
        if (visible) {
            if (!shown) {
                cancelAnimation();
                showWithAnimation();
            }
        } else {
            if (shown) {
                cancelAnimation();
                hideWithAnimation();
            }
        }
    }

    private void onCollapsed() {
    }

    private void onNewMessage(boolean hasNewMsg) {
        // GONE removes the badge's space, whereas hideNewMsgText uses INVISIBLE and keeps it.
        newMsgText.setVisibility(hasNewMsg ? View.VISIBLE : View.GONE);
        if (floatHelper.isIdle()) {
            // Only a successful expand makes the panel sticky and, when the helper is not
            // attached, schedules the collapse 5 s later; a busy helper just logs a warning.
            if (floatHelper.expand()) {
                floatHelper.setSticky(true);
                scrollHandler.removeMessages(MSG_HIDE_FLOATING);
                if (!floatHelper.isAttached()) {
                    scrollHandler.sendEmptyMessageDelayed(MSG_HIDE_FLOATING, DELAY_HIDE);
                }
            }
        } else {
            Logger.warn("onNewMsg not idle state===");
        }
    }

    @Override
    public void onResume() {
        // The flag is set first because the handler and updateLayoutPosition read it.
        isResumed = true;
        Logger.debug("onResume ==");
        if (invitationAdapter != null) {
            boolean invitationOn = AppSettings.getInstance().isInvitationPopup();
            // A setting changed while paused fades the panel in or out, provided there are
            // invitations to show.
            if (invitationEnabled != invitationOn) {
                invitationEnabled = invitationOn;
                if (invitationAdapter.getCount() > 0) {
                    setVisibleAndAnimate(invitationOn);
                }
            }
            // Restarts the auto-scroll chain stopped by onPause, but only if the panel is
            // currently shown.
            if (invitationAdapter != null && invitationAdapter.isLoopEnabled() && invitationEnabled && pendingScroll) {
                pendingScroll = false;
                if (isShown()) {
                    scrollHandler.removeMessages(MSG_AUTO_SCROLL);
                    scrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, DELAY_AUTO_SCROLL);
                }
            }
        }
    }

    @Override
    public void onPause() {
	    Logger.debug("onPause ==");
        // Auto-scroll is stopped and flagged for restart; a pending collapse message still runs.
        isResumed = false;
        if (invitationAdapter != null && invitationAdapter.isLoopEnabled()) {
            pendingScroll = true;
            scrollHandler.removeMessages(MSG_AUTO_SCROLL);
        }
    }

    @Override
    public void onStop() {
	    Logger.debug("onStop =="+this);
    }

    @Override
    public void onDestroy() {
	    Logger.debug("onDestroy ==");
        // Destruction goes through release, so observer and messages are cleared even if the
        // caller never calls release.
        release();
    }

    public void release() {
        // Removes the forever observer; the panel view stays in its parent and the null checks let
        // this run before attach.
        LiveFloatingManager.getInstance().getInvitationChangedLiveData().removeObserver(refreshObserver);
        if (invitationView != null) {
            invitationView.animate().cancel();
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
        selectListener = null;
    }

    /**
     * Reports the item at currentPosition, mapping the virtual position to a real index when
     * looping; nothing is reported if no listener is set or the adapter returns null.
     */
    void notifySelected() {
        if (selectListener != null) {
            int position = currentPosition;
            if (invitationAdapter.isLoopEnabled()) {
                position = invitationAdapter.getRealPosition(currentPosition);
            }
            LiveInvitationBean invitation = invitationAdapter.getInvitation(position);
            if (invitation != null) {
                selectListener.onInvitationSelected(position, invitation);
            }
        }
    }
}
