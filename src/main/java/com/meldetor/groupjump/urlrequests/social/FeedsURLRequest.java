/*
 * Turns a feed reply into the request's result by passing it, with Post as the element type, to
 * the dataList helper on URLRequest; no other parsing happens here.
 */
package com.meldetor.groupjump.urlrequests.social;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * A page of a feed: an ArrayList of Post, newest first.
 */
public class FeedsURLRequest extends URLRequest {
	public FeedsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		return URLRequest.<Object>dataList(reply, Post.class);
	}
}
