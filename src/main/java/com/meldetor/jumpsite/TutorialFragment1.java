package com.meldetor.jumpsite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.jumpsite.emergencykit143.R;

/**
 * A tutorial page showing its entry of the tutorial_pages array; this is the first page, and the
 * nested classes are the others.
 */
public class TutorialFragment1 extends Fragment {
	/**
	 * The page's index in tutorial_pages.
	 */
	int page() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = (TextView) inflater.inflate(R.layout.fragment_tutorial, container, false);
		view.setText(getResources().getStringArray(R.array.tutorial_pages)[page()]);
		return view;
	}

	public static class TutorialFragment2 extends TutorialFragment1 {
		int page() {
			return 1;
		}
	}

	public static class TutorialFragment3 extends TutorialFragment1 {
		int page() {
			return 2;
		}
	}

	public static class TutorialFragment4 extends TutorialFragment1 {
		int page() {
			return 3;
		}
	}

	public static class TutorialFragment5 extends TutorialFragment1 {
		int page() {
			return 4;
		}
	}

	public static class TutorialFragment6 extends TutorialFragment1 {
		int page() {
			return 5;
		}
	}
}
