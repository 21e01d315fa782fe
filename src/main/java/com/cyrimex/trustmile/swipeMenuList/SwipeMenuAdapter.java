/*
 * Delegates everything to the wrapped adapter except getView. getView returns each row inside a
 * SwipeMenuLayout built from the wrapped row view, a SwipeMenu filled by the list's menu creator,
 * and the list.
 */
package com.cyrimex.trustmile.swipeMenuList;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so that each row carries the swipe menu made for its view type.
 */
class SwipeMenuAdapter implements WrapperListAdapter {

    private final ListAdapter mAdapter;
    private final SwipeMenuListView mListView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        mAdapter = adapter;
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = null;
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            // Closing first keeps a menu left open on the recycled row from showing on the row it
            // now displays.
            layout.close();
            // The wrapped adapter is asked to rebind the old content view; if it returns a
            // different view, the layout is dropped and a new one is built, which calls the
            // wrapped getView a second time.
            if (mAdapter.getView(position, layout.getContentView(), parent) != layout.getContentView()) {
                layout = null;
            }
        }
        if (layout == null) {
            View content = mAdapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(parent.getContext());
            // Set before the creator runs so it can choose items by view type; with no creator the
            // menu stays empty.
            menu.setViewType(mAdapter.getItemViewType(position));
            if (mListView.getMenuCreator() != null) {
                mListView.getMenuCreator().create(menu);
            }
            layout = new SwipeMenuLayout(content, menu, mListView);
        }
        // Set on every call, reused or new, since a recycled layout may have shown another row.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
        // directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
