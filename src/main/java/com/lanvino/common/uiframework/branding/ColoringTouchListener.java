/*
 * Swaps a TextView's compound drawables between a foreground-tinted set and a pressed set while
 * the view is touched. The constructor builds both arrays from the current drawables, keeping each
 * one's bounds, and installs the foreground set at once. onTouch shows the pressed set on down and
 * move. It restores the foreground set on release or cancel, and whenever a drag leaves the view.
 * It always returns false, so the view's own touch handling still runs.
 */
package com.lanvino.common.uiframework.branding;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.coloring.Coloring;

public class ColoringTouchListener implements View.OnTouchListener {

    private TextView mView;
    /**
     * Foreground-tinted copies in left, top, right, bottom order, not the untouched drawables;
     * null slots stay null.
     */
    private Drawable[] mOriginal;
    private Drawable[] mColored;
    /**
     * Set on press or move and cleared on release or cancel; it gates the out-of-bounds restore.
     */
    private boolean mIsDragging;

    public ColoringTouchListener(TextView view, int foreground, int background) {
        this.mView = view;
        Drawable[] drawables = view.getCompoundDrawables();
        mOriginal = new Drawable[drawables.length];

        Coloring coloring = BriaGraph.INSTANCE.getColoring();

        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                mOriginal[i] = coloring.colorDrawable(drawables[i], foreground);
                // Bounds are copied because setCompoundDrawables, unlike its intrinsic-bounds
                // variant, draws with each drawable's existing bounds.
                mOriginal[i].setBounds(drawables[i].getBounds());
            } else {
                mOriginal[i] = null;
            }
        }


        mColored = new Drawable[mOriginal.length];

        for (int i = 0; i < mOriginal.length; i++) {
            if (mOriginal[i] != null) {
                // The pressed set is tinted from the foreground copies with the contrast colour of
                // the background.
                mColored[i] = coloring.colorDrawable(mOriginal[i], Coloring.getContrastColor(background));
                mColored[i].setBounds(mOriginal[i].getBounds());
            } else {
                mColored[i] = mOriginal[i];
            }
        }

        // getCompoundDrawables always returns four entries, so indices 0 to 3 exist.
        mView.setCompoundDrawables(mOriginal[0], mOriginal[1], mOriginal[2], mOriginal[3]);
        mView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The coordinate is truncated to int before the upper comparison, so x equal to the width
        // still counts as inside.
        final boolean isOutsideXBounds = event.getX() < 0 || (int) event.getX() > v.getWidth();
        final boolean isOutsideYBounds = event.getY() < 0 || (int) event.getY() > v.getHeight();

        if ((isOutsideXBounds || isOutsideYBounds) && mIsDragging && mOriginal != null && mColored != null) {
            mView.setCompoundDrawables(mOriginal[0], mOriginal[1], mOriginal[2], mOriginal[3]);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsDragging = false;
            }

            return false;
        }


        // The two numeric action codes are grouped with the restore cases and the press cases
        // respectively.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case 10:
                if (mOriginal != null && mColored != null) {
                    mView.setCompoundDrawables(mOriginal[0], mOriginal[1], mOriginal[2], mOriginal[3]);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case 9:
                mIsDragging = true;
                if (mOriginal != null && mColored != null) {
                    mView.setCompoundDrawables(mColored[0], mColored[1], mColored[2], mColored[3]);
                }
                break;
        }

        // Repeated after the switch so that a release or cancel inside the bounds also ends the
        // drag state.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsDragging = false;
        }
        return false;
    }

}
