/*
 * Builds an AlertDialog around a ListView whose adapter starts empty and is filled when the
 * PREMIUM_ID groups come back to onRequestSuccess. Each row marks its group when the group's id is
 * in selectedIds. A tap toggles that id and redraws the rows, and Done collects the matching
 * adapter items for GroupPickerCallback.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
 * Lists the jumpsite's groups; a tap selects or unselects one, and Done hands the selected
 * groups to the callback. The selection is kept by group id while the fragment is reused.
 */
public class GroupPickerDialogFragment extends DialogFragment implements URLRequestCallback {
	public interface GroupPickerCallback {
		void onFinishPicking(ArrayList<Group> picks);
	}

	private GroupPickerCallback callback;
	private Context context;
	private ArrayAdapter<Group> adapter;
	/**
	 * Ids are kept instead of Group objects, and contains compares them with equals, so a
	 * selection still matches after the adapter is cleared and refilled with groups carrying the
	 * same ids.
	 */
	private final ArrayList<String> selectedIds = new ArrayList<String>(0);

	public static GroupPickerDialogFragment create(GroupPickerCallback callback, Context context) {
		GroupPickerDialogFragment fragment = new GroupPickerDialogFragment();
		fragment.callback = callback;
		fragment.context = context;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Resource id 0 is passed because getView is overridden and inflates row_picker itself, so
		// the base class never uses a layout of its own.
		adapter = new ArrayAdapter<Group>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_picker, parent, false);
				}
				Group group = getItem(position);
				((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
				if (GroupJumpApplication.getImageLoader() == null) {
					GroupJumpApplication.setImageLoader(context);
				}
				GroupJumpApplication.getImageLoader().displayImage(group.getAvatar(),
						(ImageView) convertView.findViewById(R.id.group_avatar), AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
				// The mark is set on every bind, in both directions, because a recycled
				// convertView may still show the visibility of the row it last displayed.
				convertView.findViewById(R.id.group_selected).setVisibility(
						selectedIds.contains(group.getId()) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String groupId = adapter.getItem(position).getId();
				// remove returns false when the id was absent, so one call both unselects a
				// selected group and signals that an unselected one must be added; because of
				// this, an id is never added twice.
				if (!selectedIds.remove(groupId)) {
					selectedIds.add(groupId);
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Sent on every onCreateDialog; whatever list comes back replaces the adapter's content.
		AppNetworkManager.INSTANCE.getGroupsInPremium(this, (String) AppAtlas.PREMIUM_ID.getValue(),
				AppNetworkManager.INSTANCE.getAccessToken());

		return new AlertDialog.Builder(getActivity()).setTitle("Post to").setView(listView)
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picks follow the order of the list.
						ArrayList<Group> picks = new ArrayList<Group>(0);
						// Example: with rows A, B, C and taps on B then A, selectedIds is [B, A]
						// but picks is [A, B]; a selected id that is no longer in the adapter is
						// dropped.
						for (int i = 0; i < adapter.getCount(); i++) {
							if (selectedIds.contains(adapter.getItem(i).getId())) {
								picks.add(adapter.getItem(i));
							}
						}
						// The button closes the dialog, which removes the fragment too.
						callback.onFinishPicking(picks);
					}
				}).create();
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestSuccess(Object info, String message) {
		// A reply that arrives before onCreateDialog has set the adapter, or that is not a list,
		// is ignored; clear followed by addAll replaces the rows instead of appending to them.
		if (adapter != null && info instanceof ArrayList) {
			adapter.clear();
			adapter.addAll((ArrayList<Group>) info);
		}
	}

	@Override
	public void onRequestFailure(Object info, String message) {
	}
}
