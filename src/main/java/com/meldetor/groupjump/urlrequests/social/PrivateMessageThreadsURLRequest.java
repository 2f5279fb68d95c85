package com.meldetor.groupjump.urlrequests.social;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * A page of message threads, each by its latest message: an ArrayList of PrivateMessage.
 */
public class PrivateMessageThreadsURLRequest extends URLRequest {
	public PrivateMessageThreadsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		return dataList(reply, PrivateMessage.class);
	}
}
