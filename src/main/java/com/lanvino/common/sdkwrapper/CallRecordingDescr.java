/*
 * Holds the state of one call recording: the one or two call ids it covers, the recording handle,
 * and the pause flags. A recording of a single call keeps -1 as its second id. CallRecordings
 * keeps a list of these and searches it through doesParticipate and doesMatchExactly.
 */
package com.lanvino.common.sdkwrapper;

import com.lanvino.common.util.Log;

class CallRecordingDescr
{
    private static final String LOG_TAG = "CallRecordingDescr";

    /**
     * -1 marks an unset id, and doesMatchExactly relies on mCallId2 staying -1 for single-call
     * recordings.
     */
    private int     mCallId1                          = -1;
    private int     mCallId2                          = -1;
    private int     mCallRecordingHandle;
    private boolean mbCallRecordingPaused;
    /**
     * Starts true and is changed only through setCallRecordingPaused. isAutomaticResumePossible
     * reads it together with the paused flag.
     */
    private boolean mbPausedSoAutoResumeIsPossible = true;

    CallRecordingDescr(int[] aCallIds, int aCallRecordingHandle)
    {
        // Expects at least one id, because an empty array throws here. Ids past the second are
        // ignored.
        mCallId1 = aCallIds[0];
        if ( aCallIds.length == 2 )
        {
            mCallId2 = aCallIds[1];
        }
        mCallRecordingHandle = aCallRecordingHandle;
        mbCallRecordingPaused = false;
    }

    void setCallId2(int aCallId2)
    {
        mCallId2 = aCallId2;

    }

    boolean isCallRecordingPaused()
    {
        // A zero handle never reports paused, even when the flag is set.
        return (mCallRecordingHandle != 0) && mbCallRecordingPaused;
    }

    boolean isAutomaticResumePossible()
    {
        // Unlike isCallRecordingPaused, this check ignores the handle.
        return mbCallRecordingPaused && mbPausedSoAutoResumeIsPossible;

    }

    int getCallRecordingHandle()
    {
        return mCallRecordingHandle;
    }

    void setCallRecordingPaused(boolean abPaused, boolean abPausedSoAutoResumeIsPossible)
    {
        mbCallRecordingPaused  = abPaused;
        mbPausedSoAutoResumeIsPossible = abPausedSoAutoResumeIsPossible;
    }

    int getCallId1()
    {
        return mCallId1;
    }

    int getCallId2()
    {
        return mCallId2;
    }

    boolean doesParticipate(int aCallIdToMatch)
    {
        if (mCallId1 == aCallIdToMatch) return true;
        // Passing -1 matches any single-call recording, because its second id is -1.
        if (mCallId2 == aCallIdToMatch) return true;

        return false;
    }

    // in case of call streams mix: calls order is not defined and must be ignored
    boolean doesMatchExactly(int[] aCallIds)
    {
        // For {5,7}, a recording stored as [7,5] matches. For {5}, only [5,-1] matches and [5,7]
        // does not.
        if ( aCallIds.length == 2 )
        {
            if (mCallId1 == aCallIds[0] && mCallId2 == aCallIds[1])
                return true;
            if (mCallId1 == aCallIds[1] && mCallId2 == aCallIds[0])
                return true;
            return false;
        }
        else
        {
            if ( aCallIds.length == 1 )
            {
                boolean abMatches = mCallId1 == aCallIds[0] && mCallId2 == -1;
                return abMatches;
            }
            else
            {
                // Any other length, including zero, is logged and treated as no match.
                Log.e(LOG_TAG, "callRec: unexpected case in doesMatch(): aCallIds.length=" + aCallIds.length);
                return false;
            }
        }

    }

    String dump()
    {
        return String.format("callId1=%d callId2=%d paused=%b handle=%d", mCallId1, mCallId2, mbCallRecordingPaused, mCallRecordingHandle);
    }

    String dumpCallIds()
    {
        return String.format("[%d,%d]", mCallId1, mCallId2);
    }
}
