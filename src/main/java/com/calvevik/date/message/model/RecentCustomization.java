/*
 * Base digest hook for conversation list items. Both overloads return null, which by their doc
 * comments means no custom digest, and DefaultRecentCustomization overrides both.
 */
package com.calvevik.date.message.model;

import com.calvevik.date.main.message.bean.RecentContactBean;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.Serializable;

public class RecentCustomization implements Serializable {

    /**
     * 获取indexItem的摘要
     *
     * @return 如果不需要自定义摘要，则返回null
     */
    public String getDefaultDigest(RecentContactBean recent) {
        return null;
    }

    /**
     * 获取indexItem的摘要
     *
     * @return 如果不需要自定义摘要，则返回null
     */
    public String getDefaultDigest(RecentContact recent) {
        return null;
    }
}
