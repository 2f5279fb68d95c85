package com.meldetor.jumpsite;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class StoreActivity extends SherlockFragmentActivity {
}
