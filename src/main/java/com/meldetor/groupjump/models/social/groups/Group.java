/*
 * A group's descriptive fields, the user's role in it and its posting restriction. Only id and
 * name have setters; the other fields can only be read.
 */
package com.meldetor.groupjump.models.social.groups;

/**
 * A group (a jumpsite), with the signed-in user's role and membership in it.
 */
public class Group {
	/**
	 * Three levels, from most allowed to least: members may post and comment, may only comment, or
	 * may only view.
	 */
	public enum GroupRestriction {
		MEMBERS_CAN_POST_AND_COMMENT, MEMBERS_CAN_COMMENT, MEMBERS_CAN_VIEW
	}

	private String id;
	private String name;
	private String description;
	private String avatar;
	private String cover;
	/**
	 * Uses Jumper's roles: owner, administrator or member.
	 */
	private Jumper.JumperRole role;
	private GroupRestriction restriction;
	private String memberType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCover() {
		return cover;
	}

	public Jumper.JumperRole getRole() {
		return role;
	}

	public GroupRestriction getRestriction() {
		return restriction;
	}

	public String getMemberType() {
		return memberType;
	}
}
