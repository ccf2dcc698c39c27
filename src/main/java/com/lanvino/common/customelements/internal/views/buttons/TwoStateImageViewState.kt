/*
 * Saved view state that carries the active flag along with the base state. The flag is written as
 * one byte after the superclass data and read back in the same order.
 */
package com.lanvino.common.customelements.internal.views.buttons

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import kotlin.jvm.JvmField

class TwoStateImageViewState : View.BaseSavedState {
  var isActive: Boolean = false

  constructor(superState: Parcelable) : super(superState) {}

  private constructor(input: Parcel) : super(input) {
    // Reading after super(input) matches writeToParcel, where the byte follows the base state.
    this.isActive = input.readByte().toInt() == 1
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    super.writeToParcel(out, flags)
    out.writeByte((if (isActive) 1 else 0).toByte())
  }

  companion object {
    /**
     * A static field, so the Parcelable framework can find the creator.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TwoStateImageViewState> = object : Parcelable.Creator<TwoStateImageViewState> {
      override fun createFromParcel(input: Parcel): TwoStateImageViewState {
        return TwoStateImageViewState(input)
      }

      override fun newArray(size: Int): Array<TwoStateImageViewState?> {
        return arrayOfNulls(size)
      }
    }
  }
}
