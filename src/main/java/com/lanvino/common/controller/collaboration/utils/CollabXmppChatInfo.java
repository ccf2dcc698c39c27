/*
 * Carries the connection details for a collaboration group chat: server domain, proxy, port, chat
 * room id, user name and password. It can be passed as a Parcelable, and then writeToParcel and
 * the Parcel constructor must keep the same field order. It can also be flattened into a Bundle
 * under the KEY_ constants. Identity for equals and hashCode rests only on domain, chat room id
 * and user name.
 */
package com.lanvino.common.controller.collaboration.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes details for a Collaboration Group Chat.
 *
 * Instances of this class can be parcelled and converted to Bundles.
 */

public class CollabXmppChatInfo implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<CollabXmppChatInfo> CREATOR = new Creator<CollabXmppChatInfo>() {
        @Override
        public CollabXmppChatInfo createFromParcel(Parcel source) {
            return new CollabXmppChatInfo(source);
        }

        @Override
        public CollabXmppChatInfo[] newArray(int size) {
            return new CollabXmppChatInfo[size];
        }
    };

    /**
     * Bundle keys used by toBundle; a reader must use the same keys and read the port as an int.
     */
    public static final String KEY_CHAT_PROXY = "CHAT_PROXY";
    public static final String KEY_CHAT_DOMAIN = "CHAT_DOMAIN";
    public static final String KEY_CHAT_USERNAME = "CHAT_USERNAME";
    public static final String KEY_CHAT_PASSWORD = "CHAT_PASSWORD";
    public static final String KEY_CHAT_JID = "CHAT_JID";
    public static final String KEY_CHAT_PORT = "CHAT_PORT";

    private String mProxy;
    private String mDomain;
    private String mUsername;
    private String mPassword;
    /**
     * Set only by the constructors, since it has no setter.
     */
    private String mChatRoomJid;
    private int mPort;

    public CollabXmppChatInfo( String domain, String proxy, int port, String chatRoomJid, String username, String password ){
        mDomain = domain;
        mProxy = proxy;
        mPort = port;
        mChatRoomJid = chatRoomJid;
        mUsername = username;
        mPassword = password;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public String getProxy() {
        return mProxy;
    }

    public void setProxy(String proxy) {
        mProxy = proxy;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getChatRoomJid() {
        return mChatRoomJid;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public boolean equals(Object o) {
        if( this == o ) return true;
        // Comparing classes rather than using instanceof keeps a subclass instance from equalling
        // a base instance.
        if( o == null || getClass() != o.getClass() ) return false;

        CollabXmppChatInfo that = (CollabXmppChatInfo)o;

        //Proxy, port and password are not compared
        if( mDomain != null ? !mDomain.equals(that.mDomain) : that.mDomain != null )
            return false;
        if( mChatRoomJid != null ? !mChatRoomJid.equals(that.mChatRoomJid) : that.mChatRoomJid != null )
            return false;
        return mUsername != null ? mUsername.equals(that.mUsername) : that.mUsername == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, in the order domain, room id, user name, so equal
        // objects hash alike; a null field counts as 0.
        int result =  (mDomain != null ? mDomain.hashCode() : 0);
        result = 31 * result + (mChatRoomJid != null ? mChatRoomJid.hashCode() : 0);
        result = 31 * result + (mUsername != null ? mUsername.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CollabXmppChatInfo{" +
                "mProxy='" + mProxy + '\'' +
                ", mDomain='" + mDomain + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mChatRoomJid='" + mChatRoomJid + '\'' +
                ", mPort=" + mPort +
                '}';
    }

    /**
     * Writes all six fields, including the password, into a new Bundle on each call.
     */
    public Bundle toBundle(){
        Bundle b = new Bundle();
        b.putString( KEY_CHAT_JID, mChatRoomJid );
        b.putString( KEY_CHAT_PROXY, mProxy );
        b.putString( KEY_CHAT_DOMAIN, mDomain );
        b.putString( KEY_CHAT_USERNAME, mUsername );
        b.putString( KEY_CHAT_PASSWORD, mPassword );
        b.putInt( KEY_CHAT_PORT, mPort );
        return b;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is domain, proxy, room id, user name, password, port; the Parcel constructor
        // reads in exactly this order, so reordering or adding a field means changing both.
        dest.writeString( mDomain );
        dest.writeString( mProxy );
        dest.writeString( mChatRoomJid );
        dest.writeString( mUsername );
        dest.writeString( mPassword );
        dest.writeInt( mPort );
    }

    protected CollabXmppChatInfo(Parcel in) {
        mDomain = in.readString();
        mProxy = in.readString();
        mChatRoomJid = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mPort = in.readInt();
    }
}
