package com.meldetor.groupjump.helpers;

import java.util.HashMap;

/**
 * Named objects handed from one screen to another through NotificationCenter.
 */
public class Notification {
	private final HashMap<String, Object> data = new HashMap<String, Object>();

	public void addData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}
}
