// Stand-in for the Newton cradle loading-view library; see the class comment.
package com.victor.loading.newton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Newton cradle loading view: five balls in a row whose outer balls swing out in
 * turn while loading. start() starts the swinging, stop() stops it.
 */
public class NewtonCradleLoading extends View {

    private static final int BALLS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator swing;
    /** From -1 (left ball fully out) through 0 (at rest) to 1 (right ball fully out). */
    private float phase;

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setLoadingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Starts the animation. */
    public void start() {
        if (swing != null) {
            return;
        }
        swing = ValueAnimator.ofFloat(-1f, 1f);
        swing.setDuration(600);
        swing.setRepeatCount(ValueAnimator.INFINITE);
        swing.setRepeatMode(ValueAnimator.REVERSE);
        swing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        swing.start();
    }

    /** Stops the animation; the balls come to rest. */
    public void stop() {
        if (swing != null) {
            swing.cancel();
            swing = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / (2f * BALLS + 4f), getHeight() / 2f);
        float left = getWidth() / 2f - (BALLS - 1) * radius;
        float y = getHeight() / 2f;
        for (int k = 0; k < BALLS; k++) {
            float x = left + 2 * k * radius;
            if (k == 0 && phase < 0) {
                x += phase * 2 * radius;
            } else if (k == BALLS - 1 && phase > 0) {
                x += phase * 2 * radius;
            }
            canvas.drawCircle(x, y, radius * 0.9f, paint);
        }
    }
}
