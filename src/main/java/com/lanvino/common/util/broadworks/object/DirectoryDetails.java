package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

/**
 * One user of the enterprise directory.
 */
public class DirectoryDetails implements Serializable {

	private static final long serialVersionUID = -1840622519330415871L;

	private String mUserId;
	private String mFirstName;
	private String mLastName;
	private String mGroupId;
	private String mNumber;
	private String mExtension;
	private String mImpId;
	private String mBridgeId;
	private String mRoomId;
	private String mEmail;
	private String mZip;
	private String mLocation;
	private String mMobileNumber;

	public DirectoryDetails(){}

	private DirectoryDetails(DirectoryDetails e){
		mUserId = e.mUserId;
		mFirstName = e.mFirstName;
		mLastName = e.mLastName;
		mGroupId = e.mGroupId;
		mNumber = e.mNumber;
		mExtension = e.mExtension;
		mImpId = e.mImpId;
		mBridgeId = e.mBridgeId;
		mRoomId = e.mRoomId;
		mEmail = e.mEmail;
		mZip = e.mZip;
		mLocation = e.mLocation;
		mMobileNumber = e.mMobileNumber;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		this.mNumber = number;
	}

	public String getExtension() {
		return mExtension;
	}

	public void setExtension(String extension) {
		this.mExtension = extension;
	}

	public String getImpId() {
		return mImpId;
	}

	public void setImpId(String impId) {
		this.mImpId = impId;
	}

	public String getBridgeId() {
		return mBridgeId;
	}

	public void setBridgeId(String bridgeId) {
		this.mBridgeId = bridgeId;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public void setRoomId(String roomId) {
		this.mRoomId = roomId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		this.mZip = zip;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mMobileNumber = mobileNumber;
	}

	@Override
	public DirectoryDetails clone(){
		return new DirectoryDetails(this);
	}

	@Override
	public String toString() {
		return "DirectoryDetails [userId=" + mUserId + ", firstName=" + mFirstName + ", lastName=" + mLastName + ", number=" + mNumber + ", extension=" + mExtension + "]";
	}
}
