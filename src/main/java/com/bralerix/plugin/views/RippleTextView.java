/*
 * startRipple stores a centre point, then a 600 ms animator from 0 to 1 writes each value into
 * mRippleProgress and invalidates the view; onDraw paints the circle over the text only while that
 * progress is below 1.
 */
package com.bralerix.plugin.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a translucent circle growing from a given point and fading out.
 */
public class RippleTextView extends TextView {

    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mRippleX, mRippleY;

    // 1 means no ripple is running.
    private float mRippleProgress = 1f;

    /**
     * Held so a later startRipple can cancel a ripple still in progress before replacing it.
     */
    private ValueAnimator mRippleAnimator;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRipplePaint.setColor(Color.WHITE);
    }

    public void startRipple(int x, int y) {
        if (mRippleAnimator != null) {
            mRippleAnimator.cancel();
        }
        mRippleX = x;
        mRippleY = y;
        mRippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mRippleAnimator.setDuration(600);
        mRippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRippleProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRippleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The animator's last update sets exactly 1, so the frame after a ripple ends draws no
        // circle.
        if (mRippleProgress < 1f) {
            // At full progress the radius equals the diagonal, enough to cover the whole view from
            // any point inside it; on a 300 x 400 view at progress 0.5 it is 250.
            float radius = mRippleProgress * (float) Math.hypot(getWidth(), getHeight());
            // Alpha falls linearly from 128 to 0, for example 64 at progress 0.5.
            mRipplePaint.setAlpha((int) (128 * (1f - mRippleProgress)));
            canvas.drawCircle(mRippleX, mRippleY, radius, mRipplePaint);
        }
    }
}
