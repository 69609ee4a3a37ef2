/*
 * Shows a small hint popup with a level number inserted into its text, and closes it by itself
 * about five seconds after it is created. The countdown starts in the constructor, not when the
 * popup is shown, and the dismiss listener disposes it. Tapping the recharge area posts a MsgEvent
 * of type 16 on the default EventBus and closes the popup.
 */
package com.calvevik.date.main.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * 发言检查提示弹窗
 */
public class TalkCheckHintPopup extends PopupWindow implements View.OnClickListener {

  private Context context;
  private TextView contentText;
  private FrameLayout rechargeLayout;
  private int level;
  private Disposable timerDisposable;

  /**
   * The context must be an Activity, because setWindowAlpha casts it.
   */
  public TalkCheckHintPopup(Context context, int level) {
    super(context);
    this.context = context;
    this.level = level;
    initView();
  }

  private void initView() {
    View view = LayoutInflater.from(context).inflate(R.layout.pop_chatroom_talk_check_hint, null);
    contentText = view.findViewById(R.id.tv_chatroom_talk_check_hint_content);
    rechargeLayout = view.findViewById(R.id.fl_chatroom_talk_check_hint_recharge);

    contentText.setText(context.getString(R.string.chatroom_talk_check_hint, String.valueOf(level)));
    rechargeLayout.setOnClickListener(this);

    setContentView(view);
    setupWindow();
    startCountdown();
  }

  private void setupWindow() {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    //设置pop窗体的宽高
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_24));
    //设置pop窗体外是否可点击
    setFocusable(true);
    setOutsideTouchable(true);
    update();
    //设置pop窗体的背景色
    setBackgroundDrawable(new ColorDrawable(0));
    // Keeps the activity window fully opaque, at alpha 1.0, both here and again on dismiss.
    setWindowAlpha((Activity) context, 1.0f);
    //设置消失监听
    setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        //恢复窗口透明度
        setWindowAlpha((Activity) context, 1.0f);
        // Stops the countdown when the popup closes early, so its completion does not call dismiss
        // a second time.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
          timerDisposable.dispose();
          timerDisposable = null;
        }
      }
    });
  }

  /**
   * Writes alpha into the given activity's window attributes and adds FLAG_DIM_BEHIND before
   * applying them.
   */
  public void setWindowAlpha(Activity context, float f) {
    WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
    layoutParams.alpha = f;
    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    context.getWindow().setAttributes(layoutParams);
  }

  public void showAboveAnchor(View anchor) {
    // Shifts the popup up by its measured content height plus 10 px; for example, a height of 60
    // gives a y offset of -70.
    showAsDropDown(anchor, 0, -(getContentView().getMeasuredHeight() +10), Gravity.START);
  }

  private void startCountdown() {
    // Emits 0 to 5 one second apart, starting at once, so it completes about five seconds in; only
    // the completion matters.
    timerDisposable = Flowable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<Long>() {
              @Override
              public void accept(Long aLong) throws Exception {
                //计时结束后才需要处理
              }
            })
            .doOnComplete(new Action() {
              @Override
              public void run() throws Exception {
                // The isShowing check skips dismiss when the popup was never shown or is already
                // closed.
                if (isShowing()) {
                  dismiss();
                }
              }
            })
            .subscribe();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.fl_chatroom_talk_check_hint_recharge) {
      MsgEvent halfEvent = new MsgEvent();
      halfEvent.setType(16);
      // Post the event
      EventBus.getDefault().post(halfEvent);
      dismiss();
    }
    // Click tracking runs for every click, whether or not it hit the recharge area.
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  /**
   * Closing also fires the dismiss listener set in setupWindow, which disposes the countdown.
   */
  @Override
  public void dismiss() {
    super.dismiss();
  }
}
