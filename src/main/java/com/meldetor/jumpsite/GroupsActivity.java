/*
 * Lists the jumpsite's groups. onCreate binds the ListView, makes sure an image loader exists, and
 * requests the PREMIUM_ID groups with the stored access token. Each successful reply gets a new
 * adapter whose rows show name and avatar in row_picker. Start and failure do nothing, so a failed
 * request leaves the list empty.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;

/**
 * The jumpsite's groups, each with its name and avatar.
 */
public class GroupsActivity extends SherlockFragmentActivity implements URLRequestCallback {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);
		listView = (ListView) findViewById(R.id.groups_list);

		// getView below calls the loader without checking it, so the loader must exist before the
		// first row is bound.
		if (GroupJumpApplication.getImageLoader() == null) {
			GroupJumpApplication.setImageLoader(this);
		}
		AppNetworkManager.INSTANCE.getGroupsInPremium(this, (String) AppAtlas.PREMIUM_ID.getValue(), AppNetworkManager.INSTANCE.getAccessToken());
	}

	@Override
	public void onRequestStart(Object info, String statusMessage, URLRequest request) {
	}

	@Override
	public void onRequestFailure(Object info, String statusMessage) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(Object info, String message) {
		if (info instanceof ArrayList) {
			// The reply list itself backs the new adapter; a reply that is not a list leaves any
			// earlier adapter in place.
			listView.setAdapter(new ArrayAdapter<Group>(this, R.layout.row_picker, (ArrayList<Group>) info) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.row_picker, parent, false);
					}
					Group group = getItem(position);
					((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
					GroupJumpApplication.getImageLoader().displayImage(group.getAvatar(),
							(ImageView) convertView.findViewById(R.id.group_avatar), AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					return convertView;
				}
			});
		}
	}
}
