/*
 * Draws a span's text over a filled rounded rectangle, using the two colors resolved from
 * resources and an 8 dp corner radius, all fixed at construction. getSize reports only the width
 * of the covered characters and leaves the font metrics untouched, so the line keeps its normal
 * height. draw then fills a rectangle of that same width, starting at the line top, and paints the
 * text in the foreground color over it.
 */
package com.lanvino.common.uireusable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.lanvino.common.util.AndroidUtils;

import java.lang.ref.WeakReference;

public class RoundedBackgroundSpan extends ReplacementSpan {
    private WeakReference<Context> mContextRef;

    private int backgroundColor;
    private int textColor;
    private int cornerRadius;

    public RoundedBackgroundSpan(Context context, @ColorRes int background, @ColorRes int foreground) {

        // Keep local context reference to avoid memory leaks.
        this.mContextRef = new WeakReference<>(context);

        backgroundColor = context.getResources().getColor(background, null);
        textColor = context.getResources().getColor(foreground, null);

        cornerRadius = (int) AndroidUtils.convertDpsToPixels(context, 8);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        Context context = this.mContextRef.get();
        // The background is 20 dp tall; once the context has been collected, the value 20 is used
        // as raw pixels instead.
        float height = (context != null) ? AndroidUtils.convertDpsToPixels(context, 20) : 20;

        float left = x;
        float right = left + measureText(paint, text, start, end);
        // The rectangle starts at the line top, not at the text ascent, and its height does not
        // follow the line height.
        RectF rect = new RectF(left, top, right, top + height);

        // Set the background
        paint.setColor(this.backgroundColor);

        // Draw the rectangle for the background
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Set the color for the text
        paint.setColor(this.textColor);

        // Draw the text
        canvas.drawText(text, start, end, x, y, paint);
    }

    /**
     * This width is the space the layout reserves for the span, and it matches the width draw
     * fills, apart from rounding.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Calculates the total width of the span
        return Math.round(paint.measureText(text, start, end));
    }

    private float measureText(@NonNull Paint paint, CharSequence text, int start, int end) {
        // Measures the characters covered by this span
        return paint.measureText(text, start, end);
    }
}
