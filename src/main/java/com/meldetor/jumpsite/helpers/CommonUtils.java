/*
 * Reads session values saved as preferences and wipes the app's on-disk data. Each reader opens
 * the preferences file named after the package in private mode, looks up the given key, and
 * returns a default when the context is null or the key is absent. The defaults are null for the
 * Gson-decoded User, MembershipCard and Group, an empty string for the token and true for the
 * notification flag. clearApplicationData walks the directory above the cache directory and
 * removes its entries through the recursive deleteDir.
 */
package com.meldetor.jumpsite.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;

import java.io.File;

public enum CommonUtils {
	INSTANCE;

	public User getUserInfoFromSharedPreferences(Context context,
	        String tag) {
		User user = null;
		if (context != null) {
			SharedPreferences sharedPrefs =
			        context.getSharedPreferences(context
			                .getPackageName(),
			                Context.MODE_PRIVATE);
			String jsonUserInfo = sharedPrefs.getString(tag, "");
			// An empty string, the default for a missing key, skips Gson, so the method returns
			// null instead of parsing nothing.
			if (jsonUserInfo != null && jsonUserInfo.length() > 0) {
				Gson gson = new Gson();
				user = gson.fromJson(jsonUserInfo, User.class);
			}
		}
		return user;
	}

	public String getAccessTokenFromSharedPreferences(Context context,
	        String tag) {
		String accessToken = "";
		if (context != null) {
			SharedPreferences sharedPrefs =
			        context.getSharedPreferences(context
			                .getPackageName(),
			                Context.MODE_PRIVATE);
			accessToken = sharedPrefs.getString(tag, "");
		}

		return accessToken;
	}
	
	public boolean isNotificationEnabledFromSharedPreferences(Context context,
	        String tag) {
		// Starts as true, so a null context and a key that was never written both report
		// notifications as enabled.
		boolean notification = true;
		if (context != null) {
			SharedPreferences sharedPrefs =
			        context.getSharedPreferences(context
			                .getPackageName(),
			                Context.MODE_PRIVATE);
			notification = sharedPrefs.getBoolean(tag, true);
		}

		return notification;
	}

	public MembershipCard getCardInfoFromSharedPreferences(Context context,
	        String tag) {
		MembershipCard card = null;
		if (context != null) {
			SharedPreferences sharedPrefs =
			        context.getSharedPreferences(context
			                .getPackageName(),
			                Context.MODE_PRIVATE);
			String jsonCardInfo = sharedPrefs.getString(tag, "");
			if (jsonCardInfo != null && jsonCardInfo.length() > 0) {
				Gson gson = new Gson();
				card = gson.fromJson(jsonCardInfo, MembershipCard.class);
			}
		}
		return card;
	}
	
	public Group getDefaultGroupFromSharedPreferences(Context context,
	        String tag) {
		Group group = null;
		if (context != null) {
			SharedPreferences sharedPrefs =
			        context.getSharedPreferences(context
			                .getPackageName(),
			                Context.MODE_PRIVATE);
			String jsonGroupInfo = sharedPrefs.getString(tag, "");
			if (jsonGroupInfo != null && jsonGroupInfo.length() > 0) {
				Gson gson = new Gson();
				group = gson.fromJson(jsonGroupInfo, Group.class);
			}
		}
		return group;
	}

	/**
	 * Deletes everything in the app's data directory except "lib".
	 * @param context
	 */
	public void clearApplicationData(Context context) {
		File cache = context.getCacheDir();
		// The parent of the cache directory is the app's data directory, so every sibling of
		// cache, and cache itself, is removed unless it is named lib.
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Deletes depth first, removing a directory's children before the directory itself. The first
	 * child that fails to delete stops the walk and returns false, leaving the remaining entries
	 * in place. A plain file skips the loop and is deleted directly.
	 */
	private boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
