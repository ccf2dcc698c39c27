/*
 * Presents the statistics of one call as a list of title/value rows and keeps them current while a
 * call is connected. updateStats picks a call, fetches its statistics text from the phone
 * controller, parses it into mCallStatsItems and fires CALL_STATS_REFRESH for the subscribed
 * screen to redraw. refresh and autoRefresh post updateStats to the main-thread Handler, and stop
 * cancels it. In auto mode updateStats re-posts itself every mAutoRefreshInterval milliseconds,
 * but only while the chosen call is confirmed.
 */
package com.lanvino.voip.ui.shared.callstats;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.uiframework.presenters.AbstractPresenter;
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum;
import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallStatsPresenter extends AbstractPresenter{
	private static final String TAG = "CallStatsPresenter";

	/**
	 * One parsed statistics line: text before the first tab becomes title, and text after it
	 * becomes value, or null if the line has no tab.
	 */
	public static class CallStatsItem {
		public String title;
		public String value;
	}

	private List<CallStatsItem> mCallStatsItems = new ArrayList<>();
	private String mCallStatsStr;
	/**
	 * Delay between auto-refresh passes, in milliseconds.
	 */
	private int mAutoRefreshInterval = 1000;
	private boolean mAutoRefresh;
	/**
	 * Id of the call whose statistics were last fetched, or -1 if no call was found; it stays 0
	 * until the first update runs.
	 */
	private int mCallId;
	private boolean mCallInProgress;

	/**
	 * Bound to the main looper, so every update and presenter event runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mUpdateStatsRunnable = new Runnable() {
		@Override
		public void run() {
			updateStats();
		}
	};

	private PhoneController getPhoneCtrl(){
		return BriaGraph.INSTANCE.getPhoneCtrl();
	}

	public List<CallStatsItem> getItems() {
		return mCallStatsItems;
	}

	public boolean getAutoRefresh() {
		return mAutoRefresh;
	}

	/**
	 * A new active call switches to auto mode; otherwise the mode from the last run is kept, so
	 * both of the first two branches end up in autoRefresh.
	 */
	public void start() {
		boolean setAutoRefresh = setAutoRefreshForNewCall();
		if(setAutoRefresh){
			autoRefresh();
		}else if (getAutoRefresh()) {
			autoRefresh();
		}else{
			refresh();
		}
	}

	/**
	 * True when an active call exists and its id differs from the call last shown.
	 */
	private boolean setAutoRefreshForNewCall() {
		boolean setFlag = false;
		CallData activeCall = getPhoneCtrl().getActiveCall();
		if(activeCall != null && (activeCall.getCallId() != mCallId)){
			setFlag = true;
		}
		return setFlag;
	}

	public void refresh() {
		mAutoRefresh = false;
		firePresenterEvent(Events.AUTO_REFRESH_CHANGED);
		// Removing any pending run before posting keeps at most one update queued, so repeated
		// taps do not start parallel refresh loops.
		mHandler.removeCallbacks(mUpdateStatsRunnable);
		mHandler.post(mUpdateStatsRunnable);
	}

	public void autoRefresh() {
		mAutoRefresh = true;
		firePresenterEvent(Events.AUTO_REFRESH_CHANGED);
		mHandler.removeCallbacks(mUpdateStatsRunnable);
		mHandler.post(mUpdateStatsRunnable);
	}

	public void stop() {
		mHandler.removeCallbacks(mUpdateStatsRunnable);
	}

	/**
	 * Runs one update pass; in auto mode it reschedules itself, so stop is the only way to end the
	 * loop while a call stays confirmed.
	 */
	private void updateStats() {
		updateCallInfo();
		mCallStatsItems.clear();
		if (mCallInProgress || mCallId >= 0) {
			final String statisticsText = getPhoneCtrl().getCallStatisticsText(mCallId);
			// An empty text keeps the previous string, so the last known statistics stay on
			// screen.
			mCallStatsStr = !statisticsText.isEmpty() ? statisticsText : mCallStatsStr;
			parseCallStatsItems(mCallStatsStr);
		}
		firePresenterEvent(Events.CALL_STATS_REFRESH);
		if (mAutoRefresh && mCallInProgress) {
			mHandler.postDelayed(mUpdateStatsRunnable, mAutoRefreshInterval);
		}
	}

	/**
	 * Example: "Codec\tOPUS\n\nJitter" gives ("Codec", "OPUS") and ("Jitter", null); the blank
	 * line is skipped, and any third tab field is dropped.
	 */
	private void parseCallStatsItems(String statsString) {
		if (TextUtils.isEmpty(statsString)) {
			Log.e(TAG, "updateCallStatsDataList - statsString is empty");
			return;
		}
		final String[] statsItems = statsString.split("\\n");
		for (String statsItem : statsItems) {
			if (!statsItem.isEmpty()) {
				CallStatsItem item = new CallStatsItem();
				final String[] titleValue = statsItem.split("\\t");
				item.title = titleValue[0];
				item.value = titleValue.length > 1?  titleValue[1] : null;
				mCallStatsItems.add(item);
			}
		}
	}

	/**
	 * Preference order: the first confirmed call, else the last disconnected call, else the last
	 * held call in list order, else the controller's last call.
	 */
	private void updateCallInfo() {
		mCallId = -1;
		mCallInProgress = false;
		CallData confirmedCallData = null;
		CallData disconnectedCallData = null;
		CallData onHoldCallData = null;

		List<CallData> callList = getPhoneCtrl().getCallListCopy();

		for (CallData callData : callList) {
			if (callData.getCallState() == ECallStates.STATE_CONFIRMED) {
				confirmedCallData = callData;
				// Stopping here makes a confirmed call win over any call found before it.
				break;
			} else if (callData.getCallState() == ECallStates.STATE_DISCONNECTED) {
				disconnectedCallData = callData;
			} else if (callData.getCallState() == ECallStates.STATE_ON_HOLD) {
				onHoldCallData = callData;
			}
		}
		CallData selectedCallData;
		if (confirmedCallData != null) {
			// Only a confirmed call counts as in progress, and that alone enables auto-refresh
			// rescheduling and the refresh menu items.
			mCallInProgress = true;
			selectedCallData = confirmedCallData;
		} else if (disconnectedCallData != null) {
			selectedCallData = disconnectedCallData;
		} else if (onHoldCallData != null) {
			selectedCallData = onHoldCallData;
		} else {
			selectedCallData = getPhoneCtrl().getLastCall();
		}
		if (selectedCallData != null) {
			mCallId = selectedCallData.getCallId();
		}
	}

	public boolean isCallInProgress() {
		return mCallInProgress;
	}

	public enum Events implements IPresenterEventTypeEnum {
		CALL_STATS_REFRESH,
		AUTO_REFRESH_CHANGED,
	}
}
