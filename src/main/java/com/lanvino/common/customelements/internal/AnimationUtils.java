package com.lanvino.common.customelements.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BaseInterpolator;

import com.lanvino.common.util.Log;

public class AnimationUtils {

	public static final int ANIM_DURATION = 250;
	//For searchbar
	public static final int ANIM_DURATION_LONG = 400;

	public static String FLAG_MAKE_INVISIBLE_AFTER_ANIMATION = "invisible";

	private static final String TAG = "AnimationUtils";
	
	/**
	 * Shared by all views: only one reveal-in and one reveal-out animation are tracked at a time,
	 * and clear() resets both.
	 */
	private static Animator mAnimIn = null;
	private static Animator mAnimOut = null;
	private static boolean mAnimatingIn = false;
	private static boolean mAnimatingOut = false;

	public static void clear() {
		mAnimatingIn = false;
		mAnimatingOut = false;
		mAnimIn = null;
		mAnimOut = null;
	}

	/**
	 * Circular reveal from point p to the larger view dimension. If creating it throws, falls back
	 * to sliding the view down from one height above.
	 */
	public static void revealShowView(final View v, Point p) {

		// The previous animator is dropped here before the new one exists, so a cancel in
		// revealHideView can no longer reach an earlier reveal-in.
		mAnimIn = null;

		int startRadius = 0;
		int endRadius = Math.max(v.getWidth(), v.getHeight());

		try {
			mAnimIn = ViewAnimationUtils.createCircularReveal(v, p.x, p.y, startRadius, endRadius);
		} catch(Exception e) {
			mAnimIn = null;
		}

		if(mAnimIn == null) {
			// Fallback path: the view starts one full height above its place and slides down to 0.
			mAnimIn = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, -v.getHeight(), 0);
		}

		mAnimIn.setDuration(ANIM_DURATION);
		mAnimIn.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimIn.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mAnimatingIn = true;
				// Made visible at start so the reveal is drawn; focus and clicks are only enabled
				// once it ends.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				mAnimatingIn = false;
				v.setFocusable(true);
				v.setClickable(true);
			}
		});

		//The animation is not started while another one is in motion
		boolean canStart = !mAnimatingOut && !mAnimatingIn;
		if(canStart) {
			//Without this, two animations could run at the same time
			if(mAnimOut != null) {
				mAnimOut.cancel();
			}
			mAnimIn.start();
		} else {
			Log.d(TAG, "Cannot reveal view, already in motion!");
		}

	}

	/**
	 * Circular hide from point p shrinking from the view width to 0, or a slide up by one height
	 * if the reveal cannot be created; the view ends INVISIBLE.
	 */
	public static void revealHideView(final View v, Point p) {

		mAnimOut = null;

		int startRadius = v.getWidth();
		int endRadius = 0;

		try {
			mAnimOut = ViewAnimationUtils.createCircularReveal(v, p.x, p.y, startRadius, endRadius);
		} catch(Exception e) {
			mAnimOut = null;
		}

		if(mAnimOut == null) {
			// Fallback path: the view slides up by its own height.
			mAnimOut = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, -v.getHeight());
		}
		mAnimOut.setDuration(ANIM_DURATION);
		mAnimOut.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimOut.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				mAnimatingOut = true;
				// Input is disabled as soon as hiding begins so the view cannot be used
				// mid-animation.
				v.setFocusable(false);
				v.setClickable(false);
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				mAnimatingOut = false;
				v.setVisibility(View.INVISIBLE);
			}
		});

		// Only a running hide blocks this; a running reveal is cancelled instead, so hide wins
		// over show.
		if(!mAnimatingOut) {
			//Without this, two animations could run at the same time
			if(mAnimIn != null) {
				mAnimIn.cancel();
			}
			mAnimOut.start();
		} else {
			Log.d(TAG, "Cannot hide view, already in motion!");
		}

	}

	/**
	 * Performs a slide down animation on a view, animating back to its original position.
	 * <p/>
	 * NOTE: This method makes the view visible.
	 *
	 * @param v                  View to do the animation on.
	 * @param animationListener  Optional animation listener to listen for events on animation.
	 * @param interpolator       Optional interpolator to use with the animation.
	 */
	public static Animator showSlideDown(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator) {
		return showSlideDown(v, animationListener, interpolator, 0);
	}

	/**
	 * Performs a slide down animation on a view.
	 * <p/>
	 * NOTE: This method makes the view visible.
	 *
	 * @param v                  View to do the animation on.
	 * @param animationListener  Optional animation listener to listen for events on animation.
	 * @param interpolator       Optional interpolator to use with the animation.
	 * @param y                  The Y translation to animate to.
	 */
	public static Animator showSlideDown(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator, float y) {

		// Starts from the current translation, so an interrupted slide continues from where it
		// stopped.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, v.getTranslationY(), y);
		objectAnimator.setDuration(ANIM_DURATION);
		objectAnimator.setInterpolator(interpolator);
		objectAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				v.setVisibility(View.VISIBLE);

				if(animationListener != null) {
					animationListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				v.setFocusable(true);
				v.setClickable(true);

				if(animationListener != null) {
					animationListener.onAnimationEnd(animation);
				}
			}
		});

		// Checks only the legacy View animation, not animators started by this class, so
		// overlapping animator calls are not blocked here.
		boolean canStart = (v.getAnimation() == null || v.getAnimation().hasEnded());
		if(canStart) {
			if(v.getAnimation() != null) {
				v.getAnimation().cancel();
			}
			objectAnimator.start();
		} else {
			Log.d(TAG, "Cannot show view, already in motion!");
		}

		// Returned even when not started, so callers cannot tell from the result whether it ran.
		return objectAnimator;

	}

	/**
	 * Performs a slide up animation on a view.
	 * <p/>
	 * NOTE: This makes the view invisible.
	 *
	 * @param v                View to do the animation on.
	 * @param animationListener     Optional animation listener to listen for events on animation.
	 * @param interpolator       Optional interpolator to use with the animation.
	 */
	public static Animator hideSlideUp(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator) {
		// Slides up by the view height and makes it INVISIBLE when done.
		return hideSlideUp(v, animationListener, interpolator, -v.getHeight(), true);
	}

	/**
	 * Performs a slide up animation on a view.
	 *
	 * @param v                  View to do the animation on.
	 * @param animationListener  Optional animation listener to listen for events on animation.
	 * @param interpolator       Optional interpolator to use with the animation.
	 * @param y                  The Y translation to animate to.
	 * @param setInvisibleAfter  Set if the View should disappear after the animation or not.
	 */
	public static Animator hideSlideUp(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator, float y, final boolean setInvisibleAfter) {
		
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, v.getTranslationY(), y);
		objectAnimator.setDuration(ANIM_DURATION);
		objectAnimator.setInterpolator(interpolator);
		objectAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Unlike showSlideDown, no super callbacks are invoked; the listener is still
				// called after the view state is changed.
				v.setFocusable(false);
				v.setClickable(false);
				v.setVisibility(View.VISIBLE);

				if(animationListener != null) {
					animationListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(setInvisibleAfter) {
					v.setVisibility(View.INVISIBLE);
				}

				if(animationListener != null) {
					animationListener.onAnimationEnd(animation);
				}
			}
		});

		boolean canStart = (v.getAnimation() == null || v.getAnimation().hasEnded());
		if(canStart) {
			if(v.getAnimation() != null) {
				v.getAnimation().cancel();
			}
			objectAnimator.start();
		} else {
			Log.d(TAG, "Cannot hide view, already in motion!");
		}

		return objectAnimator;

	}

	/**
	 * Performs a slide in animation on a view.
	 * <p/>
	 * NOTE: This method makes the view visible.
	 *
	 * @param v    View to translate.
	 * @param startY    Y to start the translation from.
	 */
	public static void animateViewDown(final View v, int startY) {

		// Always starts at startY and ends at 0 regardless of the current translation, and starts
		// without checking for a running animation.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, startY, 0);
		objectAnimator.setDuration(ANIM_DURATION);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				v.setFocusable(true);
				v.setClickable(true);
			}
		});

		objectAnimator.start();

	}

	/**
	 * Performs a slide out animation on a view.
	 *
	 * @param v                View to do the animation on.
	 * @param endY           Y to end the translation at.
	 */
	public static void animateViewUp(final View v, int endY) {
		animateViewUp(v, endY, null);
	}

	/**
	 * Performs a slide out animation on a view.
	 * <p/>
	 * NOTE: The view is only hidden if requested through the bundle.
	 *
	 * @param v                View to do the animation on.
	 * @param endY           Y to end the translation at.
	 * @param bundle   Optional bundle; FLAG_MAKE_INVISIBLE_AFTER_ANIMATION hides the view after the animation is done
	 */
	public static void animateViewUp(final View v, int endY, final Bundle bundle) {

		// Always starts from translation 0, so a view already moved jumps back before sliding.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, endY);
		objectAnimator.setDuration(ANIM_DURATION);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				v.setFocusable(false);
				v.setClickable(false);
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// The flag hides with GONE, freeing layout space; otherwise the view stays and a
				// layout pass is requested.
				if(bundle != null && bundle.getBoolean(FLAG_MAKE_INVISIBLE_AFTER_ANIMATION, false)) {
					v.setVisibility(View.GONE);
				} else {
					v.requestLayout();
				}
			}
		});

		objectAnimator.start();

	}
	
	/**
	 * Performs a fade out and slide out animation on a view.
	 * <p/>
	 * NOTE: This makes the view invisible.
	 *
	 * @param v                 View to do the animation on.
	 * @param animationListener Optional animation listener to listen for events on animation.
	 * @param interpolator      Optional interpolator to use with the animation.
	 */
	public static Animator fadeOutSlideOut(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator) {
		return fadeOutSlideOut(v, animationListener, interpolator, 0, true);
	}

	/**
	 * Performs a fade out and slide out animation on a view.
	 *
	 * @param v                 View to do the animation on.
	 * @param animationListener Optional animation listener to listen for events on animation.
	 * @param interpolator      Optional interpolator to use with the animation.
	 * @param alpha             The alpha value to stop the fadeout at (0.0 = fully invisible, 1.0 = fully visible).
	 * @param setInvisibleAfter Set if the View should disappear after the animation or not.
	 */
	public static Animator fadeOutSlideOut(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator, float alpha, final boolean setInvisibleAfter) {
		
		// Alpha always starts at 1 even if the view is already faded.
		Animator fadeOut = ObjectAnimator.ofFloat(v, View.ALPHA, 1, alpha);
		// Slides left by the full view width from the current X translation.
		Animator slideOut = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, v.getTranslationX(), v.getWidth() * -1);
		fadeOut.setDuration(ANIM_DURATION_LONG);
		slideOut.setDuration(ANIM_DURATION_LONG);

		final AnimatorSet fadeOutSlideOutSet = new AnimatorSet();
		// Both animators share duration and interpolator so fade and slide finish together.
		fadeOutSlideOutSet.playTogether(fadeOut, slideOut);
		if(interpolator != null) {
			fadeOut.setInterpolator(interpolator); //should both have the same interpolator
			slideOut.setInterpolator(interpolator);
		}
		
		fadeOutSlideOutSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				v.setFocusable(false);
				v.setClickable(false);
				v.setVisibility(View.VISIBLE);
				if(animationListener != null) {
					animationListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(setInvisibleAfter) {
					v.setVisibility(View.GONE);
				}
				if(animationListener != null) {
					animationListener.onAnimationEnd(animation);
				}
			}
		});

		boolean canStart = (v.getAnimation() == null || v.getAnimation().hasEnded());
		if(canStart) {
			if(v.getAnimation() != null) {
				v.getAnimation().cancel();
			}
			fadeOutSlideOutSet.start();
		} else {
			Log.d(TAG, "Cannot hide view, already in motion!");
		}

		return fadeOutSlideOutSet;
	}

	/**
	 * Performs a fade in and slide in animation on a view.
	 * <p/>
	 * NOTE: This makes the view visible.
	 *
	 * @param v                 View to do the animation on.
	 * @param animationListener Optional animation listener to listen for events on animation.
	 * @param interpolator      Optional interpolator to use with the animation.
	 */
	public static Animator fadeInSlideIn(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator) {
		return fadeInSlideIn(v, animationListener, interpolator, 1, false);
	}

	/**
	 * Performs a fade in and slide in animation on a view.
	 *
	 * @param v                 View to do the animation on.
	 * @param animationListener Optional animation listener to listen for events on animation.
	 * @param interpolator      Optional interpolator to use with the animation.
	 * @param alpha             The alpha value to animate to, starting from fully visible (0.0 = fully invisible, 1.0 = fully visible).
	 * @param setInvisibleAfter Set if the View should disappear after the animation or not.
	 */
	public static Animator fadeInSlideIn(final View v, final AnimatorListenerAdapter animationListener, final BaseInterpolator interpolator, float alpha, final boolean setInvisibleAfter) {
		
		// Alpha runs from 1 to the target, so with the default of 1 no fade is visible; the reveal
		// comes from the scale.
		Animator fadeIn = ObjectAnimator.ofFloat(v, View.ALPHA, 1, alpha);
		Animator slideIn = ObjectAnimator.ofFloat(v, View.SCALE_X, 0, 1);
		// Pivot 0 makes the scale grow from the left edge; this changes the view pivot
		// permanently.
		v.setPivotX(0); //set scale to start from the left side
		fadeIn.setDuration(ANIM_DURATION_LONG);
		slideIn.setDuration(ANIM_DURATION_LONG);

		final AnimatorSet fadeOutSlideOutSet = new AnimatorSet();
		fadeOutSlideOutSet.playTogether(fadeIn, slideIn);
		if(interpolator != null) {
			fadeIn.setInterpolator(interpolator); // both should have the same interpolator
			slideIn.setInterpolator(interpolator);
		}

		fadeOutSlideOutSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				v.setFocusable(false);
				v.setClickable(false);
				v.setTranslationX(0);
				v.setVisibility(View.VISIBLE);
				if(animationListener != null) {
					animationListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				v.setFocusable(true);
				v.setClickable(true);
				if(setInvisibleAfter) {
					v.setVisibility(View.GONE);
				}
				if(animationListener != null) {
					animationListener.onAnimationEnd(animation);
				}
			}
		});

		boolean canStart = (v.getAnimation() == null || v.getAnimation().hasEnded());
		if(canStart) {
			if(v.getAnimation() != null) {
				v.getAnimation().cancel();
			}
			fadeOutSlideOutSet.start();
		} else {
			Log.d(TAG, "Cannot hide view, already in motion!");
		}

		return fadeOutSlideOutSet;
	}

}
