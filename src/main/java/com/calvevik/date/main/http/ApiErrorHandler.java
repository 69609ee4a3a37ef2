/*
 * Turns an ApiException into a toast. The exception's own message is preferred, and a localized
 * fallback chosen by error code is used only when that message is empty.
 */
package com.calvevik.date.main.http;

import android.text.TextUtils;

import com.calvevik.date.R;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.tools.ToastUtils;

public class ApiErrorHandler {

    /** Same as {@link #handleError(ApiException)}. */
    public static void handle(ApiException e) {
        handleError(e);
    }

    public static void handleError(ApiException e) {
        int errorCode = e.getCode();
        String msg = e.getMessage();
        // A non-empty message is shown as is and the code is ignored.
        if (TextUtils.isEmpty(msg)) {
            // For example, code 1005 with an empty message shows connection_time_out, while 1002
            // and 1004 share connection_fail.
            switch (errorCode) {
                case 1000:
                case 1009:
                case 1010:
                    msg = BaseApplication.getInstance().getString(R.string.net_error);
                    break;
                case 1001:
                    msg = BaseApplication.getInstance().getString(R.string.parse_error);
                    break;
                case 1002:
                case 1004:
                    msg = BaseApplication.getInstance().getString(R.string.connection_fail);
                    break;
                case 1005:
                    msg = BaseApplication.getInstance().getString(R.string.connection_time_out);
                    break;
                case 1007:
                    msg = BaseApplication.getInstance().getString(R.string.type_conversion_error);
                    break;
                default:
                    // Any code not listed falls back to the generic request_fail text.
                    msg = BaseApplication.getInstance().getString(R.string.request_fail);
                    break;
            }
        }
        ToastUtils.show((Object) msg);
    }
}
