/*
 * Provides a check box whose row starts a drag on a long press and can change its background while
 * it is dragged. Each bind records the row's view holder, and the long-press handler hands that
 * holder to the drag listener. The code running the drag calls setDragBackground and then
 * restoreOriginalBackground on the same recorded row.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Check box entry that can be dragged to a new place among its neighbours (an ordered list such
 * as codecs): a long press starts the drag through the fragment's drag listener, and the row is
 * highlighted while it is dragged.
 */
public class CpcDraggableCheckBoxPreference extends CheckBoxPreference {

    /**
     * Grey at alpha 0x40 out of 0xFF, about a quarter opacity.
     */
    private static final int DRAG_BACKGROUND = Color.argb(0x40, 0x80, 0x80, 0x80);

    private CpcPreferenceFragment.IOnStartDragListener mOnStartDragListener;
    private RecyclerView.ViewHolder mViewHolder;
    private Drawable mOriginalBackground;

    public CpcDraggableCheckBoxPreference(Context context) {
        super(context);
    }

    public CpcDraggableCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStartDragListener(CpcPreferenceFragment.IOnStartDragListener listener) {
        mOnStartDragListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Rebinding replaces the holder, so later drags and background changes act on the row
        // currently shown.
        mViewHolder = holder;
        holder.itemView.setOnLongClickListener((View v) -> {
            if (mOnStartDragListener != null && mViewHolder != null) {
                mOnStartDragListener.onStartDrag(mViewHolder);
                // Returning true consumes the long press; without a listener, returning false lets
                // the press go to other handlers.
                return true;
            }
            return false;
        });
    }

    public void setDragBackground() {
        if (mViewHolder != null) {
            // The row's own background is kept so that restoreOriginalBackground can put it back.
            mOriginalBackground = mViewHolder.itemView.getBackground();
            mViewHolder.itemView.setBackgroundColor(DRAG_BACKGROUND);
        }
    }

    public void restoreOriginalBackground() {
        if (mViewHolder != null) {
            mViewHolder.itemView.setBackground(mOriginalBackground);
        }
    }
}
