/*
 * Draws a music clip as a row of thin, rounded vertical bars whose heights follow a list of
 * amplitudes. Each bar is coloured by where its x lies relative to two markers: the cut start
 * (playStartX) and the current play position (currentPlayX). Callers fill the list with
 * addAmplitude or loadSamples, then move the markers with the setters. Each setter posts an
 * invalidate, so onDraw repaints with the new state. maxAmplitude and scale are updated as
 * amplitudes arrive, and onDraw reads them to scale the heights.
 */
package com.tencent.qcloud.ugckit.custom.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CutMusicSeekBar extends View {
    /**
     * One amplitude per bar, in draw order; bar i is drawn at a pitch of itemWidth + itemSpace
     * pixels.
     */
    private List<Short> amplitudes;
    /**
     * Running maximum; because it starts at 1, scale is only set once some amplitude greater than
     * 1 arrives.
     */
    private int maxAmplitude = 1;
    /**
     * Holds maxLevel / maxAmplitude; onDraw multiplies it by an amplitude and divides by maxLevel,
     * which gives amplitude / maxAmplitude in the range 0..1.
     */
    private float scale = 0;
    private int maxLevel = 100;

    /**
     * Fixed amplitude table that loadSamples repeats cyclically to fill the requested number of
     * bars.
     */
    private static final short[] sampleData = new short[]{26441, 11236, 9749, 15417, 18028, 13486, 9014, 15503, 10309, 14693, 16276, 6184,
            14162, 8377, 11106, 18120, 7711, 531, 9376, 12685, 2346, 424, 7429, 8590, 3488, 173, 3327, 3541, 559, 559,
            4924, 6163, 4678, 4678, 2237, 5427, 5420, 3974, 3974, 3974, 2135, 3420, 1129, 1129, 376, 1052, 983, 983,
            1218, 2191, 1997, 1997, 1997, 884, 1774, 1225, 212, 212, 57, 1078, 1128, 465, 18, 18, 18, 420, 2229, 2801,
            4491, 3218, 2689, 3817, 4768, 3810, 3912, 4343, 2223, 2747, 3405, 3297, 3126, 2769, 2639, 3248, 3258, 2794,
            2751, 2300, 1849, 2140, 3583, 2025, 3186, 1740, 1141, 1346, 1379, 1601, 1758, 1628, 1558, 1916, 1820, 1596,
            1783, 1968, 1428, 1623, 1106, 1576, 1284, 1070, 1031, 840, 717, 1129, 1063, 875, 751, 654, 588, 618, 1016,
            697, 823, 676, 700, 500, 516, 426, 366, 371, 363, 479};

    private float playStartX;
    private int itemWidth;
    private int itemSpace;
    private float currentPlayX;

    private Paint paint;

    private int screenWidth;


    public CutMusicSeekBar(Context context) {
        this(context, null);
    }

    public CutMusicSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutMusicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        amplitudes = new ArrayList<>();

        screenWidth = UiUtils.getScreenWidth(context);
        itemWidth = UiUtils.dipToPx(context, 1.0f);
        itemSpace = UiUtils.dipToPx(context, 3.0f);

        paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke width equals the bar width because each bar is drawn as a single line.
        paint.setStrokeWidth(itemWidth);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    //Fills the waveform with the built-in sample amplitudes
    public void loadSamples(int length) {
        // Resets the running maximum. A zero length returns early and leaves the current list as
        // it is; otherwise the list is replaced with length entries read from the table with a
        // modulo, so the table restarts at its first entry once exhausted.
        maxAmplitude = 1;
        if (length == 0) {
            return;
        }
        if (amplitudes != null) {
            amplitudes.clear();
        }
        for (int i = 0; i < length; i++) {
            short data = sampleData[i % sampleData.length];
            addAmplitude(data);
        }

        // Layout and redraw are posted, so they run on the UI thread after this call returns.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemSpace() {
        return itemSpace;
    }


    public void setPlayStartX(float x) {
        playStartX = x;
        // View.post queues the invalidate on the UI thread's message queue, so the repaint happens
        // there and reads the latest marker.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }


    public void setCurrentPlayX(float x) {
        currentPlayX = x;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void addAmplitude(short amp) {
        // Heights are computed from scale at draw time rather than stored, so raising the maximum
        // rescales every bar at the next draw.
        if (amp > maxAmplitude) {
            maxAmplitude = amp;
            scale = (float) maxLevel / (float) maxAmplitude;
        }
        if (amplitudes == null) {
            amplitudes = new ArrayList<>();
        }
        amplitudes.add(amp);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Clearing on GONE makes onDraw show the empty-state fill until amplitudes are added
        // again; maxAmplitude and scale are kept.
        if (visibility == View.GONE) {
            if (amplitudes != null) {
                amplitudes.clear();
            }
        }
    }

    private boolean progressActive = true;

    /**
     * Only stores the flag; it takes effect at the next redraw, such as the one setCurrentPlayX
     * posts.
     */
    public void setProgressActive(boolean active) {
        this.progressActive = active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no bars, the whole view is filled with the translucent background colour instead.
        if (amplitudes.size() == 0) {
            canvas.drawColor(getResources().getColor(R.color.color_0F_FFFFFF));
            return;
        }
        //amplitudes.size()全部的音频片段的条数
        for (int i = 0; i < amplitudes.size(); i++) {
            int itemHeight = 0;//条的高度
            // Only amplitudes larger than the view height in pixels get a scaled height. Example:
            // maxAmplitude 26441, amplitude 13220 and height 200 give 13220/26441*200 - 5, about
            // 95.
            if (amplitudes.get(i) > getHeight()) {
                itemHeight = (int) (amplitudes.get(i) * scale / maxLevel * getHeight() - 5.0f);
            }
            //高度为0时使用最小高度值
            if (itemHeight <= 0) {
                itemHeight = 20;
            }
            // Centres the bar vertically in the view.
            int itemTop = (getHeight() - itemHeight) / 2;//条的开始Y位置
            int itemBottom = itemTop + itemHeight;//条的结束Y位置

            // Example at density 3: itemWidth is 3 px and itemSpace is 9 px, so bar 2 sits at 12*2
            // + 1 = 25.
            int x = (itemWidth + itemSpace) * i + itemWidth / 2;//条的X位置
            // Drawing stops at the first bar that would reach the right edge, so every drawn x is
            // less than the width.
            if (getWidth() - x < 0.5) {
                break;
            }

            //切割开始点之前的音频样式
            if (x >= 0 && x <= playStartX) {
                paint.setColor(getResources().getColor(R.color.white_20));
            } else if (x > playStartX && x < currentPlayX) {
                if (progressActive) {
                    paint.setColor(getResources().getColor(R.color.colorAccent));
                } else {
                    paint.setColor(getResources().getColor(R.color.white_70));
                }
            }

            //当前播放位置之后的音频样式
            else if (x >= currentPlayX && x <= getWidth()) {
                paint.setColor(getResources().getColor(R.color.white_70));//White 70%
            }

            // Every x falls into one of the three ranges above, so the paint colour is set for
            // each bar before it is drawn.
            canvas.drawLine(x, itemTop, x, itemBottom, paint);
        }
    }
}
