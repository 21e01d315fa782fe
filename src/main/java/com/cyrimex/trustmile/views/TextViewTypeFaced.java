/*
 * TextView that applies a single app-wide typeface in every constructor. typeface() loads the font
 * asset once into a static field and returns that same instance to every later caller, including
 * ButtonTypeFaced.
 */
package com.cyrimex.trustmile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's typeface.
 */
public class TextViewTypeFaced extends TextView {

    private static final String FONT_ASSET = "fonts/DejaVuSans.ttf";
    /**
     * Cached for the life of the process and shared by every instance.
     */
    private static Typeface appTypeface;

    public TextViewTypeFaced(Context context) {
        super(context);
        setTypeface(typeface(context));
    }

    public TextViewTypeFaced(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(typeface(context));
    }

    public TextViewTypeFaced(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(typeface(context));
    }

    /**
     * The app's typeface, loaded from the assets on first use.
     */
    static synchronized Typeface typeface(Context context) {
        // The method is synchronized, so concurrent first calls cannot load the asset twice. A
        // missing asset makes Typeface.createFromAsset fail here.
        if (appTypeface == null) {
            appTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        }
        return appTypeface;
    }
}
