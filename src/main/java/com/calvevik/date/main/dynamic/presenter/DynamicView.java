/*
 * Screen callbacks for the feed presenter: loading, empty, end-of-list and error states, replacing
 * or appending posts, the topic list, the vote outcome and server messages.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.calvevik.common.mvp.BaseView;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.bean.VoteResult;
import com.calvevik.date.main.http.dynamic.model.Post;

import java.util.List;

public interface DynamicView extends BaseView {
    void showLoading();

    void showEmpty();

    void showNoMore();

    void showLoadError();

    void showPosts(List<Post> posts);

    void appendPosts(List<Post> posts);

    void showTopics(TopicResult result);

    void showVoteError();

    void showVoteResult(VoteResult result);

    void showMessage(String message);
}
