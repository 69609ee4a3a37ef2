/*
 * Shows a sign-in dialog in which a child fragment fills the content area, while an observed
 * SignInViewModel supplies the streak days and level shown in the header and reveals the sign-in
 * button. Pressing sign-in posts the stored access token to the sign-in endpoint. Depending on the
 * response, it opens a SignInDialogFragment in mode 3 or mode 1 on the top activity, or shows a
 * next-prize toast, and then closes. The notifyOnDismiss flag is set by the close button, the
 * no-prize path and request errors. When it is set, onDismiss posts a MsgEvent of type 87 on the
 * default EventBus.
 */
package com.calvevik.date.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.SignInBean;
import com.calvevik.date.main.bean.SignInData;
import com.calvevik.date.main.me.SignInNewFragment;
import com.calvevik.date.main.me.viewmodel.SignInViewModel;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.view.dialog.SignInDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class HomeSignInDialogFragment extends DialogFragment {
    private View rootView;
    /**
     * Cached from the dialog in onStart and used only there.
     */
    private Window window;
    /**
     * Set true on close, on a request error and on the no-prize response; read once in onDismiss.
     * The two paths that open SignInDialogFragment leave it false.
     */
    private boolean notifyOnDismiss;

    // 以下是UI控件
    private ImageView closeButton;
    private TextView continuousDaysText;
    private TextView gradeText;
    private FrameLayout contentLayout;
    private Button signInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it comes ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the XML root's layout params are not applied; the window
        // size is set in onStart instead.
        rootView = inflater.inflate(R.layout.dialog_home_sign_in, null);
        bindViews(rootView);
        initChildFragment();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_224);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void bindViews(View rootView) {
        closeButton = rootView.findViewById(R.id.iv_home_sign_in_close);
        continuousDaysText = rootView.findViewById(R.id.tv_home_sign_in_checked_in_continuously_num);
        gradeText = rootView.findViewById(R.id.tv_home_sign_in_my_grade_level);
        contentLayout = rootView.findViewById(R.id.fl_home_sign_in_content);
        signInButton = rootView.findViewById(R.id.btn_home_sign_in_sign_in);
    }

    private void initChildFragment() {
        SignInNewFragment signInNewFragment = SignInNewFragment.newInstance();
        // Replace, not add, so a recreated dialog swaps out any restored copy in the container
        // instead of stacking a second SignInNewFragment.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_home_sign_in_content, signInNewFragment, "SignInNewFragment").commit();
        // The ViewModel is scoped to this dialog fragment; the raw Observer casts each delivered
        // value to SignInData.
        ViewModelProviders.of(this).get(SignInViewModel.class).getSignInData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                updateSignInData((SignInData) o);
            }

            public void updateSignInData(SignInData signInData) {
                // A null value leaves the header and button as laid out; otherwise the button is
                // revealed and, e.g., num 5 with level 3 renders as "5 " plus the day-unit string
                // and " Lv.3".
                if (signInData != null) {
                    signInButton.setVisibility(View.VISIBLE);
                    continuousDaysText.setText(signInData.num + " " + getString(R.string.tian));
                    gradeText.setText(" Lv." + signInData.user.level);
                }
            }
        });
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent165);
                // The flag is set before dismiss so that onDismiss sees it.
                notifyOnDismiss = true;
                HomeSignInDialogFragment.this.dismiss();
            }
        });
        signInButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent164);
                requestSignIn();
            }
        });
    }

    private void requestSignIn() {
        // The token is read from preferences on every press and sent as the request's only
        // parameter.
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.signPath).addParam("access_token", accessToken);
        request.requestResult(new ApiCallback<SignInBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(SignInBean o) {
                handleSignInResult((SignInBean) o);
            }

            public void handleSignInResult(SignInBean signInBean) {
                // An is_success of 0 opens the reward dialog in mode 3 and closes this one without
                // setting the flag; any other value goes to the prize check below.
                if (signInBean.getIs_success() == 0) {
                    SignInDialogFragment.newInstanceWithHome(3, signInBean.getLevel(), signInBean.getGift_name(),
                            signInBean.getGift_icon(), signInBean.getCoin(), signInBean.getDay(), signInBean.getPrize(),
                            true).show(((FragmentActivity) ActivityStack.getInstance().getTopActivity()).
                            getSupportFragmentManager(), "SignInDialogFragment");
                    // The response may arrive after the fragment was removed, so dismiss is called
                    // only while it is still added.
                    if (isAdded()) {
                        HomeSignInDialogFragment.this.dismiss();
                    }
                } else {
                    if (signInBean.getPrize() == 0) {
                        // No prize today: tell the user when the next prize can be collected
                        notifyOnDismiss = true;
                        HomeSignInDialogFragment.this.showNextDayPrizeToast(signInBean.getNext_day());
                    } else {
                        SignInDialogFragment.newInstanceWithHome(1, signInBean.getLevel(), signInBean.getGift_name(),
                                signInBean.getGift_icon(), signInBean.getCoin(), signInBean.getDay(), signInBean.getPrize(),
                                true).show(((FragmentActivity) ActivityStack.getInstance().getTopActivity()).
                                getSupportFragmentManager(), "SignInDialogFragment");
                        // Refreshes the session user after a prize is granted; this path leaves
                        // notifyOnDismiss false, so no event is posted on dismiss.
                        UserSession.getInstance().refreshUser(false);
                    }
                    // Both non-zero branches close this dialog after handling the result, unless it
                    // was already taken down (e.g. by a rotation while the request was pending).
                    if (isAdded()) {
                        HomeSignInDialogFragment.this.dismiss();
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                // Errors set the flag and show the exception message before closing.
                notifyOnDismiss = true;
                ToastUtils.show((Object) e.getMessage());
                if (isAdded()) {
                    HomeSignInDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Formats the next-day number into the template and colours its first occurrence; e.g. nextDay
     * 7 finds "7" at index start and colours [start, start+1). The number must appear in the
     * formatted text, because a start of -1 makes setSpan throw.
     */
    private void showNextDayPrizeToast(int nextDay) {
        String text = getString(R.string.sign_in_day_receivable_prizes, nextDay);
        SpannableString ss = new SpannableString(text);
        int start = text.indexOf(String.valueOf(nextDay));
        int end = start + String.valueOf(nextDay).length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFC900)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two toast calls in order: first the inflated success layout, then, after the gravity
        // change, the highlighted text.
        ToastUtils.show(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.layout_sign_in_success_toast, null));
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show(ss);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the paths that set the flag post the event, which carries type 87 and nothing else.
        if (notifyOnDismiss) {
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(87);
            EventBus.getDefault().post(msgEvent);
        }
    }
}
