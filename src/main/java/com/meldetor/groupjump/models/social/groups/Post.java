/*
 * Mutable post data. URLRequestParser fills it through the setters, and FeedsAdapter reads the
 * author, message, date and attachments to bind a feed row.
 */
package com.meldetor.groupjump.models.social.groups;

import com.meldetor.groupjump.helpers.filemanager.GJFile;

import java.util.ArrayList;

/**
 * A post in a group's feed. The page id is the paging cursor for older posts.
 */
public class Post {
	private String id;
	private String pageId;
	private String message;
	private String date;
	/**
	 * The author is a Jumper, so FeedsAdapter takes the full name and avatar from User's getters.
	 * A null author shows a blank name and avatar.
	 */
	private Jumper author;
	/**
	 * May be null. FeedsAdapter then shows no attachments and an empty attachment area.
	 */
	private ArrayList<GJFile> attachments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Jumper getAuthor() {
		return author;
	}

	public void setAuthor(Jumper author) {
		this.author = author;
	}

	public ArrayList<GJFile> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<GJFile> attachments) {
		this.attachments = attachments;
	}
}
