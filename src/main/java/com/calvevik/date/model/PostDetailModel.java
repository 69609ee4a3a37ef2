/*
 * Carries a post with its comment list plus an error code and message, so one object can report
 * either loaded detail data or a failure.
 */
package com.calvevik.date.model;

import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.Post;

import java.util.List;

public class PostDetailModel {

    public Post mPost;

    public List<Comment> mComments;

    public int mErrorCode;

    public String errorMsg;

    @Override
    public String toString() {
        return "PostDetailModel{" +
                "mPost=" + mPost +
                ", mErrorCode=" + mErrorCode +
                ", mComments=" + mComments +
                '}';
    }
}
