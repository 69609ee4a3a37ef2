/*
 * Wraps a data object holding a real-auth value and a photo text.
 */
package com.calvevik.date.main.bean;

public class RealCertificationInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as a string, not a boolean or int.
         */
        private String is_real_auth;
        private String photo;

        public String getIs_real_auth() {
            return is_real_auth;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
