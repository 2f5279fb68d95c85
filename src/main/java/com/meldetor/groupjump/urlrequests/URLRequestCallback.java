package com.meldetor.groupjump.urlrequests;

/**
 * What a screen hears of a request: its start, then its parsed result or its failure status.
 */
public interface URLRequestCallback {
	void onRequestStart(Object info, String message, URLRequest request);

	void onRequestSuccess(Object info, String message);

	void onRequestFailure(Object info, String message);
}
