package com.lanvino.common.util;

/**
 * Result of a log upload started by {@link SendLog}.
 */
public interface ISendLogObserver {
	void onSendLogSuccess(String refCode);

	void onSendLogFailed();

	void onSendLogFailed(String errorMessage);

	void onSendLogCanceled();

	void onSendLogArchiveCreated();

	void onSendLogArchiveCreationFailed();
}
