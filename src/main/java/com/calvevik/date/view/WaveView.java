/*
 * Draws ripples: circles that appear at the view's center, grow from an initial to a maximum
 * radius and fade out. start() runs a self-reposting task that adds a ripple every spawnInterval
 * milliseconds. onDraw paints each live ripple from its age, drops expired ones and schedules
 * another frame while any remain. Ripples read the radius, duration and interpolator fields at
 * draw time, so changing these affects ripples already on screen.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.calvevik.date.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    private float initialRadius = getResources().getDimensionPixelSize(R.dimen.sw_dp_25); // 初始半径
    private float maxRadius = getResources().getDimensionPixelSize(R.dimen.sw_dp_43); // 最大半径
    private Paint paint; // 画笔
    private long duration = 8000; // 波纹动画持续时间
    /**
     * Milliseconds between ripples; setSpeed writes it, so a larger value spawns ripples less
     * often.
     */
    private int spawnInterval = 1300; // 波纹产生的间隔时间
    private float maxRadiusRate = 0.85f;

    private boolean running; // 控制波纹动画的运行状态
    private long lastSpawnTime; // 记录上次产生波纹的时间

    private List<Ripple> ripples = new ArrayList<>(); // 存储当前存在的波纹对象

    /**
     * Set by setMaxRadius; once it is set, resizing no longer recomputes maxRadius.
     */
    private boolean maxRadiusSet;
    private Interpolator interpolator = new LinearInterpolator(); // 插值器，默认为线性插值器


    private Runnable spawnTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // 产生新的波纹对象，并等待一段时间后再次尝试生成波纹
                spawnRipple();
                // The task only reposts itself while running, so stop() ends the chain at its next
                // run.
                postDelayed(this, spawnInterval);
            }
        }
    };


    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 根据视图大小更新默认最大半径
        if (!maxRadiusSet) {
            // With width 200, height 300 and rate 0.85, the maximum radius is 200 × 0.85 / 2 = 85;
            // a changed rate only takes effect at the next size change.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2f;
        }
    }


    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!running) {
            running = true;
            spawnTask.run(); // 启动波纹生成任务
        }
    }

    public void stop() {
        running = false;
        ripples.clear(); // 清空已有的波纹对象
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        Iterator<Ripple> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            float radius = ripple.radius();

            // Ripples older than duration are removed through the iterator, which allows removal
            // during the loop.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                // 设置画笔透明度并绘制圆形
                paint.setAlpha(ripple.alpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                // 移除超出持续时间的波纹对象
                iterator.remove();
            }
        }
        if (ripples.size() > 0) {
            // 每隔10毫秒重新绘制
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        this.maxRadiusSet = true; // 标记最大半径已设置
    }

    public void setSpeed(int speed) {
        spawnInterval = speed;
    }

    private void spawnRipple() {

        long now = System.currentTimeMillis();
        // A call within spawnInterval of the previous ripple adds nothing, which keeps ripples
        // apart even if the task runs more often.
        if (now - lastSpawnTime < spawnInterval) {
            return;
        }
        // 创建新的波纹对象并添加到列表中，然后重新绘制
        Ripple ripple = new Ripple();
        ripples.add(ripple);
        invalidate();
        lastSpawnTime = now;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Null falls back to linear interpolation, because every ripple calls the interpolator on
        // each frame.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class Ripple {
        private long startTime;

        Ripple() {
            startTime = System.currentTimeMillis();
        }

        int alpha() {
            // Fraction of the radius range covered. With a linear interpolator it equals the age
            // fraction, so a ripple a quarter through its life has alpha 255 − 0.25 × 255 = 191.
            float progress = (radius() - initialRadius) / (maxRadius - initialRadius);
            float interpolatedProgress = interpolator.getInterpolation(progress);
            return (int) (255f - interpolatedProgress * 255f);
        }


        float radius() {
            // 2000 ms into an 8000 ms life gives 0.25. With linear interpolation, an initial
            // radius of 20 and a maximum of 60, the radius is then 30.
            float progress = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            float interpolatedProgress = interpolator.getInterpolation(progress);
            return initialRadius + (maxRadius - initialRadius) * interpolatedProgress;
        }
    }
}
