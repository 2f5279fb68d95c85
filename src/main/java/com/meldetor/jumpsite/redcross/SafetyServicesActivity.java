/*
 * Shows the safety services guide by giving GuideActivity its safety header and content arrays.
 */
package com.meldetor.jumpsite.redcross;

import com.meldetor.jumpsite.emergencykit143.R;

/**
 * The Red Cross safety services.
 */
public class SafetyServicesActivity extends GuideActivity {
	public SafetyServicesActivity() {
		super(R.array.safety_headers, R.array.safety_contents);
	}
}
