/*
 * Row container for SwipeMenuListView. It holds the adapter's content view and a horizontal
 * LinearLayout of buttons built from the SwipeMenu's items, placed just beyond the row's right
 * edge. The list drives it through swipeTo, open and close, which scroll this view so part or all
 * of the menu slides into sight. Button taps go back to the list's onMenuItemClick with the item
 * index. The list sets the position before it reads it to report clicks and state changes.
 */
package com.cyrimex.trustmile.swipeMenuList;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row, with its menu laid out just past its right
 * edge. Scrolling the row left by the menu's width reveals the menu.
 */
class SwipeMenuLayout extends ViewGroup {

    private final View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    /**
     * Sum of all item widths, fixed once the constructor runs. It is 0 when the menu has no items,
     * and SwipeMenuListView then refuses to swipe the row.
     */
    private int menuWidth;
    /**
     * Adapter position of the row this layout currently shows. It is set from outside and is 0
     * until then.
     */
    private int position;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            // Copied into a final local so each listener reports its own button's index rather
            // than the loop's last value.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            // Each button gets its item's pixel width and the full height of the menu view.
            // onMeasure makes that height equal to the content's height.
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        // Child order matters: index 0 is the content and index 1 is the menu, and the tests read
        // getChildAt(1) as the menu.
        addView(contentView);
        addView(menuView);
        // AbsListView params, so a ListView accepts the layout as a row at full width with its
        // height taken from the content.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean isOpen() {
        // True as soon as any part of the menu is revealed, even partway through a swipe, and not
        // only once the menu is fully open.
        return getScrollX() > 0;
    }

    /**
     * Shows this much of the menu, within 0 and its width.
     */
    void swipeTo(int shown) {
        // Clamps to the range 0 to menuWidth. For example, with menuWidth 200, shown 250 scrolls
        // to 200 and shown -30 scrolls to 0, so the content never slides right and the menu never
        // overshoots.
        scrollTo(Math.max(0, Math.min(shown, menuWidth)), 0);
    }

    void open() {
        swipeTo(menuWidth);
    }

    void close() {
        swipeTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content takes the row's exact width and keeps the list's height spec. Its measured
        // height then sets the height of the whole row.
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        // The menu is forced to the total item width and the content's height, so the buttons
        // match the row's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu lies from width to width plus menuWidth. It is off-screen while scrollX is 0,
        // and scrolling by menuWidth brings it fully into view.
        menuView.layout(width, 0, width + menuWidth, contentView.getMeasuredHeight());
    }
}
