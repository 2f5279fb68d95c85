package com.meldetor.jumpsite;

import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class LoginFragment extends Fragment {
	public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	public static boolean pendingPublishReauthorization = false;
}
