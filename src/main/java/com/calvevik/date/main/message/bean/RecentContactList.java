/*
 * Wrapper whose single list field carries RecentContactBean rows. The field stays null when
 * nothing assigns it.
 */
package com.calvevik.date.main.message.bean;

import java.util.List;

public class RecentContactList {
    public List<RecentContactBean> list;
}
