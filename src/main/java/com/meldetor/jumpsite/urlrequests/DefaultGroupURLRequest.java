/*
 * Picks one group from a groups reply. Parsing reuses PremiumGroupsURLRequest's list, then chooses
 * the group whose id equals the card company's id, else the list's first group.
 */
package com.meldetor.jumpsite.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.util.ArrayList;

/**
 * The default group of a card's company: the group with the company's id, else its first group.
 */
public class DefaultGroupURLRequest extends PremiumGroupsURLRequest {
	private final MembershipCard.Company company;

	public DefaultGroupURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url,
			MembershipCard.Company company) {
		super(callback, networkCallback, url);
		this.company = company;
	}

	@Override
	protected Object parse(String reply) {
		@SuppressWarnings("unchecked")
		ArrayList<Group> groups = (ArrayList<Group>) super.parse(reply);
		for (Group group : groups) {
			if (group.getId().equals(company.getId())) {
				return group;
			}
		}
		// With no match the first group wins: ids "7" and "143" with company "9" give group "7".
		// An empty list gives null.
		return groups.isEmpty() ? null : groups.get(0);
	}
}
