/*
 * join reads five fields, stops with a toast if any is empty, and otherwise sends them with
 * PREMIUM_ID to AppNetworkManager, with this activity as the callback. Success sets
 * CACHE_KEY_SHOW_TUTORIAL in the package-named private preferences and closes the screen. Any
 * failure shows the same message whatever the cause.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * Joins the jumpsite. On success the user goes back to MainActivity to log in, and the first
 * HomeActivity after that shows the tutorial.
 */
public class RegisterActivity extends SherlockFragmentActivity implements URLRequestCallback {

	private EditText etFirstName;
	private EditText etLastName;
	private EditText etUserName;
	private EditText etEmail;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		etFirstName = (EditText) findViewById(R.id.first_name);
		etLastName = (EditText) findViewById(R.id.last_name);
		etUserName = (EditText) findViewById(R.id.user_name);
		etEmail = (EditText) findViewById(R.id.email_address);
		etPassword = (EditText) findViewById(R.id.password);
	}

	public void join(View v) {
		String firstName = etFirstName.getText().toString();
		String lastName = etLastName.getText().toString();
		String userName = etUserName.getText().toString();
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();
		// All five fields must be non-empty; only length is checked, so a field made of spaces
		// passes.
		if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "Please fill in all the fields.", Toast.LENGTH_LONG).show();
			return;
		}
		AppNetworkManager.INSTANCE.requestRegistrationInPremium(this, firstName, lastName, userName, email,
				password, (String) AppAtlas.PREMIUM_ID.getValue());
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
	}

	@Override
	public void onRequestSuccess(Object info, String message) {
		// commit writes synchronously, so the tutorial flag is stored before finish closes the
		// screen; the preferences file is the same package-named one GroupDetailsActivity writes
		// to.
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
				.putBoolean(MainActivity.CACHE_KEY_SHOW_TUTORIAL, true).commit();
		Toast.makeText(this, "Welcome! You can now log in.", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onRequestFailure(Object info, String message) {
		// Neither info nor message is read, so the server's reason for the failure is never shown.
		Toast.makeText(this, "Could not join. The email may already be in use.", Toast.LENGTH_LONG).show();
	}
}
