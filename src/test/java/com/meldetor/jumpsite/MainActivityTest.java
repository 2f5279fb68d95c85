/*
 * Checks with Robolectric that the start screen shows exactly one Log in button and one Join
 * button, and that clicking each starts the login screen or the registration screen.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithLogInAndJoinButtons() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> buttons = new ArrayList<View>();
		activity.findViewById(android.R.id.content).findViewsWithText(buttons, "Log in", View.FIND_VIEWS_WITH_TEXT);
		activity.findViewById(android.R.id.content).findViewsWithText(buttons, "Join", View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches case-insensitive substrings, so a count of 2 also rules out
		// any other view whose text contains either word.
		assertEquals(2, buttons.size());

		// The Log in search ran first, so index 0 is the login button and index 1 the join button;
		// each started intent is read right after its click.
		buttons.get(0).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		buttons.get(1).performClick();
		Intent join = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), join.getComponent().getClassName());
	}
}
