/*
 * Keeps the list of call recordings in progress and answers lookups on it. A lookup can use a
 * single call id, which may be either participant, or an exact set of call ids. Each lookup scans
 * the list in insertion order and returns the first match or null. put refuses an entry whose id
 * set already matches an existing one, so a call can still appear in several entries, for example
 * [1] and [1,2].
 */
package com.lanvino.common.sdkwrapper;

import com.lanvino.common.util.Log;

import java.util.ArrayList;

class CallRecordings
{
    private static final String LOG_TAG = "CallRecordings";

    /**
     * Insertion order is kept, and getAtIndex indexes into it directly.
     */
    private ArrayList<CallRecordingDescr> mCallRecordingArr = new ArrayList<CallRecordingDescr>();

    boolean isPartOfActiveCallRecording(int aCallId)
    {
        CallRecordingDescr callRecDescr = getCallRecDescrWithParticipant(aCallId);
        return (callRecDescr != null);
    }

    boolean isCallRecordingActive(int[] aCallIds)
    {
        CallRecordingDescr callRecDescr = getCallRecDescr(aCallIds);
        return (callRecDescr != null);
    }

    /**
     * An unknown id set counts as not paused rather than as an error.
     */
    public boolean isCallRecordingPaused(int[] aCallIds)
    {
        CallRecordingDescr callRecDescr = getCallRecDescr(aCallIds);
        if ( callRecDescr == null)
        {
            return false;
        }

        return callRecDescr.isCallRecordingPaused();
    }

    void put(int[] aCallIds, int aCallRecordingHandle)
    {
        // A duplicate is logged and dropped, so the existing entry keeps its own handle.
        if (isCallRecordingActive(aCallIds) == true)
        {
            Log.w(LOG_TAG, "callRec: unexpected case: callRecording for callIds=" + CallManager.getCallRecLogStr(aCallIds) + " is already in active state.");
            return;
        }

        CallRecordingDescr callRecDescr = new CallRecordingDescr(aCallIds, aCallRecordingHandle);

        mCallRecordingArr.add(callRecDescr);
    }

    public void remove(CallRecordingDescr aCallRecDescr)
    {
        // ArrayList.remove compares with equals, which CallRecordingDescr does not override, so
        // only the same instance is removed.
        boolean removeOk = mCallRecordingArr.remove(aCallRecDescr);
        if ( ! removeOk )
        {
            Log.w(LOG_TAG, "callRec: CallRecordings::remove(): CallRecording is not removed: " + aCallRecDescr.dump());
        }
    }

    int size()
    {
        return mCallRecordingArr.size();
    }

    public void removeAllCallRecDescr()
    {
        mCallRecordingArr.clear();
    }

    public CallRecordingDescr getCallRecDescrWithParticipant(int aCallId)
    {
        // When a call belongs to several recordings, only the earliest one added is returned.
        for(int i = 0; i < mCallRecordingArr.size(); i++)
        {
            CallRecordingDescr descr = mCallRecordingArr.get(i);
            if (descr.doesParticipate(aCallId))
            {
                return descr;
            }
        }
        return null;
    }

    public CallRecordingDescr getCallRecDescrWithTwoAudioStreams(int aCallId)
    {
        for(int i = 0; i < mCallRecordingArr.size(); i++)
        {
            CallRecordingDescr descr = mCallRecordingArr.get(i);
            // Skips single-call entries, which keep -1 as their second id.
            if ( descr.getCallId1() != -1 && descr.getCallId2() != -1 )
            {
                if (descr.doesParticipate(aCallId))
                {
                    return descr;
                }
            }
        }
        return null;
    }

    public CallRecordingDescr getCallRecDescr(int[] aCallIds)
    {
        for(int i = 0; i < mCallRecordingArr.size(); i++)
        {
            CallRecordingDescr descr = mCallRecordingArr.get(i);
            if (descr.doesMatchExactly(aCallIds))
            {
                return descr;
            }
        }
        return null;
    }

    public CallRecordingDescr getAtIndex(int aCallRecIndexToStop)
    {
        // Throws IndexOutOfBoundsException for an index outside 0..size()-1.
        CallRecordingDescr descr = mCallRecordingArr.get(aCallRecIndexToStop);
        return descr;
    }

    public String dump()
    {
        // Each entry is put on its own line, prefixed with " *callRec:".
        StringBuilder sb = new StringBuilder("callRec: callRecordings dump (" + mCallRecordingArr.size() + " items) :");
        for(int i = 0; i < mCallRecordingArr.size(); i++)
        {
            CallRecordingDescr descr = mCallRecordingArr.get(i);
            String str = descr.dump();
            sb.append('\n');
            sb.append(' ');
            sb.append('*');
            sb.append("callRec:");
            sb.append(str);
        }
        return sb.toString();
    }

}
