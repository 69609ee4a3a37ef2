// Stand-in for China Mobile one-key login com.cmic.sso.sdk.view.AuthThemeConfig: the look of the login page;
// the builder keeps what it is given.
package com.cmic.sso.sdk.view;

import android.view.View;

/**
 * Keeps only the content view, the login button's click listener and the button text. Every other
 * builder setter ignores its arguments here, whereas the China Mobile SDK records them to style
 * its login page.
 */
public class AuthThemeConfig {
    private final View contentView;
    private final LoginClickListener loginClickListener;
    private final String logBtnText;

    private AuthThemeConfig(Builder b) {
        contentView = b.contentView;
        loginClickListener = b.loginClickListener;
        logBtnText = b.logBtnText;
    }

    public View getContentView() {
        return contentView;
    }

    public LoginClickListener getLoginClickListener() {
        return loginClickListener;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public static class Builder {
        private View contentView;
        private LoginClickListener loginClickListener;
        private String logBtnText;

        public Builder setAuthContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setStatusBar(int color, boolean lightColor) {
            return this;
        }

        public Builder setClauseLayoutResID(int layoutResId, String returnId) {
            return this;
        }

        public Builder setNavTextSize(int size) {
            return this;
        }

        public Builder setNavTextColor(int color) {
            return this;
        }

        public Builder setNumberSize(int size, boolean bold) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumFieldOffsetY_B(int offset) {
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            return this;
        }

        /**
         * Only the text is kept here; the colour, size and bold flag are dropped.
         */
        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            logBtnText = text;
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            return this;
        }

        public Builder setLogBtn(int width, int height) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int offset) {
            return this;
        }

        public Builder setLogBtnClickListener(LoginClickListener listener) {
            loginClickListener = listener;
            return this;
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
                                           String name3, String url3, String name4, String url4) {
            return this;
        }

        public Builder setPrivacyText(int size, int textColor, int linkColor, boolean center, boolean bold) {
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int offset) {
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(this);
        }
    }
}
