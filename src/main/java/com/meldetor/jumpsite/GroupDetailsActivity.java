package com.meldetor.jumpsite;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class GroupDetailsActivity extends SherlockFragmentActivity {
	public interface GroupDetailsUpdateCallback {
		void onGroupDetailsUpdate();
	}
}
