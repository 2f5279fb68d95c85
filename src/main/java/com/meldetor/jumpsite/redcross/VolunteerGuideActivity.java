/*
 * Shows the volunteer guide by giving GuideActivity its volunteer header and content arrays.
 */
package com.meldetor.jumpsite.redcross;

import com.meldetor.jumpsite.emergencykit143.R;

/**
 * How to become a 143 volunteer.
 */
public class VolunteerGuideActivity extends GuideActivity {
	public VolunteerGuideActivity() {
		super(R.array.volunteer_headers, R.array.volunteer_contents);
	}
}
