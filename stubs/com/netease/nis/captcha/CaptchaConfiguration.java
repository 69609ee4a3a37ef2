// Stand-in for NetEase's captcha configuration: the captcha id, mode and listener for Captcha.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    public enum LangType { LANG_ZH_CN, LANG_ZH_TW, LANG_EN }

    public enum ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    final Context context;
    final String captchaId;
    final ModeType mode;
    final CaptchaListener listener;
    final long timeout;

    private CaptchaConfiguration(Builder b, Context context) {
        this.context = context;
        this.captchaId = b.captchaId;
        this.mode = b.mode;
        this.listener = b.listener;
        this.timeout = b.timeout;
    }

    public static class Builder {
        private String captchaId;
        private ModeType mode = ModeType.MODE_CAPTCHA;
        private CaptchaListener listener;
        private long timeout;
        private boolean debug;
        private LangType langType;
        private boolean touchOutsideDisappear = true;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder mode(ModeType mode) {
            this.mode = mode;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            this.touchOutsideDisappear = disappear;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
