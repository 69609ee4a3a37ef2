/*
 * Declares dt_video access. insert and deleteById return Completables, updateVideo and the two
 * list queries return directly, and observeVideos emits the rows matching an upload state and
 * user.
 */
package com.calvevik.date.db.dao;

import com.calvevik.date.db.entity.VideoEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * Access to the dt_video table (implemented by VideoDaoImpl).
 */
public interface VideoDao {

    Completable insert(VideoEntity entity);

    Completable deleteById(int id);

    void updateVideo(String serviceId, String albumPath);

    List<VideoEntity> getVideos(String serviceId);

    List<VideoEntity> findVideos(String videoPath);

    Observable<List<VideoEntity>> observeVideos(int uploadState, String userId);
}
