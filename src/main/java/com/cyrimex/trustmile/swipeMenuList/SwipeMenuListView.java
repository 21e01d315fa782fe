/*
 * ListView that wraps its adapter in SwipeMenuAdapter and handles horizontal swipes itself. On
 * ACTION_DOWN it records the touched row. A move that is mostly horizontal and passes the touch
 * slop is intercepted, and the list's own touch handling gets a cancel. Later moves scroll that
 * row's SwipeMenuLayout. On release, the row opens if more than half its menu is showing and
 * closes otherwise. At most one row is open at a time, tracked in mOpenView. A touch on any other
 * row only closes the open one. Swipe and menu-state listeners are called at the matching points.
 */
package com.cyrimex.trustmile.swipeMenuList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows reveal a menu beside them when swiped to the left. A tap on a menu item
 * reaches the OnMenuItemClickListener; a swipe back, or a touch on another row, closes the menu.
 * A plain tap on a row still reaches the OnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;

    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Adapter position under the last ACTION_DOWN, or INVALID_POSITION when the touch missed every
     * row.
     */
    private int mTouchPosition = INVALID_POSITION;
    /**
     * mTouchView is the row under the current gesture. mOpenView is the only row whose menu was
     * left open, or null.
     */
    private SwipeMenuLayout mTouchView, mOpenView;
    /**
     * mSwiping: this gesture has taken over horizontally. mIgnoreGesture: the gesture began on a
     * row other than the open one and only closes that menu.
     */
    private boolean mSwiping, mIgnoreGesture;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Scaled slop in pixels, the least horizontal travel that can count as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows from the previous adapter go away, so no open row is kept across the change.
        mOpenView = null;
        // Every row then comes from SwipeMenuAdapter. canSwipe and recordDown depend on that
        // wrapper and on its rows being SwipeMenuLayouts.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    /**
     * Rows made from now on get their menu from this creator.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // Setting the wrapped adapter again rebuilds the wrapper, so rows made afterwards use the
        // new creator. Before any adapter is set, only the field changes.
        if (getAdapter() instanceof SwipeMenuAdapter) {
            setAdapter(((SwipeMenuAdapter) getAdapter()).getWrappedAdapter());
        }
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        mOnMenuStateChangeListener = onMenuStateChangeListener;
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // With no listener, keepOpen is false and the menu closes. Otherwise the listener's return
        // value decides.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            closeMenu();
        }
    }

    /**
     * Reports the position before clearing mOpenView, because the listener needs the row that was
     * open. It does nothing when no row is open.
     */
    private void closeMenu() {
        if (mOpenView != null) {
            mOpenView.close();
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuClose(mOpenView.getPosition());
            }
            mOpenView = null;
        }
    }

    private void recordDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        // Child indexes count from the first visible row. For example, position 12 with first
        // visible 10 reads child 2. The cast assumes every child is a SwipeMenuLayout.
        mTouchView = mTouchPosition == INVALID_POSITION ? null
                : (SwipeMenuLayout) getChildAt(mTouchPosition - getFirstVisiblePosition());
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // The move must pass the slop and also be wider than it is tall. For example, with slop 8,
        // dx 40 and dy 10 gives true, while dx 40 and dy 45 gives false, so vertical scrolling
        // keeps working.
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private boolean canSwipe() {
        // No row under the finger, or a menu with zero width, rules out a swipe.
        if (mTouchView == null || mTouchView.getMenuWidth() == 0) {
            return false;
        }
        // Safe to cast only because setAdapter always installs a SwipeMenuAdapter. This method is
        // reached only after a down on a row, so an adapter exists.
        ListAdapter adapter = ((SwipeMenuAdapter) getAdapter()).getWrappedAdapter();
        // Plain adapters allow every row. A BaseSwipListAdapter can refuse by position, and the
        // tests depend on this for a row whose courier gets no menu.
        return !(adapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(mTouchPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            recordDown(ev);
            mIgnoreGesture = false;
            // A down on any row other than the open one is taken from the children, so it cannot
            // click them; onTouchEvent then closes the menu.
            if (mOpenView != null && mOpenView != mTouchView) {
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev) && canSwipe()) {
            // A horizontal move that passes the swipe checks takes the gesture away from the row's
            // children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            recordDown(ev);
            // Worked out again here because the down may reach this method without passing through
            // onInterceptTouchEvent.
            mIgnoreGesture = mOpenView != null && mOpenView != mTouchView;
            if (mIgnoreGesture) {
                // A touch elsewhere only closes the open menu.
                closeMenu();
                return true;
            }
        }
        // Swallows the rest of a gesture that only closed a menu, so it neither scrolls nor
        // clicks.
        if (mIgnoreGesture) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (!mSwiping && isHorizontalSwipe(ev) && canSwipe()) {
                mSwiping = true;
                // The list's own handling gets a cancel copy so it drops its pressed row and
                // pending click. The copy is recycled, and the real event is kept.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchPosition);
                }
            }
            if (mSwiping) {
                // An open row starts at full menu width and a closed row at 0, so dragging
                // continues from where the row already is.
                int start = mTouchView == mOpenView ? mTouchView.getMenuWidth() : 0;
                // Leftward travel adds to the shown width. For example, an open row with menuWidth
                // 200 dragged 50 px right gives swipeTo(150), and a closed row dragged 120 px left
                // gives swipeTo(120).
                mTouchView.swipeTo(start - (int) (ev.getX() - mDownX));
                return true;
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSwiping) {
            mSwiping = false;
            // Half the menu width is the threshold. For example, with menuWidth 200, a release at
            // scrollX 120 opens the menu and a release at 90 closes it.
            if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
                // Any other open row is closed first, keeping only one open row and sending its
                // close event before the new open event.
                if (mOpenView != mTouchView) {
                    closeMenu();
                }
                mTouchView.open();
                mOpenView = mTouchView;
                if (mOnMenuStateChangeListener != null) {
                    mOnMenuStateChangeListener.onMenuOpen(mTouchPosition);
                }
            } else if (mOpenView == mTouchView) {
                closeMenu();
            } else {
                // This row was never recorded as open, so it scrolls back without a close event.
                mTouchView.close();
            }
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeEnd(mTouchPosition);
            }
            return true;
        }
        // Gestures that are not swipes, including plain taps, go to ListView, so
        // OnItemClickListener still fires.
        return super.onTouchEvent(ev);
    }
}
