/*
 * Shows a swipeable tutorial of six fragment pages under a group cover banner, with a custom
 * action bar view in place of the home icon and title. onCreate builds the page list through
 * getFragments, hands it to MyPageAdapter on the ViewPager, loads the cover of the cached group
 * and wires the skip button to close the screen.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends SherlockFragmentActivity {

	MyPageAdapter adapter;
	private LayoutInflater layoutInflater;
	private ImageView cover;
	private ViewPager viewPager;

	// Store a reference to manipulate buttons or search items
	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		// Home icon and title are hidden so only the custom view shows in the action bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("");

		View customView = getLayoutInflater().inflate(R.layout.view_custom_home, null);
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		cover = (ImageView) findViewById(R.id.new_tutorial_cover_banner);

		List<Fragment> fragments = getFragments();
		adapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		if (getSupportFragmentManager() != null) {
			layoutInflater = getLayoutInflater();
			// The cover comes from the group cached in AppNetworkManager, so a group must be
			// loaded before this screen starts.
			GroupJumpApplication.getImageLoader().displayImage(
					AppNetworkManager.INSTANCE.getGroup().getCover(), cover,
					AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		}

		Button skip = (Button) findViewById(R.id.btn_skip);
		// The skip button is optional in the layout; without it, only Back leaves the tutorial.
		if (skip != null) {
			skip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TutorialActivity.this.finish();
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	// Create the fragments here
	public List<Fragment> getFragments() {
		// Fragment.instantiate creates each page by class name. List order is page order, so the
		// pager opens on TutorialFragment1 and ends on TutorialFragment6.
		List<Fragment> fList = new ArrayList<Fragment>();
		fList.add(TutorialFragment1.instantiate(this,
				TutorialFragment1.class.getName()));
		fList.add(TutorialFragment1.TutorialFragment2.instantiate(this,
				TutorialFragment1.TutorialFragment2.class.getName()));
		fList.add(TutorialFragment1.TutorialFragment3.instantiate(this,
				TutorialFragment1.TutorialFragment3.class.getName()));
		fList.add(TutorialFragment1.TutorialFragment4.instantiate(this,
				TutorialFragment1.TutorialFragment4.class.getName()));
		fList.add(TutorialFragment1.TutorialFragment5.instantiate(this,
				TutorialFragment1.TutorialFragment5.class.getName()));
		fList.add(TutorialFragment1.TutorialFragment6.instantiate(this,
				TutorialFragment1.TutorialFragment6.class.getName()));

		return fList;
	}

	/**
	 * Serves pages from the prebuilt list, and the count is that list's size, six here.
	 */
	class MyPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

}
