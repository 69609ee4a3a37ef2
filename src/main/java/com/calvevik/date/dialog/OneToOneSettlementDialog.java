/*
 * A dialog that shows a room's results: viewer count, live duration and income. It fetches them
 * from the server while being built and fills the views when the response arrives. Only the close
 * row dismisses it.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.LiveResultBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.TimeUtils;

public class OneToOneSettlementDialog extends Dialog {

    private TextView viewerCountView;
    private TextView timeView;
    private TextView incomeView;
    private TextView closeView;
    /**
     * The constructor argument, used to build the loading dialog.
     */
    private Context context;
    private int roomId;

    public OneToOneSettlementDialog(Context context, int roomId) {
        super(context, R.style.dialog);
        this.context = context;
        this.roomId = roomId;
        initWindow();
        bindViews();
        // The request is sent before the dialog is shown, so the fields stay at their layout
        // defaults until the response arrives.
        loadSettlement();
        bindClose();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_one_to_one_settlement);
            WindowManager.LayoutParams params = window.getAttributes();
            // Only the width is set; no gravity is given, so the window keeps the default position
            // from its style.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        viewerCountView = findViewById(R.id.tv_personal_room_settlement_viewer_count);
        timeView = findViewById(R.id.tv_personal_room_settlement_time);
        incomeView = findViewById(R.id.tv_personal_room_settlement_income);
        closeView = findViewById(R.id.tv_personal_room_settlement_close);
    }

    private void loadSettlement() {
        requestResult();
    }

    private void bindClose() {
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    /**
     * 获取直播间的直播结果
     */
    private void requestResult() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomLiveResultPath)
                .addParam("access_token", token)
                .addParam("rid", roomId + "");
        request.requestResult(new ResponseCallback<LiveResultBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(LiveResultBean data) {
                handleSuccess(data);
            }

            @Override
            public void onError(ApiException e) {
                // On error the views keep their layout defaults and the dialog stays open.
                super.onError(e);
            }

            public void handleSuccess(LiveResultBean response) {
                viewerCountView.setText(response.getWatch_num() + "");
                incomeView.setText(response.getUp_reward());
                // live_time is multiplied as seconds to milliseconds in long arithmetic, so large
                // values cannot overflow an int; 125 becomes 125000 ms before TimeUtils formats
                // it.
                timeView.setText(TimeUtils.formatMillisAsClock(response.getLive_time() * 1000L));
            }
        });
    }
}
