/*
 * Plain JUnit tests of the EffectSettings singleton: applyMusicInfo takes a MusicInfo in,
 * toClipInfo gives one back, and reset clears it in between. The instance is shared, so each test
 * applies its own music before reading anything back.
 */
package com.tencent.qcloud.ugckit.module.effect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.qcloud.ugckit.module.record.MusicInfo;

import org.junit.Test;

/** The editor's background-music settings taken from and turned back into a MusicInfo. */
public class EffectSettingsTest {

    @Test
    public void appliedMusicSpansTheWholeClipAtHalfVolume() {
        MusicInfo music = new MusicInfo();
        music.path = "/sdcard/bgm/rain.mp3";
        music.id = "m7";
        music.duration = 30000;
        music.type = "2";
        music.startTime = 5000;
        music.endTime = 9000;
        music.volumeLeft = 1f;

        EffectSettings settings = EffectSettings.getInstance();
        settings.applyMusicInfo(music);

        MusicInfo clip = settings.toClipInfo();
        assertEquals("/sdcard/bgm/rain.mp3", clip.path);
        assertEquals("m7", clip.id);
        assertEquals("2", clip.type);
        // The music's own range and volume are not taken.
        assertEquals(0, clip.startTime);
        // The clip runs from 0 to the full duration of 30000 rather than the music's own 5000 to
        // 9000.
        assertEquals(30000, clip.endTime);
        // volumeLeft 1 is not carried over; both channels come back as 0.5.
        assertEquals(0.5f, clip.volumeLeft, 0f);
        assertEquals(0.5f, clip.volumeRight, 0f);
    }

    @Test
    public void resetKeepsIdAndDurationButClearsTheRest() {
        MusicInfo music = new MusicInfo();
        music.path = "/sdcard/bgm/sea.mp3";
        music.id = "m8";
        music.duration = 12000;
        music.type = "1";
        EffectSettings settings = EffectSettings.getInstance();
        settings.applyMusicInfo(music);

        settings.reset();

        MusicInfo clip = settings.toClipInfo();
        assertNull(clip.path);
        assertEquals("m8", clip.id);
        assertEquals(12000, clip.duration);
        assertEquals("-1", clip.type);
        // After reset, type becomes the string "-1" and startTime -1, while left and right volume
        // come back as 0 and 1.
        assertEquals(-1, clip.startTime);
        assertEquals(0f, clip.volumeLeft, 0f);
        assertEquals(1f, clip.volumeRight, 0f);
    }
}
