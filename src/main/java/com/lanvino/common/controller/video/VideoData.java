package com.lanvino.common.controller.video;

import com.lanvino.common.util.Log;

public class VideoData {
	
	private final String TAG = VideoData.class.getSimpleName();
	private int mCallId;
	private EVideoState mState = EVideoState.Stopped;
	private boolean mSendLocalVideo;
	private ECameraFacing mCameraFacing = ECameraFacing.Front;
	private boolean mReceivingVideo;
	private boolean mVideoRejected;
	private boolean mIsUserChangedSpeakerMode = false;
	
	//Since both tx and rx in rtp stats are always there, it needs to be tracked if rx value increased,
	//so video reception change should be detected.
	private int mLastVideoRx;
	private long mLastVideoRxTimestamp;
	private boolean mVideoSpeakerphoneOn;

	/**
	 * <b>Android:</b> VideoData constructor.
	 * @param callId Call ID associated with video object
	 */
	public VideoData(int callId) {
		mCallId = callId;
	}
	
	public enum ECameraFacing {
		Front,
		Back
	}

	public enum EVideoState {
		Inited,
		Stopped,
		Started,
		Paused
	}

	public enum EOrientation {

		Portariat(0),
		Landscape(90),
		PortariatRreverse(180),
		LandscapeReverse(270);


		private int mDegrees;

		EOrientation(int degrees) {
			mDegrees = degrees;
		}

		/**
		 * Returns the rotation degrees, adding an additional 270 degrees for the front camera.
		 * 
		 * @param isCameraFacingFront - whether the front camera is used
		 * @return - actual rotation degrees
		 */
		public int getDegrees(boolean isCameraFacingFront) {
			if(isCameraFacingFront) {
				// Front camera output is rotated a further 270 degrees and wrapped into 0..359,
				// e.g. Landscape 90 gives (90 + 270) % 360 = 0 and Portariat 0 gives 270.
				return (mDegrees + 270) %360;
			} else {
				return mDegrees;
			}
		}
		
		public boolean isLandscape() {
			return this == Landscape || this == LandscapeReverse;
		}
	}
	
	/**
	 * @return - associated call ID
	 */
	public int getCallId() {
		return mCallId;
	}
	
	public EVideoState getState() {
		return mState;
	}
	
	public boolean getSendLocalVideo() {
		return mSendLocalVideo;
	}
	
	public ECameraFacing getCameraFacing() {
		return mCameraFacing;
	}
	
	public boolean getReceivingVideo() {
		return mReceivingVideo;
	}
	
	/**
	 * Reading the flag also clears it, so a rejection is reported once; a second call returns
	 * false until setVideoRejected(true) is called again.
	 */
	public boolean getVideoRejected() {
		boolean retVal = mVideoRejected;
		mVideoRejected = false;
		return retVal;
	}

	public void setState(EVideoState state) {
		mState = state;
	}

	public void setSendLocalVideo(boolean sendLocalVideo) {
		mSendLocalVideo = sendLocalVideo;
	}
	
	public void setCameraFacing(ECameraFacing mCameraFacing) {
		this.mCameraFacing = mCameraFacing;
	}

	public void setVideoRejected(boolean mVideoRejected) {
		this.mVideoRejected = mVideoRejected;
	}

	public void setIsUserChangedSpeakerMode(boolean isUserChangedSpeakerMode) {
		mIsUserChangedSpeakerMode = isUserChangedSpeakerMode;
	}
	
	public boolean isUserChangedSpeakerMode() {
		return mIsUserChangedSpeakerMode;
	}

	/**
	 * Returns true only when the receiving state flips. Calls within 200 ms of the last accepted
	 * sample are ignored and leave all state untouched.
	 */
	public boolean updateVideoRxData(int videoRxPacketIndex) {
		boolean isChanged = false;
		//Since stats update from core comes frequently use timestamp to determine ability to update rx value.
		long curTimestamp = System.currentTimeMillis();
		if (curTimestamp < mLastVideoRxTimestamp + 200)
			return isChanged;

		// A falling packet index only resets the baseline and never changes the receiving state.
		if (mLastVideoRx > videoRxPacketIndex) { //Just in case
			Log.w(TAG, "updateVideoRxData: Check call statistics! This should't happen");
			mLastVideoRx = videoRxPacketIndex;
			mLastVideoRxTimestamp = curTimestamp;
			return isChanged;
		}
		
		// Receiving means more than 128 new packets since the last accepted sample, e.g. 1000 then
		// 1129 is receiving, 1000 then 1128 is not.
		boolean isReceivingVideo = videoRxPacketIndex > mLastVideoRx + 128;
		mLastVideoRx = videoRxPacketIndex;
		mLastVideoRxTimestamp = curTimestamp;
		if (isReceivingVideo != mReceivingVideo) {
			isChanged = true;
			mReceivingVideo = isReceivingVideo;
			Log.d(TAG, "updateVideoRxData: mReceivingVideo = " + mReceivingVideo);
		}
		return isChanged;
	}
	
	public void setReceivingVideo(boolean value) {
		mReceivingVideo = value;
	}

	public boolean isVideoSpeakerphoneOn() {
		return mVideoSpeakerphoneOn;
	}

	public void setVideoSpeakerphoneOn(boolean isOn) {
		mVideoSpeakerphoneOn = isOn;
	}

	@Override
	public VideoData clone() {
		try {
			// The result of super.clone() is discarded; VideoData does not implement Cloneable, so
			// the exception is swallowed.
			super.clone();
		} catch (CloneNotSupportedException e) {}
		VideoData o = new VideoData(mCallId);
		o.mState = mState;
		o.mSendLocalVideo = mSendLocalVideo;
		o.mCameraFacing = mCameraFacing;
		o.mReceivingVideo = mReceivingVideo;
		o.mVideoRejected = mVideoRejected;
		o.mLastVideoRx = mLastVideoRx;
		o.mLastVideoRxTimestamp = mLastVideoRxTimestamp;

		return o;
	}
	
}
