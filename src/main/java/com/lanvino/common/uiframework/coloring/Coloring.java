package com.lanvino.common.uiframework.coloring;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lanvino.common.util.Log;

/**
 * Colours of the branding: decodes the colour settings, picks readable contrast colours and
 * tints drawables, plain and for the pressed state.
 */
public class Coloring {
	private static final String TAG = "Coloring";

	private static final int[] PRESSED_STATES = {android.R.attr.state_pressed};
	private static final int[] SELECTED_STATES = {android.R.attr.state_selected};
	private static final int[] FOCUSED_STATES = {android.R.attr.state_focused};
	private static final int[] DEFAULT_STATES = {};

	/** How much darker {@link #darkenColor} makes a colour (the HSV value is scaled by this). */
	private static final float DARKEN_FACTOR = 0.8f;

	/**
	 * Decodes a colour setting: "#RRGGBB", "#AARRGGBB", or the same digits with a "0x" prefix or
	 * none; an empty or unreadable value is transparent.
	 */
	public static int decodeColor(@Nullable String value) {
		if (TextUtils.isEmpty(value)) {
			return Color.TRANSPARENT;
		}
		String color = value.trim();
		if (color.startsWith("0x") || color.startsWith("0X")) {
			color = "#" + color.substring(2);
		} else if (!color.startsWith("#")) {
			color = "#" + color;
		}
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "decodeColor: cannot decode '" + value + "'");
			return Color.TRANSPARENT;
		}
	}

	/** Black on light colours, white on dark ones (by perceived brightness). */
	public static int getContrastColor(int color) {
		double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return brightness > 0.5 ? Color.BLACK : Color.WHITE;
	}

	/** The same colour, a little darker (as for a status bar under a tool bar). */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= DARKEN_FACTOR;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/** Text colours: normal, and pressedColor while pressed, selected or focused. */
	public static ColorStateList createColorState(int normalColor, int pressedColor) {
		return new ColorStateList(
				new int[][]{PRESSED_STATES, SELECTED_STATES, FOCUSED_STATES, DEFAULT_STATES},
				new int[]{pressedColor, pressedColor, pressedColor, normalColor});
	}

	/** A background of normalColor that turns pressedColor while pressed, selected or focused. */
	public static Drawable createBackgroundDrawable(int normalColor, int pressedColor) {
		return createBackgroundDrawable(normalColor, pressedColor, null);
	}

	/** As {@link #createBackgroundDrawable(int, int)}, keeping the given bounds when there are any. */
	public static Drawable createBackgroundDrawable(int normalColor, int pressedColor, @Nullable Rect bounds) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(PRESSED_STATES, new ColorDrawable(pressedColor));
		drawable.addState(SELECTED_STATES, new ColorDrawable(pressedColor));
		drawable.addState(FOCUSED_STATES, new ColorDrawable(pressedColor));
		drawable.addState(DEFAULT_STATES, new ColorDrawable(normalColor));
		if (bounds != null) {
			drawable.setBounds(bounds);
		}
		return drawable;
	}

	/** Tints a wrapped copy of the drawable with a colour state list. */
	public static Drawable colorDrawableWrap(Drawable drawable, ColorStateList colors) {
		Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTintList(wrapped, colors);
		return wrapped;
	}

	/**
	 * A copy of the drawable painted in one colour; the copy has the drawable's own type (a bitmap
	 * stays a BitmapDrawable) and the original is left as it is.
	 */
	public Drawable colorDrawable(Drawable drawable, int color) {
		if (drawable == null) {
			return null;
		}
		Drawable copy = drawable.getConstantState() != null
				? drawable.getConstantState().newDrawable().mutate()
				: drawable.mutate();
		copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return copy;
	}

	/** The drawable in normalColor that shows in pressedColor while pressed, selected or focused. */
	public Drawable createStateListDrawable(Drawable drawable, int normalColor, int pressedColor) {
		// a drawable coloured before is recoloured from the image it shows, not nested in a new list
		if (drawable instanceof StateListDrawable && drawable.getCurrent() != null) {
			drawable = drawable.getCurrent();
		}
		Drawable pressed = colorDrawable(drawable, pressedColor);
		StateListDrawable states = new StateListDrawable();
		states.addState(PRESSED_STATES, pressed);
		states.addState(SELECTED_STATES, pressed);
		states.addState(FOCUSED_STATES, pressed);
		states.addState(DEFAULT_STATES, colorDrawable(drawable, normalColor));
		return states;
	}
}
