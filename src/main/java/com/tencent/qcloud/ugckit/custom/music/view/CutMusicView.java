/*
 * Pairs a CutMusicSeekBar waveform with a draggable handle so the user can choose where a music
 * clip starts. setMusicInfo stores the duration and start time in milliseconds and fills the seek
 * bar's bars. It also derives msPerPixel from duration over slideRange and places the handle, the
 * time label and the seek bar's markers at the start time. Dragging keeps the handle within
 * 0..slideRange, converts its x back to a start time, and updates the labels and the cut-start
 * marker. On release or cancel, the listener receives that time. updatePlayPosition maps a
 * playback time onto the seek bar's play marker.
 */
package com.tencent.qcloud.ugckit.custom.music.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CutMusicView extends FrameLayout {
    private View slideView;
    private int screenWidth;
    private TextView currentTimeView;
    private CutMusicSeekBar seekBar;
    /**
     * Horizontal travel of the handle in pixels: the screen width less edgeMargin on each side.
     */
    private int slideRange;
    private int edgeMargin;
    /**
     * Raw screen x of the previous touch event, used to turn each move into a delta.
     */
    private int lastTouchX;
    /**
     * Milliseconds of music per pixel of handle travel; it stays 0 until setMusicInfo sets it.
     */
    private float msPerPixel;
    private long duration = 0;
    private OnMusicSliderSlideListener sliderListener;
    private TextView cutStartTimeView, startTimeView, totalTimeView;

    //Play time
    private int startTime;

    public CutMusicView(Context context) {
        this(context, null);
    }

    public CutMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    public int getStartTime() {
        return startTime;
    }

    public void setMusicInfo(String musicName, String musicPath, long du, int seekTo) {
        duration = du;
        startTime = seekTo;
        totalTimeView.setText(UiUtils.formatSeconds((int) duration / 1000));

        // Number of bars that fit across the width. Example: a 1080 px screen, a 60 px edgeMargin
        // and a 12 px bar pitch give 1020 / 12 = 85.
        int loadCount = (screenWidth - edgeMargin) / (seekBar.getItemWidth() + seekBar.getItemSpace());
        new AsyncTask<Void, Void, List<Short>>() {

            @Override
            protected List<Short> doInBackground(Void... voids) {
                List<Short> v = new ArrayList<>();
                return v;
            }

            @Override
            protected void onPostExecute(List<Short> shorts) {
                if (shorts != null && shorts.size() > 0) {
                    // With more samples than bars, the samples are split into loadCount buckets of
                    // step samples each, and each bucket adds its largest value. Example: 1000
                    // samples and 85 bars give step 11, bucket i covers 11i..11i+10, and the last
                    // 65 samples are not read.
                    if (shorts.size() > loadCount) {
                        int step = shorts.size() / loadCount;
                        short start = 0;
                        short amp = 0;
                        for (short i = 0; i < loadCount; i++) {
                            short temp = 0;
                            for (short j = start; j < start + step; j++) {
                                if (shorts.get(j) > temp) {
                                    temp = shorts.get(j);
                                    amp = temp;
                                }
                            }
                            seekBar.addAmplitude(amp);
                            start += step;
                        }
                    } else {
                        // With fewer samples than bars, the list is repeated cyclically across
                        // loadCount positions, and index 0 is left out on each pass.
                        for (int i = 0; i < loadCount; i++) {
                            int index = i % shorts.size();
                            if (index > 0 && index < shorts.size()) {
                                seekBar.addAmplitude(shorts.get(index));
                            }
                        }
                    }
                    // addAmplitude does not redraw, so an explicit invalidate follows the loop.
                    seekBar.invalidate();
                } else {
                    // A null or empty result falls back to the seek bar's built-in waveform.
                    seekBar.loadSamples(loadCount);
                }
            }
        }.execute();

        // Example: 180000 ms over 960 px gives 187.5 ms per pixel, so a startTime of 30000 places
        // the handle and the cut-start marker at 160 px.
        msPerPixel = (float) duration / slideRange;
        slideView.setTranslationX(startTime / msPerPixel);
        seekBar.setPlayStartX(startTime / msPerPixel);
        updatePlayPosition(startTime);

        currentTimeView.setText(UiUtils.formatSeconds(startTime / 1000));
        cutStartTimeView.setText(getContext().getString(R.string.cut_music_start_time, UiUtils.formatSeconds(startTime / 1000)));
        // Centres the label on the handle, then clamps it to 0..slideRange minus the label width
        // so it stays inside the track.
        float currentTimeX = startTime / msPerPixel - currentTimeView.getWidth() / 2f;
        if (currentTimeX <= 0) {
            currentTimeX = 0;
        }
        if (currentTimeX > slideRange - currentTimeView.getWidth()) {
            currentTimeX = slideRange - currentTimeView.getWidth();
        }
        currentTimeView.setTranslationX(currentTimeX);

        if (startTime == 0) {
            startTimeView.setVisibility(View.GONE);
        } else {
            startTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a play time in milliseconds to a seek bar x using msPerPixel, so setMusicInfo must
     * have run first.
     */
    public void updatePlayPosition(int currentTime) {
        float currentX = (float) currentTime / msPerPixel;
        seekBar.setCurrentPlayX(currentX);//当前播放位置
    }

    private void initViews(Context context) {
        inflate(getContext(), R.layout.layout_cut_music, this);
        cutStartTimeView = findViewById(R.id.cut_music_start_time_tv);
        cutStartTimeView.setText(getContext().getString(R.string.cut_music_start_time,
                UiUtils.formatSeconds(startTime / 1000)));

        edgeMargin = UiUtils.dipToPx(context, 20.0f);
        startTimeView = findViewById(R.id.start_time);
        totalTimeView = findViewById(R.id.total_time);
        currentTimeView = findViewById(R.id.current_start_time);
        slideView = findViewById(R.id.slide_view);
        seekBar = findViewById(R.id.cut_music_seekbar);
        screenWidth = UiUtils.getScreenWidth(context);
        slideRange = screenWidth - edgeMargin * 2;
        slideView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because the handle itself moves; a view-relative
                // x would shift with every translation.
                int touchX = (int) event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Collapses the played segment onto the handle and marks progress inactive
                        // while dragging; the invalidate posted here runs after both calls.
                        seekBar.setCurrentPlayX(v.getX());
                        seekBar.setProgressActive(false); //progress inactive status
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int offset = touchX - lastTouchX;
                        // Clamps the new translation to 0..slideRange. Example: a translation of
                        // 950 plus a delta of +20 becomes 960 when slideRange is 960.
                        int translationX = Math.min(Math.max((int) (slideView.getTranslationX() + offset), 0), slideRange);
                        slideView.setTranslationX(translationX);
                        int currentTimeX = Math.min(Math.max(translationX - currentTimeView.getWidth() / 2, 0), slideRange - currentTimeView.getWidth());
                        currentTimeView.setTranslationX(currentTimeX);
                        //The current selected start time
                        startTime = (int) viewToTime(v);
                        currentTimeView.setText(UiUtils.formatSeconds(startTime / 1000));
                        cutStartTimeView.setText(getContext().getString(R.string.cut_music_start_time,
                                UiUtils.formatSeconds(startTime / 1000)));//添加剪切起始点

                        if (currentTimeX >= currentTimeView.getWidth()) {
                            startTimeView.setVisibility(View.GONE);
                        } else {
                            startTimeView.setVisibility(View.GONE);
                        }

                        if (currentTimeX > slideRange - currentTimeView.getWidth() * 2) {
                            totalTimeView.setVisibility(View.GONE);
                        } else {
                            totalTimeView.setVisibility(View.GONE);
                        }
                        // The cut-start marker follows the handle's updated x.
                        seekBar.setPlayStartX(v.getX());//The new icon starts seeking
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each finished gesture reports the final start time once, then turns
                        // progress colouring back on and returns the play marker to the handle.
                        if (sliderListener != null) {
                            sliderListener.onSlide(startTime);
                        }
                        seekBar.setProgressActive(true);
                        seekBar.setCurrentPlayX(v.getX());//拖动结束回归到当前
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (sliderListener != null) {
                            sliderListener.onSlide(startTime);
                        }
                        seekBar.setProgressActive(true);
                        seekBar.setCurrentPlayX(v.getX());//拖动结束回归到当前
                        break;
                    default:
                        break;
                }
                // Stored after every action, including DOWN, so the first MOVE measures its delta
                // from the press point.
                lastTouchX = touchX;
                // Returning true keeps the rest of the gesture coming to the handle.
                return true;
            }
        });
    }

    private float viewToTime(View view) {
        // getX is the layout left plus the translation. Example: 160 px * 187.5 ms/px = 30000 ms.
        return view.getX() * msPerPixel;
    }

    public void setOnMusicSliderSlideListener(OnMusicSliderSlideListener listener) {
        this.sliderListener = listener;
    }

    public interface OnMusicSliderSlideListener {
        //参数为从该time值的位置开始播放
        void onSlide(int time);
    }
}
