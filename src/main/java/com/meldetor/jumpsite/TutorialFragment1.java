package com.meldetor.jumpsite;

import android.support.v4.app.Fragment;

public class TutorialFragment1 extends Fragment {
	public static class TutorialFragment2 extends Fragment {
	}

	public static class TutorialFragment3 extends Fragment {
	}

	public static class TutorialFragment4 extends Fragment {
	}

	public static class TutorialFragment5 extends Fragment {
	}

	public static class TutorialFragment6 extends Fragment {
	}
}
