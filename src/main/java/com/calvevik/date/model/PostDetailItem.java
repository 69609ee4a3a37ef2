/*
 * Represents one row of a post detail list; type holds one of the four constants below, marking
 * the row as the post, a comment, the comment count or the no-comments placeholder.
 */
package com.calvevik.date.model;

import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.Post;

public class PostDetailItem {

    /**
     * No default is assigned, so type starts at 0, which equals POST_TYPE.
     */
    public int type;

    public static final int POST_TYPE = 0x00; // 帖子类型

    public static final int COMMENT_TYPE = 0x01; // 评论类型

    public static final int COMMENT_NUM_TYPE = 0x02; // 评论数量类型

    public static final int COMMENT_EMPTY_TYPE = 0x03; //暂无评论

    public Post mPost;

    public Comment mComment;

    public int commentNum;

    @Override
    public String toString() {
        return "PostDetailItem{" +
                "type=" + type +
                ", mPost=" + mPost +
                ", mComment=" + mComment +
                ", commentNum=" + commentNum +
                '}';
    }
}
