package com.meldetor.groupjump;

import android.app.Application;

import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

/**
 * The application; it holds the image loader that every screen shares.
 */
public class GroupJumpApplication extends Application {
	private static AppImageLoader imageLoader;

	public static void setImageLoader(android.content.Context context) {
		imageLoader = new AppImageLoader(context.getApplicationContext());
	}

	public static AppImageLoader getImageLoader() {
		return imageLoader;
	}
}
