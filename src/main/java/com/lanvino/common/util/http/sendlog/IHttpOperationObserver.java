/*
 * Offers a listener two callbacks: success receives the finished operation, and failure receives
 * it together with the BriaHttpError that describes the failure.
 */
package com.lanvino.common.util.http.sendlog;

import com.lanvino.common.util.BriaHttpError;

/**
 * Told on the main thread when an HttpOperation has finished.
 */
public interface IHttpOperationObserver {
	void onHttpOperationSucceeded(HttpOperation operation);

	void onHttpOperationFailed(HttpOperation operation, BriaHttpError error);
}
