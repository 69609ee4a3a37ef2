package com.calvevik.date.main.dynamic.state;

import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.http.dynamic.model.Post;

/**
 * Mutable state of one post, covering counts, like and collect flags, content, access type and
 * vote result. All fields are public with no checks, so any code can change them directly.
 */
public class PostState {

    public int accessLevel;
    public int viewCount;
    public int shareCount;
    public Post post;
    public String content;
    public AccessType accessType;
    public boolean liked;
    public VoteResult voteResult;
    public int commentCount;
    public int likeCount;
    public boolean collected;
}
