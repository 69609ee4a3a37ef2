/*
 * Holds one gift-list floating view, created lazily, and one invitation layout for a live screen.
 * The lifecycle callbacks pass resume, pause and release on to both. The floating view is built
 * only on the first showFloatingView or showFloatingViewWithFlag call, and later calls only change
 * its room id through setFloatingCount. showInvitations sets up the invitation layout once, until
 * onDestroy clears the flag. It registers a selection listener that opens an invitation detail
 * dialog, attaches the layout using the real screen height, and offsets it by the bottom
 * navigation height.
 */
package com.calvevik.date.main.live.view;

import android.graphics.Point;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.main.live.dialog.LiveInvitationDetailDialogFragment;
import com.calvevik.date.main.live.floatingview.GiftListFloatingView;
import com.calvevik.date.main.live.floatingview.InvitationLayout;
import com.calvevik.date.main.live.fragment.seat.status.SeatStatus;

/**
 * 浮层
 */
public class LiveFloatingImpl extends BaseLifecycleImpl {
    private GiftListFloatingView floatingView;
    private InvitationLayout invitationLayout;
    private boolean invitationShown;
    private FragmentActivity activity;
    /**
     * Queried when a dialog opens to learn whether the owner is live.
     */
    private SeatStatus liveDataSource;

    public LiveFloatingImpl(FragmentActivity activity, SeatStatus liveDataSource) {
        this.activity = activity;
        this.liveDataSource = liveDataSource;
        this.invitationLayout = new InvitationLayout();
    }

    public void showFloatingView(Fragment fragment, ViewGroup container, int roomId, boolean enableInvitation) {
        // Only the first call builds the view; fragment, container and flags from later calls are
        // ignored.
        if (this.floatingView == null) {
            this.floatingView = new GiftListFloatingView(fragment, container);
            this.floatingView.setInvitationEnabled(enableInvitation);
            this.floatingView.setCurrentRoomId(String.valueOf(roomId));
        }
    }

    public void showFloatingViewWithFlag(Fragment fragment, ViewGroup container, int roomId, boolean enableInvitation, boolean isHost) {
        if (this.floatingView == null) {
            // Same as showFloatingView, except isHost is passed to the floating view's
            // constructor.
            this.floatingView = new GiftListFloatingView(fragment, container, isHost);
            this.floatingView.setInvitationEnabled(enableInvitation);
            this.floatingView.setCurrentRoomId(String.valueOf(roomId));
        }
    }

    public void setFloatingCount(int roomId) {
        if (this.floatingView != null) {
            // The room id is passed as its decimal string, matching how the show methods set it.
            this.floatingView.setCurrentRoomId(String.valueOf(roomId));
        }
    }

    public void setFloatingVisible(boolean visible) {
        if (this.floatingView != null) {
            this.floatingView.setAnchor(visible);
        }
    }

    public void showInvitations(boolean isHost, ViewGroup container) {
        // The flag makes setup run once, so the listener is not registered twice and the layout is
        // not attached twice.
        if (!this.invitationShown) {
            this.invitationShown = true;
            this.invitationLayout.setOnInvitationSelectListener(new InvitationLayout.OnInvitationSelectListener() {
                @Override
                public void onInvitationSelected(int position, LiveInvitationBean data) {
                    // The dialog gets the selected room id as a string, the list position, true,
                    // the data source's owner-live state at click time, and the isHost value
                    // captured from showInvitations.
                    LiveInvitationDetailDialogFragment dialog = LiveInvitationDetailDialogFragment.newInstance(
                            String.valueOf(data.roomId),
                            position,
                            true,
                            liveDataSource.isOwnerLive(),
                            isHost
                    );

                    dialog.setCancelListener(new LiveInvitationDetailDialogFragment.InvitationDetailListener() {
                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onViewDestroyed() {
                        }
                    });

                    // Shown through the activity's fragment manager under a fixed tag.
                    dialog.show(activity.getSupportFragmentManager(), "LiveInvitationDetailDialogFragment");
                }
            });

            Point screenSize = new Point();
            // getRealSize gives the full display size without subtracting system bars, and its
            // height is what attach receives.
            this.activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            this.invitationLayout.attach(this.activity, container, screenSize.y);

            // getDimension returns the bottom navigation height in pixels as a float.
            float bottomOffset = this.activity.getResources().getDimension(R.dimen.home_bottom_nav_height);
            this.invitationLayout.slideFloatY(bottomOffset);
            this.invitationLayout.releaseFloating();
        }
    }

    public void setInvitationVisible(boolean visible) {
        // Visibility changes are passed on only while the layout reports invitations on.
        if (this.invitationLayout.isInvitationOn()) {
            this.invitationLayout.setVisibleAndAnimate(visible);
        }
    }

    @Override
    public void onResume() {
        if (this.invitationLayout != null) {
            this.invitationLayout.onResume();
        }

        if (this.floatingView != null) {
            this.floatingView.resume();
        }
    }

    @Override
    public void onPause() {
        if (this.invitationLayout != null) {
            this.invitationLayout.onPause();
        }

        if (this.floatingView != null) {
            this.floatingView.pause();
        }
    }

    @Override
    public void onStop() {
        Logger.info("onStop==>");
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy==>");
        // Clearing the flag lets showInvitations attach the layout again after teardown.
        this.invitationShown = false;

        if (this.invitationLayout != null) {
            this.invitationLayout.release();
        }

        if (this.floatingView != null) {
            this.floatingView.release();
        }
    }
}
