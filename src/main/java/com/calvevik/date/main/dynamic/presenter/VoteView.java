/*
 * Receives a disconnect notice and the result of a vote submission.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.calvevik.common.mvp.BaseView;
import com.calvevik.date.main.dynamic.bean.VoteResult;

public interface VoteView extends BaseView {

    void onDisconnected();

    void showVoteResult(VoteResult voteResult);
}
