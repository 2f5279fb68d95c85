package com.meldetor.groupjump.helpers.networkmanager;

/**
 * A network manager hears of each request it sends.
 */
public interface NetworkManagerCallback {
	void onNetworkAttempt(Object info, String message);

	void onNetworkSuccess(Object info, String message);

	void onNetworkError(Object info, String message);
}
