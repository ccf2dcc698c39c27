/*
 * Holds the connection details of one collaboration account, along with its registration state,
 * and turns them into SDK account settings. The constructor derives an integer id by hashing the
 * group, user name, password, display name, chat user name and socket URL. It also turns the login
 * flag on whenever the user name is not empty. Setters change fields in place and mostly return
 * this for chaining, but none of them recomputes the id; only setId replaces it. equals compares
 * every field that hashCode reads, so equal accounts hash alike.
 */
package com.lanvino.common.controller.collaboration.account;

import android.text.TextUtils;

import com.rendator.sdk.pb.VccsAccount;
import com.rendator.sdk.pb.WebSocketSettings;

public class SimpleVccsAccount {
    /**
     * Reconnect and keep-alive timings in seconds, copied into every WebSocketSettings that
     * getSdkSettings builds.
     */
    private static final int DEFAULT_PINGS_INITIAL_RETRY_INTERVAL = 5;
    private static final int DEFAULT_PING_MAX_RETRY_INTERVAL_SECONDS = 60;
    private static final int DEFAULT_PING_INTERVAL_SECONDS = 60;

    private EAccountState mState = EAccountState.UNREGISTERED;
    private String mWebSocketURL;
    private String mGroup;
    private String mUsername;
    private String mPassword;
    private String mDisplayName;
    private String mXmppUserName;
    /**
     * Stays null unless setDirectAccountId is called; neither direct field is used in the id,
     * equals, hashCode or the SDK settings.
     */
    private Integer mDirectAccountId;
    private String mDirectNumber;
    private boolean mIsLoginRequired;

    private int mAccountId;

    public SimpleVccsAccount(String group, String userName, String password, String displayName, String xmppUserName, String wsURL ){
        this.mGroup = group;
        this.mUsername = userName;
        this.mPassword = password;
        this.mDisplayName = displayName;
        this.mXmppUserName = xmppUserName;
        this.mWebSocketURL = wsURL;

        // userName must not be null here; an empty name means no login is required, and any other
        // name turns it on.
        mIsLoginRequired = !userName.isEmpty();

        // The id is the String hash of the six values appended in order, so accounts built from
        // identical values share an id.
        mAccountId = hash(mGroup,mUsername,mPassword,mDisplayName,mXmppUserName,mWebSocketURL);
    }

    private int hash(String... args){
        if(args == null || args.length == 0){
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < args.length; i++){
            // String.valueOf turns a null field into the text null instead of throwing.
            sb.append(String.valueOf(args[i]));
        }
        return sb.toString().hashCode();
    }

    public int getId(){
        return mAccountId;
    }

    /**
     * Replaces the derived hash id; since equals compares ids, two accounts with the same fields
     * stop being equal once one gets a new id.
     */
    public void setId(int id){
        mAccountId = id;
    }


    public EAccountState getState() {
        return mState;
    }

    public SimpleVccsAccount setState(EAccountState state) {
        this.mState = state;
        return this;
    }

    public String getWebSocketURL() {
        return mWebSocketURL;
    }

    public SimpleVccsAccount setWebSocketURL(String mWebSocketURL) {
        this.mWebSocketURL = mWebSocketURL;
        return this;
    }

    public String getGroup() {
        return mGroup;
    }

    public SimpleVccsAccount setGroup(String mGroup) {
        this.mGroup = mGroup;
        return this;
    }

    public String getUsername() {
        return mUsername;
    }

    public SimpleVccsAccount setUsername(String mUsername) {
        this.mUsername = mUsername;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public SimpleVccsAccount setPassword(String mPassword) {
        this.mPassword = mPassword;
        return this;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public SimpleVccsAccount setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
        return this;
    }

    public String getXmppUserName() {
        return mXmppUserName;
    }

    public SimpleVccsAccount setXmppUserName(String mXmppUserName) {
        this.mXmppUserName = mXmppUserName;
        return this;
    }

    public boolean getIsLoginRequired() {
        return mIsLoginRequired;
    }

    public void setIsLoginRequired( boolean isLoginRequired ){
        mIsLoginRequired = isLoginRequired;
    }

    public Integer getDirectAccountId() {
        return mDirectAccountId;
    }

    public void setDirectAccountId(Integer directAccountId) {
        mDirectAccountId = directAccountId;
    }

    public String getDirectNumber() {
        return mDirectNumber;
    }

    public void setDirectNumber(String directNumber) {
        mDirectNumber = directNumber;
    }

    /**
     * Builds new SDK settings objects on each call from the current fields; the state, login flag
     * and direct account details are not passed on.
     */
    public VccsAccount.VccsAccountSettings getSdkSettings(){
        WebSocketSettings wsSettings = new WebSocketSettings();
        wsSettings.setWebSocketURL(mWebSocketURL);

        wsSettings.setPingIntervalSeconds(DEFAULT_PING_INTERVAL_SECONDS);
        wsSettings.setInitialRetryIntervalSeconds(DEFAULT_PINGS_INITIAL_RETRY_INTERVAL);
        wsSettings.setMaxRetryIntervalSeconds(DEFAULT_PING_MAX_RETRY_INTERVAL_SECONDS);
        wsSettings.setCertVerificationMode(1);
        wsSettings.setLogJSONPayload(true);

        VccsAccount.VccsAccountSettings accSettings = new VccsAccount.VccsAccountSettings();
        accSettings.setWebSocketSettings(wsSettings);

        accSettings.setGroup(mGroup);
        accSettings.setUserName(mUsername);
        accSettings.setPassword(mPassword);
        accSettings.setDisplayName(mDisplayName);
        accSettings.setXmppUserName(mXmppUserName);

        return accSettings;
    }

    @Override
    public String toString() {
        // The password and display name are left out of this text; hashCode adds the display name
        // separately.
        return String.format(this.getClass().getSimpleName() + "[id:%s | user:%s | group:%s | socket:%s]", mAccountId, mUsername, mGroup, mWebSocketURL);
    }

    @Override
    public int hashCode() {
        // Covers id, user name, group and socket URL through the formatted text, then adds the
        // display name, which String.valueOf makes null-safe.
        int hash = toString().hashCode();
        hash += String.valueOf(mDisplayName).hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if( o instanceof SimpleVccsAccount){
            SimpleVccsAccount in = (SimpleVccsAccount) o;
            // Accounts are equal only when state and id also match, so the same account in two
            // states is not equal; TextUtils.equals treats two nulls as equal.
            return this.mState == in.mState
                    && TextUtils.equals(this.mWebSocketURL, in.mWebSocketURL)
                    && TextUtils.equals(this.mGroup, in.mGroup)
                    && TextUtils.equals(this.mUsername, in.mUsername)
                    && TextUtils.equals(this.mPassword, in.mPassword)
                    && TextUtils.equals(this.mDisplayName, in.mDisplayName)
                    && TextUtils.equals(this.mXmppUserName, in.mXmppUserName)
                    && this.mAccountId == in.mAccountId;
        }
        return false;
    }
}
