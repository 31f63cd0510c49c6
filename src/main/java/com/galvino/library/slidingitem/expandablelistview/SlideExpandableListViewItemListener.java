package com.galvino.library.slidingitem.expandablelistview;

/**
 * Told when the back view of an item has been opened or closed by sliding.
 */
public interface SlideExpandableListViewItemListener {

    /**
     * @param position flat list position of the item
     * @param isLeft   true for the left back view, false for the right one
     */
    void onOpend(int position, boolean isLeft);

    void onClosed(int position, boolean isLeft);
}
