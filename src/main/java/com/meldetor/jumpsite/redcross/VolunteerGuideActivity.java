package com.meldetor.jumpsite.redcross;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class VolunteerGuideActivity extends SherlockFragmentActivity {
}
