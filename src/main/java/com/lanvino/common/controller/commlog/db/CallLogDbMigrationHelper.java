/*
 * Reads every row of the old call-log table into a list of value objects that Android can pass
 * between components as Parcelables. migrateCallLogRead gets the shared old-database helper, asks
 * it for all rows ordered by time, and closes the helper before returning the list. CallLogParcel
 * writes its fields to a Parcel, and its Parcel constructor reads them back in the same sequence.
 */
package com.lanvino.common.controller.commlog.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CallLogDbMigrationHelper {

    /**
     * Closing releases the open database handle. The helper object is still the static instance
     * kept by OldCallLogDbHelper, so a later call gets the same object, and getReadableDatabase
     * reopens the file. Read errors are caught inside migrationReadLogs, so the list can be empty,
     * or can hold only the rows read before the failure.
     */
    public static ArrayList<CallLogParcel> migrateCallLogRead(final Context ctx)
    {
        OldCallLogDbHelper helper = OldCallLogDbHelper.getInstance(ctx);
        ArrayList<CallLogParcel> calllogs = helper.migrationReadLogs();
        helper.close();
        return calllogs;
    }

    /**
     * Holds one row of the old commlogs table with its columns copied one to one. The String
     * fields may be null, because the columns allow NULL and Parcel's writeString and readString
     * carry null through.
     */
    public static class CallLogParcel implements Parcelable {
        public String contactId;
        public String name;
        public String number;
        public String numberType;
        public int duration;
        public long dtime;
        public int action;
        public int transfer;
        public int callStatus;
        public int newLog;
        public String account;
        public String recordingFile;
        public String forwardedTo;
        public String accDomain;
        public String accUsername;
        public String remoteAccHost;
        public String user;
        public String remoteName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write sequence must match the read sequence in the Parcel constructor field for
            // field. A field inserted in only one of the two shifts every later value, so for
            // example a String would be read where an int was written.
            parcel.writeString(contactId);
            parcel.writeString(name);
            parcel.writeString(number);
            parcel.writeString(numberType);
            parcel.writeInt(duration);
            parcel.writeLong(dtime);
            parcel.writeInt(action);
            parcel.writeInt(transfer);
            parcel.writeInt(callStatus);
            parcel.writeInt(newLog);
            parcel.writeString(account);
            parcel.writeString(recordingFile);
            parcel.writeString(forwardedTo);
            parcel.writeString(accDomain);
            parcel.writeString(accUsername);
            parcel.writeString(remoteAccHost);
            parcel.writeString(user);
            parcel.writeString(remoteName);
        }

        public static final Parcelable.Creator<CallLogParcel> CREATOR = new Parcelable.Creator<CallLogParcel>() {
            public CallLogParcel createFromParcel(Parcel parcel) {
                return new CallLogParcel(parcel);
            }

            public CallLogParcel[] newArray(int size) {
                return new CallLogParcel[size];
            }
        };

        public CallLogParcel() {}

        /**
         * Used only by CREATOR when unparcelling. It rebuilds the object by reading the values in
         * the exact sequence that writeToParcel wrote them.
         */
        protected CallLogParcel(Parcel in) {
            contactId = in.readString();
            name = in.readString();
            number = in.readString();
            numberType = in.readString();
            duration = in.readInt();
            dtime = in.readLong();
            action = in.readInt();
            transfer = in.readInt();
            callStatus = in.readInt();
            newLog = in.readInt();
            account = in.readString();
            recordingFile = in.readString();
            forwardedTo = in.readString();
            accDomain = in.readString();
            accUsername = in.readString();
            remoteAccHost = in.readString();
            user = in.readString();
            remoteName = in.readString();
        }
    }
}
