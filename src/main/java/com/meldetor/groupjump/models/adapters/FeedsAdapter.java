/*
 * Binds Post items to row_feed rows, reusing any recycled row it is given. Its static helpers
 * showText, showImage and showAttachments are also called by the message adapters, so a change to
 * them changes those screens too. Images load through the app-wide image loader, which is created
 * here if no earlier code made it.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;

/**
 * Shows a feed's posts: author, avatar, text, date and attachments.
 */
public class FeedsAdapter extends ArrayAdapter<Object> {
	/**
	 * Items are held as Object, and getView casts each one to Post, so only posts may be added.
	 */
	public FeedsAdapter(Context context, int resource, ArrayList<Object> feeds) {
		super(context, resource, feeds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in place, so every field below must be set each time, even to
		// an empty value.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_feed, parent, false);
		}
		Post post = (Post) getItem(position);
		// A post without an author shows an empty name, and its avatar gets a null URL, which
		// leaves the view blank.
		showText(convertView, R.id.feed_author, post.getAuthor() != null ? post.getAuthor().getFullName() : "");
		showText(convertView, R.id.feed_message, post.getMessage());
		showText(convertView, R.id.feed_date, post.getDate());
		showImage((ImageView) convertView.findViewById(R.id.feed_avatar),
				post.getAuthor() != null ? post.getAuthor().getAvatar() : null);
		showAttachments((LinearLayout) convertView.findViewById(R.id.feed_attachments), post.getAttachments());
		return convertView;
	}

	static void showText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	static void showImage(ImageView imageView, String url) {
		// Clearing the image first stops a recycled view from showing the previous row's picture.
		// The loader's tag check also stops a late, older download from replacing the new one.
		imageView.setImageDrawable(null);
		if (GroupJumpApplication.getImageLoader() == null) {
			GroupJumpApplication.setImageLoader(imageView.getContext());
		}
		GroupJumpApplication.getImageLoader().displayImage(url, imageView,
				AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
	}

	/**
	 * Each attachment shows its name, and its image when it is one.
	 */
	static void showAttachments(LinearLayout area, ArrayList<GJFile> attachments) {
		// Attachment views are rebuilt on every bind, which drops those a recycled row held. A
		// null list leaves the area empty.
		area.removeAllViews();
		if (attachments != null) {
			for (GJFile file : attachments) {
				TextView name = new TextView(area.getContext());
				name.setText(file.getName());
				area.addView(name);
				// An image view is added for every attachment. It stays empty unless the
				// attachment's URL downloads and decodes as a bitmap.
				ImageView image = new ImageView(area.getContext());
				area.addView(image);
				showImage(image, file.getUrl());
			}
		}
	}
}
