/*
 * Implements VideoRepository as a thin pass-through to the VideoDao given at construction. Each
 * method makes one DAO call and returns its result unchanged.
 */
package com.calvevik.date.db.repository.impl;

import com.calvevik.date.db.dao.VideoDao;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.db.repository.VideoRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public class VideoRepositoryImpl implements VideoRepository {

    private final VideoDao mVideoDao;

    public VideoRepositoryImpl(VideoDao videoDao) {
        this.mVideoDao = videoDao;
    }

    @Override
    public Completable deleteVideo(int videoId) {
        return mVideoDao.deleteById(videoId);
    }

    @Override
    public Completable saveVideo(VideoEntity videoEntity) {
        return mVideoDao.insert(videoEntity);
    }

    @Override
    public Observable<List<VideoEntity>> observeVideos(int uploadState, String userId) {
        return mVideoDao.observeVideos(uploadState,userId);
    }

    @Override
    public List<VideoEntity> getVideosByUserId(String userId) {
        // getVideosByUserId goes to the DAO's getVideos, while getUploadedVideos goes to
        // findVideos. Which rows each one returns is set by those DAO queries.
        return mVideoDao.getVideos(userId);
    }

    @Override
    public void updateVideoPaths(String uploadedVideoPath, String uploadedVideoCoverPath) {
        // No video ID or user ID is passed, so the DAO's update statement alone decides which rows
        // receive the new paths.
        mVideoDao.updateVideo(uploadedVideoPath, uploadedVideoCoverPath);
    }

    @Override
    public List<VideoEntity> getUploadedVideos(String userId) {
        return mVideoDao.findVideos(userId);
    }
}
