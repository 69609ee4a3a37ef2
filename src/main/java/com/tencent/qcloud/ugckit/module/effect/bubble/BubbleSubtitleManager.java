package com.tencent.qcloud.ugckit.module.effect.bubble;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble subtitles (text shown over a time span) added on the edit screen, kept until the edit ends.
 */
public class BubbleSubtitleManager {

    /** One subtitle: its text and when it shows (ms of the video). */
    public static class Subtitle {
        public String text;
        public long startTime;
        public long endTime;

        public Subtitle(String text, long startTime, long endTime) {
            this.text = text;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    private static BubbleSubtitleManager instance;

    private final List<Subtitle> subtitles = new ArrayList<>();

    public static synchronized BubbleSubtitleManager getInstance() {
        if (instance == null) {
            instance = new BubbleSubtitleManager();
        }
        return instance;
    }

    /** Adds a subtitle; an empty text or a span that ends before it starts is refused. */
    public boolean add(String text, long startTime, long endTime) {
        if (text == null || text.trim().isEmpty() || endTime < startTime || startTime < 0) {
            return false;
        }
        subtitles.add(new Subtitle(text.trim(), startTime, endTime));
        return true;
    }

    public void remove(int index) {
        if (index >= 0 && index < subtitles.size()) {
            subtitles.remove(index);
        }
    }

    public List<Subtitle> getSubtitles() {
        return new ArrayList<>(subtitles);
    }

    public int getCount() {
        return subtitles.size();
    }

    public void clear() {
        subtitles.clear();
    }
}
