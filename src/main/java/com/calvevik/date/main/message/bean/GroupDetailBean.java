/*
 * Holds one group's details: its id, name, intro and icon, the owner, the member count, a member
 * entry carrying a silent flag, an audit flag and a pre_members list. Only intro and a
 * pre-member's user_id have setters, so callers can change those on the loaded object; everything
 * else is read-only.
 */
package com.calvevik.date.main.message.bean;

import java.util.List;

public class GroupDetailBean {

    private String id;
    private OwnerBean owner;
    private int member_count;
    private String name;
    private String intro;
    private String icon;
    private MemberBean member;
    /**
     * need_audit is an int flag, so an absent value reads as 0.
     */
    private int need_audit;
    private List<PreMembersBean> pre_members;

    public String getId() {
        return id;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public int getMember_count() {
        return member_count;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getIcon() {
        return icon;
    }

    public MemberBean getMember() {
        return member;
    }

    public int getNeed_audit() {
        return need_audit;
    }

    public List<PreMembersBean> getPre_members() {
        return pre_members;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * setUser_id lets callers overwrite the id on a single entry.
     */
    public static class PreMembersBean {
        private String user_id;
        private String avatar;
        private String name;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The owner's link_level and is_live are ints that default to 0.
     */
    public static class OwnerBean {
        private String user_id;
        private int link_level;
        private int is_live;

        public String getUser_id() {
            return user_id;
        }

        public int getLink_level() {
            return link_level;
        }

        public int getIs_live() {
            return is_live;
        }
    }

    /**
     * Holds only is_silent, an int flag.
     */
    public static class MemberBean {
        private int is_silent;

        public int getIs_silent() {
            return is_silent;
        }
    }
}
