/*
 * Custom view that paints its whole area with the track paint and then draws a left-aligned
 * rectangle whose width is progress as a fraction of max; updateProgress stores both values and
 * invalidates, so onDraw repaints with them.
 */
package com.smart.game.cocos2dx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载进度条：底色轨道上画出已完成的部分
 */
public class LoadProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    private int max = 100;

    public LoadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only this three-argument constructor sets the paint colours; the two-argument one delegates
     * here with a zero style.
     */
    public LoadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        fillPaint.setColor(Color.parseColor("#FFFFC107"));
    }

    public void updateProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        // A max of zero or less draws only the track, which avoids dividing by zero.
        if (max > 0) {
            // Progress is clamped into 0..max and then scaled by the width; e.g. width 300,
            // progress 40, max 80 gives a fill of 150, and progress 120 with max 80 gives the full
            // 300.
            float fill = width * Math.max(0, Math.min(progress, max)) / (float) max;
            canvas.drawRect(0, 0, fill, height, fillPaint);
        }
    }
}
