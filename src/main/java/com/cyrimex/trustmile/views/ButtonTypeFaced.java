/*
 * Button that applies the typeface shared with TextViewTypeFaced in every constructor. Buttons and
 * text views therefore use one font instance, loaded from the assets on first use.
 */
package com.cyrimex.trustmile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's typeface.
 */
public class ButtonTypeFaced extends Button {

    public ButtonTypeFaced(Context context) {
        super(context);
        setTypeface(TextViewTypeFaced.typeface(context));
    }

    public ButtonTypeFaced(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TextViewTypeFaced.typeface(context));
    }

    public ButtonTypeFaced(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TextViewTypeFaced.typeface(context));
    }
}
