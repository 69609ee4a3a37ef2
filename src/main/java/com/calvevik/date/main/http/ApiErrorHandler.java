package com.calvevik.date.main.http;

import android.text.TextUtils;

import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.tools.ToastUtils;

public class ApiErrorHandler {

    public static void handleError(ApiException e) {
        int errorCode = e.getCode();
        String msg = e.getMessage();
        if (TextUtils.isEmpty(msg)) {
            switch (errorCode) {
                case 1000:
                case 1009:
                case 1010:
                    msg = MainApplication.getInstance().getString(R.string.net_error);
                    break;
                case 1001:
                    msg = MainApplication.getInstance().getString(R.string.parse_error);
                    break;
                case 1002:
                case 1004:
                    msg = MainApplication.getInstance().getString(R.string.connection_fail);
                    break;
                case 1005:
                    msg = MainApplication.getInstance().getString(R.string.connection_time_out);
                    break;
                case 1007:
                    msg = MainApplication.getInstance().getString(R.string.type_conversion_error);
                    break;
                default:
                    msg = MainApplication.getInstance().getString(R.string.request_fail);
                    break;
            }
        }
        ToastUtils.show((Object) msg);
    }
}
