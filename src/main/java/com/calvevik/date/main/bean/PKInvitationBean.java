/*
 * Holds a list of invitations with a total count; each invitation has an id, avatar, user name and
 * PK type, all read-only.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class PKInvitationBean {

    private List<ListBean> list;
    /**
     * Kept apart from the list, so it need not equal the list size.
     */
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class ListBean {
        private int piId;
        private String avatar;
        private String userName;
        private int pkType;

        public int getPiId() {
            return piId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public int getPkType() {
            return pkType;
        }
    }
}
