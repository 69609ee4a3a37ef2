/*
 * Holds a list of liked users; each entry adds nothing to the fields it inherits from
 * UserBriefBean.
 */
package com.calvevik.date.main.me.bean;

import java.util.List;

public class LikeBean {

    private List<ListItemBean> list;

    public List<ListItemBean> getList() {
        return list;
    }

    public static class ListItemBean extends UserBriefBean {
    }
}
