/*
 * Mutable state for one conference connection, created only through Builder. The builder collects
 * connection and identity values, and build passes them to the private constructor, then applies
 * the handle and details. Session state is changed afterwards through setters, such as mute, lock,
 * called, unsubscribed, moderation and recording flags; some setters return this for chaining.
 * isGuestAccess and getGuestAccessDisplayName read application settings and provisioning state
 * from the BriaGraph singleton. toString formats a subset of fields, and hashCode is derived from
 * that string.
 */
package com.lanvino.common.controller.collaboration.utils;

import android.net.Uri;

import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Preconditions;
import com.rendator.sdk.pb.VccsConference;

/**
 * 
 * Simple VCCS Conference data set
 *
 */
public final class SimpleVccsConference {

	/**
	 * Stored as a long, but getHandle narrows it to int.
	 */
	private long mHandle;
	private boolean mMuteAllParticipant;
	private boolean mLockBridgeMute;
	private boolean mHostConferenceLock;
	private boolean mCalled;
	private boolean mUnsubscribed;
	private VccsConference.ConferenceDetails mDetails;
	private String mGroupName;
	private String mBridgeSip;
	private String mServerName;
	private String mWebSocketURL;
	private String mOriginalURL;
	private String mSubscriptionCode;
	private String mPin;
	private int mPortNumber;
	private String mUsername;
	private String mPassword;
	private boolean mIsHost;
	/**
	 * Chime starts enabled; every other flag starts false.
	 */
	private boolean mChime = true;
	private boolean mIsModerated;
	private boolean mHostInConference;
    private boolean mLocalRecording;
	private boolean mPinRequired;
	private long mConferenceId;
	/**
	 * Starts at -1 until setHostConferenceId is called; the getter narrows it to int.
	 */
	private long mHostConferenceId = -1;
	private int mVideoLayout;
	private int mVideoResolution;
	private boolean mHasDropBox;
	private boolean mIsAutoRecording;
    private boolean mIsNetworkRecording;

	/**
	 * Private, so Builder.build is the only way to create an instance. The handle and details are
	 * not parameters here; build applies them afterwards.
	 */
	private SimpleVccsConference(String mWebSocketURL, String mOriginalURL, String mServerName, int mPortNumber, String mGroupName, String mSubscriptionCode, 
			String mBridgeSip, long conferenceId, String pin, String username, String password, boolean isHost
			, int videoLayout, int videoResolution, boolean hasDropBox, boolean isAutoRecording, boolean isNetworkRecording)
	{
		
		this.mWebSocketURL = mWebSocketURL;
		this.mOriginalURL = mOriginalURL;
		this.mServerName = mServerName;
		this.mPortNumber = mPortNumber;
		this.mGroupName = mGroupName;
		this.mSubscriptionCode = mSubscriptionCode;
		this.mBridgeSip = mBridgeSip;
		this.mConferenceId = conferenceId;
		this.mPin = pin;
		this.mUsername = username;
		this.mPassword = password;
		this.mIsHost = isHost;
        this.mVideoLayout = videoLayout;
        this.mVideoResolution = videoResolution;
		this.mHasDropBox = hasDropBox;
		this.mIsAutoRecording = isAutoRecording;
        this.mIsNetworkRecording =  isNetworkRecording;
	}

	public void setCalled(boolean called) {
		this.mCalled = called;
	}

	public boolean isCalled() {
		return mCalled;
	}

	public void setUnsubscribed(boolean unsubscribed) {
		this.mUnsubscribed = unsubscribed;
	}

	public boolean isUnsubscribed() {
		return  mUnsubscribed;
	}

	public VccsConference.ConferenceDetails getDetails() {
		return mDetails;
	}
	
	
	public void setDetails(VccsConference.ConferenceDetails details) {
		this.mDetails = details;
	}
	public String getGroupName() {
		return mGroupName;
	}

	public String getBridgeSip() {
		return mBridgeSip;
	}

	public void setBridgeSip(String bridgeSip) {
		this.mBridgeSip = bridgeSip;
	}
	
	public String getServerName() {
		return mServerName;
	}

	public String getWebSocketURL() {
		return mWebSocketURL;
	}

	public String getOriginalURL() {
		return mOriginalURL;
	}

	public String getSubscriptionCode() {

		// A null code is returned as an empty string, so callers get a non-null value.
		return mSubscriptionCode == null ? "" : mSubscriptionCode;
	}
	
	public String getPin() {
		return mPin;
	}

	/**
	 * The pin goes through a not-null check before it is stored. The Builder's own setPin has no
	 * such check, but its default pin is "".
	 */
	public SimpleVccsConference setPin(String pin) {
		Preconditions.checkNotNull(pin, "PIN must never be null");
		mPin = pin;
		return this;
	}

	public int getPortNumber() {
		return mPortNumber;
	}
	
	public long getId() {
		return mConferenceId;
	}

	public SimpleVccsConference setId(long id) {
		mConferenceId = id;
		return this;
	}

	/**
	 * The cast keeps only the low 32 bits of the stored long.
	 */
	public int getHandle() {
		return (int) mHandle;
	}

	public SimpleVccsConference setHandle(long handle) {
		mHandle = handle;
		return this;
	}
	
	public String getUsername() {
		return mUsername;
	}

	public SimpleVccsConference setUsername(String user) {
		this.mUsername = user;
		return this;
	}

	public String getPassword() {
		return mPassword;
	}

	public SimpleVccsConference setPassword(String pass) {
		this.mPassword = pass;
		return this;
	}

	public boolean isMuteAllParticipant() {
		return mMuteAllParticipant;
	}

	public void setMuteAllParticipant(boolean muteAllParticipant) {
		this.mMuteAllParticipant = muteAllParticipant;
	}

	public boolean isLockBridgeMute() {
		return mLockBridgeMute;
	}

	public void setLockBridgeMute(boolean lockBridgeMute) {
		this.mLockBridgeMute = lockBridgeMute;
	}

	public boolean isConferenceLock() {
		return mHostConferenceLock;
	}

	public void setConferenceLock(boolean conferenceLock) {
		this.mHostConferenceLock = conferenceLock;
	}

	public boolean isChime() {
    	return mChime;
    }
 
    public void setChime(boolean chime) {
    	this.mChime = chime;
    }
	
	public boolean isHost()
	{
		return mIsHost;	
	}
	
	
	public void setHost(boolean host)
	{
		mIsHost = host;
	}

	public void setHasDropBox(boolean hasDropBox)
	{
		this.mHasDropBox = hasDropBox;
	}

	public boolean hasDropBox()
	{
		return mHasDropBox;
	}

	public void setIsAutoRecording(boolean isAutoRecording)
	{
		this.mIsAutoRecording = isAutoRecording;
	}

	public boolean isAutoRecording()
	{
		return mIsAutoRecording;
	}

    public boolean isNetworkRecording() {
        return mIsNetworkRecording;
    }

    public void setIsNetworkRecording(boolean isNetworkRecording) {
        this.mIsNetworkRecording = isNetworkRecording;
    }

	public int getVideoLayout()
	{
		return  mVideoLayout;
	}

	public int getVideoResolution()
	{
		return  mVideoResolution;
	}

	public void setVideoLayout(int layout)
	{
		mVideoLayout = layout;
	}

	public void setVideoResolution(int resolution)
	{
		mVideoResolution = resolution;
	}

	public void setIsModerated(boolean IsModerated) {
		mIsModerated = IsModerated;
	}

	public boolean getIsModerated() {
		return mIsModerated;
	}

	public void setHostInConference(boolean HostInConference) {
		mHostInConference = HostInConference;
	}

	public boolean getHostInConference() {
		return mHostInConference;
	}

	public boolean getLocalRecording(){return mLocalRecording;}

	public void setLocalRecording(boolean LocalRecording) {mLocalRecording = LocalRecording;}

	public boolean getPinRequired()
	{
		return  mPinRequired;
	}
	public void setPinRequired(boolean pinRequired)
	{
		mPinRequired = pinRequired;
	}

    /**
     * The checks run in order, and any failure returns false: the guest-access feature flag must
     * be on, the guest access key setting must be non-empty, and provisioning must not be
     * LoggedIn. Only then does a non-empty original URL make this true.
     */
    public boolean isGuestAccess() {
        if (!BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureCollabGuestAccess)) {
            return false;
        }
        String setting = BriaGraph.INSTANCE.getSettings().getStr(ESetting.LtsGuestAccessKey);
        if ((null == setting) || setting.isEmpty()) {
            return false;
        }
        if (BriaGraph.INSTANCE.getProvisioning().getLoginState() == EProvisioningState.LoggedIn) {
            return false;
        }
        if ((null != mOriginalURL) && !mOriginalURL.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the "displayname" query parameter from the original URL and saves a non-empty value to
     * LastCollabGuestDisplayName. It then returns that setting, so a URL without the parameter
     * falls back to the last saved name. For example, "...?displayname=Guest" stores and returns
     * "Guest". Returns null outside guest access.
     */
    public String getGuestAccessDisplayName() {
        if (isGuestAccess()) {
            // isGuestAccess returning true guarantees mOriginalURL is non-null and non-empty here.
            Uri uri = Uri.parse(mOriginalURL);
            String url_name = uri.getQueryParameter("displayname");
            if ((null != url_name) && !url_name.isEmpty()) {
                BriaGraph.INSTANCE.getSettings().set(ESetting.LastCollabGuestDisplayName, url_name);
            }
            return BriaGraph.INSTANCE.getSettings().getStr(ESetting.LastCollabGuestDisplayName);
        } else {
            return null;
        }
    }

	
	@Override
	public String toString() {
		// Eleven %s placeholders are filled in argument order, with mHandle inside the leading
		// brackets. The password, details and session flags are not included.
		StringBuilder builder = new StringBuilder();
		builder.append("VCCS Conference [%s | ");
		builder.append("Group: %s, Bridge SIP: %s, Server: %s, ");
		builder.append("WebSocket: %s, Subscription Code: %s, Pin: %s, ");
		builder.append("Port: %s, Conference ID: %s, Username: %s, IsHost: %s]");
		return String.format(builder.toString(), 
				mHandle,
				mGroupName,
				mBridgeSip,
				mServerName, 
				mWebSocketURL,
				mSubscriptionCode,
				mPin,
				mPortNumber,
				mConferenceId,
				mUsername,
				mIsHost);
	}
	
	
	@Override
	public int hashCode() {
		// Because the hash comes from toString, conferences that differ only in fields absent from
		// that string hash alike. Changing a listed field changes the hash, which matters once the
		// object sits in a hash-based collection.
		return toString().hashCode();
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public void setHostConferenceId(long hostConferenceId) {
		mHostConferenceId = hostConferenceId;
	}

	public int getHostConferenceId() {
		return (int) mHostConferenceId;
	}
	
	/**
	 * Unset fields keep Java defaults, except the pin, which defaults to "". There are no setters
	 * here for video layout, resolution, drop box, auto recording or network recording, so build
	 * passes 0 and false for them; set these on the built conference instead.
	 */
	public static final class Builder {
		
		private String mWebSocketURL;
		private String mOriginalURL;
		private String mServerName;
		private int mPortNumber;
		private String mGroupName;
		private String mSubscriptionCode;
		private String mBridgeSip;
		private long mConferenceId;
		private String mPin = "";
		private long mHandle;
		private String mUsername;
		private String mPassword;
		private boolean mIsHost;
		private VccsConference.ConferenceDetails mDetails;
		private int mVideoLayout;
		private int mVideoResolution;
		private boolean mHasDropBox;
		private boolean mIsAutoRecording;
        private boolean mIsNetworkRecording;

		private Builder() {}

		public Builder setDetails(VccsConference.ConferenceDetails details) {
			mDetails = details;
			return this;
		}
		
		public Builder setWebSocketURL(String webSocketURL) {
			mWebSocketURL = webSocketURL;
			return this;
		}

		public Builder setOriginalURL(String originalURL) {
			mOriginalURL = originalURL;
			return this;
		}

		public Builder setServerName(String serverName) {
			mServerName = serverName;
			return this;
		}

		public Builder setPortNumber(int portNumber) {
			mPortNumber = portNumber;
			return this;
		}

		public Builder setGroupName(String groupName) {
			mGroupName = groupName;
			return this;
		}
		
		public Builder setSubscriptionCode(String subscriptionCode) {
			mSubscriptionCode = subscriptionCode;
			return this;
		}
	
		public Builder setId(long conferenceId)	{
			mConferenceId = conferenceId;
			return this;
		}

		public Builder setHandle(long handle) {
			mHandle = handle;
			return this;
		}
		
		public Builder setPin(String pin) {
			mPin = pin;
			return this;
		}

		public Builder setUsername(String user) {
			mUsername = user;
			return this;
		}

		public Builder setPassword(String pass) {
			mPassword = pass;
			return this;
		}

		/**
		 * Takes no argument and can only switch host on; the default is false.
		 */
		public Builder setIsHost()
		{
			mIsHost = true;
			return this;
		}
		
		
		/**
		 * Each call creates a new conference from the current builder values. The handle and
		 * details go through the conference's setters because the constructor takes neither.
		 */
		public SimpleVccsConference build() {
			SimpleVccsConference conference = new SimpleVccsConference(mWebSocketURL, mOriginalURL, mServerName, 
					mPortNumber, mGroupName, mSubscriptionCode, mBridgeSip, mConferenceId, mPin, mUsername, mPassword, mIsHost
					, mVideoLayout, mVideoResolution, mHasDropBox, mIsAutoRecording, mIsNetworkRecording);
			conference.setHandle(mHandle);
			conference.setDetails(mDetails);
			return conference;
		}
	}
}
