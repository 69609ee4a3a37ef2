/*
 * Collects a name and an ID number, runs a face verification issued by the server, and reports the
 * outcome back to the server. Text watchers keep the trimmed inputs in fields and enable the
 * submit button only when both are valid. A submit tap checks the network, asks for camera and
 * storage permission, fetches a verify token, starts the verifier SDK, and on a pass confirms the
 * biz id with the server. Each step is a LiveData observed with this fragment as owner, so the
 * steps run in that order. The button is disabled from the token request until the verifier
 * returns.
 */
package com.calvevik.date.main.me.realIdentity;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.RealNameEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.http.user.model.RealIdentityInfo;
import com.calvevik.realidentity.IdentityResult;
import com.calvevik.realidentity.RealIdentityVerifier;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class RealIdentityFragment extends BaseDataFragment
{
    private EditText                                              nameEditText;
    private EditText                                              idNumberEditText;

    private ImageView                                             nameClearView;
    private ImageView                                             idNumberClearView;

    private TextView                                              submitView;

    /**
     * Trimmed copies of the two inputs, set by the text watchers. Both are null until the user
     * first edits the field, and they are the values submitVerification sends.
     */
    private String                                                idNumber;
    private String                                                name;
    /**
     * Created on the first submit tap and reused on later taps.
     */
    private RxPermissions                                         permissions;

    public static RealIdentityFragment newInstance() {
        return new RealIdentityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SDK init runs in onCreate with the application context, so it happens before any
        // startIdentity call made later from the submit flow.
        super.onCreate(savedInstanceState);
        //初始化SDK
        RealIdentityVerifier.init(requireContext().getApplicationContext());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_real_identity);
    }

    @Override protected void onContentReady() {
        //全屏显示
        ImmersionBar.with(this).statusBarAlpha(0.0f).statusBarDarkFont(false).init();
        // Sets up and styles the top bar here: its container and background are made transparent,
        // with a white back icon and a white title over the transparent status bar.
        initTopBarViews();
        findView(R.id.top_bar_container_fl).setBackgroundColor(Color.TRANSPARENT);
        setTopBarBackgroundColor(AppUtils.getColorRes(requireContext(),R.color.transparent));
        setTopBarLeftIcon(R.drawable.back_black, AppUtils.getColorRes(requireContext(),R.color.white));
        setTopBarTitle(getString(R.string.real_identity));
        setTopBarTitleColor(AppUtils.getColorRes(requireContext(),R.color.white));
        // Lets ImmersionBar place the top bar container below the status bar, which the call above
        // made fully transparent.
        ImmersionBar.setTitleBar(this, new View[]{findView(R.id.top_bar_container_fl)});

        nameEditText = (EditText) findView(R.id.frag_real_identity_name_et);
        nameClearView = (ImageView) findView(R.id.frag_real_identity_name_clear_iv);
        idNumberEditText = (EditText) findView(R.id.frag_real_identity_certific_et);
        idNumberClearView = (ImageView) findView(R.id.frag_real_identity_certific_clear_iv);
        submitView = (TextView) findView(R.id.frag_real_identity_certific_submit_tv);
    }

    @Override protected void initData() {
        // Submit starts disabled; only updateSubmitButton enables it, once both fields hold valid
        // input.
        submitView.setEnabled(false);
    }

    @Override protected void onDataLoaded() {
        nameClearView.setOnClickListener(new SafeClickListener() {
            @Override protected void onClickEvent(View v) {
                // Clearing the text fires the watcher below, which hides this icon and disables
                // submit again.
                nameEditText.setText("");
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                // Because of the trim, a field holding only spaces counts as empty: "  " becomes
                // "", which hides the clear icon and keeps submit off.
                name = s.toString().trim();
                if (name.length() > 0) {
                    nameClearView.setVisibility(View.VISIBLE);
                } else {
                    nameClearView.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });

        idNumberClearView.setOnClickListener(new SafeClickListener() {
            @Override protected void onClickEvent(View v) {
                idNumberEditText.setText("");
            }
        });

        idNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                // Follows the same rule as the name field; this trimmed value is what gets sent as
                // the ID number.
                idNumber = s.toString().trim();
                if (idNumber.length() > 0) {
                    idNumberClearView.setVisibility(View.VISIBLE);
                } else {
                    idNumberClearView.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });

        submitView.setOnClickListener(new SafeClickListener() {
            @Override protected void onClickEvent(View v) {
                // The network is checked before permissions, so an offline tap only shows a toast
                // and never prompts.
                if(NetworkUtils.isNetworkAvailable(requireContext())){
                    requestPermissionsAndSubmit();
                }else {
                    ToastUtils.show(getString(R.string.network_error));
                }
            }
        });
    }

    private void updateSubmitButton() {
        // Submit is enabled only when both values are non-empty and the ID passes
        // AppUtils.isIdCard. TextUtils.isEmpty also covers the null values before the first edit,
        // and an ID that fails isIdCard keeps the button disabled.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber) || !AppUtils.isIdCard(idNumber)) {
            //设置提交按钮不可用
            submitView.setEnabled(false);
        } else {
            //设置按钮可用
            submitView.setEnabled(true);
        }
    }

    /**
     * Asks for camera and storage together. With RxPermissions.request, the single Boolean it
     * emits is true only if every requested permission is granted. The subscription is added to
     * getDisposables.
     */
    private void requestPermissionsAndSubmit(){
        if (permissions == null){
            permissions = new RxPermissions(this);
        }
        getDisposables().add(permissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                      .subscribe(
                                                      new Consumer<Boolean>() {
                                                          @Override public void accept(Boolean granted) throws Exception {
                                                              RealIdentityFragment.this.onPermissionResult(granted);
                                                          }
                                                      }
                                                    , new Consumer<Throwable>() {
                                                          @Override public void accept(Throwable throwable) throws Exception {
                                                              onRxError(throwable);
                                                          }
                                                      }));
    }

    /**
     * The Boolean is unboxed here, so it must be non-null. A grant starts verification; a denial
     * only shows a toast.
     */
    private void onPermissionResult(Boolean result) throws Exception {
        if (result) {
            submitVerification();
        }else {
            ToastUtils.show(getString(R.string.permission_denied));
        }
    }

    /**
     * Disables submit first, so a second tap cannot start another token request while this one is
     * pending. handleVerifyInfo or handleIdentityResult enables it again.
     */
    private void submitVerification() {
        submitView.setEnabled(false);
        //显示加载中
        showLoading(true);
        //去人脸识别,获取token
        ApiRepository.getInstance().fetchRealIdentity(UserSession.getInstance().getAccessToken(), idNumber, name).observe(this, new Observer<RealIdentityInfo>() {
            @Override
            public void onChanged(RealIdentityInfo bean) {
                handleVerifyInfo(bean);
            }
        });
    }

    /**
     * A null info means no token came back: loading is dismissed and submit is re-enabled so the
     * user can retry. A non-null info keeps loading shown and passes the token and biz id to the
     * verifier.
     */
    private void handleVerifyInfo(RealIdentityInfo info) {
        if (info != null) {
            //开始进行人脸识别
            startIdentityCheck(info.getVerifyToken(), info.getBizId());
        } else {
            dismissLoading();
            submitView.setEnabled(true);
        }
    }

    private void startIdentityCheck(String verifyToken, String bizId) {
        // The observer captures bizId, so the later server confirmation refers to the same
        // verification that produced this token.
        RealIdentityVerifier.startIdentity(requireActivity(), verifyToken).observe(this, new Observer<IdentityResult>() {
            @Override
            public void onChanged(IdentityResult identityResult) {
                handleIdentityResult(bizId, identityResult);
            }
        });
    }

    /**
     * Every result dismisses loading and enables submit. Only AUDIT_PASS goes on to the server
     * confirmation, any other non-null value stops here, and null shows the not-completed toast.
     */
    private void handleIdentityResult(String bizId, IdentityResult result) {
        dismissLoading();
        submitView.setEnabled(true);
        if (result != null) {
            switch (result) {
                case AUDIT_PASS: {//认证成功
                    Logger.debug("AUDIT_PASS===>"+result);
                    //提交实名认证的检查结果
                    submitRealIdentity(bizId);
                    break;
                }
            }
        } else {
            ToastUtils.show(getString(R.string.certification_not_completed));
        }
    }

    /**
     * Confirms the passed verification with the server using the biz id from the token response.
     */
    private void submitRealIdentity(String bizId) {
        //显示加载中
        showLoading(false);
        ApiRepository.getInstance().verifyCode(UserSession.getInstance().getAccessToken(), bizId).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                handleSubmitResult(success);
            }
        });
    }

    /**
     * On success, the session is marked identified and a RealNameEvent(true) is posted before the
     * host activity finishes. The Boolean is unboxed and must be non-null; on false, only a
     * failure toast appears and the screen stays open.
     */
    private void handleSubmitResult(Boolean success) {
        dismissLoading();
        if (success) {
            ToastUtils.show(getString(R.string.complete_real_identity));
            Logger.debug("检查成功======>");
            UserSession.getInstance().markIdentified();
            EventBus.getDefault().post(new RealNameEvent(true));
            finishHostActivity();
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private static void onRxError(Throwable throwable) throws Exception{
    }

    /**
     * Both of these return false; the top bar and ImmersionBar are configured by hand in
     * onContentReady.
     */
    @Override protected boolean hasTopBar() {
        return false;
    }

    @Override protected boolean isImmersionEnabled() {
        return false;
    }
}
