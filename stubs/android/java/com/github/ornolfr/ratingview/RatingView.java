/*
 * Stand-in for RatingView (com.github.ornolfr:rating-view), which no registry serves: a View
 * holding a rating from 0 to 5, drawn as five stars, each filled from its left by the part of it
 * that the rating covers (4.5: four whole stars and half of the fifth). A tap on the n-th star
 * sets the rating to n, unless the layout marks the view android:isIndicator="true".
 */
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingView extends View {

    private static final int STARS = 5;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final boolean isIndicator;
    private float rating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.isIndicator});
        isIndicator = a.getBoolean(0, false);
        a.recycle();
        filledPaint.setColor(0xFFFFC107);
        emptyPaint.setColor(Color.LTGRAY);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(starSize * STARS, widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = (float) getWidth() / STARS;
        float radius = Math.min(starWidth, getHeight()) / 2;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            float cx = starWidth * i + starWidth / 2;
            float cy = getHeight() / 2f;
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0, Math.min(1, rating - i));
            canvas.save();
            canvas.clipRect(cx - radius, 0, cx - radius + 2 * radius * fill, getHeight());
            canvas.drawPath(star, filledPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int n = (int) (event.getX() / getWidth() * STARS) + 1;
            setRating(Math.max(1, Math.min(STARS, n)));
        }
        return true;
    }
}
