/*
 * Receives actions taken on a single Post: a generic action, an access-type change, a top-flag
 * change, deletion and reporting.
 */
package com.calvevik.date.main.dynamic.b;

import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.http.dynamic.model.Post;

public interface PostListener {
    void onPostAction(Post post);

    void onAccessChanged(Post post, AccessType type);

    void onPostTopChanged(Post post, boolean isTop);

    void onPostDelete(Post post);

    void onPostReport(Post post);

}
