package com.meldetor.jumpsite;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.meldetor.groupjump.models.social.groups.Group;

import java.util.ArrayList;

public class GroupPickerDialogFragment extends DialogFragment {
	public interface GroupPickerCallback {
		void onFinishPicking(ArrayList<Group> picks);
	}

	public static GroupPickerDialogFragment create(GroupPickerCallback callback, Context context) {
		return new GroupPickerDialogFragment();
	}
}
