/*
 * Drives a post-composition screen where the user picks recipient groups (or arrives with one
 * preset by the launching intent), types a message and attaches up to three photos from the
 * gallery or camera. On submit, attachments are uploaded one after another through the groupjump
 * network manager. Each upload result is serialized into a list, and only after the last upload
 * does the post go out with the message, group ids and that list. The new posts parsed from the
 * reply go back to the caller as a result extra, and the same submit also tries a Facebook share.
 * Recipients and attachment paths are fields shared by the picker callback, the attachment views
 * and the submit handler, and onCreate must run first because it syncs the stored user and token
 * into both network manager singletons.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.URLRequestParser;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.CommonUtils;
import com.meldetor.jumpsite.helpers.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the group picker's callback so the dialog created in onCreate can hand its selection
 * back through onFinishPicking.
 */
public class ComposerActivity extends SherlockFragmentActivity implements GroupPickerDialogFragment.GroupPickerCallback {
    /**
     * Request codes that onActivityResult switches on to tell a camera capture from a gallery
     * pick; they must stay distinct.
     */
    private final static int REQUEST_CODE_FROM_CAMERA = 2;
    private final static int REQUEST_CODE_FROM_GALLERY = 1;
    /**
     * Checked against attachmentPaths.size() before either picker is launched, so a fourth photo
     * cannot be started; attachImage itself does not recheck it.
     */
    private static final int ATTACHMENT_LIMIT = 3; 
    /**
     * 7 MiB, i.e. 7,340,032 bytes; isFileSizeOk rejects only lengths strictly above this.
     */
    private static final long MAX_FILE_SIZE = 1024*1024*7;
    /**
     * 100 KiB, i.e. 102,400 bytes; lengths strictly below are rejected, so a missing file, whose
     * length reads as 0, also fails as too small.
     */
    private static final long MIN_FILE_SIZE = 1024*100;
    
    private EditText etMessage;
    private GroupPickerDialogFragment groupPicker;
    private ImageView ivAddRecipient;
    private ImageView ivPhotoFromCamera;
    private ImageView ivPhotoFromGallery;
    private ImageView ivFB;
    private ImageView ivTwitter;
    private TextView tvRecipients;
    private LinearLayout attachmentArea;
   
    private String avatar;
    private ImageView ivAvatar;

    /**
     * Current selection, replaced wholesale on each picker callback; the submit handler turns it
     * into the list of group ids.
     */
    private ArrayList<Group> recipients;
    /**
     * Absolute file paths in the order photos were attached; uploads go out in this order and
     * removal matches by path equality.
     */
    private ArrayList<String> attachmentPaths;
    /**
     * Target file handed to the camera as EXTRA_OUTPUT; kept in a field because onActivityResult
     * reads the capture back from this path rather than from the returned intent.
     */
    private Uri capturedImageUri;

    /**
     * Flipped by the share button click listeners, which also swap the button image; shareToFB
     * reads the Facebook flag.
     */
    private Boolean toggleFBButton;
    private Boolean toggleTwitterButton;

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling, while the focused view can still be
        // obtained.
        AppUtils.sharedInstance.hideSoftKeyboard(getBaseContext(), getCurrentFocus());
        super.onBackPressed();
    }

    @Override
    public void onFinishPicking(ArrayList<Group> picks) {
        // A null selection is ignored and leaves the previous recipients and label untouched.
        if (picks != null) {
            if (recipients == null) {
                recipients = new ArrayList<Group>(0);
            }
            // removeAll with the list itself drops every element, clearing it in place; the picks
            // are then copied in, so the field never aliases the picker's list.
            recipients.removeAll(recipients);
            recipients.ensureCapacity(0);
            recipients.addAll(picks);

            if (recipients.size() > 0) {
                // Builds bold names separated by commas, e.g. picks A and B give "<b>A</b>,
                // <b>B</b>"; null entries are skipped.
                String text = "";
                for (int i = 0; i < picks.size(); i++) {
                    Group group = picks.get(i);
                    if (group != null) {
                        text = text + "<b>";
                        if (i == picks.size() - 1) {
                            text = text + group.getName() + "</b>";
                        }
                        else {
                            text = text + group.getName() + "</b>, ";
                        }
                    }
                }
                // Html.fromHtml turns the tags into bold spans for the label.
                tvRecipients.setText(Html.fromHtml(text));
                tvRecipients.setVisibility(View.VISIBLE);
            }
            else {
                // An empty selection hides the label so no blank row remains.
                tvRecipients.setText("");
                tvRecipients.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the user and access token from shared preferences when they are missing
        User user = AppNetworkManager.INSTANCE.getUser();
        if (user == null) {
            user = CommonUtils.INSTANCE.getUserInfoFromSharedPreferences(ComposerActivity.this, "userInfo");
            AppNetworkManager.INSTANCE.setUser(user);
        }
        // The groupjump network manager keeps its own user, so the resolved one is copied there
        // too; its uploadAttachment and sendPost calls later in this class run against it.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setUser(user);

        String accessToken = AppNetworkManager.INSTANCE.getAccessToken();
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = CommonUtils.INSTANCE.getAccessTokenFromSharedPreferences(ComposerActivity.this, "accessToken");
            AppNetworkManager.INSTANCE.setAccessToken(accessToken);
        }
        // Same copy for the token, done even if the lookup produced null or empty.
        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setAccessToken(accessToken);

        // With no user or token the dialog is shown but onCreate goes on building the screen; the
        // activity only finishes when the user taps Dismiss.
        if (user == null || TextUtils.isEmpty(accessToken)) {
             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setMessage("" +
                     "Sorry for the inconvenience. " +
                     "Try again composing later. " +
                     "It might be you have too many processes running in the background or " +
                     "you are not authorized to post. " +
                     "Contact support@app.example if this message keeps appearing. " +
                     "Thanks.")
                    .setTitle("Application Issues")
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                    	@Override
                        public void onClick(DialogInterface dialog, int id){
                            dialog.dismiss();
                            ComposerActivity.this.finish();
                        }
                    });
             AlertDialog dialog = builder.create();
             dialog.show();
        }

        setContentView(R.layout.activity_composer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etMessage = (EditText)findViewById(R.id.message);
        tvRecipients = (TextView)findViewById(R.id.recipients);
        // Starts with no recipients; onFinishPicking replaces the contents later.
        recipients = new ArrayList<Group>(0);

        attachmentPaths = new ArrayList<String>(0);

        // Created once and reused for every tap on the add button; non-cancelable so the dialog
        // closes only through its own buttons.
        groupPicker = GroupPickerDialogFragment.create(this, getApplicationContext());
        groupPicker.setCancelable(false);

        ivAvatar = (ImageView)findViewById(R.id.user_avatar);
        ivAddRecipient = (ImageView)findViewById(R.id.add_recipient);
        ivPhotoFromCamera = (ImageView)findViewById(R.id.add_photo_from_camera);
        ivPhotoFromGallery = (ImageView)findViewById(R.id.add_photo_from_gallery);
        attachmentArea = (LinearLayout)findViewById(R.id.attachment_content);
        ivFB = (ImageView)findViewById(R.id.fb_share_button);
        ivTwitter = (ImageView)findViewById(R.id.twitter_share_button);

        // When launched with both groupName and groupId extras, a single Group is built from them
        // and fed through onFinishPicking exactly as a picker result would be, and the add button
        // is hidden so the recipient cannot be changed.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("groupName") && getIntent().getExtras().containsKey("groupId")) {
            Group group = new Group();
            group.setName(getIntent().getStringExtra("groupName"));
            group.setId(getIntent().getStringExtra("groupId"));

            ArrayList<Group> picks = new ArrayList<Group>(1);
            picks.add(group);

            onFinishPicking(picks);
            
            ivAddRecipient.setVisibility(View.GONE);
        }
        else {
            ivAddRecipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupPicker.show(getSupportFragmentManager(), "groupPicker");
                }
            });
            ivAddRecipient.setVisibility(View.VISIBLE);
        }

        ivPhotoFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count of attached paths gates the gallery pick; with three already attached
                // only the toast is shown.
                if(attachmentPaths.size() < ATTACHMENT_LIMIT){
            	Intent pickPhotoIntent =
                        new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhotoIntent, REQUEST_CODE_FROM_GALLERY);
                AppUtils.sharedInstance.hideSoftKeyboard(getBaseContext(), getCurrentFocus());
            }else{
            	Toast.makeText(getBaseContext(), "Ooops, sorry. You have just attached maximum number of attachments.", Toast.LENGTH_LONG).show();	
            }
            }
        });

        /* Camera capture */
        ivPhotoFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attachmentPaths.size() < ATTACHMENT_LIMIT){
                	// The folder name comes from an app_name string in another library's
                	// resources.
                	String app_name = getResources().getString(net.londatiga.android.R.string.app_name);
                    Intent takePictureIntent =
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The timestamp gives each capture its own file, e.g. tmp_image_<millis>.jpg
                    // under <external storage>/<app name>.
                    String tmp_image_name =
                            "tmp_image_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    String create_location = Environment.getExternalStorageDirectory().toString() + 
                    		"/" +
                    		app_name;
                    
                    File file = new File(create_location);
                    // File.mkdir also returns false when the folder already exists, so the failure
                    // log alone does not mean the capture will fail; the result is only logged.
                    if(file.mkdir()){
                    	Log.v("FOLDER CREATION", create_location + " is created");
                    }else{
                    	Log.v("FOLDER CREATION FAILED", create_location + " is not created");
                    }
                    
                    File imagesFolder = new File(create_location, tmp_image_name);
                    // Stored before launching so onActivityResult can find the photo the camera
                    // writes to this location.
                    capturedImageUri = Uri.fromFile(imagesFolder);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                    takePictureIntent.putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_FROM_CAMERA);
                    AppUtils.sharedInstance.hideSoftKeyboard(getBaseContext(), getCurrentFocus());
                }else{
                	Toast.makeText(getBaseContext(), "Ooops, sorry. You have just attached maximum number of attachments.", Toast.LENGTH_LONG).show();	
                }
            }
        });

        // Both share toggles start off each time the activity is created.
        toggleFBButton = false;
        toggleTwitterButton = false;
        ivFB.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v){
        		// Each tap flips the flag and swaps the drawable to match, so the image always
        		// reflects the flag.
        		if(toggleFBButton){
        			ivFB.setImageResource(R.drawable.button_fb);
        			toggleFBButton = false;
        		}else{
        			ivFB.setImageResource(R.drawable.button_fb_selected);
        			toggleFBButton = true;
        		}
        	}
        });
        ivTwitter.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v){
        		if(toggleTwitterButton){
        			ivTwitter.setImageResource(R.drawable.button_twitter);
        			toggleTwitterButton = false;
        		}else{
        			ivTwitter.setImageResource(R.drawable.button_twitter_selected);
        			toggleTwitterButton = true;
        		}
        	}
        });

        // The avatar is loaded only when a user was found; the shared image loader is created on
        // demand if the application has none yet.
        if (user != null) { 
            avatar = user.getAvatar();
            if(GroupJumpApplication.getImageLoader() == null){
                GroupJumpApplication.setImageLoader(ComposerActivity.this);
            }
            GroupJumpApplication.getImageLoader().displayImage(avatar, ivAvatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
        }
    }
    

    /**
     * Posts the message to Facebook through the active session. With attachments it uploads only
     * the first image as a photo with the message as caption; otherwise it posts to me/feed with
     * the message as name. Missing publish permissions trigger a request and an early return, so
     * nothing is posted on that call.
     */
    public void shareToFB(String message, ArrayList<String> attachmentPaths){
    	Session session = Session.getActiveSession();
      if (session != null && toggleFBButton) {

          // Check for publish permissions
          List<String> permissions = session.getPermissions();
          // isSubsetOf passes only when every permission in LoginFragment.PERMISSIONS is already
          // granted.
          if (!isSubsetOf(LoginFragment.PERMISSIONS, permissions)) {
              // The flag is set on LoginFragment before requesting permissions; acting on it is
              // left to that class.
              LoginFragment.pendingPublishReauthorization = true;
              Session.NewPermissionsRequest newPermissionsRequest = new Session
                      .NewPermissionsRequest(this, LoginFragment.PERMISSIONS);
          session.requestNewPublishPermissions(newPermissionsRequest);
          return;
      }

      // On completion the response's id is read if a graph object came back. An error message is
      // toasted when present, otherwise the post id, which stays null if the id could not be read.
      Request.Callback callback= new Request.Callback() {
          public void onCompleted(Response response) {
              String postId = null;
              if (response.getGraphObject() != null) {
                  JSONObject graphResponse = response.getGraphObject()
                                                     .getInnerJSONObject();
                  try {
                      postId = graphResponse.getString("id");
                  } catch (JSONException e) {
                      Log.i("MainFragment","JSON error "+ e.getMessage());
                  }
              }
              FacebookRequestError error = response.getError();
              if (error != null) {
                  Toast.makeText(ComposerActivity.this
                       ,error.getErrorMessage()
                       ,Toast.LENGTH_SHORT).show();
              } else {
                  Toast.makeText(ComposerActivity.this
                       , postId
                       , Toast.LENGTH_LONG).show();
              }
          }
      };
      Request request;
      Bundle postParams = new Bundle();
      if(attachmentPaths.size() != 0){
      	postParams.putString("caption", message);
      	System.gc();
      	// The first path is decoded at full resolution for the upload, unlike the downsampled
      	// previews from decodeFile.
      	Bitmap bm = BitmapFactory.decodeFile(attachmentPaths.get(0));
      	System.gc();
      	ByteArrayOutputStream baos = new ByteArrayOutputStream();
              bm.compress(Bitmap.CompressFormat.JPEG,100, baos);
      	request = Request.newUploadPhotoRequest(session, bm, callback);
              request.setParameters(postParams);
      }else{
      	postParams.putString("name", message);
      	postParams.putString("description", "Sample post.");
      	postParams.putString("link", "https://www.app.example");

      	request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
      }
      
      // Runs the request off the UI thread; this method returns before the callback fires.
      RequestAsyncTask task = new RequestAsyncTask(request);
      task.execute();
      }
      // Reached whether or not a request was sent, except after the permission request's early
      // return; it reports only whether a session exists.
      if(Session.getActiveSession() != null){
          Toast t = Toast.makeText(this,"Share to FB",Toast.LENGTH_SHORT);
          t.show();
      }else{
          Toast t = Toast.makeText(this,"cannot retrieve FB session",Toast.LENGTH_SHORT);
          t.show();
      }
    }
    
    /**
     * Returns true when every element of subset is in superset, and trivially true for an empty
     * subset; it stops at the first missing element.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_composer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button behaves exactly like back, including hiding the keyboard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_done) {
            // Invalid input shows a toast inside isValidToPost and nothing is sent.
            if (isValidToPost()) {
                final ProgressDialog sendPostdialog = new ProgressDialog(this);
                sendPostdialog.setMessage("Sending Post...");
                sendPostdialog.setCancelable(false);

                // Shared by both send paths below. Expects a JSON object whose "data" array holds,
                // at index 0, an object keyed "0", "1" and so on with one post each; e.g.
                // {"data":[{"0":{...},"1":{...}}]} yields two posts. Each is parsed into a Post,
                // re-serialized with Gson and returned to the caller in the "newPosts" extra.
                final URLRequestCallback sendCallback = new URLRequestCallback() {
                    @Override
                    public void onRequestSuccess(Object info, String message) {
                        String responseString = (String)info;
                        Gson gson = new Gson();
                        Object results = gson.fromJson(responseString, Object.class);
                        if (results != null && results.getClass() == StringMap.class) {
                            StringMap<?> object = (StringMap<?>)results;
                            if (object.size() > 0) {
                                Object rawData = object.get("data");
                                if (rawData != null && rawData.getClass() == ArrayList.class) {
                                    ArrayList<?> data = (ArrayList<?>)rawData;
                                    if (data.size() > 0) {
                                        Object rawDataInfo = data.get(0);
                                        if (rawDataInfo != null && rawDataInfo.getClass() == StringMap.class) {
                                            StringMap<?> dataInfo = (StringMap<?>)rawDataInfo;
                                            if (dataInfo.size() > 0) {
                                                ArrayList<String> postInfoStrings = new ArrayList<String>(0);
                                                // Keys are looked up as the strings "0" to size
                                                // minus one; any other key is never read.
                                                for (int i = 0; i < dataInfo.size(); i++) {
                                                    Object rawPostInfo = dataInfo.get("" + i);
                                                    if (rawPostInfo != null && rawPostInfo.getClass() == StringMap.class) {
                                                        StringMap<?> postInfo = (StringMap<?>)rawPostInfo;
                                                        if (postInfo.size() > 0) {
                                                        	Post post = new Post();
                                                            URLRequestParser.sharedInstance.parsePostInfo(postInfo, post);
                                                            String postString = gson.toJson(post);

                                                            postInfoStrings.ensureCapacity(postInfoStrings.size() + 1);
                                                            postInfoStrings.add(postString);
                                                        }
                                                    }
                                                }
                                                // An empty list still completes the flow: after the
                                                // toast the result is set and the screen closes.
                                                if(postInfoStrings.size() == 0){
                                                	Toast.makeText(ComposerActivity.this.getBaseContext(), "Sorry, posting is somewhat restricted. Try to refresh your jumpsite feeds.", Toast.LENGTH_LONG).show();
                                                }
                                                Intent intent = ComposerActivity.this.getIntent();
                                                intent.putStringArrayListExtra("newPosts", postInfoStrings);
                                                ComposerActivity.this.setResult(RESULT_OK, intent);
                                                sendPostdialog.dismiss();
                                                ComposerActivity.this.onBackPressed();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The success path above dismisses the dialog, so a dialog still showing
                        // here means the reply did not have the expected shape.
                        if (sendPostdialog.isShowing()) {
                            sendPostdialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Something went wrong while sending your post. " +
                                    "Try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestStart(Object info, String message, URLRequest request) {
                        sendPostdialog.show();
                    }

                    @Override
                    public void onRequestFailure(Object info, String message) {
                        sendPostdialog.dismiss();
                        if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Something went wrong while sending your post. " +
                                    "Try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                // Ids of the non-null recipients, in selection order, sent with the post.
                final ArrayList<String> gIds = new ArrayList<String>(0);
                Iterator<Group> iterator = recipients.iterator();
                while (iterator.hasNext()) {
                    Group group = iterator.next();
                    if (group != null) {
                        gIds.ensureCapacity(gIds.size() + 1);
                        gIds.add(group.getId());
                    }
                }


                // Read once here and captured by the upload callback for every upload in this
                // submit.
                final String accessToken = AppNetworkManager.INSTANCE.getAccessToken();
                // With attachments, the post is sent only from the upload callback after the last
                // upload succeeds; without them it is sent at once with a null attachment list.
                if (attachmentPaths.size() > 0) {  //upload attachment(s) first
                    final ProgressDialog uploadingDialog = new ProgressDialog(this);
                    uploadingDialog.setMessage("Uploading...");
                    uploadingDialog.setCancelable(false);

                    final ArrayList<String> attachmentStrings = new ArrayList<String>(0);

                    // One callback instance chains all uploads: the first is started below with
                    // index 0, and each success starts the next. uploadCount advances in
                    // onRequestStart, so the chain needs that to run once per upload before its
                    // success. With two paths: start makes 1, success uploads index 1, start makes
                    // 2, success sees 2 is not below 2 and sends the post.
                    URLRequestCallback uploadCallback = new URLRequestCallback() {
                        int uploadCount = 0;

                        @Override
                        public void onRequestSuccess(Object info, String message) {
                            // Only a GJFile result is used; it is serialized to JSON and
                            // URL-encoded as UTF-8 before joining the list passed to sendPost.
                            if (info != null && info.getClass() == GJFile.class) {
                                Gson gson = new Gson();
                                String attachmentString = gson.toJson(info);
                                if (attachmentString != null) {
									try {
										attachmentString = URLEncoder.encode(attachmentString,"UTF-8");
	
	                                    attachmentStrings.ensureCapacity(attachmentStrings.size() + 1);
	                                    attachmentStrings.add(attachmentString);

                                    if (uploadCount < attachmentPaths.size()) {
                                        String imagePath = attachmentPaths.get(uploadCount);
                                        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.uploadAttachment(this, imagePath, accessToken);

                                    }
                                    else {
                                        uploadingDialog.dismiss();
                                        // The Facebook share runs right after the send call,
                                        // without waiting for the post's own result.
                                        com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.sendPost(sendCallback, etMessage.getEditableText().toString(), gIds, attachmentStrings , AppNetworkManager.INSTANCE.getAccessToken());
                                        shareToFB(etMessage.getEditableText().toString(), attachmentPaths);
                                    }
									}
                                    catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
                                }
                            }
                        }

                        @Override
                        public void onRequestStart(Object info, String message, URLRequest request) {
                            // Counts started uploads; it is also the index of the next path to
                            // upload once this one succeeds.
                            uploadCount++;
                        }

                        @Override
                        public void onRequestFailure(Object info, String message) {
                            // A failed upload stops the chain: no later upload starts, the post is
                            // not sent and the collected strings are cleared.
                            uploadingDialog.dismiss();

                            if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "Something went wrong while sending your post. " +
                                        "Try again later.", Toast.LENGTH_SHORT).show();
                            }
                            attachmentStrings.removeAll(attachmentStrings);
                            attachmentStrings.ensureCapacity(0);
                        }
                    };

                    // Starts the chain with the first path; the dialog shown next stays until the
                    // last upload succeeds or one fails.
                    String imagePath = attachmentPaths.get(0);
                    com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.uploadAttachment(uploadCallback, imagePath, accessToken);
                    uploadingDialog.show();
                }
                else {
                    com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.sendPost(sendCallback, etMessage.getEditableText().toString(), gIds, null, accessToken);
                    shareToFB(etMessage.getEditableText().toString(), attachmentPaths);
                }
            }
        }
        // Returns true for every item, so the menu event is always treated as handled here.
        return true;
    }

    /**
     * Requires at least one recipient and a non-empty message. When both are missing only the
     * message toast appears, since it is checked first; a message of only spaces counts as
     * non-empty.
     */
    private boolean isValidToPost() {
        boolean isValid = false;
        if (recipients != null && recipients.size() > 0 && !TextUtils.isEmpty(etMessage.getEditableText().toString())) {
            isValid = true;
        }
        else {
            if (TextUtils.isEmpty(etMessage.getEditableText().toString())) {
                Toast.makeText(getApplicationContext(), "You forgot to add a message", Toast.LENGTH_SHORT).show();
            }
            else if (recipients == null || recipients.size() == 0) {
                Toast.makeText(getApplicationContext(), "Add some recipients", Toast.LENGTH_SHORT).show();
            }
        }
        return isValid;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled or failed picks fall through and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FROM_GALLERY:
                    String selectedImagePath;
                    // MEDIA GALLERY
                    if (data != null && data.getData() != null) {
                        // Gallery results come back as a content URI, which AppFileManager
                        // resolves to a file path; attachImage silently ignores a null path.
                        selectedImagePath = AppFileManager.sharedInstance.getRealPathFromURI(data.getData(), this);
                        attachImage(selectedImagePath);
                    }
                    else {
                        Toast.makeText(this, "Something went wrong while attaching your photo. " +
                                "Try again later.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_FROM_CAMERA:
                    if (capturedImageUri != null) {
                        // The camera writes to the URI set before launch, so that path is used
                        // instead of the returned intent.
                        attachImage(capturedImageUri.getPath());
                    }
                    else {
                        Toast.makeText(this, "Something went wrong while attaching your photo. " +
                                "Try again later.", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Attaches one photo only if its size passes and it decodes: it inflates a preview with a
     * remove button, records the path and adds the view. Only the size check shows a toast when it
     * fails.
     */
    private void attachImage(final String selectedImagePath) {
        if (selectedImagePath != null) {
            File file = new File(selectedImagePath);
            if (isFileSizeOk(file)) {
                Bitmap bitmap = decodeFile(file);
                if (bitmap != null) {
                    final View view = getLayoutInflater().inflate(R.layout.view_attachment, null);
                    ImageView ivAttachment = (ImageView) view.findViewById(R.id.iv_attachment);
                    ImageView ivAttachmentRemove = (ImageView) view.findViewById(R.id.iv_attachment_remove);
                    // Removes the view and the first matching path; the same image attached twice
                    // keeps two entries and each remove button drops one.
                    ivAttachmentRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            attachmentArea.removeView(view);
                            attachmentPaths.remove(selectedImagePath);
                        }
                    });

                    ivAttachment.setImageBitmap(bitmap);
                    attachmentPaths.add(selectedImagePath);
                    attachmentArea.addView(view);
                }
            }
        }
    }

    /**
     * Accepts lengths from 102,400 to 7,340,032 bytes inclusive; e.g. a 50 KB file shows "too
     * small" and returns false. A null file returns false with no toast.
     */
    private boolean isFileSizeOk(File file) {
        boolean isOk = false;
        if (file != null) {
            long fileLength = file.length();
            if (fileLength < MIN_FILE_SIZE) {
                Toast.makeText(this, "Size of the file is too small.", Toast.LENGTH_SHORT).show();
            }
            else if (fileLength > MAX_FILE_SIZE) {
                Toast.makeText(this, "Size of the file is too big.", Toast.LENGTH_SHORT).show();
            }
            else {
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Decodes a downsampled preview: a first pass reads only the dimensions, then a power-of-two
     * sample size is picked and the image decoded at that scale. Returns null on I/O errors or
     * when the data cannot be decoded.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 70;

        FileInputStream fis;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            fis = new FileInputStream(f);
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated. The stream is then closed and a new one opened for the second pass,
            // because this pass consumed it.
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves until a further halving would take either side below 70. For 1000x800:
            // 500x400 at scale 2, 250x200 at scale 4, 125x100 at scale 8, then 62 is below 70, so
            // it stops at scale 8. If the bounds could not be read, width is -1, halving gives 0,
            // and scale stays 1.
            while (true) {
                if (width_tmp / 2 < IMAGE_MAX_SIZE
                        || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            // Decodes at about 1/scale of each dimension, e.g. 125x100 for the example above.
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
