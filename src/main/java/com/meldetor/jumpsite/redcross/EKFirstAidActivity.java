package com.meldetor.jumpsite.redcross;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class EKFirstAidActivity extends SherlockFragmentActivity {
}
