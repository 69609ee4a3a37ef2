/*
 * Shows every subtitle in BubbleSubtitleManager in one TextView built in code, one line per entry,
 * rebuilt from the manager on each refresh.
 */
package com.tencent.qcloud.ugckit.custom.editer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.ugckit.module.effect.bubble.BubbleSubtitleManager;

/**
 * Lists the bubble subtitles added so far (text and time span); refresh() redraws after a change.
 */
public class BubbleSubtitleFragment extends Fragment {

    private TextView listView;

    public static BubbleSubtitleFragment newInstance() {
        return new BubbleSubtitleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new TextView(requireContext());
        listView.setTextColor(Color.WHITE);
        listView.setPadding(24, 12, 24, 12);
        // Fills the list as soon as the view exists, so a recreated fragment shows the current
        // entries.
        refresh();
        return listView;
    }

    public void refresh() {
        // Before onCreateView there is no view, so a refresh then does nothing.
        if (listView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (BubbleSubtitleManager.Subtitle s : BubbleSubtitleManager.getInstance().getSubtitles()) {
            // Times in ms are shown as seconds: text "Hi" from 1500 to 3500 gives "Hi  1.5s -
            // 3.5s".
            sb.append(s.text).append("  ").append(s.startTime / 1000f).append("s - ").append(s.endTime / 1000f).append("s\n");
        }
        // trim drops the final newline; with no subtitles a fixed placeholder text is shown.
        listView.setText(sb.length() == 0 ? "暂无字幕" : sb.toString().trim());
    }
}
