/*
 * Shows a full-width panel pinned to the top of the screen that reports how many flowers a
 * flower-rain round awarded. Construction sets the layout and registers the dialog with the
 * default EventBus. It then requests the result for the given flowerLoveId at once, filling the
 * texts on success or dismissing with a toast on error. Each dismiss, whether from the close view,
 * the acknowledge view or a failed request, posts a MsgEvent of type 98 and then unregisters from
 * EventBus.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.FlowerRainRewardBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlowerRainRewardDialog extends Dialog {

    private Context context;
    /**
     * Identifies the round whose reward is fetched; it is sent as the flower_love_id parameter.
     */
    private int flowerLoveId;
    private ImageView closeView;
    private TextView congratulationsText;
    private TextView countText;
    private ImageView knowView;

    public FlowerRainRewardDialog(Context context, int flowerLoveId) {
        super(context, R.style.flower_rain_dialog);
        this.context = context;
        this.flowerLoveId = flowerLoveId;
        initWindow();
        findViews();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // Set on the window before findViews so the lookups resolve against this layout.
            window.setContentView(R.layout.dialog_flower_rain_reward);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
        }
    }

    private void findViews() {
        closeView = findViewById(R.id.iv_flower_rain_reward_close);
        congratulationsText = findViewById(R.id.tv_flower_rain_reward_congratulations);
        countText = findViewById(R.id.tv_flower_rain_reward_count);
        knowView = findViewById(R.id.iv_flower_rain_reward_know);
        registerEventBus();
        bindListeners();
    }

    private void registerEventBus() {
        // Registration happens inside the constructor chain; the matching unregister is in
        // dismiss, guarded by isRegistered so only a registered instance is unregistered.
        EventBus.getDefault().register(this);

        // The request goes out during construction, so the reward is fetched whether or not show()
        // is ever called.
        requestReward();
    }

    private void bindListeners() {
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        knowView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    private void requestReward() {
        // The stored access token and the round id are sent as query parameters of a GET to the
        // end-of-rain path.
        String accessToken = PreferenceStore.getString2("access_token");

        LiveDataRequest request = (LiveDataRequest) HttpClient.get(ApiUrls.API_BASE_URL + ApiUrls.LOVE_FLOWER_RAIN_END_PATH)
                .param("access_token", accessToken).param("flower_love_id", String.valueOf(flowerLoveId));

        request.execute(new ApiCallback<FlowerRainRewardBean>() {
            @Override
            public void onSuccess(FlowerRainRewardBean flowerRainRewardBean) {
                showReward(flowerRainRewardBean);
            }

            @Override
            public void onError(ApiException exception) {
                // The outer instance is named because this callback is an anonymous class; this
                // dismiss also posts the type 98 event, so listeners are notified even when no
                // reward was shown.
                FlowerRainRewardDialog.this.dismiss();
                ToastUtils.show(exception.getMessage());
            }

            // Both texts use the same count: for flower_num 5 the count view reads the
            // multiplication-sign string followed by "5", and the congratulations text formats 5
            // into its resource string.
            public void showReward(FlowerRainRewardBean bean) {
                int flowerNum = bean.getFlower_num();
                congratulationsText.setText(context.getString(R.string.flower_rain_reward_count, flowerNum));
                countText.setText(context.getString(R.string.multiplication_sign) + flowerNum);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public void dismiss() {
        // The event is posted on every call, including repeated dismisses, and before
        // unregistering.
        super.dismiss();

        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(98);
        EventBus.getDefault().post(msgEvent);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {

    }

}
