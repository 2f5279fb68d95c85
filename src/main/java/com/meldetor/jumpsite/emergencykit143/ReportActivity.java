package com.meldetor.jumpsite.emergencykit143;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ReportActivity extends SherlockFragmentActivity {
}
