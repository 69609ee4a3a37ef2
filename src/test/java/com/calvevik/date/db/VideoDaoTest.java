package com.calvevik.date.db;

import static org.junit.Assert.assertEquals;

import com.calvevik.date.db.dao.VideoDao;
import com.calvevik.date.db.entity.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VideoDaoTest {

    private static VideoEntity video(String path, String serviceId) {
        VideoEntity v = new VideoEntity();
        v.mVideoPath = path;
        v.mVideoServiceId = serviceId;
        v.mUserId = "u1";
        v.mLat = 0;
        v.mLng = 0;
        return v;
    }

    @Test
    public void pendingVideosComeNewestFirstAndDeleteMatchesIdOrServiceId() {
        VideoDao dao = DTaDatabase.getInstance(RuntimeEnvironment.getApplication()).videoDao();
        dao.insert(video("/a.mp4", "7")).subscribeOn(Schedulers.io()).blockingAwait();
        dao.insert(video("/b.mp4", "s2")).subscribeOn(Schedulers.io()).blockingAwait();

        List<VideoEntity> pending = dao.observeVideos(VideoEntity.VIDEO_NO_UPLOAD, "u1").blockingFirst();
        assertEquals(2, pending.size());
        assertEquals("/b.mp4", pending.get(0).mVideoPath);

        // Deleting "7" removes the row whose service_id is 7, not only row id 7.
        dao.deleteById(7).subscribeOn(Schedulers.io()).blockingAwait();
        List<VideoEntity> left = Single.fromCallable(() -> dao.findVideos("/a.mp4"))
                .subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(0, left.size());
        assertEquals(1, dao.observeVideos(VideoEntity.VIDEO_NO_UPLOAD, "u1").blockingFirst().size());
    }
}
