package com.meldetor.groupjump.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

/**
 * Removes what its URL names; success hands over the reply text.
 */
public class RemoveItemURLRequest extends URLRequest {
	public RemoveItemURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected String getMethod() {
		return "DELETE";
	}
}
