/*
 * Presents a bottom dialog for choosing between WeChat and Alipay and reports the choice to a
 * PayListener when submit is tapped. initView wires the close button, the submit button and the
 * two channel rows, and starts with WeChat selected. initData then asks the server which channels
 * to show and which one is the default, setting row visibility and the selected check mark. A
 * server error shows its message and closes the dialog, and the listener is dropped in
 * onDestroyView.
 */
package com.calvevik.date.main.me.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.me.bean.RechargeWayBean;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class PayDialogFragment extends BaseDialogFragment {
    /**
     * An empty arguments Bundle is attached, so getArguments is non-null for this dialog.
     */
    public static PayDialogFragment newInstance() {
        Bundle args = new Bundle();
        PayDialogFragment fragment = new PayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView submitTextView;
    /**
     * 1 for WeChat and 2 for Alipay; 0 blocks submit, and initView sets 1 before any click can
     * happen.
     */
    private int payType;
    private ImageView wechatCheckIv;
    private ImageView alipayCheckIv;

    private ConstraintLayout wechatLayout;
    private ConstraintLayout alipayLayout;

    /**
     * Set through setCancelListener; it receives the selected channel on submit, and while it is
     * null a submit tap does nothing.
     */
    private PayListener payListener;

    public void setCancelListener(PayListener l) {
        this.payListener = l;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay_layout;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected void initView(View view) {
        payType = 1;
        View imageView = findView(view, R.id.pay_close_iv);
        imageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        submitTextView = findView(view, R.id.pay_submit_tv);
        submitTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // A payType of 0 stops here; otherwise the current value goes to the listener, and
                // the dialog is not closed by this click.
                if (payType == 0) {
                    return;
                }
                if (payListener != null) {
                    payListener.onPayChannelSelected(payType);
                }
            }
        });
        wechatCheckIv = findView(view, R.id.wechat_selected_iv);
        alipayCheckIv = findView(view, R.id.alipay_selected_iv);
        wechatLayout = findView(view, R.id.wechat_pay_cl);
        alipayLayout = findView(view, R.id.ali_pay_cl);
        wechatLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                payType = 1;
                updateCheckState();
            }
        });
        alipayLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                payType = 2;
                updateCheckState();
            }
        });

        // Runs once so that WeChat's check mark shows before the server response can change the
        // default.
        updateCheckState();
    }

    private void updateCheckState() {
        // At most one check mark is selected at a time; any other payType value leaves both as
        // they are.
        if (payType == 1) {
            wechatCheckIv.setSelected(true);
            alipayCheckIv.setSelected(false);
        } else if (payType == 2) {
            wechatCheckIv.setSelected(false);
            alipayCheckIv.setSelected(true);
        }
    }

    @Override
    protected void initData() {
        loadPayChannels();
    }

    private void loadPayChannels() {
        // Requests the enabled channels with the session access token, and the call's disposable
        // is kept in getDisposables().
        String token = UserSession.getInstance().getAccessToken();
        LiveDataRequest request = HttpClient
                .newRequest(ApiUrls.BASE_URL + ApiUrls.RECHARGE_WAY)
                .param("access_token", token);
        getDisposables().add(request
                .requestResult(new HttpCallback2<RechargeWayBean>() {
                    @Override
                    public void onSuccess(RechargeWayBean rechargeWayBean) {
                        showPayChannels(rechargeWayBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Any API error is shown as a toast and the dialog closes, since no
                        // channel list is available.
                        ToastUtils.show(e.getMessage());
                        dismiss();
                    }

                    public void showPayChannels(RechargeWayBean rechargeWayBean) {
                        // An empty show list leaves the submit button and rows as the layout has
                        // them; otherwise "wechat" and "ali" entries make their rows visible, and
                        // the default is reapplied on every pass, so show ["wechat", "ali"] with
                        // default "ali" ends with payType 2 and Alipay checked, while an unknown
                        // default keeps the current choice.
                        if (rechargeWayBean.getShow().size() > 0) {
                            submitTextView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < rechargeWayBean.getShow().size(); i++) {
                                if (TextUtils.equals(rechargeWayBean.getShow().get(i), "wechat")) {
                                    wechatLayout.setVisibility(View.VISIBLE);
                                }
                                if (TextUtils.equals(rechargeWayBean.getShow().get(i), "ali")) {
                                    alipayLayout.setVisibility(View.VISIBLE);
                                }
                                if (TextUtils.equals(rechargeWayBean.getDefault_platform(), "wechat")) {
                                    payType = 1;
                                    updateCheckState();
                                } else if (TextUtils.equals(rechargeWayBean.getDefault_platform(), "ali")) {
                                    payType = 2;
                                    updateCheckState();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1.0f, 0);
    }

    @Override
    public void onDestroyView() {
        // Dropping the listener before the view is torn down stops the dialog from holding on to
        // its caller after that point.
        payListener = null;
        super.onDestroyView();
    }

    /**
     * Called on the main thread from the submit click, and the dialog stays open, so the
     * implementer decides whether to dismiss it.
     */
    public interface PayListener {
        // payType wechat 为 1 alipay 为 2
        void onPayChannelSelected(int payType);
    }
}
