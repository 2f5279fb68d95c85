package com.meldetor.jumpsite.helpers;

/**
 * The jumpsite's ids and the URL templates of its API calls. Each template's placeholders take
 * the arguments in the order that AppNetworkManager formats them.
 */
public enum AppAtlas {
	APP_ID("ek143"),
	APP_SECRET("ek143-secret"),
	PREMIUM_ID("143"),
	FB_APP_ID("143143143"),
	RED_CROSS_MOBILE_NO("143"),

	// base URL, version
	PREMIUM_LOGIN_URL_PATH("%s/%s/premium/login"),
	PREMIUM_FB_LOGIN_URL_PATH("%s/%s/premium/login/facebook"),
	PREMIUM_REGISTRATION_URL_PATH("%s/%s/premium/register"),
	FORGOT_PASSWORD_URL_PATH("%s/%s/premium/forgot"),
	// base URL, version, premiumId, token (, type)
	PREMIUM_HOME_FEEDS_URL_PATH("%s/%s/premium/%s/feeds?access_token=%s"),
	PREMIUM_ALL_FEEDS_URL_PATH("%s/%s/premium/%s/feeds?access_token=%s&type=%s"),
	// base URL, version, token, premiumId, page id
	PREMIUM_PREVIOUS_HOME_FEEDS_URL_PATH("%s/%s/premium/feeds?access_token=%s&premiumId=%s&pageId=%s"),
	// base URL, version, premiumId, token
	PREMIUM_GROUPS_URL_PATH("%s/%s/premium/%s/groups?access_token=%s"),
	PREMIUM_GROUP_DETAILS_URL_PATH("%s/%s/premium/%s/details?access_token=%s"),
	// base URL, version, token, card id
	PREMIUM_CARD_URL_REQUEST("%s/%s/cards?access_token=%s&id=%s"),
	// base URL, version, post id, token
	REPORT_AS_SPAM_URL_PATH("%s/%s/posts/%s/spam?access_token=%s"),
	// base URL, version, "avatar" / "profile"
	UPLOAD_AVATAR_URL_PATH("%s/%s/users/%s"),
	SETTINGS_URL_PATH("%s/%s/users/%s"),
	// base URL, version, token, jsId (, page id)
	PREMIUM_LATEST_PRIVATE_MESSAGE_THREADS_URL_REQUEST("%s/%s/messages?access_token=%s&jsId=%s"),
	PREMIUM_PREVIOUS_PRIVATE_MESSAGE_THREADS_URL_REQUEST("%s/%s/messages?access_token=%s&jsId=%s&pageId=%s"),
	// base URL, version, token, jsId, thread id
	PREMIUM_LATEST_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST("%s/%s/messages/thread?access_token=%s&jsId=%s&id=%s"),
	// base URL, version, token, thread id, jsId, page id
	PREMIUM_PREVIOUS_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST("%s/%s/messages/thread?access_token=%s&id=%s&jsId=%s&pageId=%s"),
	// base URL, version
	PREMIUM_SEND_PRIVATE_MESSAGE_URL_REQUEST("%s/%s/messages/send"),
	PREMIUM_SEND_PRIVATE_MESSAGE_REPLY_URL_REQUEST("%s/%s/messages/reply"),
	// base URL, version, token, thread id, jsId, message id, "single"
	PREMIUM_REMOVE_SINGLE_PRIVATE_MESSAGE_URL_REQUEST("%s/%s/messages/remove?access_token=%s&threadId=%s&jsId=%s&id=%s&type=%s"),
	// base URL, version, token, jsId, thread id, "thread"
	PREMIUM_REMOVE_SINGLE_PRIVATE_MESSAGE_THREAD_URL_REQUEST("%s/%s/messages/remove?access_token=%s&jsId=%s&threadId=%s&type=%s");

	private final Object value;

	AppAtlas(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
