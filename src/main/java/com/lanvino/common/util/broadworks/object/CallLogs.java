/*
 * Groups call log entries into three lists: placed, received and missed.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallLogs implements Serializable {

	private static final long serialVersionUID = 388930806831510832L;

	/**
	 * Each list starts empty, so the getters return non-null values until a setter is given null.
	 */
	private List<CallLogsEntry> mPlaced = new ArrayList<CallLogsEntry>();
	private List<CallLogsEntry> mReceived = new ArrayList<CallLogsEntry>();
	private List<CallLogsEntry> mMissed = new ArrayList<CallLogsEntry>();

	/**
	 * Getters hand out the live list and setters keep the caller's reference, so changes made to a
	 * list outside this object show up here.
	 */
	public List<CallLogsEntry> getPlaced() {
		return mPlaced;
	}

	public void setPlaced(List<CallLogsEntry> mPlaced) {
		this.mPlaced = mPlaced;
	}

	public List<CallLogsEntry> getReceived() {
		return mReceived;
	}

	public void setReceived(List<CallLogsEntry> mReceived) {
		this.mReceived = mReceived;
	}

	public List<CallLogsEntry> getMissed() {
		return mMissed;
	}

	public void setMissed(List<CallLogsEntry> mMissed) {
		this.mMissed = mMissed;
	}

}
