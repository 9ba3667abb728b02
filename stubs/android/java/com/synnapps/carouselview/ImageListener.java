/*
 * Stand-in for CarouselView's ImageListener (com.synnapps:carouselview), which no registry serves:
 * fills the ImageView of each page as the carousel builds it.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
