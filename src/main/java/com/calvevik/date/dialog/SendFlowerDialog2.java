/*
 * Shows a confirmation step before a gift is sent, with the gift's coin cost as text and a box to
 * stop asking next time. The constructor fills the views, builds the cost text and wires both
 * buttons. A tap on the confirm button saves the "do not ask" choice if the box is ticked and then
 * starts a single send request. When the request returns, the dialog closes and calls the owner's
 * AnimationCallback: onStop after a success, onStart after error 600100. After any other error the
 * dialog stays open so the user can try again.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class SendFlowerDialog2 extends Dialog implements View.OnClickListener {
    private Context context;
    private AnimationCallback callback;
    private String uid;
    private int giftId;
    private int roomId;
    private int coin;
    /**
     * Controls both the cost text and the endpoint. Only 1 and 2 fill the cost text. The value 2
     * selects the personal send path without a room id; any other value selects the room path with
     * rid.
     */
    private int sendType;
    /**
     * Set on the first confirm tap and cleared when the response arrives in either callback, so
     * further taps while a request is pending start no second request.
     */
    private boolean sending;

    private TextView consumeText;
    private CheckBox notHintCheckBox;
    private Button cancelButton;
    private Button handselButton;

    public SendFlowerDialog2(Context context, String uid, int roomId, int flower, int coin, int sendType) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_send_flower);
        this.context = context;
        this.uid = uid;
        this.roomId = roomId;
        this.giftId = flower;
        this.coin = coin;
        this.sendType = sendType;

        initViews();
        initConsumeText();
        bindListeners();
    }

    private void initViews() {
        consumeText = findViewById(R.id.tv_send_flower_consume_num);
        notHintCheckBox = findViewById(R.id.cb_send_flower);
        cancelButton = findViewById(R.id.btn_send_flower_cancel);
        handselButton = findViewById(R.id.btn_send_flower_handsel);
    }

    private void initConsumeText() {
        if (sendType == 1 || sendType == 2) {
            // Joins three string resources around the raw coin count. For coin 30 the text reads
            // send_this_gift_consume + "30" + duo + currency_unit. The layout's own text stays
            // when sendType is neither 1 nor 2.
            consumeText.setText(context.getText(R.string.send_this_gift_consume).toString() + coin
                    + context.getText(R.string.duo).toString() + context.getText(R.string.currency_unit).toString());
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        handselButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_flower_cancel:
                dismiss();
                break;
            case R.id.btn_send_flower_handsel:
                // The preference is written before the in-flight check, so ticking the box
                // persists even when the tap is ignored. The gift dialogs read this key and skip
                // this confirmation on later sends.
                if (notHintCheckBox.isChecked()) {
                    PreferenceStore.setBoolean("send_flower_not_hint", true);
                }
                if (!sending) {
                    sending = true;
                    sendFlower();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void sendFlower() {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");

        HttpParams params = new HttpParams();
        String giftPath;
        if (sendType == 2) {
            giftPath = ApiUrls.apiBaseUrl + ApiUrls.personSendGiftPath;//个人直播间
        } else {
            giftPath = ApiUrls.apiBaseUrl + ApiUrls.roomSendGiftPath;//直播间
            // Only the room path carries the room id; for sendType 2 the params object stays
            // empty, so addParams adds nothing.
            params.put("rid", roomId + "");
        }
        LiveDataRequest liveDataRequest = HttpClient.newRequest(giftPath);
        liveDataRequest.addParam("access_token", accessToken);
        liveDataRequest.addParam("id", giftId + "");
        liveDataRequest.addParam("uid", uid);
        LiveDataRequest sendRequest = liveDataRequest.addParams(params);
        sendRequest.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean liveData) {
                handleSuccess(liveData);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Any error clears the flag so confirm works again. Only 600100 goes on to post an
                // event, notify and close; every other error leaves the dialog on screen.
                sending = false;
                if (e.getCode() == 600100) {
                    MsgEvent msgEvent = new MsgEvent();
                    // Posts type 19 for the personal path and otherwise 16, the same type the gift
                    // dialogs' recharge link posts.
                    if (sendType == 2) {
                        msgEvent.setType(19);
                    } else {
                        msgEvent.setType(16);
                    }
                    EventBus.getDefault().post(msgEvent);

                    // The callback is read when the response arrives, so setCallback may be called
                    // after show. A null callback just skips the notice.
                    if (callback != null) {
                        callback.onStart();
                    }
                    dismiss();
                }
            }

            public void handleSuccess(CommonBean data) {
                sending = false;
                // Refreshes the user data after a successful send before telling the owner and
                // closing.
                UserSession.getInstance().refreshUser(false);
                if (callback != null) {
                    callback.onStop();
                }
                dismiss();
            }
        });
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }
}
