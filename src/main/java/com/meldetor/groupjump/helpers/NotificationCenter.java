package com.meldetor.groupjump.helpers;

import java.util.HashMap;

/**
 * Holds notifications by name until a screen takes them.
 */
public enum NotificationCenter {
	INSTANCE;

	private final HashMap<String, Notification> notifications = new HashMap<String, Notification>();

	public void register(String name, Notification notification) {
		notifications.put(name, notification);
	}

	/**
	 * Hands over the notification registered under the name, and forgets it.
	 */
	public Notification take(String name) {
		return notifications.remove(name);
	}
}
