/*
 * Hands the stored VideoRepository to each VideoDataSourceViewModel it creates, and rejects any
 * other requested class with IllegalArgumentException.
 */
package com.calvevik.date.main.home.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvevik.date.db.repository.VideoRepository;

/**
 * 小视频 ViewModel 工厂类
 *
 */

public class VideoViewModelFactory implements ViewModelProvider.Factory {

    private final VideoRepository videoDao;

    public VideoViewModelFactory(VideoRepository videoDao) {
        this.videoDao = videoDao;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Passes when modelClass is VideoDataSourceViewModel or one of its supertypes, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(VideoDataSourceViewModel.class)) {
            return (T) new VideoDataSourceViewModel(videoDao);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
