package com.meldetor.groupjump.urlrequests.social;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * A page of one thread's messages, newest first; null when the page is empty, as there are no
 * earlier messages.
 */
public class PrivateMessageSingleThreadURLRequest extends PrivateMessageThreadsURLRequest {
	public PrivateMessageSingleThreadURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		ArrayList<?> messages = (ArrayList<?>) super.parse(reply);
		return messages.isEmpty() ? null : messages;
	}
}
