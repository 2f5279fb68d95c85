package com.meldetor.groupjump.urlrequests;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One call to the API, off the main thread. The reply is JSON, {"data": ...} on success; the
 * data is parsed by parse(), whose result goes to onRequestSuccess. A refused token (HTTP 401)
 * fails with INVALID_AUTHENTICATION, any other error status with REQUEST_FAILED, and no answer
 * at all with NO_CONNECTION.
 */
public class URLRequest extends AsyncTask<Void, Void, Object> {
	public enum URLRequestStatus {
		INVALID_AUTHENTICATION, REQUEST_FAILED, NO_CONNECTION
	}

	protected static final Gson GSON = new Gson();

	protected final URLRequestCallback callback;
	protected final NetworkManagerCallback networkCallback;
	protected final String url;
	private String reply;

	public URLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		this.callback = callback;
		this.networkCallback = networkCallback;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		if (networkCallback != null) {
			networkCallback.onNetworkAttempt(url, getMethod());
		}
		if (callback != null) {
			callback.onRequestStart(url, getMethod(), this);
		}
	}

	protected String getMethod() {
		return "GET";
	}

	/**
	 * Writes the request body; a GET has none.
	 */
	protected void writeBody(HttpURLConnection connection) throws IOException {
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(getMethod());
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			writeBody(connection);
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			reply = in == null ? "" : read(in);
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return URLRequestStatus.INVALID_AUTHENTICATION;
			}
			if (code >= 400) {
				return URLRequestStatus.REQUEST_FAILED;
			}
			return new Reply(parse(reply));
		} catch (IOException e) {
			return URLRequestStatus.NO_CONNECTION;
		} catch (RuntimeException e) {
			return URLRequestStatus.REQUEST_FAILED;
		}
	}

	/**
	 * Turns the reply text into the object that the screen tests for; here, the raw text.
	 */
	protected Object parse(String reply) {
		return reply;
	}

	/**
	 * The "data" member of a JSON reply.
	 */
	protected static JsonElement data(String reply) {
		JsonObject object = new JsonParser().parse(reply).getAsJsonObject();
		return object.get("data");
	}

	/**
	 * The "data" array of a JSON reply, each member parsed as the given type.
	 */
	protected static <T> ArrayList<T> dataList(String reply, Class<? extends T> type) {
		ArrayList<T> list = new ArrayList<T>();
		for (JsonElement element : data(reply).getAsJsonArray()) {
			list.add(GSON.fromJson(element, type));
		}
		return list;
	}

	protected static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Reply) {
			if (networkCallback != null) {
				networkCallback.onNetworkSuccess(((Reply) result).value, reply);
			}
			if (callback != null) {
				callback.onRequestSuccess(((Reply) result).value, reply);
			}
		} else {
			if (networkCallback != null) {
				networkCallback.onNetworkError(result, reply);
			}
			if (callback != null) {
				callback.onRequestFailure(result, reply);
			}
		}
	}

	/**
	 * Wraps a parsed result, which may itself be null.
	 */
	private static class Reply {
		final Object value;

		Reply(Object value) {
			this.value = value;
		}
	}
}
