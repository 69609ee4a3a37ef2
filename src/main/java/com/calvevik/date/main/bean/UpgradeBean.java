/*
 * Holds the result of an upgrade check. It has an int need_upgrade flag and a nested
 * NewVersionBean with the type, version string, description, app url and size. No setter or
 * constructor in these classes assigns the fields, so their values must come from outside.
 */
package com.calvevik.date.main.bean;

public class UpgradeBean {

    private int need_upgrade;
    private NewVersionBean new_version;

    public int getNeed_upgrade() {
        return need_upgrade;
    }

    public NewVersionBean getNew_version() {
        return new_version;
    }

    public static class NewVersionBean {
        private int type;
        private String version;
        private String desc;
        private String app_url;
        private int size;

        public int getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

        public String getDesc() {
            return desc;
        }

        public String getApp_url() {
            return app_url;
        }

        public int getSize() {
            return size;
        }
    }
}
