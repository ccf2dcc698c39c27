// Stand-in for com.rarepebble:colorpicker ColorPickerView (not served): holds the original and current colour and shows the current one.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerView extends View {
    private int originalColor = Color.BLACK;
    private int color = Color.BLACK;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // The stub draws no picker controls and only fills its background with the current colour,
        // while the library's view lets the user pick a colour.
        setBackgroundColor(color);
    }

    public int getCurrentColor() {
        return color;
    }

    public void setCurrentColor(int color) {
        setColor(color);
    }

    public int getOriginalColor() {
        return originalColor;
    }

    public void setOriginalColor(int color) {
        originalColor = color;
    }
}
