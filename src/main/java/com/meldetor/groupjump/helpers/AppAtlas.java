package com.meldetor.groupjump.helpers;

/**
 * Where the web API lives. The base URLs are settings: the system properties
 * "groupjump.api.url" and "groupjump.api.secure.url", which default to this machine.
 */
public enum AppAtlas {
	API_URL("groupjump.api.url", "http://127.0.0.1:8080"),
	API_SECURE_URL("groupjump.api.secure.url", "http://127.0.0.1:8080"),
	API_VERSION(null, "v1");

	private final String property;
	private final String defaultValue;

	AppAtlas(String property, String defaultValue) {
		this.property = property;
		this.defaultValue = defaultValue;
	}

	public Object getValue() {
		return property == null ? defaultValue : System.getProperty(property, defaultValue);
	}
}
