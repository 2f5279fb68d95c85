/*
 * Builds and starts the app's HTTP requests to the backend, and holds the signed-in session state
 * that those requests depend on. Each request method formats a URL from a template in this
 * package's AppAtlas, adding the base URL and API version from the groupjump AppAtlas. It then
 * wraps the URL in a request object with the caller's URLRequestCallback, adds any POST values and
 * calls execute. The single enum constant keeps the user, access token, card, group and
 * notification flag in memory, and most URL builders read the token from it, so setAccessToken
 * must run before those calls. Login, Facebook login, registration and password reset use the
 * secure base URL, and the rest use the plain one.
 */
package com.meldetor.jumpsite.helpers;

import android.util.Log;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.RemoveItemURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.groupjump.urlrequests.cards.MyMembershipCardDetailsURLRequest;
import com.meldetor.groupjump.urlrequests.social.FeedsURLRequest;
import com.meldetor.groupjump.urlrequests.social.PrivateMessageSingleThreadURLRequest;
import com.meldetor.groupjump.urlrequests.social.PrivateMessageThreadsURLRequest;
import com.meldetor.groupjump.urlrequests.social.SendPrivateMessageReplyURLRequest;
import com.meldetor.jumpsite.urlrequests.DefaultGroupURLRequest;
import com.meldetor.jumpsite.urlrequests.LoginUsingFBRequest;
import com.meldetor.jumpsite.urlrequests.PremiumGroupsURLRequest;
import com.meldetor.jumpsite.urlrequests.PremiumInfoRequest;
import com.meldetor.jumpsite.urlrequests.PremiumLoginRequest;
import com.meldetor.jumpsite.urlrequests.PremiumRegistrationRequest;

import java.util.ArrayList;

/**
 * An enum with one constant gives a single shared instance, so every caller reads and writes the
 * same session fields below. The instance is also the NetworkManagerCallback handed to most of the
 * request objects.
 */
public enum AppNetworkManager implements NetworkManagerCallback {
	INSTANCE;

	/**
	 * Sign in user
	 */
	private User               user;

	/**
	 * Sign in user's access token
	 */
	private String             accessToken;

	/**
	 * Membership card
	 */
	private MembershipCard     card;

	/**
	 * Social management group
	 */
	private Group group;

	/**
	 * Whether notifications are enabled
	 */
	private boolean notificationEnabled;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns whatever setAccessToken stored last, which is null before the first call.
	 * String.format renders a null argument as the text "null", so a URL built at that point would
	 * carry that text in the token slot.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public MembershipCard getCard() {
		return card;
	}

	public void setCard(MembershipCard card) {
		this.card = card;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	public void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}

	public void requestLoginInPremium(URLRequestCallback callback,
			String email, String password) {
		// The template takes the secure base URL and the API version as positional arguments, so
		// their order must match the placeholder order in the template.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_LOGIN_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

		PremiumLoginRequest urlRequest = new PremiumLoginRequest(callback,
				this, urlPath);
		// Caller credentials are sent alongside the app id, secret and premium id fixed in
		// AppAtlas. Those values are cast to String, so a non-String value there fails with
		// ClassCastException at this point.
		urlRequest.addPostValue("email", email);
		urlRequest.addPostValue("password", password);
		urlRequest.addPostValue("appId",
				(String) AppAtlas.APP_ID.getValue());
		urlRequest.addPostValue("secret",
				(String) AppAtlas.APP_SECRET.getValue());
		urlRequest.addPostValue("premiumId",
				(String) AppAtlas.PREMIUM_ID.getValue());

		// The result reaches the caller only through the callback; this method changes none of the
		// manager's fields.
		urlRequest.execute();

	}

	public void requestLoginUsingFBInPremium(URLRequestCallback callback,
			String firstName, String lastName, String userName, String email,
			String userId, String fbAccessToken) {
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_FB_LOGIN_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

		LoginUsingFBRequest urlRequest = new LoginUsingFBRequest(callback,
				this, urlPath);
		// Every field uses a bracketed facebook[...] name. The Facebook user id and token come
		// from the caller, while the premium id, app id and secret come from AppAtlas.
		urlRequest.addPostValue("facebook[premiumId]",
				(String) AppAtlas.PREMIUM_ID.getValue());
		urlRequest.addPostValue("facebook[id]", userId);
		urlRequest.addPostValue("facebook[first-name]", firstName);
		urlRequest.addPostValue("facebook[last-name]", lastName);
		urlRequest.addPostValue("facebook[username]", userName);
		urlRequest.addPostValue("facebook[email]", email);
		urlRequest.addPostValue("facebook[appId]",
				(String) AppAtlas.APP_ID.getValue());
		urlRequest.addPostValue("facebook[secret]",
				(String) AppAtlas.APP_SECRET.getValue());
		urlRequest.addPostValue("facebook[access_token]", fbAccessToken);
		urlRequest.execute();
		Log.v("userId", userId);

		Log.v("email", email);
		Log.v("name", firstName);
	}

	public void requestRegistrationInPremium(URLRequestCallback callback,
			String firstName, String lastName, String userName, String email,
			String password, String premiumId) {
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_REGISTRATION_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());
		PremiumRegistrationRequest urlRequest = new PremiumRegistrationRequest(
				callback, this, urlPath);
		// Unlike the password login, the premium id comes from the parameter rather than AppAtlas.
		// Fields use bracketed info[...] names, and the app id and secret are added last.
		urlRequest.addPostValue("info[premiumId]", premiumId);
		urlRequest.addPostValue("info[first-name]", firstName);
		urlRequest.addPostValue("info[last-name]", lastName);
		urlRequest.addPostValue("info[username]", userName);
		urlRequest.addPostValue("info[email]", email);
		urlRequest.addPostValue("info[password]", password);

		urlRequest.addPostValue("info[appId]",
				(String) AppAtlas.APP_ID.getValue());
		urlRequest.addPostValue("info[secret]",
				(String) AppAtlas.APP_SECRET.getValue());
		urlRequest.execute();
	}

	/**
	 * Request objects built with this manager receive it as their NetworkManagerCallback. These
	 * three hooks have empty bodies and change none of the manager's fields.
	 */
	@Override
	public void onNetworkAttempt(Object info, String message) {
	}

	@Override
	public void onNetworkSuccess(Object info, String message) {
	}

	@Override
	public void onNetworkError(Object info, String message) {
	}

	public void getHomeFeedsInPremium(URLRequestCallback callback,
			String premiumId) {
		// Template arguments in order are the plain base URL, the API version, premiumId and the
		// stored access token.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_HOME_FEEDS_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), premiumId,
				getAccessToken());
		FeedsURLRequest urlRequest = new FeedsURLRequest(callback, this, urlPath);
		urlRequest.execute();

	}
	
	public void requestForFeedsInHome(URLRequestCallback callback,
			String premiumId,String type) {
		// Follows getHomeFeedsInPremium's argument list with type appended as a fifth argument,
		// but uses the all-feeds template.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_ALL_FEEDS_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), premiumId,
				getAccessToken(), type);
		FeedsURLRequest urlRequest = new FeedsURLRequest(callback, this, urlPath);
		urlRequest.execute();

	}

	public void getPreviousHomeFeedsInPremium(URLRequestCallback callback,
			String premiumId, String currentPageId) {
		// The order here differs from the home feed call: the token comes before premiumId,
		// followed by currentPageId. The positional arguments must line up with this template's
		// placeholders, because swapping them puts the id where the token is expected.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_PREVIOUS_HOME_FEEDS_URL_PATH
						.getValue(), com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(),
				premiumId, currentPageId);
		FeedsURLRequest urlRequest = new FeedsURLRequest(callback, this, urlPath);
		urlRequest.execute();

	}

	public void getGroupsInPremium(URLRequestCallback callback,
			String premiumId, String accessToken) {
		// The token comes from the parameter instead of the stored field, so groups can be loaded
		// with a token that has not yet been saved through setAccessToken.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_GROUPS_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), premiumId,
				accessToken);
		PremiumGroupsURLRequest urlRequest = new PremiumGroupsURLRequest(
				callback, this, urlPath);
		urlRequest.execute();
	}

	public void getDefaultGroup(URLRequestCallback callback,
			MembershipCard.Company company, String accessToken) {
		// A null company sends nothing, so this call never invokes the callback. Otherwise the
		// groups template is reused with the company id in the premium-id slot, and the company is
		// handed to the request object.
		if (company != null) {
			String urlPath =
					String.format((String) AppAtlas.PREMIUM_GROUPS_URL_PATH.getValue(),
							com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
							com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), company.getId(),
							accessToken);
			DefaultGroupURLRequest urlRequest = new DefaultGroupURLRequest(callback, this, urlPath,
					company);
			urlRequest.execute();
		}
	}

	public void getGroupDetails(URLRequestCallback callback, String premiumId) {
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_GROUP_DETAILS_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), premiumId,
				getAccessToken());
		PremiumInfoRequest urlRequest = new PremiumInfoRequest(callback, this,
				urlPath);
		// The premium id is sent twice, once in the URL and once as a POST value. App id and
		// secret use toString here instead of a cast, so any non-null value is accepted.
		urlRequest.addPostValue("premiumId", premiumId);
		urlRequest.addPostValue("appId", AppAtlas.APP_ID.getValue().toString());
		urlRequest.addPostValue("secret",
				AppAtlas.APP_SECRET.getValue().toString());
		urlRequest.execute();
	}

	public void getMyMembershipCardDetails(URLRequestCallback callback,
			MembershipCard membershipCard) {
		// With a null card no request is made. Otherwise the card id follows the stored token in
		// the URL, and the card object is passed to the request.
		if (membershipCard != null) {
			String urlPath = String.format(
					(String) AppAtlas.PREMIUM_CARD_URL_REQUEST.getValue(),
					com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
					com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),
					getAccessToken(), membershipCard.getId());

			MyMembershipCardDetailsURLRequest urlRequest =
					new MyMembershipCardDetailsURLRequest(callback, this, urlPath, membershipCard);
			urlRequest.execute();
		}
	}

	public void requestForgotPassword(URLRequestCallback callback,
			String premiumId, String appId, String appSecret, String email) {
		String urlPath = String.format(
				(String) AppAtlas.FORGOT_PASSWORD_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_SECURE_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

		// App id and secret come from the caller here, not from AppAtlas. The second constructor
		// argument is null where most other methods pass this manager.
		FormDataURLRequest urlRequest = new FormDataURLRequest(callback, null,
				urlPath);
		urlRequest.addPostValue("premiumId", premiumId);
		urlRequest.addPostValue("appId", appId);
		urlRequest.addPostValue("secret", appSecret);
		urlRequest.addPostValue("email", email);
		urlRequest.execute();
	}

	
	public void reportAsSpam(URLRequestCallback callback,
			String postId) {
		// postId and the stored token are the template's third and fourth arguments. No POST
		// values are added, so everything the server receives is in the path.
		String urlPath = String.format(
				(String) AppAtlas.REPORT_AS_SPAM_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),postId,AppNetworkManager.INSTANCE.getAccessToken());

		FormDataURLRequest urlRequest = new FormDataURLRequest(callback, null,
				urlPath);
		urlRequest.execute();
	}

	
	public void requestUploadAvatar(URLRequestCallback callback, String avatarFilePath)
	{
		// The literal "avatar" fills the template's third argument. The file path and token travel
		// as POST values rather than in the URL.
		String urlPath = String.format(
				(String) AppAtlas.UPLOAD_AVATAR_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(),"avatar");

		FormDataURLRequest urlRequest = new FormDataURLRequest(callback, null,
				urlPath);
		urlRequest.addPostValue("file", avatarFilePath);
		urlRequest.addPostValue("access_token", AppNetworkManager.INSTANCE.getAccessToken());
	
		
		urlRequest.execute();
		Log.v("change avatar URL", urlPath);
	}
	/*
	 * Function: requestEditSettings
	 * Description: this function is used to update user's data;
	 * the email is not sent.
	 * */
	public void requestEditSettings(URLRequestCallback callback,
			String firstname, String lastname, String email, String password,
			String username) {
		// The literal "profile" fills the template's third argument. Name fields are posted as
		// firstName and lastName along with username, password and the stored token.
		String urlPath = String.format(
				(String) AppAtlas.SETTINGS_URL_PATH.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), "profile");

		FormDataURLRequest urlRequest = new FormDataURLRequest(callback, null,
				urlPath);
		urlRequest.addPostValue("firstName", firstname);
		urlRequest.addPostValue("lastName", lastname);
		urlRequest.addPostValue("username", username);
		urlRequest.addPostValue("password", password);
		urlRequest.addPostValue("access_token", getAccessToken());
		urlRequest.execute();
		Log.v("settings URL", urlPath);
	}

	/**
	 * Getting the latest Messages Threads
	 */
	public void requestGetLatestPrivateMessageThreads(URLRequestCallback callback,
			String jsId)
	{

		// The stored token comes before jsId in the URL. requestGetPreviousPrivateMessageThreads
		// reuses the same request class and adds a page id after jsId.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_LATEST_PRIVATE_MESSAGE_THREADS_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(),jsId);
		PrivateMessageThreadsURLRequest urlRequest = new PrivateMessageThreadsURLRequest(callback, this, urlPath);
		urlRequest.execute();

	}

	
	/*
	 * Getting the latest messages of a single Private Message thread
	 * 
	 */

	public void requestGetLatestPrivateMessagesOfSingleThread(URLRequestCallback callback,
			String messageThreadId , String jsId)
	{

		// Argument order here is token, jsId, thread id. The previous-page variant below orders
		// them token, thread id, jsId, page id, so each template fixes its own order.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_LATEST_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(),jsId,messageThreadId);

		PrivateMessageSingleThreadURLRequest urlRequest = new PrivateMessageSingleThreadURLRequest(callback, this, urlPath);
		urlRequest.execute();

	}


	public void requestSendPrivateMessage(URLRequestCallback callback,  
			String message,
			ArrayList<String> recipients,
			ArrayList<String> attachments,
			String premiumJumpsiteId
			)
	{

		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_SEND_PRIVATE_MESSAGE_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

		// The URL carries only the base URL and version, and the token, recipients, site id,
		// message and attachments all go in the body. The two lists are passed to addPostValue as
		// ArrayList values.
		FormDataURLRequest urlRequest = new FormDataURLRequest(callback, this,urlPath);
		urlRequest.addPostValue("access_token", getAccessToken());
		urlRequest.addPostValue("jIds", recipients);
		urlRequest.addPostValue("jsId", premiumJumpsiteId);
		urlRequest.addPostValue("message", message);
		urlRequest.addPostValue("files",attachments);
		urlRequest.execute();

	}


	public void requestSendPrivateMessageReply(URLRequestCallback callback, String privateMessageId,
			String message , String jsId, ArrayList<String> attachments)
	{

		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_SEND_PRIVATE_MESSAGE_REPLY_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue());

		// Same body fields as a new message, except that the thread's id replaces the recipient
		// list. The dedicated reply request class receives the response.
		SendPrivateMessageReplyURLRequest urlRequest = new SendPrivateMessageReplyURLRequest(callback, this,urlPath);
		urlRequest.addPostValue("access_token", getAccessToken());
		urlRequest.addPostValue("id", privateMessageId);
		urlRequest.addPostValue("message", message);
		urlRequest.addPostValue("jsId",jsId);
		urlRequest.addPostValue("files", attachments);
		urlRequest.execute();

	}

	
	/*
	 * Remove a single Message from a Message thread
	 * 
	 * 
	 */

	public void requestRemoveSinglePrivateMessage(URLRequestCallback callback,
			String messageThreadId , String privateMessageId , String jsId)
	{

		// After the token come the thread id, jsId, message id and then the literal "single". The
		// thread removal below passes jsId before the thread id and ends with "thread", so both
		// use RemoveItemURLRequest and differ only in the URL.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_REMOVE_SINGLE_PRIVATE_MESSAGE_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(),messageThreadId,jsId,privateMessageId,"single");
		RemoveItemURLRequest urlRequest = new RemoveItemURLRequest(callback, this, urlPath);
		urlRequest.execute();
	}

	
	/*
	 * Remove a whole message thread
	 * 
	 * 
	 */


	public void requestRemoveSinglePrivateMessageThread(URLRequestCallback callback,
			String messageThreadId  , String jsId)
	{

		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_REMOVE_SINGLE_PRIVATE_MESSAGE_THREAD_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(), jsId,messageThreadId ,"thread" );
		RemoveItemURLRequest urlRequest = new RemoveItemURLRequest(callback, this, urlPath);
		urlRequest.execute();
	}


	public void requestGetPreviousPrivateMessageThreads(URLRequestCallback callback,
			String pageId , String jsId)
	{


		// Arguments are token, jsId, then pageId, which matches the latest-threads call with the
		// page id appended.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_PREVIOUS_PRIVATE_MESSAGE_THREADS_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(),jsId,pageId);
		PrivateMessageThreadsURLRequest urlRequest = new PrivateMessageThreadsURLRequest(callback, this, urlPath);
		urlRequest.execute();

	}


	public void requestGetPreviousPrivateMessagesOfSingleThread(URLRequestCallback callback, String messageThreadId,
			String pageId ,String jsId)

	{
		// Here the thread id comes before jsId, the reverse of
		// requestGetLatestPrivateMessagesOfSingleThread, and pageId comes last.
		String urlPath = String.format(
				(String) AppAtlas.PREMIUM_PREVIOUS_PRIVATE_MESSAGES_OF_SINGLE_THREAD_URL_REQUEST.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_URL.getValue(),
				com.meldetor.groupjump.helpers.AppAtlas.API_VERSION.getValue(), getAccessToken(),messageThreadId,jsId ,pageId );
		PrivateMessageSingleThreadURLRequest urlRequest = new PrivateMessageSingleThreadURLRequest(callback, this, urlPath);
		urlRequest.execute();



	}


}
