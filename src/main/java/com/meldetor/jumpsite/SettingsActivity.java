/*
 * Shows and edits the signed-in user's profile and app settings: names, email, avatar,
 * notification toggle, version, help links and logout. onCreate takes the user from the in-memory
 * AppNetworkManager, or else from the JSON saved in preferences, fills the views, and asks the
 * server for fresh user info with this activity as the callback. onRequestSuccess then saves,
 * caches and redisplays the returned User. An avatar picked from the gallery or camera comes back
 * through onActivityResult, where it is size-checked, decoded at reduced scale for preview and
 * uploaded by path. Logout sends a logout request, then wipes stored preferences, in-memory state
 * and the Facebook session.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SettingsActivity extends SherlockFragmentActivity implements
		URLRequestCallback {

	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmailAddress;
	private Button btnLogout;
	private ToggleButton btnNotification;
	private ImageView ivAvatar;
	private MenuItem save;
	private MenuItem cancel;
	private MenuItem edit;
	private TextView tvVersion;
	private View feedbackView, emailUsView, tosView, policyView, tutorialView;

	/**
	 * Last request reported through onRequestStart, so onBackPressed can cancel only the most
	 * recent one.
	 */
	private URLRequest request;

	/**
	 * File URI handed to the camera as EXTRA_OUTPUT; onActivityResult reads the photo back from
	 * its path.
	 */
	private Uri capturedImageUri;

	/**
	 * Built from the cached card in onCreate and told to refresh whenever fresh user info arrives.
	 */
	CardDetailsFragment cardDetails;

	// Request codes and accepted avatar file sizes
	private static final int REQUEST_CODE_FROM_GALLERY = 1;
	private static final int REQUEST_CODE_FROM_CAMERA = 2;
	/**
	 * Avatar files must be between 102,400 and 3,145,728 bytes, both bounds inclusive; see
	 * isFileSizeOk.
	 */
	private static final long MIN_FILE_SIZE = 100 * 1024; // 100 KB
	private static final long MAX_FILE_SIZE = 3 * 1024 * 1024; // 3 MB

	/**
	 * ivAvatar must already be bound, which onCreate does only when a user was found.
	 */
	private void populateUserInfo(User user) {
		AppImageLoader imageLoader = new AppImageLoader(this);
		imageLoader.displayImage(user.getAvatar(), ivAvatar,
				AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		etFirstName.setText(user.getFirstName());
		etLastName.setText(user.getLastName());
		etEmailAddress.setText(user.getEmail());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Prefers the in-memory user and falls back to the copy stored as JSON under userInfo; if
		// both are missing, only the edit fields are bound and no listeners are set.
		User user = AppNetworkManager.INSTANCE.getUser();
		if (user == null) {
			user = CommonUtils.INSTANCE.getUserInfoFromSharedPreferences(this,
					"userInfo");
		}
		// The card fragment is created from the cached card whether or not a user is known.
		cardDetails = CardDetailsFragment.create(AppNetworkManager.INSTANCE
				.getCard());
		// The edit menu uses these fields, with or without a user.
		etFirstName = (EditText) findViewById(R.id.first_name);
		etLastName = (EditText) findViewById(R.id.last_name);
		etEmailAddress = (EditText) findViewById(R.id.email_address);
		if (savedInstanceState != null) {
			capturedImageUri = savedInstanceState.getParcelable("capturedImageUri");
		}
		// populate only if, we have the necessary info or exist
		if (user != null) {
			// The avatar id comes from the groupjump library's R class rather than this app's.
			ivAvatar = (ImageView) findViewById(com.meldetor.groupjump.R.id.avatar);
			btnNotification = (ToggleButton) findViewById(R.id.toggle_notif);
			tvVersion = (TextView) findViewById(R.id.version_text);
			

			emailUsView = findViewById(R.id.email_us);
			feedbackView = findViewById(R.id.send_feedback);
			tosView = findViewById(R.id.tos);
			policyView = findViewById(R.id.policy);
			tutorialView = findViewById(R.id.tutorial_view);
			btnLogout = (Button) findViewById(R.id.logout_area);
			// Populate user info
			populateUserInfo(user);

			boolean isEnabledNotif = CommonUtils.INSTANCE
					.isNotificationEnabledFromSharedPreferences(this,
							"notificationEnabled");
			if (isEnabledNotif) {
				btnNotification.setChecked(true);
			} else {
				btnNotification.setChecked(false);
			}

			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(SettingsActivity.this)
							.setTitle("Choose file from:")
							.setPositiveButton("Gallery",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent pickPhotoIntent = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(
													pickPhotoIntent,
													REQUEST_CODE_FROM_GALLERY);
										}
									})
							.setNegativeButton("Camera",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The folder is named after the app_name string and
											// sits at the top of external storage; mkdir also
											// returns false when the folder already exists, so the
											// failure log does not stop the capture.
											final String folderName = getResources()
													.getString(
															net.londatiga.android.R.string.app_name);
											// create intent
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The timestamp gives each capture its own file, in
											// the form tmp_image_<millis>.jpg.
											String fileName = "tmp_image_"
													+ String.valueOf(System
															.currentTimeMillis())
													+ ".jpg";
											// create folder if it is not
											// created
											String folderPath = Environment
													.getExternalStorageDirectory()
													.toString()
													+ "/"
													+ folderName;
											File folder = new File(folderPath);
											if (folder.mkdir()) {
												Log.v("FOLDER CREATION",
														folderPath
																+ " is created");
											} else {
												Log.v("FOLDER CREATION FAILED",
														folderPath
																+ " is not created");
											}

											// save file
											File image = new File(folderPath,
													fileName);
											// The URI is stored before launching, so the result
											// handler, and onSaveInstanceState across recreation,
											// know where the photo was written.
											capturedImageUri = Uri
													.fromFile(image);

											intent.putExtra(MediaStore.EXTRA_OUTPUT,
													capturedImageUri);

											intent.putExtra("return-data", true);
											startActivityForResult(intent,
													REQUEST_CODE_FROM_CAMERA);
										}

									}).show();
				}
			});

			btnNotification.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The flag goes into the package-named preferences, the same file whose
					// notificationEnabled key nullifySession resets to false.
					SharedPreferences settings = getSharedPreferences(
							getPackageName(), MODE_PRIVATE);

					if (btnNotification.isChecked()) {
						settings.edit()
								.putBoolean(
										"notificationEnabled", true).commit();

					} else {
						settings.edit()
								.putBoolean(
										"notificationEnabled", false).commit();

					}
				}
			});

			tutorialView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent tutorialIntent = new Intent(SettingsActivity.this,
							TutorialActivity.class);
					startActivity(tutorialIntent);
				}
			});

			btnLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingsActivity.this);
					builder.setMessage("Are you sure you want to log out?")
							.setPositiveButton("Log Out",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											// LogoutProcess ignores every callback, so the
											// server's answer never delays or changes the local
											// sign-out below.
											LogoutProcess handler = new LogoutProcess();
											com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager sharedNetworkManager = com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance;
											// The token is copied into the groupjump manager
											// before the request, because nullifySession, called
											// right after, clears both managers' tokens.
											sharedNetworkManager
													.setAccessToken(AppNetworkManager.INSTANCE
															.getAccessToken());
											sharedNetworkManager
													.requestLogout(handler);

											// Nullify the session
											nullifySession(SettingsActivity.this);

											// Unregisters this device from GCM push messaging
											// after sign-out.
											GCMRegistrar
													.unregister(getApplicationContext());

											Intent intent = new Intent(
													SettingsActivity.this,
													MainActivity.class);
											// CLEAR_TOP removes any activities above an existing
											// MainActivity in the task, and finish closes this
											// screen, so Back cannot return to settings.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											SettingsActivity.this.finish();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {

										}
									});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});

			// Stays empty if the package lookup fails, leaving the version label blank.
			String versionName = "";
			try {
				versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			tvVersion.setText(versionName);
			emailUsView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.this.onFeedbackClick(v);
				}
			});
			feedbackView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsActivity.this.onFeedbackClick(v);
				}
			});

			tosView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both legal pages open in StoreActivity, with the premium id appended to the
					// page path and passed in the storeUrl extra.
					SettingsActivity.this.onTOSClick(v, AppAtlas.PREMIUM_ID
							.getValue().toString());
				}

			});

			policyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SettingsActivity.this.onPrivacyPolicyClick(v,
							AppAtlas.PREMIUM_ID.getValue().toString());
				}

			});

			// The token comes from memory or else from preferences; with no token at all, the
			// refresh is skipped and the screen keeps the locally stored user.
			String accessToken = AppNetworkManager.INSTANCE.getAccessToken();
			if (TextUtils.isEmpty(accessToken)) {
				accessToken = CommonUtils.INSTANCE
						.getAccessTokenFromSharedPreferences(this,
								"accessToken");
			}
			if (!TextUtils.isEmpty(accessToken)) {
				// The reply is delivered to this activity's onRequestSuccess.
				com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance
						.getUserInfo(this, accessToken);
			}
		}
	}

	/**
	 * Blanks the stored token, card, user and group JSON and turns notifications off. It then
	 * clears the same state in both network managers, closes the Facebook session and clears
	 * application data. Each key is committed on its own, and the method is static, so it needs
	 * only a Context.
	 */
	public static void nullifySession(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		settings.edit().putString("accessToken", "")
				.commit();
		settings.edit().putString("cardInfo", "")
				.commit();
		settings.edit().putString("userInfo", "")
				.commit();
		settings.edit().putString("groupInfo", "")
				.commit();
		settings.edit().putBoolean("notificationEnabled", false)
				.commit();

		AppNetworkManager.INSTANCE.setAccessToken(null);
		AppNetworkManager.INSTANCE.setUser(null);
		AppNetworkManager.INSTANCE.setCard(null);
		AppNetworkManager.INSTANCE.setGroup(null);
		AppNetworkManager.INSTANCE.setNotificationEnabled(false);
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance
				.setAccessToken(null);

		nullifyFBSession(context);

		CommonUtils.INSTANCE.clearApplicationData(context);

	}

	/**
	 * When no session is active, one is built for the app id and made active just long enough to
	 * close it and clear its cached token, so token data from an earlier login is removed too; in
	 * both branches no session is active afterwards.
	 */
	public static void nullifyFBSession(Context context) {
		Session sess = Session.getActiveSession();

		if (sess != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.getActiveSession().close();
			Session.setActiveSession(null);
		}

		else {

			sess = new Session.Builder(context).setApplicationId(
					(String) AppAtlas.FB_APP_ID.getValue()).build();
			if (sess != null) {

				Session.setActiveSession(sess);
				sess.closeAndClearTokenInformation();
				sess.close();
				Session.setActiveSession(null);

			}
		}
	}

	public void onTOSClick(View view, String premiumId) {
		Intent webIntent = new Intent(SettingsActivity.this,
				StoreActivity.class);
		webIntent.putExtra("storeUrl", "https://www.appsite.example/tos/"
				+ premiumId);
		startActivity(webIntent);
	}

	public void onPrivacyPolicyClick(View view, String premiumId) {
		Intent webIntent = new Intent(SettingsActivity.this,
				StoreActivity.class);
		webIntent.putExtra("storeUrl",
				"https://www.appsite.example/privacypolicy/" + premiumId);
		startActivity(webIntent);
	}
	
	/**
	 * Opens a mail app through ACTION_VIEW on a mailto URI with the subject preset; both the email
	 * and feedback rows call it.
	 */
	public void onFeedbackClick(View view) {
		
		Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		emailIntent.setData(Uri.parse("mailto:support@appsite.example"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		startActivity(emailIntent);
		
	}

	@Override
	public void onRequestSuccess(Object jsonObj, String requestTag) {

		// Only an exact User instance is handled, since getClass is compared rather than using
		// instanceof; any other response object is ignored.
		if (jsonObj != null && jsonObj.getClass() == User.class) {
			SharedPreferences settings = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);
			Gson gson = new Gson();
			User user = (User) jsonObj;
			String jsonUser = gson.toJson(user);

			// Saved as JSON under userInfo, the key onCreate reads on the next start, then cached
			// in memory, shown, and the card fragment is told to refresh.
			if (!TextUtils.isEmpty(jsonUser)) {
				settings.edit()
						.putString("userInfo", jsonUser)
						.commit();

				AppNetworkManager.INSTANCE.setUser(user);
				// Populate UI
				populateUserInfo(user);
				cardDetails.onGroupDetailsUpdate();
			}

		}

	}

	/**
	 * Callback for the logout request whose methods all do nothing, leaving the outcome
	 * unobserved.
	 */
	public class LogoutProcess implements URLRequestCallback {

		@Override
		public void onRequestStart(Object jsonObj, String requestTag,
				URLRequest request) {

		}

		@Override
		public void onRequestSuccess(Object jsonObj, String requestTag) {

		}

		@Override
		public void onRequestFailure(Object error, String requestTag) {

		}

	}

	/**
	 * A failure leaves the screen showing whatever user was already loaded.
	 */
	@Override
	public void onRequestFailure(Object error, String requestTag) {
	}

	@Override
	public void onRequestStart(Object jsonObj, String requestTag,
			URLRequest request) {
		// Each new request replaces the stored one.
		this.request = request;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; its photo is read from this URI.
		outState.putParcelable("capturedImageUri", capturedImageUri);
	}

	@Override
	public void onBackPressed() {
		// Cancels the last started request before leaving; the Up and Cancel menu items also come
		// through here.
		if (request != null) {
			request.cancel(true);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_settings, menu);

		// Keeps the three items so onOptionsItemSelected can switch between view and edit mode.
		save = menu.findItem(R.id.menu_save);
		cancel = menu.findItem(R.id.menu_cancel);
		edit = menu.findItem(R.id.menu_edit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.menu_edit: {

			// Edit mode shows save and cancel, hides edit and makes the name fields editable; the
			// email field is left unchanged.
			save.setVisible(true);
			cancel.setVisible(true);
			edit.setVisible(false);

			etFirstName.setEnabled(true);
			etFirstName.setFocusable(true);
			etFirstName.setFocusableInTouchMode(true);
			etFirstName.setClickable(true);

			etLastName.setEnabled(true);
			etLastName.setFocusable(true);
			etLastName.setFocusableInTouchMode(true);
			etLastName.setClickable(true);
			break;
		}
		case R.id.menu_save: {
			// Leaves edit mode and sends both names and the current email, with two empty trailing
			// arguments.
			save.setVisible(false);
			cancel.setVisible(false);
			edit.setVisible(true);

			etFirstName.setFocusable(false);
			etFirstName.setFocusableInTouchMode(false);
			etFirstName.setClickable(false);

			etLastName.setFocusable(false);
			etLastName.setFocusableInTouchMode(false);
			etLastName.setClickable(false);

			AppNetworkManager.INSTANCE.requestEditSettings(this, etFirstName
					.getEditableText().toString(), etLastName.getEditableText()
					.toString(), etEmailAddress.getEditableText().toString(),
					"", "");
			Toast.makeText(getApplicationContext(), "Saving information...",
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Cancel does not restore the typed names; it only leaves the screen, cancelling any
		// pending request.
		case R.id.menu_cancel:
			onBackPressed();
			break;
		default:
			break;
		}

		// Returns true for every item, so unhandled ids are still reported as consumed.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored without a message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FROM_GALLERY:
				if (data == null || data.getData() == null) {
					Toast.makeText(this,
							"Something went wrong while attaching your photo. Try again later.",
							Toast.LENGTH_SHORT).show();
				} else {
					// The gallery returns a content URI, which AppFileManager turns into a file
					// path for the size check and upload.
					final String imagePath = AppFileManager.sharedInstance
							.getRealPathFromURI(data.getData(),
									SettingsActivity.this);

					attachImage(imagePath);

				}

				break;
			case REQUEST_CODE_FROM_CAMERA:
				// The camera writes into the EXTRA_OUTPUT file, so the result intent is not used
				// here. The path comes from capturedImageUri, which onSaveInstanceState keeps
				// when the activity is recreated while the camera is open.
				if (capturedImageUri == null) {
					Toast.makeText(this,
							"Something went wrong while attaching your photo. Try again later.",
							Toast.LENGTH_SHORT).show();
				} else {
					attachImage(capturedImageUri.getPath());
				}
				break;
			}
		}
	}

	/**
	 * A null path, a file outside the size range or an image that fails to decode leaves the
	 * avatar unchanged. The preview shows the scaled bitmap, while the upload sends the original
	 * file by path.
	 */
	private void attachImage(String selectedImagePath) {
		if (selectedImagePath != null) {
			File imageFile = new File(selectedImagePath);
			if (isFileSizeOk(imageFile)) {
				Bitmap sourceBitmap = decodeFile(imageFile);
				if (sourceBitmap != null) {
					ivAvatar.setImageBitmap(sourceBitmap);
					AppNetworkManager.INSTANCE.requestUploadAvatar(
							SettingsActivity.this, selectedImagePath);
				}
			}
		}
	}

	/**
	 * Method to check file size
	 */
	private boolean isFileSizeOk(File file) {
		// File.length returns 0 for a missing file, so such a file is reported as too small. For
		// example, 50 KB (51,200 bytes) fails, 1 MB passes and 4 MB fails.
		boolean isOk = false;
		if (file != null) {
			long fileSize = file.length();
			if (fileSize < MIN_FILE_SIZE) {
				Toast.makeText(this, "Size of the file is too small.",
						Toast.LENGTH_SHORT).show();
			} else if (fileSize > MAX_FILE_SIZE) {
				Toast.makeText(this, "Size of the file is too big.",
						Toast.LENGTH_SHORT).show();
			} else {
				isOk = true;
			}
		}
		return isOk;
	}

	/**
	 * decodes image and scales it to reduce memory consumption
	 */
	private Bitmap decodeFile(File f) {
		// Works in two passes: the first reads only the dimensions and the second decodes with the
		// chosen sample size; any I/O error yields null.
		try {
			// Decode image size
			  BitmapFactory.Options o = new  BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			 FileInputStream fis = new  FileInputStream(f);
			 BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			final int REQUIRED_SIZE = 70;
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// The image is halved until another halving would drop either side below 70 pixels.
			// For example, 1000x800 becomes 500x400, 250x200 and then 125x100 at scale 8; halving
			// again would give 62x50, so the loop stops. An image narrower or shorter than 140
			// pixels keeps scale 1.
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			  BitmapFactory.Options o2 = new  BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new  FileInputStream(f);
			 Bitmap b =  BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			return b;
		} catch ( FileNotFoundException e) {
			e.printStackTrace();
		} catch (  IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
