/*
 * Calls GCMRegistrar.register with SENDER_ID only when getRegistrationId returns a zero-length
 * string, so a device that already has a registration id is left alone.
 */
package com.meldetor.jumpsite.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push notifications once.
 */
public enum AppGCMServerUtilities {
	INSTANCE;

	private static final String SENDER_ID = "143";

	public void handleGCMRegistration(Context context) {
		if (GCMRegistrar.getRegistrationId(context).length() == 0) {
			GCMRegistrar.register(context, SENDER_ID);
		}
	}
}
