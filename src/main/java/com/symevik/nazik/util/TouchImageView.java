package com.symevik.nazik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the full-screen picture.
 */
public class TouchImageView extends ImageView {

    /**
     * Only the inflation constructor, so it is built from XML only.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
