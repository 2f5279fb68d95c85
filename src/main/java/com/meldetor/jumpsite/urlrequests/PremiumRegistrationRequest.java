package com.meldetor.jumpsite.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Registers a new member of the jumpsite; success hands over the reply text.
 */
public class PremiumRegistrationRequest extends FormDataURLRequest {
	public PremiumRegistrationRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}
}
