package com.meldetor.jumpsite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login in LoginActivity. Once Facebook opens the session and hands the user over, the
 * user signs into the jumpsite and LoginActivity caches the session.
 */
public class LoginFragment extends Fragment {
	public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	public static boolean pendingPublishReauthorization = false;

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);

		// Login asks only to read; ComposerActivity asks for PERMISSIONS when the user shares.
		LoginButton authButton = (LoginButton) view.findViewById(R.id.fb_login_button);
		authButton.setFragment(this);
		authButton.setReadPermissions(Arrays.asList("email"));
		authButton.setSessionStatusCallback(callback);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	/**
	 * A newly opened session fetches the user; a token update that grants the publish
	 * permissions ComposerActivity waits for clears pendingPublishReauthorization.
	 */
	void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		if (pendingPublishReauthorization && state == SessionState.OPENED_TOKEN_UPDATED) {
			if (session.getPermissions().containsAll(PERMISSIONS)) {
				pendingPublishReauthorization = false;
			}
		} else if (state == SessionState.OPENED) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						// Facebook leaves out the email when the user withholds it.
						String email = (String) user.getProperty("email");
						loginToPremium(user.getFirstName(), user.getLastName(), user.getUsername(),
								email != null ? email : "", user.getId(), session.getAccessToken());
					}
				}
			}).executeAsync();
		}
	}

	/**
	 * Where Facebook hands the user over: signs into the jumpsite, and LoginActivity takes the
	 * reply as it does for the email login.
	 */
	public void loginToPremium(String firstName, String lastName, String userName, String email, String userId,
			String fbAccessToken) {
		AppNetworkManager.INSTANCE.requestLoginUsingFBInPremium((LoginActivity) getActivity(), firstName, lastName,
				userName, email, userId, fbAccessToken);
	}
}
