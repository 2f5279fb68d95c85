/*
 * Read-only data for a card: id, number, holder and issuing company, with getters and no setters.
 * AppUtils shows a null company as an empty first line.
 */
package com.meldetor.groupjump.models.cards;

/**
 * A member's card with the company (jumpsite) that issued it.
 */
public class MembershipCard {
	public static class Company {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	private String id;
	private String number;
	private String holder;
	private Company company;

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getHolder() {
		return holder;
	}

	public Company getCompany() {
		return company;
	}
}
