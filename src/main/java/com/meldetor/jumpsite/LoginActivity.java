/*
 * Email login checks both fields and sends them to AppNetworkManager with this activity as the
 * callback. Success then runs a second request: it asks for the default group of the card's
 * company, and only once that answers, whether it succeeds or fails, are the session cached and
 * HomeActivity opened. Forgot password uses its own anonymous callback and only shows a toast.
 */
package com.meldetor.jumpsite;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * Log in by email and password, or with Facebook through LoginFragment. Both logins hand their
 * reply to this activity, which caches the session and opens HomeActivity.
 */
public class LoginActivity extends SherlockFragmentActivity implements URLRequestCallback {

	private EditText etEmail;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		etEmail = (EditText) findViewById(R.id.email_address);
		etPassword = (EditText) findViewById(R.id.password);
	}

	public void login(View v) {
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();
		// Empty fields stop here with a toast and no request is sent; TextUtils.isEmpty checks
		// only for null or zero length, so input made only of spaces passes.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "Please enter your email and password.", Toast.LENGTH_LONG).show();
			return;
		}
		AppNetworkManager.INSTANCE.requestLoginInPremium(this, email, password);
	}

	public void forgotPassword(View v) {
		String email = etEmail.getText().toString();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, "Please enter your email address.", Toast.LENGTH_LONG).show();
			return;
		}
		// The reset request gets the premium id, app id and app secret from AppAtlas, plus the
		// email; its outcome only shows a toast and leaves the login state alone.
		AppNetworkManager.INSTANCE.requestForgotPassword(new URLRequestCallback() {
			@Override
			public void onRequestStart(Object info, String message, URLRequest request) {
			}

			@Override
			public void onRequestSuccess(Object info, String message) {
				Toast.makeText(LoginActivity.this, "We sent you an email to reset your password.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestFailure(Object info, String message) {
				Toast.makeText(LoginActivity.this, "No account was found with this email.", Toast.LENGTH_LONG).show();
			}
		}, (String) AppAtlas.PREMIUM_ID.getValue(), (String) AppAtlas.APP_ID.getValue(),
				(String) AppAtlas.APP_SECRET.getValue(), email);
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
	}

	/**
	 * The reply of the email or Facebook login: {"data":{"access_token","user","card","group"}}.
	 * The session keeps the default group of the card's company, else the group of the reply.
	 */
	@Override
	public void onRequestSuccess(Object info, String message) {
		// info is the raw JSON text of the reply; data and all four of its members must be
		// present, as JsonObject.get returns null for a missing member.
		JsonObject data = new JsonParser().parse((String) info).getAsJsonObject().getAsJsonObject("data");
		final String accessToken = data.get("access_token").getAsString();
		// The card, user and group stay as JSON text for cacheSession; the card is also parsed,
		// only to get its company for the default group request.
		final String jsonCard = data.get("card").toString();
		final String jsonUser = data.get("user").toString();
		final String jsonGroup = data.get("group").toString();
		MembershipCard card = new Gson().fromJson(jsonCard, MembershipCard.class);

		AppNetworkManager.INSTANCE.getDefaultGroup(new URLRequestCallback() {
			@Override
			public void onRequestStart(Object info, String message, URLRequest request) {
			}

			@Override
			public void onRequestSuccess(Object info, String message) {
				// A null result keeps the login's group; any other result is serialized back to
				// JSON, so cacheSession receives text in every case.
				openHome(accessToken, jsonCard, jsonUser, info != null ? new Gson().toJson(info) : jsonGroup);
			}

			@Override
			public void onRequestFailure(Object info, String message) {
				openHome(accessToken, jsonCard, jsonUser, jsonGroup);
			}
		}, card.getCompany(), accessToken);
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Compared by identity with the enum constant: only INVALID_AUTHENTICATION gets the
		// wrong-credentials message, and any other info gets the generic one.
		if (info == URLRequest.URLRequestStatus.INVALID_AUTHENTICATION) {
			Toast.makeText(this, "Wrong email or password.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "Could not log in. Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Home replaces both this screen and MainActivity.
	 */
	private void openHome(String accessToken, String jsonCard, String jsonUser, String jsonGroup) {
		// The session is cached first, so it is stored before HomeActivity starts and before
		// either older screen is closed.
		MainActivity.cacheSession(this, accessToken, jsonCard, jsonUser, jsonGroup);
		startActivity(new Intent(this, HomeActivity.class));
		MainActivity.finishHandler.sendEmptyMessage(0);
		finish();
	}
}
