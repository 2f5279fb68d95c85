package com.meldetor.groupjump.helpers.filemanager;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the files that pickers hand back.
 */
public class AppFileManager {
	public static final AppFileManager sharedInstance = new AppFileManager();

	/**
	 * The file path behind a file or media URI, or null when it has none.
	 */
	public String getRealPathFromURI(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
