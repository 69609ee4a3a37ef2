package com.calvevik.date.business.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.http.music.model.MusicData;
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
}
