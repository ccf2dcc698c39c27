/*
 * Holds a screen persistence key and an overlay id as a Parcelable, so the pair can travel in a
 * Parcel; CREATOR rebuilds it through the Parcel constructor.
 */
package com.lanvino.common.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OverlayStorageKey implements Parcelable
{
	private String mScreenPersistenceKey;
	private int mOverlayId;

	public OverlayStorageKey(String screenPersistenceKey, int overlayId)
	{
		mScreenPersistenceKey = screenPersistenceKey;
		mOverlayId = overlayId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mScreenPersistenceKey);
		dest.writeInt(mOverlayId);
	}

	/**
	 * Reads the string then the int, the same order writeToParcel writes them; changing one order
	 * without the other breaks unparceling.
	 */
	protected OverlayStorageKey(Parcel in)
	{
		mScreenPersistenceKey = in.readString();
		mOverlayId = in.readInt();
	}

	public static final Parcelable.Creator<OverlayStorageKey> CREATOR = new Parcelable.Creator<OverlayStorageKey>()
	{
		@Override
		public OverlayStorageKey createFromParcel(Parcel source)
		{
			return new OverlayStorageKey(source);
		}

		@Override
		public OverlayStorageKey[] newArray(int size)
		{
			return new OverlayStorageKey[size];
		}
	};

	public String getScreenPersistenceKey()
	{
		return mScreenPersistenceKey;
	}

	public int getOverlayId()
	{
		return mOverlayId;
	}
}
