/*
 * Message rows that add each message's attachments below what the thread-list row shows.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;

import java.util.ArrayList;

/**
 * Shows a thread's messages: author, avatar, text, date and attachments.
 */
public class MessageDetailsAdapter extends MessagesAdapter {
	public MessageDetailsAdapter(Context context, int resource, ArrayList<PrivateMessage> messages) {
		super(context, resource, messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates the layout given at construction and fills name, text, date and
		// avatar. That layout must therefore also contain message_attachments for the attachment
		// area to be found.
		View row = super.getView(position, convertView, parent);
		FeedsAdapter.showAttachments((LinearLayout) row.findViewById(R.id.message_attachments),
				getItem(position).getAttachments());
		return row;
	}
}
