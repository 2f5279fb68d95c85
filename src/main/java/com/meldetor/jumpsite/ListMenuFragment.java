/*
 * Slide-out menu fragment. Once its host activity exists, it creates the external-storage PDF
 * folder and copies the bundled PDF assets into it, or shows a dialog when storage is not mounted.
 * It then wires each menu row to a click handler that starts one activity. Every handler checks
 * getActivity() first, since a click can arrive while the fragment is detached. The two update
 * callbacks come from the factory and are passed on through NotificationCenter when the about row
 * is tapped. The static nullifySession and nullifyFBSession clear the login cache that
 * MainActivity writes, the in-memory session of both network managers and the Facebook session.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.GroupDetailsActivity.GroupDetailsUpdateCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;
import com.meldetor.jumpsite.redcross.EKFirstAidActivity;
import com.meldetor.jumpsite.redcross.EKTodoActivity;
import com.meldetor.jumpsite.redcross.HowToDonateView;
import com.meldetor.jumpsite.redcross.SafetyServicesActivity;
import com.meldetor.jumpsite.redcross.VolunteerGuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ListMenuFragment extends Fragment {

	private LinearLayout homeArea;
	private LinearLayout jumpsitesArea;
	private LinearLayout aboutArea;
	private LinearLayout messagesArea;
	private LinearLayout settingsArea;
	private LinearLayout howToDonateArea;
	private LinearLayout beA143VolunteerArea;
	private LinearLayout whatToDoArea;
	private LinearLayout firstAidArea;
	private LinearLayout safetyServicesArea;
	

	/**
	 * Both are set only through create(...) or the setters, so they stay null for a fragment built
	 * with the plain create(). In that case the about row starts its activity without registering
	 * them.
	 */
	private GroupDetailsUpdateCallback updateCallbackForHomeFeed;
	private GroupDetailsUpdateCallback updateCallbackForCardDetails;

	/**
	 * Built once at class load from the external storage root, as <root>/Red Cross PDFs.
	 * createDirectory makes it and copyFilesToSdCard writes into it.
	 */
	static final File PDF_DIRECTORY = new File(Environment.getExternalStorageDirectory() + "/Red Cross PDFs");

	public static ListMenuFragment create() {
		ListMenuFragment f = new ListMenuFragment();		
		return f;
	}

	/**
	 *  Creates the fragment with the callbacks handed on to GroupDetailsActivity.
	 */
	public static ListMenuFragment create(GroupDetailsUpdateCallback updateCallbackForHomeFeed, GroupDetailsUpdateCallback updateCallbackForCardDetails) {
		ListMenuFragment f = create(); 
		f.setUpdateCallbackForHomeFeed(updateCallbackForHomeFeed);
		f.setUpdateCallbackForCardDetails(updateCallbackForCardDetails);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from the container are applied; the rows
		// are looked up later in onActivityCreated through getView().
		View view = inflater.inflate(R.layout.fragment_list_menu, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Directory creation and asset copying run every time the activity is created, before the
		// menu rows are looked up. The folder is made first so the copy has somewhere to write.
		createDirectory();
		checkSdCard();
		homeArea = (LinearLayout)getView().findViewById(R.id.home_area);
		jumpsitesArea = (LinearLayout)getView().findViewById(R.id.jumpsites_area);
		aboutArea = (LinearLayout)getView().findViewById(R.id.about_area);
		messagesArea = (LinearLayout)getView().findViewById(R.id.messages_area);
		settingsArea = (LinearLayout)getView().findViewById(R.id.settings_area);
		howToDonateArea = (LinearLayout)getView().findViewById(R.id.howtodonate_area);
		beA143VolunteerArea = (LinearLayout)getView().findViewById(R.id.bea143volunteer_area);
		whatToDoArea = (LinearLayout)getView().findViewById(R.id.whattodo_area);
		firstAidArea = (LinearLayout)getView().findViewById(R.id.firstaid_area);
		safetyServicesArea = (LinearLayout)getView().findViewById(R.id.safety_area);

		homeArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to base activity and show content
				if(getActivity() != null) {
					// Compares the direct superclass only. An activity that extends
					// BaseSlidingFragmentActivity through another class, or is that class itself,
					// fails the test and the tap does nothing.
					if(getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class) {
						BaseSlidingFragmentActivity fragmentActivity = (BaseSlidingFragmentActivity)getActivity();
						fragmentActivity.showContent();
					}
				}
			}
		});
		jumpsitesArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to jumpsite groups activity
				if(getActivity() != null) {
					Intent intentForGroups = new Intent(getActivity(), GroupsActivity.class);
					startActivity(intentForGroups);
				}
			}
		});
		aboutArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to about activity aka GroupDetailsActivity
				if(getActivity() != null) {
					// The callbacks are registered under the key "groupDetailsUpdateCallback" only
					// when both are set. Registration happens before startActivity, so it already
					// exists when GroupDetailsActivity is created.
					if(getUpdateCallbackForHomeFeed() != null && getUpdateCallbackForCardDetails() != null) {
						Notification note = new Notification();
						note.addData("updateCallbackForHomeFeed", getUpdateCallbackForHomeFeed());
						note.addData("updateCallbackForCardDetails", getUpdateCallbackForCardDetails());
						NotificationCenter.INSTANCE.register("groupDetailsUpdateCallback", note);
					}
					Intent intentForGroupDetails = new Intent(getActivity(), GroupDetailsActivity.class);
					startActivity(intentForGroupDetails);
				}
			}
		});
		messagesArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to messages activity
				if(getActivity() != null) {
					Intent intentForMessages = new Intent(getActivity(), MessagesActivity.class);
					startActivity(intentForMessages);
				}
			}
		});
		settingsArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to settings activity
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		howToDonateArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to how to donate activity
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), HowToDonateView.class);
					getActivity().startActivity(intent);
				}
			}
		});
		beA143VolunteerArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to be a 143 volunteer activity
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), VolunteerGuideActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		whatToDoArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to what to do activity
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), EKTodoActivity.class);
					getActivity().startActivity(intent);
				}				
			}
		});
		firstAidArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//go to first aid activity
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), EKFirstAidActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		safetyServicesArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//go to safety services activity
				if(getActivity() != null) {
					Intent intent = new Intent(getActivity(), SafetyServicesActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
	}


	public void createDirectory() {
		//checks if our Directory exists. if it does not exist it creates it.

		if(!PDF_DIRECTORY.isDirectory())
			PDF_DIRECTORY.mkdir();
	}

	public void checkSdCard() {
		//This checks if our device contains an SD Card and if it does it runs copyFilesToSdCard to copy our assets to the SD Card
		Boolean isSDPresent = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );


		if(isSDPresent) {
			copyFilesToSdCard();
		} else{
			//Display alert dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The short text is the title and the long text is the message. Tapping outside
			// dismisses the dialog.
			builder.setTitle("SD Card not found.").setMessage("Application needs to access your SD Card. Insert an SD Card and rerun the app");
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();

		}

	}

	public void copyFilesToSdCard(){
		//This function copies the PDF assets to the SD Card
		try{
			// Lists the asset folder "PDF" and copies each entry under the same file name into
			// PDF_DIRECTORY. FileOutputStream truncates an existing file, so each run replaces
			// earlier copies.
			String[] files = getActivity().getAssets().list("PDF");
			for (String filename : files) {
				InputStream  in = getActivity().getAssets().open("PDF/"+filename);
				File outFile = new File(PDF_DIRECTORY, filename);
				OutputStream out = new FileOutputStream(outFile);
				// The loop writes until read returns -1, as available() may count less than the
				// whole file.
				byte[] buffer = new byte[8192];
				int read;
				// Each pass writes only the count actually read. For example, a 9000-byte file
				// writes 8192 bytes and then 808.
				while ((read = in.read(buffer)) > 0) 
					out.write(buffer, 0, read);

				out.flush();
				in.close();
				out.close();
			}

		}
		catch(Exception e)
		{
			// Any failure in listing, opening or writing is rethrown unchecked, so it propagates
			// out of onActivityCreated.
			throw new RuntimeException(e);
		}
	}

	/**
	 * All three callback methods have empty bodies, so a request given this callback does nothing
	 * on start, failure or success.
	 */
	public class LogoutProcess implements URLRequestCallback {

		@Override
		public void onRequestStart(Object info,
				String statusMessage, URLRequest request) {

		}

		@Override
		public void onRequestFailure(Object info,
				String statusMessage) {

		}

		@Override
		public void onRequestSuccess(Object info,
				String parsedJSONString) {
			
		}

	}

	/**
	 * Each key is written and committed in its own edit. The four strings become empty, which
	 * makes MainActivity.isSessionValid return false, and the toggle is stored as false rather
	 * than removed. Then both network managers drop their access token, and the jumpsite one also
	 * drops its user, card, group and toggle. The Facebook session is closed next, and CommonUtils
	 * clears the app data last.
	 */
	public static void nullifySession(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putString(MainActivity.CACHE_KEY_ACCESS_TOKEN, "").commit();
		sharedPrefs.edit().putString(MainActivity.CACHE_KEY_CARD_INFO, "").commit();
		sharedPrefs.edit().putString(MainActivity.CACHE_KEY_USER_INFO, "").commit();
		sharedPrefs.edit().putString(MainActivity.CACHE_KEY_GROUP_INFO, "").commit();
		sharedPrefs.edit().putBoolean(MainActivity.CACHE_KEY_NOTIF_TOGGLE, false).commit();
		
		AppNetworkManager.INSTANCE.setAccessToken(null);
		AppNetworkManager.INSTANCE.setUser(null);
		AppNetworkManager.INSTANCE.setCard(null);
		AppNetworkManager.INSTANCE.setGroup(null);
		AppNetworkManager.INSTANCE.setNotificationEnabled(false);
		
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(null);

		nullifyFBSession(context);
		
		CommonUtils.INSTANCE.clearApplicationData(context);
	}
	
	/**
	 * With an active session, its token information is cleared, then it is closed and unset. With
	 * none, a session is built for the app id from AppAtlas and made active so the clear and close
	 * apply to it, then unset again. This way the token information is cleared even when no
	 * session was opened in this process.
	 */
	public static void nullifyFBSession(Context context) {
		Session session = Session.getActiveSession();
		if(session != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.getActiveSession().close();
	        Session.setActiveSession(null);
		} else {
			session = new Session.Builder(context).setApplicationId((String) AppAtlas.FB_APP_ID.getValue()).build();
			if(session != null) {
				Session.setActiveSession(session);
				session.closeAndClearTokenInformation();
				session.close();
		        Session.setActiveSession(null);
			}
		}
	}


	public GroupDetailsUpdateCallback getUpdateCallbackForHomeFeed() {
		return updateCallbackForHomeFeed;
	}
	public void setUpdateCallbackForHomeFeed(GroupDetailsUpdateCallback updateCallbackForHomeFeed) {
		this.updateCallbackForHomeFeed = updateCallbackForHomeFeed;
	}
	public GroupDetailsUpdateCallback getUpdateCallbackForCardDetails() {
		return updateCallbackForCardDetails;
	}
	public void setUpdateCallbackForCardDetails(GroupDetailsUpdateCallback updateCallbackForCardDetails) {
		this.updateCallbackForCardDetails = updateCallbackForCardDetails;
	}
}
