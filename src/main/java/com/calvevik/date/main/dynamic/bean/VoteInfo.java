/*
 * Serializable holder for a vote draft: a type (one of the two constants), a title and a list of
 * option strings. copy() produces an instance whose options list is separate from this one.
 */
package com.calvevik.date.main.dynamic.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteInfo implements Serializable {
    private static final long serialVersionUID = -7816519544277099789L;

    /**
     * These are the intended values for voteType; neither the setter nor copy checks them.
     */
    public final static int TYPE_TEXT_VOTE = 1;
    public final static int TYPE_PICTURE_VOTE = 2;

    private int voteType;
    private List<String> voteOptions;
    private String voteTitle;
    public VoteInfo() {

    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    /**
     * Returns the internal list itself, so edits made through it change this instance.
     */
    public List<String> getVoteOptions() {
        return voteOptions;
    }

    /**
     * Stores its own ArrayList copy, so later changes to the caller's list are not seen here. A
     * null argument throws NullPointerException from the ArrayList constructor.
     */
    public void setVoteOptions(List<String> voteOptions) {
        this.voteOptions = new ArrayList<>(voteOptions);
    }

    public String getVoteTitle() {
        return voteTitle;
    }

    public void setVoteTitle(String voteTitle) {
        this.voteTitle = voteTitle;
    }

    /**
     * The null check is needed because setVoteOptions cannot take null. A source with no options
     * yields a copy whose options also stay null.
     */
    public VoteInfo copy() {
        VoteInfo info = new VoteInfo();
        info.setVoteType(voteType);
        info.setVoteTitle(voteTitle);
        if (voteOptions != null) {
            info.setVoteOptions(new ArrayList<>(voteOptions));
        }
        return info;
    }
}
