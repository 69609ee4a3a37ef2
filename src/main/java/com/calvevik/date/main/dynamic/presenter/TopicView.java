/*
 * Shows a loaded topic page or a load failure from the topic presenter.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.calvevik.common.mvp.BaseView;
import com.calvevik.date.main.dynamic.bean.TopicResult;

public interface TopicView extends BaseView {
    void showTopics(TopicResult result);
    void showLoadError();
}
