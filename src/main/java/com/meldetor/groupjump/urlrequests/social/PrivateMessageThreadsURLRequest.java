package com.meldetor.groupjump.urlrequests.social;

import com.google.gson.JsonElement;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * A page of message threads, each by its latest message: an ArrayList of PrivateMessage.
 */
public class PrivateMessageThreadsURLRequest extends URLRequest {
	public PrivateMessageThreadsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		ArrayList<PrivateMessage> messages = new ArrayList<PrivateMessage>();
		for (JsonElement element : data(reply).getAsJsonArray()) {
			messages.add(GSON.fromJson(element, PrivateMessage.class));
		}
		return messages;
	}
}
