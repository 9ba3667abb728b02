/*
 * Callback telling a listener that more items should be loaded.
 */
package com.symevik.nazik.Interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
