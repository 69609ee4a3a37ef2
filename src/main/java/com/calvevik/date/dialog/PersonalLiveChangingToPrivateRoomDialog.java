/*
 * Shows a full-screen loading dialog while a live room switches to a private room, and reports the
 * outcome through RoomEnterListener. A non-owner polls the server every 2 s through a main-looper
 * Handler; the first success with a non-zero rid sets entering and calls onRoomReady once. The
 * fifth tick, about 10 s in, stops polling and calls showFailure instead. An owner does not poll
 * and only arms a 10 s timeout that dismisses and calls onProceed unless setTimeoutDisabled(true)
 * was called. dismiss and onDestroyView both clear the pending handler messages and cancel the
 * in-flight request.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.SimpleCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.HasPrivateBean;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import io.reactivex.disposables.Disposable;

public class PersonalLiveChangingToPrivateRoomDialog extends BaseDialogFragment {

    private LinearLayout loadingLayout;
    private ImageView loadingImage;

    private int roomId;
    private int roomStatus;
    private boolean isOwner;
    private PersonalLiveChangingToPrivateRoomDialog.RoomEnterListener listener;

    /**
     * Once true, queries return early and stop rescheduling, and late responses are ignored. Only
     * setEntering can clear it again.
     */
    private boolean entering = false;
    /**
     * Checked only when the owner's timeout fires.
     */
    private boolean timeoutDisabled = false;

    public static PersonalLiveChangingToPrivateRoomDialog newInstance(int rid, boolean isOwner) {
        Bundle args = new Bundle();
        args.putInt("key_live_room_id", rid);
        args.putBoolean("key_is_owner", isOwner);

        PersonalLiveChangingToPrivateRoomDialog fragment = new PersonalLiveChangingToPrivateRoomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_personal_live_changing_to_private_room;
    }

    @Override
    protected void handleArguments(Bundle args) {
        roomId = args.getInt("key_live_room_id");
        // Defaults to false, so a dialog whose arguments lack the flag behaves as a non-owner and
        // polls.
        isOwner = args.getBoolean("key_is_owner", false);
    }

    @Override
    protected void initView(View rootView) {
        loadingLayout = rootView.findViewById(R.id.ll_changing_to_private_room_loading);
        loadingImage = rootView.findViewById(R.id.iv_changing_to_private_room_loading);
    }

    @Override
    protected void initData() {
        // Reads loadingImage, so it depends on initView having already run.
        Animation rotateAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_loading);
        rotateAnim.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(rotateAnim);

        // The owner branch sends only the timeout message and never calls scheduleQuery unless
        // restartQuery is used.
        if (isOwner) {
            handler.sendEmptyMessageDelayed(ROOM_QUERY_TIMEOUT_MSG, 10 * 1000);
        } else {
            scheduleQuery();
        }
    }

    private void scheduleQuery() {
        // Dropping any pending tick first keeps at most one queued query, so repeated calls never
        // double the polling rate.
        handler.removeMessages(ROOM_QUERY_ITV_MSG);
        handler.sendEmptyMessageDelayed(ROOM_QUERY_ITV_MSG, 2000);
    }


    @Override
    public void onStart() {
        super.onStart();

        applyFullScreen();
    }

    private void applyFullScreen() {
        Dialog dialog = getDialog();
        // The dialog or its window can be null at this point, and layout changes are then skipped.
        if (null == dialog) {
            return;
        }
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the content is laid out behind a transparent status bar; older
            // versions fall back to a translucent status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void queryPrivateRoom() {
        Logger.log("aaaaaaaaa");

        // The counter advances before the entering check, so ticks count even after entry has
        // begun.
        final int count = ++retryCount;
        if (entering) {
            return;
        }

        // 查询次数达到上限
        if (count == 5) {
            showFailure();
            return;
        }

        final String token = PreferenceStore.getString("access_token");
        // Cancels the previous request so only the newest response can set roomStatus or trigger
        // entry.
        HttpClient.cancel(disposable);
        disposable = HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomHasPrivatePath)
                .param("access_token", token)
                .param("rid", roomId + "")
                .execute(new SimpleCallback<HasPrivateBean>() {
                    @Override
                    public void onSuccess(HasPrivateBean data) {
                        if (entering) {
                            return;
                        }

                        // Kept from every successful reply so that showFailure can branch on the
                        // last known status.
                        roomStatus = data.getRoomStatus();

                        int newRoom = data.getRid();
                        // A rid of 0 is ignored, and the next tick, already scheduled below,
                        // queries again.
                        if (newRoom == 0) {
                            return;
                        }

                        // With no listener, entering stays false and polling carries on.
                        if (null != listener) {
                            entering = true;
                            Logger.log("aaaaaaaaa PersonalLiveChangingToPrivateRoomDialog query success entering");
                            listener.onRoomReady(newRoom);
                        }
                    }

                    // Errors are swallowed, so the next tick acts as the retry.
                    @Override
                    public void onError(ApiException e) {
                    }
                });

        // Rescheduled right away without waiting for the reply, because the request is
        // asynchronous.
        scheduleQuery();
    }

    private void showFailure() {
        Logger.log("aaaaaaaaa");
        if (null == listener) {
            return;
        }

        // A last status of 1 turns the give-up into onProceed instead of the failure alert.
        if (roomStatus == 1) {
            dismiss();
            listener.onProceed();
            return;
        }

        // The spinner is hidden but this dialog stays open under a non-cancellable alert, so
        // onCancel runs only when its single button is pressed.
        loadingLayout.setVisibility(View.GONE);
        BaseAlertDialog dialog = new BaseAlertDialog(requireContext(), getString(R.string.enter_private_room_fail_because_my_bad_network));
        dialog.hideNegativeButton();
        dialog.setPositiveText(getString(R.string.i_know_l));
        dialog.setListener(new BaseAlertDialog.AlertClickListener() {
            @Override
            public void onPositiveClick() {
                listener.onCancel();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onTimeout() {
        if (timeoutDisabled) {
            return;
        }

        dismiss();
        if (null != listener) {
            listener.onProceed();
        }
    }

    public void setTimeoutDisabled(boolean value) {
        timeoutDisabled = value;
    }

    public void setEntering(boolean value) {
        entering = value;
    }

    public boolean isEntering() {
        return entering;
    }

    /**
     * Resetting the counter after scheduling is enough, since the tick fires 2 s later on the same
     * main thread.
     */
    public void restartQuery() {
        scheduleQuery();
        retryCount = 0;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * True from show until onDestroyView; dismiss alone does not clear it.
     */
    private boolean showing = false;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        showing = true;
    }


    private static final int ROOM_QUERY_ITV_MSG = 100;
    private static final int ROOM_QUERY_TIMEOUT_MSG = 101;

    private int retryCount = 0;
    private Disposable disposable;
    /**
     * Runs on the main looper, so queries, timeouts and listener calls all happen on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ROOM_QUERY_ITV_MSG:
                    queryPrivateRoom();
                    break;
                case ROOM_QUERY_TIMEOUT_MSG:
                    onTimeout();
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        Logger.log("aaaaaaaaa");
        // A null token removes every pending message, both the poll tick and the timeout.
        handler.removeCallbacksAndMessages(null);
        HttpClient.cancel(disposable);
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Also clears here, because the view can be destroyed without dismiss being called.
        showing = false;

        handler.removeCallbacksAndMessages(null);
        HttpClient.cancel(disposable);
        super.onDestroyView();
    }


    /**
     * The one listener receives all three callbacks, not only cancellation.
     */
    public void setCancelListener(PersonalLiveChangingToPrivateRoomDialog.RoomEnterListener listener) {
        this.listener = listener;
    }

    public interface RoomEnterListener {
        void onRoomReady(int newRoomId);

        void onProceed();

        void onCancel();
    }
}
