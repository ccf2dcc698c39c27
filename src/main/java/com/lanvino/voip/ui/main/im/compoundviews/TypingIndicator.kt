/*
 * Shows a looping animated dot image and a text line that signal someone is typing. start makes
 * both visible and loops the drawable by restarting it from its end callback. stop removes that
 * callback, halts the drawable, and hides and clears both views. Two flags record whether the view
 * is showing and whether the generic message was used, so the state methods can carry them through
 * a Parcel and call start again.
 */
package com.lanvino.voip.ui.main.im.compoundviews

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.lanvino.voip.R

class TypingIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
												defStyleAttr: Int = 0)
	: LinearLayoutCompat(context, attrs, defStyleAttr)
{

	private val typingImage: ImageView
	private val text: TextView
	private val animationDrawable: AnimatedVectorDrawable

	private var isAnimating = false
	private var usePrefix = false

	init {
		inflate(context, R.layout.typing_indicator_view, this)

		gravity = Gravity.CENTER

		typingImage = findViewById(R.id.conversation_screen_ivTyping)
		typingImage.setBackgroundResource(R.drawable.animated_typing_dot_indicator)
		text = findViewById(R.id.person_is_typing_text)

		// The cast throws if the drawable resource set just above is not an
		// AnimatedVectorDrawable.
		animationDrawable = typingImage.background as AnimatedVectorDrawable
	}

	/**
	 * Each read builds a new callback. Restarting the drawable when it ends makes one run repeat
	 * until stop clears all callbacks.
	 */
	private val animationCallBack: Animatable2.AnimationCallback
		get() = object : Animatable2.AnimationCallback() {
			override fun onAnimationEnd(drawable: Drawable?) {
				animationDrawable.start()
			}
		}

	fun start(unknownPrefix: Boolean = false) {
		typingImage.visibility = View.VISIBLE

		// Registering only when the drawable is not running keeps repeated start calls from adding
		// several restart callbacks.
		if (!animationDrawable.isRunning) {
			animationDrawable.registerAnimationCallback(animationCallBack)
			animationDrawable.start()
		}

		text.visibility = View.VISIBLE

		// With true the text becomes the generic someone-is-typing string; with false it keeps
		// whatever content it has.
		if (unknownPrefix) {
			text.visibility = View.VISIBLE
			text.text = this.resources.getString(R.string.tSomeoneIsTyping)
		}
		isAnimating = true
		usePrefix = unknownPrefix
	}

	fun stop() {
		animationDrawable.clearAnimationCallbacks()
		animationDrawable.stop()
		typingImage.visibility = View.GONE
		text.visibility = View.GONE
		text.text = ""
		isAnimating = false
		usePrefix = false
	}

	fun saveInstanceState(): Parcelable? {
		val superState = super.onSaveInstanceState()
		val ss = SavedState(superState)
		ss.isAnimating = isAnimating
		ss.usePrefix = usePrefix
		return ss
	}

	fun restoreInstanceState(state: Parcelable?) {
		// Expects the object returned by saveInstanceState, and any other Parcelable makes the
		// cast throw. These are plain methods rather than overrides, so the host must call both
		// itself.
		val ss = state as SavedState
		super.onRestoreInstanceState(ss.superState)
		if (ss.isAnimating)
			start(ss.usePrefix)
	}

	private class SavedState : View.BaseSavedState {

		var isAnimating = false
		var usePrefix = false

		constructor(superState: Parcelable?) : super(superState)

		/**
		 * Reads the two flags in the order writeToParcel writes them, as ints where 1 means true.
		 */
		private constructor(`in`: Parcel) : super(`in`) {
			this.isAnimating = `in`.readInt() == 1
			this.usePrefix = `in`.readInt() == 1
		}

		override fun writeToParcel(out: Parcel, flags: Int) {
			super.writeToParcel(out, flags)
			out.writeInt(if (isAnimating) 1 else 0)
			out.writeInt(if (usePrefix) 1 else 0)
		}

		companion object {

			// required field that makes Parcelables from a Parcel
			@JvmField
			val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
				override fun createFromParcel(`in`: Parcel): SavedState {
					return SavedState(`in`)
				}

				override fun newArray(size: Int): Array<SavedState?> {
					return arrayOfNulls(size)
				}
			}
		}
	}

	companion object {

		const val VIEW_STATE = "com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator.STATE"
	}
}
