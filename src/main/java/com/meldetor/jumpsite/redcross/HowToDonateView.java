/*
 * Shows the blood donation guide by giving GuideActivity its donate header and content arrays.
 */
package com.meldetor.jumpsite.redcross;

import com.meldetor.jumpsite.emergencykit143.R;

/**
 * How to give blood.
 */
public class HowToDonateView extends GuideActivity {
	public HowToDonateView() {
		super(R.array.donate_headers, R.array.donate_contents);
	}
}
