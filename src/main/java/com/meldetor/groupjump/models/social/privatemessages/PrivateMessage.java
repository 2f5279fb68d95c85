package com.meldetor.groupjump.models.social.privatemessages;

import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.models.social.groups.Jumper;

import java.util.ArrayList;

/**
 * A private message, or a thread by its latest message. The jumper is the other member (in a
 * thread list) or the author (in a thread). The page id is numeric text.
 */
public class PrivateMessage {
	private String id;
	private String pageId;
	private String messageThreadId;
	private String message;
	private String date;
	private Jumper jumper;
	private ArrayList<GJFile> attachments;

	public String getId() {
		return id;
	}

	public String getPageId() {
		return pageId;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}

	public Jumper getJumper() {
		return jumper;
	}

	public ArrayList<GJFile> getAttachments() {
		return attachments;
	}
}
