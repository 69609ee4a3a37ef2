/*
 * Contract for video records that mixes two styles. Delete, save and observe return RxJava types
 * that callers subscribe to, while getVideosByUserId, updateVideoPaths and getUploadedVideos
 * return or apply their result directly to the caller.
 */
package com.calvevik.date.db.repository;

import com.calvevik.date.db.entity.VideoEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

public interface VideoRepository {

    /**
     * 删除视频数据
     */
    Completable deleteVideo(int videoId);

    /**
     * 保存视频数据
     */
    Completable saveVideo(VideoEntity videoEntity);

    /**
     * 观察视频数据
     */
    Observable<List<VideoEntity>> observeVideos(int uploadState, String userId);

    /**
     * 根据用户id获取视频数据
     */
    List<VideoEntity> getVideosByUserId(String userId);

    /**
     * 更新视频数据
     */
    void updateVideoPaths(String uploadedVideoPath, String uploadedVideoCoverPath);

    /**
     * 获取已上传的视频数据
     */
    List<VideoEntity> getUploadedVideos(String userId);
}
