/*
 * Fetches a jumpsite's groups; parse turns the reply into an ArrayList of Group, which
 * DefaultGroupURLRequest reuses through super.parse.
 */
package com.meldetor.jumpsite.urlrequests;

import com.google.gson.reflect.TypeToken;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * The groups of a jumpsite; success hands over an ArrayList of Group.
 */
public class PremiumGroupsURLRequest extends FormDataURLRequest {
	public PremiumGroupsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	@Override
	protected Object parse(String reply) {
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds Group
		// objects rather than untyped maps.
		return GSON.fromJson(data(reply), new TypeToken<ArrayList<Group>>() {
		}.getType());
	}
}
