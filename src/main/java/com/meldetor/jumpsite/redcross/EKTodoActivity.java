package com.meldetor.jumpsite.redcross;

import com.meldetor.jumpsite.emergencykit143.R;

/**
 * What to do before and during a disaster.
 */
public class EKTodoActivity extends GuideActivity {
	public EKTodoActivity() {
		super(R.array.todo_headers, R.array.todo_contents);
	}
}
