/*
 * Callback for a click or long click on an item at a position.
 */
package com.symevik.nazik.Interfaces;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean
            isLongClick);
}
