/*
 * Produces the title and subtitle text for a recent contact entry from its bean.
 */
package com.calvevik.date.main.message.adapter;

import com.calvevik.date.main.message.bean.RecentContactBean;

public interface RecentContactFormatter {

    String formatTitle(RecentContactBean bean);

    String formatSubtitle(RecentContactBean bean);
}
