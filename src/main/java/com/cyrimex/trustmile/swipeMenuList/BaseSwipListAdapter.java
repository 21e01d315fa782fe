/*
 * Adds one per-row hook to BaseAdapter.
 */
package com.cyrimex.trustmile.swipeMenuList;

import android.widget.BaseAdapter;

/**
 * An adapter for SwipeMenuListView that can refuse the swipe menu row by row.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * @return whether the row at this position may be swiped open
     */
    public boolean getSwipEnableByPosition(int position) {
        // Every row may swipe by default; a subclass overrides this to return false for rows that
        // must stay closed.
        return true;
    }
}
