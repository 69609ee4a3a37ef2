// Stand-in for Shumei com.ishumei.smantifraud.SmAntiFraud: no fingerprint server here; after create() with an
// organization, getDeviceId() is a stable local id derived from the organization and the device's ANDROID_ID
// (empty before create, as in the SDK).
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SmAntiFraud {
    private static String deviceId = "";

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getOrganization() {
            return organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public String getPublicKey() {
            return publicKey;
        }
    }

    private SmAntiFraud() {
    }

    public static synchronized boolean create(Context context, SmOption option) {
        if (context == null || option == null || option.getOrganization() == null || option.getOrganization().isEmpty()) {
            return false;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] h = sha.digest((option.getOrganization() + "|" + option.getAppId() + "|" + androidId)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("B");
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", h[i]));
            }
            deviceId = sb.toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }
}
