// Stand-in for WeChat OpenSDK com.tencent.mm.opensdk.openapi.WXAPIFactory: the WeChat app is not installed here,
// so registerApp and sendReq return false; handleIntent still decodes a response delivered in an Intent's extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored, while the WeChat SDK uses it to decide whether the WeChat
        // app's signature is verified.
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (context == null || id == null || id.isEmpty() || !isWXAppInstalled()) {
                return false;
            }
            appId = id;
            registered = true;
            return true;
        }

        @Override
        public void unregisterApp() {
            registered = false;
        }

        /** True only if a package named com.tencent.mm is installed (never, unless a test installs one). */
        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            // Any installed package gives this fixed value here, whereas the WeChat SDK reads the
            // level from the installed WeChat app.
            return isWXAppInstalled() ? 0x28000000 : 0;
        }

        /** There is no WeChat app to take the request. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getExtras() == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (!extras.containsKey("_wxapi_command_type")) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp(extras);
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp(extras);
                    break;
                // Share answers (COMMAND_SENDMESSAGE_TO_WX) give false here, whereas the WeChat
                // SDK decodes them as well.
                default:
                    return false;
            }
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            context = null;
            registered = false;
        }
    }
}
