/*
 * Receives WeChat payment results and passes them to the PayCallback held by PayRecordManager.
 * onCreate and onNewIntent hand each intent to the IWXAPI, which calls onResp. onResp reports
 * success or failure with the raw error code and then finishes.
 */
package com.calvevik.date.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meldetro.thirdplatform.callback.PayCallback;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the one being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        // Only payment responses are handled; any other response type leaves the activity open and
        // notifies nobody.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // errCode 0 counts as success; every other code is reported as failure with the code
            // passed through, so the callback can tell one failure from another.
            if (resp.errCode == 0) {
                PayCallback callback = PayRecordManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onPayResult(true, resp.errCode);
                }
            } else {
                PayCallback callback = PayRecordManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onPayResult(false, resp.errCode);
                }
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Zero animation ids suppress the exit transition.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
