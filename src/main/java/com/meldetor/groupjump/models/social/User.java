/*
 * A member's id, names, username, email and avatar URL, with getters and no setters.
 */
package com.meldetor.groupjump.models.social;

/**
 * A member of the service, as the API describes it.
 */
public class User {
	private String id;
	private String firstName;
	private String lastName;
	private String username;
	private String email;
	private String avatar;

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Joins the two names with one space, so "A" and "B" give "A B".
	 */
	public String getFullName() {
		return firstName + " " + lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatar() {
		return avatar;
	}
}
