/*
 * Linear layout manager whose smooth scrolls snap the target item to the start and run at an
 * adjustable speed. smoothScrollToPosition builds a new scroller on each call, and that scroller
 * reads mSpeed when it works out its timing. An IndexOutOfBoundsException during layout is caught
 * and reported through CrashInDebug.
 */
package com.lanvino.common.uiframework.lists.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvino.common.util.CrashInDebug;

public class ScrollLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "ScrollLinearLayoutManager";
    private static final float DEFAULT_SPEED = 120;
    private Context mContext;
    /**
     * Larger values give slower scrolls, because calculateSpeedPerPixel divides this value by the
     * screen density.
     */
    private float mSpeed = DEFAULT_SPEED;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    public Context getContext(){
        return mContext;
    }

    public float getSpeed(){
        return mSpeed;
    }

    public void setSpeed(float speed){
        mSpeed = speed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. With the default 120 on a 480 dpi screen this is 0.25
                // ms, so a 1000 px scroll takes about 250 ms; on a 240 dpi screen the same
                // distance takes 500 ms.
                return mSpeed / (float) displayMetrics.densityDpi;
            }

        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException raised during layout is caught and reported here
            // instead of propagating out of the layout pass.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            CrashInDebug.with(TAG, e);
        }
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target item's top with the list's top edge instead of scrolling only far
            // enough to reveal it.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }

}
