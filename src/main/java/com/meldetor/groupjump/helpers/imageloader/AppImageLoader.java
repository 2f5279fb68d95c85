package com.meldetor.groupjump.helpers.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the main thread and shows them in their views. A view shows
 * the image of the last URL it was given.
 */
public class AppImageLoader {
	public enum ImageLoaderType {
		IMAGE_NORMAL
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final Handler handler;

	public AppImageLoader(Context context) {
		handler = new Handler(Looper.getMainLooper());
	}

	public void displayImage(final String url, final ImageView imageView, ImageLoaderType type) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// The view keeps what it shows.
				}
			}
		});
	}
}
