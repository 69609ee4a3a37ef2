// Stand-in for NetEase's captcha listener (the captcha host can't be had here; see Captcha).
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String msg);

    void onError(int code, String msg);

    void onCancel();

    void onClose();
}
