/*
 * Shows the first aid guide by giving GuideActivity its header and content string arrays.
 */
package com.meldetor.jumpsite.redcross;

import com.meldetor.jumpsite.emergencykit143.R;

/**
 * First aid for common injuries.
 */
public class EKFirstAidActivity extends GuideActivity {
	public EKFirstAidActivity() {
		super(R.array.firstaid_headers, R.array.firstaid_contents);
	}
}
