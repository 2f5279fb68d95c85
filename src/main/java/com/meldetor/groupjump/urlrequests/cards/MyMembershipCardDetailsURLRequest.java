package com.meldetor.groupjump.urlrequests.cards;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * The current details of a card; success hands over a MembershipCard.
 */
public class MyMembershipCardDetailsURLRequest extends URLRequest {
	private final MembershipCard card;

	public MyMembershipCardDetailsURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url, MembershipCard card) {
		super(callback, networkCallback, url);
		this.card = card;
	}

	/**
	 * A reply without a card keeps the one asked about.
	 */
	@Override
	protected Object parse(String reply) {
		MembershipCard details = GSON.fromJson(data(reply), MembershipCard.class);
		return details != null ? details : card;
	}
}
