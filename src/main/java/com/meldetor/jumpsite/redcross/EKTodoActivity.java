package com.meldetor.jumpsite.redcross;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class EKTodoActivity extends SherlockFragmentActivity {
}
