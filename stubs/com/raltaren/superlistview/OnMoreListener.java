// Stand-in for SuperListview's OnMoreListener: asked for more rows when the list nears its end.
package com.raltaren.superlistview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
