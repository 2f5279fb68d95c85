/*
 * Parses the reply to a sent message: the part returned by the inherited data helper is read with
 * the shared GSON into a PrivateMessage, which becomes the request's result.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * Sends a reply in a thread; success hands over the new PrivateMessage.
 */
public class SendPrivateMessageReplyURLRequest extends FormDataURLRequest {
	public SendPrivateMessageReplyURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		// There is no fallback value here, unlike the card details request: if Gson reads no
		// message, the result is null.
		return GSON.fromJson(data(reply), PrivateMessage.class);
	}
}
