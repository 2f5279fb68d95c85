/*
 * Copies a post's fields out of a JSON object that Gson has read as plain maps.
 */
package com.meldetor.groupjump.helpers;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.models.social.groups.Post;

/**
 * Fills models from JSON that Gson has read as plain maps.
 */
public class URLRequestParser {
	public static final URLRequestParser sharedInstance = new URLRequestParser();

	public void parsePostInfo(StringMap<?> postInfo, Post post) {
		Gson gson = new Gson();
		// Writing the map back to JSON and reading it as a Post turns nested maps into typed
		// Jumper and GJFile objects. The setters that follow fill the caller's own Post instead of
		// replacing it.
		Post parsed = gson.fromJson(gson.toJson(postInfo), Post.class);
		post.setId(parsed.getId());
		post.setPageId(parsed.getPageId());
		post.setMessage(parsed.getMessage());
		post.setDate(parsed.getDate());
		post.setAuthor(parsed.getAuthor());
		post.setAttachments(parsed.getAttachments());
	}
}
