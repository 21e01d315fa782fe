/*
 * Value holder for one swipe-menu button. SwipeMenuLayout reads the title, colour, size and
 * background to style a TextView, and uses the width both as the button's width and as part of the
 * row's total menu width. Nothing is validated: an unset width stays 0 and adds nothing to the
 * menu.
 */
package com.cyrimex.trustmile.swipeMenuList;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its title, colours and width in pixels.
 */
public class SwipeMenuItem {

    /**
     * Kept only so that setBackground(int) can resolve a drawable resource.
     */
    private Context mContext;
    private String title;
    private Drawable background;
    private int titleColor;
    /**
     * Passed to TextView.setTextSize in sp units by SwipeMenuLayout; 0 when never set.
     */
    private int titleSize;
    /**
     * Pixels, used directly as the button's LayoutParams width and summed into the menu width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(int resId) {
        // Loads the drawable now, through the context given to the constructor, so a bad resource
        // id fails here rather than when the menu is built.
        this.background = mContext.getResources().getDrawable(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param titleSize the title's size in sp
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
