/*
 * Receives WeChat SDK callbacks for authorization and sharing and forwards the outcome to the
 * PayCallback held by PayRecordManager. The IWXAPI created in onCreate parses the launching
 * intent, and onNewIntent reuses it for later intents. The SDK then calls onResp, which picks the
 * callback method by error code and finishes the activity in every branch.
 */
package com.calvevik.date.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldetro.thirdplatform.callback.PayCallback;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent reads the SDK payload and calls back into onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the one just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                PayCallback callback = PayRecordManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onShareDenied();
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                callback = PayRecordManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onShareCancel();
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                String code = null;
                // Only authorization responses carry a code; other successful responses report
                // null to onShareSuccess.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    code = ((SendAuth.Resp) resp).code;
                }
                callback = PayRecordManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onShareSuccess(code);
                }
                finish();
                break;

            // Any other error code closes the activity without notifying the callback.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Zero animation ids suppress the transition animation when this activity leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
