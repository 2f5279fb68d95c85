/*
 * On creation it takes the two update callbacks left in NotificationCenter under
 * "groupDetailsUpdateCallback", makes sure an image loader exists, and asks AppNetworkManager for
 * the PREMIUM_ID group's details with itself as callback. onRequestSuccess fills in the name,
 * description, avatar and cover from the returned Group. The group is pushed to the session and
 * the callbacks only when the callbacks were handed over. Start and failure do nothing, so a
 * failed fetch leaves the views as the layout defines them.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * About: the jumpsite's name, description, avatar and cover. With the callbacks ListMenuFragment
 * registered, the fetched group also becomes the session's group and both callbacks redraw.
 */
public class GroupDetailsActivity extends SherlockFragmentActivity implements URLRequestCallback {
	public interface GroupDetailsUpdateCallback {
		void onGroupDetailsUpdate();
	}

	private GroupDetailsUpdateCallback updateCallbackForHomeFeed;
	private GroupDetailsUpdateCallback updateCallbackForCardDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);

		// When no notification was left under this key, both callbacks stay null and the activity
		// only displays the details.
		Notification note = NotificationCenter.INSTANCE.take("groupDetailsUpdateCallback");
		if (note != null) {
			updateCallbackForHomeFeed = (GroupDetailsUpdateCallback) note.getData("updateCallbackForHomeFeed");
			updateCallbackForCardDetails = (GroupDetailsUpdateCallback) note.getData("updateCallbackForCardDetails");
		}
		// The static loader on GroupJumpApplication is set here if no screen has set it yet,
		// because onRequestSuccess calls it without a null check.
		if (GroupJumpApplication.getImageLoader() == null) {
			GroupJumpApplication.setImageLoader(this);
		}
		AppNetworkManager.INSTANCE.getGroupDetails(this, (String) AppAtlas.PREMIUM_ID.getValue());
	}

	@Override
	public void onRequestStart(Object info, String statusMessage, URLRequest request) {
	}

	@Override
	public void onRequestFailure(Object info, String statusMessage) {
	}

	@Override
	public void onRequestSuccess(Object info, String message) {
		if (info instanceof Group) {
			Group group = (Group) info;
			((TextView) findViewById(R.id.group_name)).setText(group.getName());
			((TextView) findViewById(R.id.group_description)).setText(group.getDescription());
			GroupJumpApplication.getImageLoader().displayImage(group.getAvatar(),
					(ImageView) findViewById(R.id.group_avatar), AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
			GroupJumpApplication.getImageLoader().displayImage(group.getCover(),
					(ImageView) findViewById(R.id.group_cover), AppImageLoader.ImageLoaderType.IMAGE_NORMAL);

			// ListMenuFragment hands over both callbacks or neither.
			if (updateCallbackForHomeFeed != null) {
				AppNetworkManager.INSTANCE.setGroup(group);
				// Cached as JSON under CACHE_KEY_GROUP_INFO in the package-named private
				// preferences; commit writes synchronously, so the stored group is up to date
				// before either callback redraws.
				getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
						.putString(MainActivity.CACHE_KEY_GROUP_INFO, new Gson().toJson(group)).commit();
				updateCallbackForHomeFeed.onGroupDetailsUpdate();
				updateCallbackForCardDetails.onGroupDetailsUpdate();
			}
		}
	}
}
