/*
 * End-of-live summary for room roomId. Construction sets the full-width layout, binds the text
 * views, and at once requests the room's live result. The callback then fills in the viewer count,
 * income and live duration. The close label dismisses the dialog.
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

public class RoomSettlementDialog extends Dialog {

    private TextView viewerCountText;
    private TextView timeText;
    private TextView incomeText;
    private TextView closeText;
    private Context context;
    private int roomId;

    public RoomSettlementDialog(Context context, int roomId) {
        super(context, R.style.dialog);
        this.context = context;
        this.roomId = roomId;
        setupWindow();
        bindViews();
        // The request is sent at construction time, so it can finish before show() is called.
        // bindViews must come first because the callback writes into the bound views.
        setupData();
        setupListeners();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_personal_live_room_settlement);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    private void bindViews() {
        viewerCountText = findViewById(R.id.tv_personal_room_settlement_viewer_count);
        timeText = findViewById(R.id.tv_personal_room_settlement_time);
        incomeText = findViewById(R.id.tv_personal_room_settlement_income);
        closeText = findViewById(R.id.tv_personal_room_settlement_close);
    }

    private void setupData() {
        requestSettlement();
    }

    private void setupListeners() {
        closeText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    private void requestSettlement() {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                // A new loading dialog is created on each provider call, using the context passed
                // to the constructor.
                return new LoadingDialog(context);
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        String url = ApiUrls.apiBaseUrl + ApiUrls.roomLiveResultPath;
        LiveDataRequest request = HttpClient.request(url)
                .addParam("access_token", accessToken)
                .addParam("rid", roomId + "");
        request.requestResult(new ResponseCallback<LiveResultBean>(provider, true, false) {
            @Override
            public void onSuccess(LiveResultBean result) {
                handleResult(result);
            }

            @Override
            public void onError(ApiException e) {
                // Errors get only the default handling; the three value fields keep what the
                // layout shows.
                super.onError(e);
            }

            public void handleResult(LiveResultBean result) {
                // Appending an empty string turns the viewer count into text.
                viewerCountText.setText(result.getWatch_num() + "");
                incomeText.setText(result.getUp_reward());
                // The live time is multiplied by 1000L, so the product is computed as a long; for
                // example 3600 becomes 3600000 before the millisecond clock formatter runs.
                timeText.setText(TimeUtils.formatMillisAsClock(result.getLive_time() * 1000L));
            }
        });
    }
}
