package com.meldetor.groupjump.models.social.privatemessages;

import com.meldetor.groupjump.urlrequests.URLRequestCallback;

/**
 * What a "view previous messages" control asks of the screen that shows a thread.
 */
public interface ViewPreviousMessagesCallback {
	void onLoading();

	String getCurrentPageId();

	String getMessageThreadId();

	URLRequestCallback getURLRequestCallback();

	boolean shouldLoadPreviousMessages();

	void shouldLoadPreviousMessages(boolean isTrue);
}
