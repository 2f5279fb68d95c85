package com.meldetor.groupjump.helpers.networkmanager;

import com.google.gson.reflect.TypeToken;
import com.meldetor.groupjump.helpers.AppAtlas;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.FormDataURLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The calls that every jumpsite app shares: user info, uploads, posts, members and log out.
 * Each call's result reaches its callback; the user and token are the signed-in session's.
 */
public class AppNetworkManager {
	public static final AppNetworkManager sharedInstance = new AppNetworkManager();

	private String accessToken;
	private User user;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setUser(User user) {
		this.user = user;
	}

	private static String url(String path) {
		return AppAtlas.API_URL.getValue() + "/" + AppAtlas.API_VERSION.getValue() + path;
	}

	/**
	 * A form request whose reply's data is parsed as the given type; with no type, success
	 * hands over the reply text.
	 */
	private static class ModelRequest extends FormDataURLRequest {
		private final Type type;

		ModelRequest(URLRequestCallback callback, String url, Type type, String accessToken) {
			super(callback, null, url);
			this.type = type;
			addPostValue("access_token", accessToken);
		}

		@Override
		protected Object parse(String reply) {
			return type == null ? reply : GSON.fromJson(data(reply), type);
		}
	}

	public void getUserInfo(URLRequestCallback callback, String accessToken) {
		new ModelRequest(callback, url("/users/me"), User.class, accessToken).execute();
	}

	public void uploadAttachment(URLRequestCallback callback, String path, String accessToken) {
		ModelRequest request = new ModelRequest(callback, url("/files"), GJFile.class, accessToken);
		request.addPostValue("file", path);
		request.execute();
	}

	public void uploadFile(URLRequestCallback callback, String path) {
		uploadAttachment(callback, path, accessToken);
	}

	/**
	 * Success hands over the reply text, {"data":[{"0":{post},"1":{post},...}]}, a post for each
	 * group.
	 */
	public void sendPost(URLRequestCallback callback, String message, ArrayList<String> groupIds,
			ArrayList<String> attachments, String accessToken) {
		ModelRequest request = new ModelRequest(callback, url("/posts"), null, accessToken);
		request.addPostValue("message", message);
		request.addPostValue("groupIds", groupIds);
		request.addPostValue("files", attachments);
		request.execute();
	}

	public void getGroupMembers(URLRequestCallback callback, String groupId) {
		Type type = new TypeToken<ArrayList<Jumper>>() {
		}.getType();
		new ModelRequest(callback, url("/groups/" + groupId + "/members"), type, accessToken).execute();
	}

	public void requestLogout(URLRequestCallback callback) {
		new ModelRequest(callback, url("/logout"), null, accessToken).execute();
	}
}
