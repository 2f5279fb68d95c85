/*
 * Fetches one jumpsite's details: parse has Gson map the text that data(reply) gives into a single
 * Group, where PremiumGroupsURLRequest builds a list.
 */
package com.meldetor.jumpsite.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * The details of a jumpsite; success hands over its Group.
 */
public class PremiumInfoRequest extends FormDataURLRequest {
	public PremiumInfoRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		return GSON.fromJson(data(reply), Group.class);
	}
}
