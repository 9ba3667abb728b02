/*
 * Stand-in for ExpandableRelativeLayout (com.github.aakira:expandable-layout), which no registry
 * serves: a RelativeLayout that expands and collapses by its visibility, without animation. It
 * starts expanded or collapsed as its android:visibility says.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }
}
