/*
 * Groups the notification type constants; the nested enum is parcelable so that a type can be
 * passed between Android components.
 */
package com.lanvino.common.controller.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationParams {

	private NotificationParams() {
		// Utility class
	}

	public static enum ENotificationType implements Parcelable{
		Ongoing,
		Call,
		IncomingCall,
		IncomingCallSilent,
		IncomingCallWithoutHeadsUp,
		IncomingCallSilentWithoutHeadsUp,
		MissedCall,
		VoiceMail,
		UnreadIM,
		UnreadSMS,
		RemoteDebug,
		XmppSubscRequest,
		RemoteSync,
		CallReminder,
		DevPushAccStatus,
		FileTransfer,
		FileTransferMultiple,
		ChatRoom,
		;

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The type is written as its ordinal and read back by indexing values(), so inserting
			// or reordering constants changes what an existing parcel decodes to.
			out.writeInt(ordinal());
		}
		
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {            
			public ENotificationType createFromParcel(Parcel in) {
				return ENotificationType.values()[in.readInt()];
			}

			public ENotificationType[] newArray(int size) {
				return new ENotificationType[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

	};
}
