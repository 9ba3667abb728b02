/*
 * Stand-in for the SwipeBack library (com.hannesdorfmann:swipeback), which no registry serves.
 * attach() keeps the content the activity has already set and wraps it in a layout that watches
 * for a drag starting at the left edge; a drag over a third of the width calls the activity's
 * onBackPressed(). The swipe-back view is shown at the left edge while the drag lasts.
 */
package com.hannesdorfmann.swipeback;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBack {

    private final SwipeBackLayout layout;

    private SwipeBack(SwipeBackLayout layout) {
        this.layout = layout;
    }

    /**
     * Moves the activity's current content into the gesture layout, which takes its place.
     */
    public static SwipeBack attach(Activity activity, Position position) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            layout.addView(child);
        }
        content.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SwipeBack(layout);
    }

    /**
     * Inflates the view shown at the left edge while the user drags.
     */
    public SwipeBack setSwipeBackView(int layoutResId) {
        View view = LayoutInflater.from(layout.getContext()).inflate(layoutResId, layout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.LEFT);
        view.setVisibility(View.GONE);
        layout.addView(view, params);
        layout.swipeBackView = view;
        return this;
    }

    private static class SwipeBackLayout extends FrameLayout {
        private final Activity activity;
        private final float edgeWidth;
        private final int touchSlop;
        private View swipeBackView;
        private boolean tracking;
        private float startX;

        SwipeBackLayout(Activity activity) {
            super(activity);
            this.activity = activity;
            edgeWidth = 24 * activity.getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = ev.getX() <= edgeWidth;
                    startX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    return tracking && ev.getX() - startX > touchSlop;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!tracking) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (swipeBackView != null) {
                        swipeBackView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (swipeBackView != null) {
                        swipeBackView.setVisibility(View.GONE);
                    }
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getX() - startX > getWidth() / 3f) {
                        activity.onBackPressed();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
