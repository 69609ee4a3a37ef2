package com.calvevik.date.business.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.http.music.model.MusicData;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HotMusicRepositoryTest {

    @Test
    public void convertedMusicIsReadyToDownloadAndCoversTheWholeTrack() {
        MusicData data = new MusicData();
        data.id = "7";
        data.name = "夏天";
        data.author = "歌手";
        data.url = "http://127.0.0.1/music/summer.mp3";
        data.duration = "00:03:25";
        data.has_favor = "true";

        List<MusicInfo> list = HotMusicRepository.getInstance().convertToMusic(Collections.singletonList(data));

        MusicInfo info = list.get(0);
        assertEquals("7", info.id);
        assertEquals("夏天", info.name);
        assertEquals("歌手", info.artist);
        assertEquals("summer.mp3", info.fileName);
        assertEquals(205000L, info.duration);
        assertEquals(info.duration, info.endTime);
        assertEquals("music_rec", info.type);
        assertTrue(info.localDir.endsWith("music"));
    }

    @Test
    public void durationWithoutColonsIsZero() {
        assertEquals(0L, HotMusicRepository.getInstance().parseDurationMillis("205"));
        assertEquals(3723000L, HotMusicRepository.getInstance().parseDurationMillis("01:02:03"));
    }

    @Test
    public void aCategoryListsItsSongsAndTheFavouritesTabTheUsersFavourites() {
        StubServer server = HomeJobs.startServer();
        try {
            StubState.User me = HomeJobs.signIn(server);
            HomeVideoApi.HomeState home = HomeVideoApi.state(server.state());
            home.addMusic("夏天的风", "小林", "1", "http://127.0.0.1/m/1.mp3", true);
            HomeVideoApi.Music liked = home.addMusic("晚安曲", "阿福", "2", "http://127.0.0.1/m/2.mp3", true);
            home.favorMusic(me.id).add(liked.id);
            String token = UserSession.getInstance().getAccessToken();

            List<MusicData> category = HotMusicRepository.getInstance().getMusicByCategory("1", token, 1, 20).blockingFirst().getInfo().getList();
            List<MusicData> favours = HotMusicRepository.getInstance().getRecentMusic(token, 1, 20).blockingFirst().getInfo().getList();

            assertEquals(1, category.size());
            assertEquals("夏天的风", category.get(0).name);
            assertEquals(1, favours.size());
            assertEquals("晚安曲", favours.get(0).name);
        } finally {
            server.stop();
        }
    }
}
