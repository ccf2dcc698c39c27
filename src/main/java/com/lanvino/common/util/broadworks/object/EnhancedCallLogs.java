/*
 * Holds placed, received and missed call log entries, as CallLogs does, plus a start index and a
 * record count.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnhancedCallLogs implements Serializable {

    private static final long serialVersionUID = 6324914365654855390L;

    /**
     * The start index defaults to 1 and the record count to 0. Neither is derived from or checked
     * against the list sizes; they change only through their setters.
     */
    private int mStartIndex = 1;
    private int mNumberOfRecords = 0;

    /**
     * Lists start empty and are shared by reference: getters return the live list and setters
     * store the given one without copying, so a null passed in is what later getters return.
     */
    private List<EnhancedCallLogsEntry> mPlaced = new ArrayList<EnhancedCallLogsEntry>();
    private List<EnhancedCallLogsEntry> mReceived = new ArrayList<EnhancedCallLogsEntry>();
    private List<EnhancedCallLogsEntry> mMissed = new ArrayList<EnhancedCallLogsEntry>();

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getNumberOfRecords() {
        return mNumberOfRecords;
    }

    public void setStartIndex(int mStartIndex) {
        this.mStartIndex = mStartIndex;
    }

    public void setNumberOfRecords(int mNumberOfRecords) {
        this.mNumberOfRecords = mNumberOfRecords;
    }

    public List<EnhancedCallLogsEntry> getPlaced() {
        return mPlaced;
    }

    public void setPlaced(List<EnhancedCallLogsEntry> mPlaced) {
        this.mPlaced = mPlaced;
    }

    public List<EnhancedCallLogsEntry> getReceived() {
        return mReceived;
    }

    public void setReceived(List<EnhancedCallLogsEntry> mReceived) {
        this.mReceived = mReceived;
    }

    public List<EnhancedCallLogsEntry> getMissed() {
        return mMissed;
    }

    public void setMissed(List<EnhancedCallLogsEntry> mMissed) {
        this.mMissed = mMissed;
    }

}
