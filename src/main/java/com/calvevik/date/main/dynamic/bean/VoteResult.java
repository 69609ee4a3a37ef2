/*
 * Gson bean for a vote response: the post id, the chosen option id, a total, and the per-option
 * results held in VoteOptionsResult.
 */
package com.calvevik.date.main.dynamic.bean;

import com.google.gson.annotations.SerializedName;

public class VoteResult {

    /**
     * The snake-case JSON keys map onto the camel-case postId and voteOptionId. The total and
     * options fields use their own names as keys.
     */
    @SerializedName("post_id")
    private int postId;
    @SerializedName("vote_option_id")
    private int voteOptionId;
    private int total;
    private VoteOptionsResult options;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getVoteOptionId() {
        return voteOptionId;
    }

    public void setVoteOptionId(int voteOptionId) {
        this.voteOptionId = voteOptionId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public VoteOptionsResult getOptions() {
        return options;
    }

    public void setOptions(VoteOptionsResult options) {
        this.options = options;
    }

}
