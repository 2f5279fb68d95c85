/*
 * Base screen for the Red Cross guides. Each subclass passes two string-array resource ids, and
 * onCreate reads them. It pairs each header index with an image and a subheader flag from arrays
 * all guides share, then hands the four lists to CustomListAdapter.
 */
package com.meldetor.jumpsite.redcross;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.meldetor.jumpsite.emergencykit143.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Red Cross guide: lists its headers and contents through CustomListAdapter, with the images
 * and subheader flags all guides share.
 */
public abstract class GuideActivity extends SherlockFragmentActivity {
	/**
	 * Set once by the subclass constructor and read only in onCreate.
	 */
	private final int headersId;
	private final int contentsId;

	protected GuideActivity(int headersId, int contentsId) {
		this.headersId = headersId;
		this.contentsId = contentsId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		Resources res = getResources();
		ArrayList<String> headers = new ArrayList<String>(Arrays.asList(res.getStringArray(headersId)));
		ArrayList<String> contents = new ArrayList<String>(Arrays.asList(res.getStringArray(contentsId)));
		ArrayList<Drawable> images = new ArrayList<Drawable>();
		ArrayList<Boolean> subheaders = new ArrayList<Boolean>();
		TypedArray imageArray = res.obtainTypedArray(R.array.guide_images);
		TypedArray subheaderArray = res.obtainTypedArray(R.array.guide_subheaders);
		// The loop runs over the header count, so images and subheaders get one entry per header.
		// A flag missing from guide_subheaders reads as true.
		for (int i = 0; i < headers.size(); i++) {
			images.add(imageArray.getDrawable(i));
			subheaders.add(subheaderArray.getBoolean(i, true));
		}
		// Recycled only after the loop, since a TypedArray must not be read once recycled.
		imageArray.recycle();
		subheaderArray.recycle();

		ListView listView = (ListView) findViewById(R.id.guide_list);
		listView.setAdapter(new CustomListAdapter(this, headers, contents, images, subheaders));
	}
}
