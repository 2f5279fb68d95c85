package com.meldetor.jumpsite.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Signs a Facebook user into the jumpsite; success hands over the reply text.
 */
public class LoginUsingFBRequest extends FormDataURLRequest {
	public LoginUsingFBRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}
}
