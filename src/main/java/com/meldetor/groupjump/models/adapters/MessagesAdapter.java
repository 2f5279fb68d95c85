/*
 * Binds PrivateMessage items to rows of the layout passed in, using FeedsAdapter's shared text and
 * image helpers. Subclasses call getView first and then add to the returned row.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;

import java.util.ArrayList;

/**
 * Shows message threads: the other member's name and avatar, the last message and its date.
 */
public class MessagesAdapter extends ArrayAdapter<PrivateMessage> {
	/**
	 * Kept because getView inflates the layout itself, which lets each subclass or screen choose
	 * its own row layout with the same view ids.
	 */
	private final int resource;

	public MessagesAdapter(Context context, int resource, ArrayList<PrivateMessage> messages) {
		super(context, resource, messages);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in place, so every field below is set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		PrivateMessage message = getItem(position);
		// With no jumper, the name is empty and the avatar gets a null URL, so the view stays
		// blank.
		FeedsAdapter.showText(convertView, R.id.message_jumper_name,
				message.getJumper() != null ? message.getJumper().getFullName() : "");
		FeedsAdapter.showText(convertView, R.id.message_text, message.getMessage());
		FeedsAdapter.showText(convertView, R.id.message_date, message.getDate());
		FeedsAdapter.showImage((ImageView) convertView.findViewById(R.id.message_avatar),
				message.getJumper() != null ? message.getJumper().getAvatar() : null);
		return convertView;
	}
}
