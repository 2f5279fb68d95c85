package com.meldetor.groupjump.helpers.filemanager;

/**
 * An uploaded file as the API describes it: its id, name and the URL it is served from.
 */
public class GJFile {
	private String id;
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
