/*
 * Holds a menu's items in the order they were added, the context they are built with, and the view
 * type of its row.
 */
package com.cyrimex.trustmile.swipeMenuList;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu revealed beside one row of a SwipeMenuListView.
 */
public class SwipeMenu {

    private Context mContext;
    /**
     * getMenuItems returns this list itself, so changes made through it change the menu.
     */
    private List<SwipeMenuItem> mItems = new ArrayList<>();
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    /**
     * The adapter view type of the row this menu belongs to.
     */
    public int getViewType() {
        return mViewType;
    }

    /**
     * Package-private: SwipeMenuAdapter sets it before the menu creator runs, so the creator can
     * build a menu per view type.
     */
    void setViewType(int viewType) {
        mViewType = viewType;
    }
}
