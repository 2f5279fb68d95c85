package com.meldetor.jumpsite.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Signs a member into the jumpsite by email and password; success hands over the reply text.
 */
public class PremiumLoginRequest extends FormDataURLRequest {
	public PremiumLoginRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}
}
