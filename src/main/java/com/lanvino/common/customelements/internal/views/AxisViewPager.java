package com.lanvino.common.customelements.internal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanvino.common.R;
import com.lanvino.common.util.CrashInDebug;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * ViewPager that can swipe in either Horizontal or Vertical orientation.
 *
 * Also allows Enabling or Disabling swiping.
 */
public class AxisViewPager extends ViewPager {

    /**
     * Enumeration of the possible orientation of the AxisViewPager.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface Orientation {}

    /** Horizontal (side-by-side) page positioning. */
    public static final int HORIZONTAL = 0;
    /** Vertical (top-to-bottom) page positioning. */
    public static final int VERTICAL = 1;

    /**
     * The orientation or axis through which the view pages navigate.
     * Defaults to {@link #HORIZONTAL}.
     */
    private int mOrientation = HORIZONTAL;

    /**
     * Denotes whether or not to handle touch events, the default is true.
     *<br>Either {@code true}, showing that this {@code AxisViewPager} should be able to swipe its children;
     * or {@code false}, if this {@code AxisViewPager} should ignore swipes.
     */
    private boolean mCanSwipe = true;

    /**
     * Denotes whether or not to use animations.
     */
    private boolean mAnimationsEnabled = true;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public AxisViewPager( final Context context ) {
        // Passing null attrs still runs init so the orientation transformer and overscroll mode
        // are applied to views built in code.
        super( context );
        init( context, null );
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * @param context The Context the view is running in, through which it can
     *             access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public AxisViewPager( final Context context,
            final AttributeSet attrs ) {
        super( context, attrs );
        init( context, attrs );
    }

    /**
     * Populate private members based on attrs read in the xml.
     */
    private void init( final Context context,
            final AttributeSet attrs ) {
        // Read In XML attributes
        final TypedArray axisViewPagerAttrs = context.obtainStyledAttributes(
                attrs,
                R.styleable.AxisViewPager, 0, 0 );

        // Because the attribute defined in the xml is in android specification
        // style instead of a res attribute, we need to obtain the data in
        // a different manner.
        final TypedArray orientationAttr = context.obtainStyledAttributes(
                attrs,
                new int[]{android.R.attr.orientation}, 0, 0);

        // Field initial values serve as defaults, so an absent attribute leaves swiping and
        // animations enabled.
        mCanSwipe = axisViewPagerAttrs.getBoolean(
                R.styleable.AxisViewPager_can_swipe, mCanSwipe );

        mAnimationsEnabled = axisViewPagerAttrs.getBoolean(
                R.styleable.AxisViewPager_animations_enabled, mAnimationsEnabled );

        // Goes through setOrientation rather than assigning the field, so the matching page
        // transformer is installed; a value other than 0 or 1 in XML throws during inflation.
        setOrientation( orientationAttr.getInteger( 0, mOrientation ) );

        // Both arrays are recycled only after every read, since values cannot be read from a
        // recycled TypedArray.
        axisViewPagerAttrs.recycle();
        orientationAttr.recycle();
    }

    /**
     * Swaps the x & y coordinates of your touch event.
     *
     * @param ev The MotionEvent object containing full information about
     *        the event.
     *
     * @return The MotionEvent' object transformed along its axis.
     */
    private MotionEvent rotateMotionEvent( final MotionEvent ev ) {
        // swap height & width because we are hacking around the rotation
        final float width = getWidth();
        final float height = getHeight();

        // Maps each coordinate proportionally onto the other axis, e.g. on a 200x400 view a touch
        // at (50, 100) becomes (100/400*200, 50/200*400) = (50, 100). Applying the same mapping
        // twice restores the original point, which the caller relies on. A view with zero width or
        // height yields NaN or infinity.
        ev.setLocation( 
            ev.getY() / height * width, // swapped
            ev.getX() / width * height // swapped
        );

        // The same event object is modified in place and returned, not copied.
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {
        // When swiping is off, returning false leaves every touch to the children.
        if( mCanSwipe ) {
            // If we are rotated,rotate the motion event.
            final boolean ret = super.onInterceptTouchEvent( mOrientation == HORIZONTAL ? ev
                    : rotateMotionEvent( ev ) );
            // remember to put it back
            if( mOrientation == VERTICAL ) {
                // Rotates the event back, because the same event object is handed on to children
                // or to onTouchEvent after interception.
                rotateMotionEvent( ev );
            }
            return ret;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        try {
            // Unlike interception, the event is not rotated back here; the pager consumes it.
            return mCanSwipe && super.onTouchEvent( 
                // If we are rotated,rotate the motion event
                mOrientation == HORIZONTAL ? ev : rotateMotionEvent( ev ) );
        } catch( Exception ex ) {
            // Exceptions from the superclass are reported and the touch is treated as not handled
            // instead of propagating.
            CrashInDebug.with("AxisViewPager", ex);
        }
        return false;
    }

    @Override
    public void setCurrentItem( int item ) {
        // With animations off every page change jumps straight to the page, whatever the caller's
        // default.
        if( mAnimationsEnabled ) {
            super.setCurrentItem( item );
        } else {
            super.setCurrentItem( item, false );
        }
    }

    @Override
    public void setCurrentItem( int item, boolean smoothScroll ) {
        // Animations enabled can only suppress smooth scrolling, never force it on.
        super.setCurrentItem( item, smoothScroll && mAnimationsEnabled );
    }

    /**
     * Whether or not this view can swipe between it's child views.
     *
     * @return {@code True} if this {@code AxisViewPager} can swipe its children;
     *  or {@code false} if swiping is disabled.
     */
    public boolean canSwipe() {
        return mCanSwipe;
    }

    /**
     * Whether or not this view can swipe between it's child views.
     *
     * @param canSwipe Whether or not you want to be able to swipe between
     *        this views children.
     */
    public void setCanSwipe( boolean canSwipe ) {
       this.mCanSwipe = canSwipe;
    }

    /**
     * The orientation of the AxisViewPager, either {@link #HORIZONTAL}
     * or {@link #VERTICAL}.
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Sets the ViewPager's orientation to either {@link AxisViewPager#HORIZONTAL}
     * or {@link AxisViewPager#VERTICAL}.
     *
     * @param orientation Pass 1 for vertical, 0 for horizontal.
     */
    public void setOrientation( final int orientation ) {
        // Only the two constants are accepted; anything else throws and keeps the previous
        // orientation.
        if( orientation == HORIZONTAL || orientation == VERTICAL ) {
            mOrientation = orientation;

            if( mOrientation == HORIZONTAL ) {
                // Passing false to setPageTransformer keeps the default drawing order of pages.
                setPageTransformer( false, new HorizontalPageTransformer() );
                setOverScrollMode( OVER_SCROLL_IF_CONTENT_SCROLLS );
            } else { // VERTICAL
                setPageTransformer( false, new VerticalPageTransformer() );
                // Remove the overscroll glow/edge glow image
                setOverScrollMode( OVER_SCROLL_NEVER );
            }

        } else {
            throw new IllegalArgumentException(
                "Orientation attribute must be either 'HORIZONTAL' or 'VERTICAL'" );
        }
    }

    /**
     * Performs the default PageTransform animation according the orientation
     * of the {@link AxisViewPager}.
     */
    private final class HorizontalPageTransformer implements ViewPager.PageTransformer {

        /**
         * Translate the view by half (the others half will move off screen),
         * until the transparency finishes shifting then quickly drop off the
         * screen.
         */
        private static final float HALF = 0.5f;
        /**
         * Minimum scale and alpha of a page.
         * <p/>
         * When all animations are at the lowest amount for each one its barely
         * noticeable, yet all together it delivers a noticeable visual effect.
         */
        private static final float MIN_SCALE = 0.985f;

        private static final float MIN_ALPHA = 0.985f;

        /**
         * Move the page that is falling to the left the halfway remaining so that it can
         * smoothly move off the screen. Also shrink the view to be smaller as it
         * falls away.
         * <p/>
         * Then move the page that is coming from the right in, but not as fast
         * for the same effect.
         */
        @Override
        public void transformPage( final View view, float position ) {
            int pageHeight = view.getHeight();

            // 1 is normal position
            // 0.985 - 1 is 0 - (1 minus the absolute value of the position)
            float scaleFactor = Math.max( MIN_SCALE, 1 - Math.abs( position ) );
            // Each margin is half of the shrink on its axis; at minimum scale a 1000px wide page
            // gets horzMargin 1000*0.015/2 = 7.5.
            float vertMargin = pageHeight * ( 1 - scaleFactor ) / 2;
            float horzMargin = view.getWidth() * ( 1 - scaleFactor ) / 2;

            // Halving the vertical margin means the horizontal offset nets horzMargin minus a
            // quarter of the height shrink.
            vertMargin = vertMargin / 2;
            // Pages left of centre are pushed right and pages right of centre pushed left, pulling
            // both slightly toward the middle.
            if( position < 0 ) {
                view.setTranslationX( horzMargin - vertMargin );
            } else {
                view.setTranslationX( -horzMargin + vertMargin );
            }

            view.setScaleX( scaleFactor );
            view.setScaleY( scaleFactor );

            // Quickly fade things out when the view is just about off screen, stops a odd visual artifact
            float normalizedAlpha = ( scaleFactor - MIN_SCALE ) / ( 1 - MIN_SCALE ) * ( 1 - MIN_ALPHA ) + MIN_ALPHA;
            view.setAlpha( normalizedAlpha );
        }
    }

    /**
     * Performs the default PageTransform animation according the orientation
     * of the {@link AxisViewPager}.
     */
    private final class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage( final View view, float position ) {

            // Pages farther than one page away are hidden instead of translated.
            if (position < -1) {
                // [-Infinity, -1] // This page is way off-screen to the left
                view.setAlpha(0);
            } else if (position <= 1) {
                // (-1, 1] // use default slide transition
                view.setAlpha(1);
                // counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);
                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                // [1, +Infinity] // This page is way off-screen to the right
                view.setAlpha(0);
            }
        }
    }

    /**
     * A PageTransformer that resets a page to its untransformed state,
     * hiding pages that are fully off-screen.
     */
    @SuppressWarnings( "WeakerAccess" )
    public static final class DefaultTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage( View page, float position ) {
            // Every property another transformer may have set is reset, so swapping transformers
            // leaves no leftover rotation, scale or offset.
            page.setRotationX( 0 );
            page.setRotationY( 0 );
            page.setRotation( 0 );
            page.setScaleX( 1 );
            page.setScaleY( 1 );
            page.setPivotX( 0 );
            page.setPivotY( 0 );
            page.setTranslationY( 0 );
            page.setTranslationX( 0 );
            // Only pages strictly between -1 and 1 are visible; pages exactly one page away are
            // hidden.
            page.setAlpha(
                ( position <= -1 || position >= 1 ) ? 0 : 1
            );
        }
    }

}
