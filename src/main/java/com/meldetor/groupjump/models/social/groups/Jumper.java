package com.meldetor.groupjump.models.social.groups;

import com.meldetor.groupjump.models.social.User;

/**
 * A user as a member of a group.
 */
public class Jumper extends User {
	public enum JumperRole {
		owner, administrator, member
	}
}
