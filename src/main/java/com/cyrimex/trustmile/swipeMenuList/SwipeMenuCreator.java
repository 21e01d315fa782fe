/*
 * Callback that receives a row's SwipeMenu and fills it with the items that row's swipe menu will
 * show.
 */
package com.cyrimex.trustmile.swipeMenuList;

/**
 * Fills the swipe menu of a row; the menu gives the row's view type.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
