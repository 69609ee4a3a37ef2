/*
 * Wraps the Alibaba real-person verification SDK. init must run before startIdentity, which
 * launches the native flow and returns a LiveData that receives the IdentityResult posted when the
 * SDK calls onFinish.
 */
package com.calvevik.realidentity;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;

public class RealIdentityVerifier {

    public static void init(Context context) {
        RPVerify.init(context);
    }

    public static LiveData<IdentityResult> startIdentity(Context context, String verifyToken) {
        MutableLiveData<IdentityResult> liveData = new MutableLiveData<>();
        RPVerify.startByNative(context, verifyToken, new RPEventListener() {

            @Override
            public void onFinish(RPResult auditResult, String code, String message) {
                // An audit result outside the five mapped values leaves result null, and null is
                // what gets posted.
                IdentityResult result = null;
                if (auditResult == RPResult.AUDIT_PASS) {
                    result = IdentityResult.AUDIT_PASS;
                } else if (auditResult == RPResult.AUDIT_FAIL) {
                    result = IdentityResult.AUDIT_FAIL;
                } else if (auditResult == RPResult.AUDIT_NOT) {
                    result = IdentityResult.AUDIT_NOT;
                } else if (auditResult == RPResult.AUDIT_EXCEPTION) {
                    result = IdentityResult.AUDIT_EXCEPTION;
                } else if (auditResult == RPResult.AUDIT_IN_AUDIT) {
                    result = IdentityResult.AUDIT_IN_AUDIT;
                }

                if (result != null) {
                    if (TextUtils.isEmpty(code)) {
                        result.code = 66666; // fallback code when none is returned
                    } else {
                        // A non-empty code that is not a decimal integer makes parseInt throw
                        // NumberFormatException inside the listener, and then nothing is posted.
                        result.code = Integer.parseInt(code);
                    }
                }

                // postValue may be called from any thread and delivers the value to observers on
                // the main thread.
                liveData.postValue(result);
            }
        });
        return liveData;
    }
}
