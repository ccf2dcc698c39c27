/*
 * Holds one location as a mutable bean that is filled through its setters and copied with clone.
 * The copy is made by the private copy constructor, which takes over all four fields. Changing one
 * object's fields afterwards therefore leaves the other as it was, while the strings themselves
 * are shared and cannot change.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

/**
 * One BroadWorks Anywhere location as listed by the server: its uri, phone number, description and whether it is active.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = -4527794321986114421L;

	private String mLocationUri;
	private String mPhoneNumber;
	private boolean mActive;
	private String mDescription;

	public Location(){}

	private Location(Location e){
		mLocationUri = e.mLocationUri;
		mPhoneNumber = e.mPhoneNumber;
		mActive = e.mActive;
		mDescription = e.mDescription;
	}

	public String getLocationUri() {
		return mLocationUri;
	}

	public void setLocationUri(String locationUri) {
		this.mLocationUri = locationUri;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		this.mActive = active;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	/**
	 * Needs no Cloneable and never throws CloneNotSupportedException, because it does not call
	 * Object.clone but builds the copy itself.
	 */
	@Override
	public Location clone(){
		return new Location(this);
	}

	@Override
	public String toString() {
		return "Location [locationUri=" + mLocationUri + ", phoneNumber=" + mPhoneNumber + ", active=" + mActive + ", description=" + mDescription + "]";
	}
}
