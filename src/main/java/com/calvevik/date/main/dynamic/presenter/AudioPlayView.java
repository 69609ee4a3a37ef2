/*
 * Receives play, pause, completion and remaining-time updates for an audio clip, each identified
 * by URL.
 */
package com.calvevik.date.main.dynamic.presenter;

import com.calvevik.common.mvp.BaseView;

public interface AudioPlayView extends BaseView {

    void showProgress(String audioUrl, long residueMs);

    void showPlaying(String audioUrl);

    void showPaused(String audioUrl);

    void showCompleted(String audioUrl);
}
