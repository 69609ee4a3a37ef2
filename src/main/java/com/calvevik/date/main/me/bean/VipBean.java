/*
 * One row of a multi-item VIP list. type should hold one of the five ITEM_ constants, and
 * getItemType returns it so the adapter can pick a layout. The other fields carry a title, tier
 * items, a single tier, a received flag, a privilege entry and VIP status for the rows that
 * display them.
 */
package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * vip
 *
 */

public class VipBean implements MultiItemEntity {

    public final static int ITEM_MENU = 1;
    public final static int ITEM_VIP = 2;
    public final static int ITEM_OPEN_VIP = 3;
    public final static int ITEM_PRIVILEGE = 4;
    public final static int ITEM_PRIVILEGE_MENU = 5;

    public int type;
    public String title;
    public List<VipItem> mVipItems;
    public boolean isReceived; // 是否领取赠送
    public VipItem mVipItem;

    public VipPrivilegeBean mPrivilegeBean;

    public boolean mIsVip;



    @Override
    public int getItemType() {
        return type;
    }
}
