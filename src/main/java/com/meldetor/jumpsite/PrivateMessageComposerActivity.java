/*
 * Lets the user write a private message to chosen members of the current group, attach up to three
 * photos, and send it. onCreate asks the network manager for the group members, and the list comes
 * back through onRequestSuccess, which drops the current user, sorts the rest and shows them
 * through MembersPickerAdapter. Tapping a member toggles them in recipients and adds or removes a
 * name label in recipientsView. Photos from the gallery or camera return through onActivityResult
 * into attachMessageAttachment, which fills the first free slot and starts an upload. Each
 * upload's result lands in attachments at that slot's index, and the send waits until every shown
 * photo has one.
 */
package com.meldetor.jumpsite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PrivateMessageComposerActivity extends Activity implements URLRequestCallback {
	/**
	 * Request codes let onActivityResult tell which started activity returned; the attachment
	 * dialog starts activities with the gallery and camera codes.
	 */
	private static final int REQUEST_CODE_RECIPIENT_PICKER = 1;
	private static final int REQUEST_CODE_ATTACHMENT_FROM_GALLERY = 2;
	private static final int REQUEST_CODE_ATTACHMENT_FROM_CAMERA = 3;
	
	/**
	 * 5 * 1024 * 1024 is 5,242,880 bytes and 100 * 1024 is 102,400 bytes.
	 */
	private static final int MAX_FILE_SIZE = 5 * 1024 * 1024;
	private static final int MIN_FILE_SIZE = 100 * 1024;

	private ViewGroup recipientsView;
	private ImageButton addAttachments, sendMessage;
	private EditText replyMessage;
	private ViewGroup attachmentView;
	private ListView membersList;
	protected ArrayList<Jumper> selectedMembers;
	/**
	 * Set just before the camera starts and read in onActivityResult; it is saved in
	 * onSaveInstanceState and restored in onCreate.
	 */
	private Uri capturedImageUri;
	
	/**
	 * Chosen recipients, keyed by member id with the member's avatar as value; only the keys are
	 * sent.
	 */
	protected HashMap<String, String> recipients;
	/**
	 * One entry a slot: the uploaded file of the photo that the slot shows, or null.
	 */
	protected ArrayList<String> attachments;
	/**
	 * The slot whose upload has just finished, set before its result is handed to onRequestSuccess.
	 */
	private int uploadedSlot;
	/**
	 * Members shown in the picker, filled by onRequestSuccess; the adapter is built on this same
	 * list, so click positions index it directly.
	 */
	protected ArrayList<Jumper> members;
	MembersPickerAdapter adapter;
	
	/**
	 * Slots are found by the tags messageAttachmentN and messageDetachmentN for N from 1 to this
	 * limit, and the send check casts and reads each of them.
	 */
	protected final int ATTACHMENT_LIMIT = 3;
	/**
	 * Set when a photo goes into the last slot, and cleared by any call to
	 * onClickAttachmentRemove.
	 */
	protected boolean didReachAttachmentLimit = false;
	/**
	 * True from the start of an upload until a result reaches onRequestSuccess; also cleared when
	 * the last slot is filled.
	 */
	protected boolean willUploadFile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_composer);

		this.recipientsView = (ViewGroup) this.findViewById(R.id.recipients_display);
		this.membersList = (ListView) this.findViewById(R.id.conversation_messages_list);
		this.addAttachments = (ImageButton) this.findViewById(R.id.message_add_attachment);
		this.replyMessage = (EditText) this.findViewById(R.id.message_reply_text);
		this.sendMessage = (ImageButton) this.findViewById(R.id.message_send);
		this.attachmentView = (ViewGroup) this.findViewById(R.id.message_attachment_display);
		
		// The result arrives later in onRequestSuccess as an ArrayList of members; until then the
		// list has no adapter and shows no rows.
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getGroupMembers(this, AppNetworkManager.INSTANCE.getGroup().getId());

		recipients = new HashMap<String, String>();
		// Three null entries, one per slot, so set(index, ...) works for any slot before anything
		// is uploaded; a null entry means that slot has no uploaded file.
		attachments = new ArrayList<String>(Collections.nCopies(ATTACHMENT_LIMIT, null));
		if(savedInstanceState != null) {
			capturedImageUri = savedInstanceState.getParcelable("capturedImageUri");
		}
		
		this.addAttachments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(PrivateMessageComposerActivity.this)
				.setTitle("Choose file from:")
						.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(pickPhotoIntent, REQUEST_CODE_ATTACHMENT_FROM_GALLERY);
								
							}
						}).setNegativeButton("Camera", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								  String appName = getResources().getString(net.londatiga.android.R.string.app_name);
								  Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
								  
					              // The current time in milliseconds makes the name differ between
					              // captures, so a new photo does not overwrite an earlier one.
					              String file = "tmp_image_"+String.valueOf(System.currentTimeMillis())+".jpg";
					              String folder= Environment.getExternalStorageDirectory().toString() + "/" + appName;
					              File folderFile = new File(folder);
					              
					              // mkdir also returns false when the folder already exists, so
					              // the failure log alone does not mean the folder is missing.
					              if(folderFile.mkdir()) Log.v("FOLDER CREATION",folder+" is created");
					              else Log.v("FOLDER CREATION FAILED",folder+" is not created");
					              File output = new File(folder, file);
								  // Stored in the field before launching so onActivityResult can
								  // find the file the camera writes.
								  capturedImageUri = Uri.fromFile(output); 
								  
								  takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
								  takePictureIntent.putExtra("return-data", true);
								  // The photo is read back from capturedImageUri, not from the
								  // returned intent.
								  startActivityForResult(takePictureIntent, REQUEST_CODE_ATTACHMENT_FROM_CAMERA);
							}
						}).show();
			}
		});
		
		this.membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(PrivateMessageComposerActivity.this, "selected", Toast.LENGTH_SHORT).show();
				Jumper jumper = members.get(position);
				// A member without an id or avatar cannot be chosen: the tap only shows the toast.
				if(jumper != null && jumper.getId() != null && jumper.getAvatar() != null) {
					
					
					// The label is built on every tap but added only when the member is being
					// selected.
					final TextView addRecipient = new TextView(PrivateMessageComposerActivity.this);
					addRecipient.setPadding(5, 2, 5, 2);
					addRecipient.setText(jumper.getFullName());
					addRecipient.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrivateMessageComposerActivity.this.recipientsView.removeView(v);
							// as a second click on the member does, the member is taken off too
							recipients.remove(jumper.getId());
							view.setBackgroundResource(R.drawable.group_picker_selector);
						}
					});
					
					if(recipients != null) {
						
						// A second tap deselects: the row background is reset, the entry removed
						// and the member's label taken out of recipientsView.
						if(recipients.containsKey(jumper.getId())) {
							view.setBackgroundResource(R.drawable.group_picker_selector);
							recipients.remove(jumper.getId());
							// Labels carry no id, so they are found by comparing their text with
							// the member's full name.
							for(int i=0; i<recipientsView.getChildCount(); i++) {
								TextView text = (TextView)recipientsView.getChildAt(i);
								if(text.getText().toString().equals(jumper.getFullName())) {
									recipientsView.removeViewAt(i);
								}
							}
						}else {
							// Selecting colours the row and records the member's id and avatar.
							view.setBackgroundResource(com.handmark.pulltorefresh.library.R.color.flesh2);
							recipients.put(jumper.getId(), jumper.getAvatar());
							recipientsView.addView(addRecipient);
						}
					}
					
					
				}
				
			}
		});
		
		this.sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending needs non-empty text and at least one recipient; otherwise the tap does
				// nothing.
				if(isValidToSend()) {
					if(recipients != null && recipients.size() > 0) {
						// A photo still uploading would be left out, so the send waits for it.
						for(int slot = 1; slot <= ATTACHMENT_LIMIT; slot++) {
							// For example, slot 2 showing a photo while attachments.get(1) is
							// still null stops the send with a toast.
							ImageView photo = (ImageView)attachmentView.findViewWithTag("messageAttachment" + slot);
							if(photo.getDrawable() != null && attachments.get(slot - 1) == null) {
								Toast.makeText(PrivateMessageComposerActivity.this, "Wait until the photos are uploaded.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						EditText messageEditText = PrivateMessageComposerActivity.this.replyMessage;
						
						// Only the ids, the map's keys, are sent.
						ArrayList<String> composerRecipients = new ArrayList<String>(recipients.size());
						composerRecipients.addAll(recipients.keySet());
						
						// The whole slot list goes out, null entries included, e.g. [encoded file,
						// null, null] after one upload into slot 1.
						AppNetworkManager.INSTANCE.requestSendPrivateMessage(PrivateMessageComposerActivity.this, messageEditText.getText().toString(), 
								composerRecipients, attachments, AppNetworkManager.INSTANCE.getGroup().getId());
						
						System.out.println("<message_text> " + messageEditText.getText().toString());
						
						// The activity closes without waiting for the send to finish, even though
						// it was passed as the request's callback.
						PrivateMessageComposerActivity.this.finish();
					}
					
				}
			}
		});
	}
	
	/**
	 * True only when recipients exists and the text has at least one character, whitespace
	 * included; the caller checks separately that a recipient is chosen.
	 */
	public boolean isValidToSend() {
		boolean isValidToSend = false;
		if(recipients != null && replyMessage != null) {
			
			if(replyMessage.getText().toString().length() > 0) {
				isValidToSend = true;
			}
		}
		return isValidToSend;
	}

	@Override
	public void onRequestSuccess(Object info, String message) {

			// Two kinds of result arrive here: an uploaded GJFile, relayed by the upload callback
			// in attachMessageAttachment, or the member list requested in onCreate. The exact
			// class is compared, so subclasses of either are not matched.
			if(info != null && info.getClass() == GJFile.class) {
				
				GJFile file = (GJFile)info; 
				Gson gson = new Gson();
				if(file != null){
					String attachmentString = gson.toJson(file);
					if(attachmentString != null){
						// uploadedSlot was set by the upload callback just before this call, so
						// this is the view the photo was placed in.
						ImageView slotView = (ImageView)attachmentView.findViewWithTag("messageAttachment" + uploadedSlot);
						try {
							// Each uploaded file is kept as URL-encoded JSON in the slot of its
							// photo, unless the photo was removed meanwhile.
							if(slotView.getDrawable() != null) {
								attachments.set(uploadedSlot - 1, URLEncoder.encode(attachmentString,"UTF-8"));
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				if(info.getClass() == ArrayList.class) {
					// Unchecked cast: the list is taken to hold Jumper objects.
					members = (ArrayList<Jumper>)info;
					
					// drop the current user from the selectable members
					for(int i =0; members.size() > i; i++){
						Jumper j = members.get(i);
						// Each member's id is compared with the current user's id as text,
						// ignoring case.
						User u = AppNetworkManager.INSTANCE.getUser();
						if(j.getId().toString().equalsIgnoreCase(u.getId().toString())){
							members.remove(j);
						}
					}
					
					// With no members left, no adapter is set and the list stays empty.
					if(members.size() > 0 && membersList != null) {
						sortMembersFromAtoZ(members);
						adapter = new MembersPickerAdapter(this, R.layout.row_picker, members);
						membersList.setAdapter(adapter);
					}
				}
			}
			
			// Reset after either kind of result, so it also goes false when the member list
			// arrives.
			willUploadFile = false;
	}

	@Override
	public void onRequestStart(Object info, String message, URLRequest request) {
		
	}

	/**
	 * Failed uploads are handled first by the callback in attachMessageAttachment, which then
	 * calls this.
	 */
	@Override
	public void onRequestFailure(Object info, String message) {
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; its photo is read from this URI.
		outState.putParcelable("capturedImageUri", capturedImageUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled pickers are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Replaces the whole recipient map, but only when the picker returned at least one
				// recipient; an empty result keeps the current choice. The labels in
				// recipientsView are not rebuilt here.
				case REQUEST_CODE_RECIPIENT_PICKER: {
					if(data != null) {
						
						@SuppressWarnings("unchecked")
						HashMap<String, String> resultData = (HashMap<String, String>)data.getSerializableExtra("recipients");
						
						if(this.recipients != null && resultData != null && resultData.size() > 0) {
							this.recipients.clear();
							this.recipients.putAll(resultData);
						}
					}
				} break;
				case REQUEST_CODE_ATTACHMENT_FROM_GALLERY: {
					
					if(data != null && data.getData() != null) {
						// Turns the content URI into a file path, which attachMessageAttachment
						// needs both to decode and to upload the photo.
						String selectedImagePath = AppFileManager.sharedInstance.getRealPathFromURI(data.getData(), this);
						attachMessageAttachment(selectedImagePath);
					}
					
				} break;
				case REQUEST_CODE_ATTACHMENT_FROM_CAMERA: {
					
					if(capturedImageUri != null) {
						// getPath gives the file path of the file URI built in the camera dialog.
						attachMessageAttachment(capturedImageUri.getPath());
					}
				} break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void attachMessageAttachment(String selectedImagePath) {
		
		if(selectedImagePath != null) {
			
			this.attachmentView.setVisibility(View.VISIBLE);
			int count = 1;
			
			// fill the first free attachment slot
			while(count <= ATTACHMENT_LIMIT) {
				ImageView currentView = (ImageView)this.attachmentView.findViewWithTag("messageAttachment"+count);
				ImageView detachmentView = (ImageView)this.attachmentView.findViewWithTag("messageDetachment"+count);
				
				// A slot is free only when its image view is empty and its remove button is
				// hidden, and a missing view counts as taken. E.g. with slot 1 holding a photo,
				// count moves on to 2 and slot 2 is used.
				if(currentView == null || currentView.getDrawable() != null || detachmentView == null || detachmentView.getVisibility() != View.GONE) {
					count++; continue;
				}else {
					
					Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
					
					currentView.setImageBitmap(bitmap);
					detachmentView.setVisibility(View.VISIBLE);
					willUploadFile = true;

					// The upload result comes back through onRequestSuccess, which puts it in
					// the slot's entry of attachments.
					final int slot = count;
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.uploadFile(new URLRequestCallback() {
						@Override
						public void onRequestStart(Object info, String message, URLRequest request) {
						}

						@Override
						public void onRequestSuccess(Object info, String message) {
							// Sets the shared field right before delegating, because the
							// activity's onRequestSuccess reads the slot from it.
							uploadedSlot = slot;
							PrivateMessageComposerActivity.this.onRequestSuccess(info, message);
						}

						@Override
						public void onRequestFailure(Object info, String message) {
							// A photo that was not uploaded leaves its slot, so it is not taken for sent.
							onClickAttachmentRemove(attachmentView.findViewWithTag("messageDetachment" + slot));
							PrivateMessageComposerActivity.this.onRequestFailure(info, message);
						}
					}, selectedImagePath);
					
					break;
				}
			}
			
			// After the break, count is the slot just used, so this is true when the photo went
			// into slot 3.
			if(count == ATTACHMENT_LIMIT) {
				
				this.didReachAttachmentLimit = true;
				this.willUploadFile = false;
		
			}
		}
	}
	
	/**
	 * Handler for a slot's remove button, also called after a failed upload. Emptying the image
	 * view frees the slot for attachMessageAttachment and stops a later upload result from being
	 * stored there, because onRequestSuccess checks for a drawable.
	 */
	public void onClickAttachmentRemove(View view) {
		
		if(this.attachmentView != null) {
			
			// The tag must be a String; the buttons carry messageDetachmentN.
			String viewTag = (String)view.getTag();
			if(viewTag != null && viewTag.length() > 0 && viewTag.charAt(viewTag.length() - 1) != 0) {
				
				// the last character of the tag is the slot number
				String number = ""+viewTag.charAt(viewTag.length() - 1);
				String imageViewTag = "messageAttachment" + number;
				ImageView imageView = (ImageView)this.attachmentView.findViewWithTag(imageViewTag);
				// Nothing changes for a slot that is already empty, though the limit flag is still
				// cleared below.
				if(imageView != null && imageView.getDrawable() != null) {
					
					imageView.setImageDrawable(null);
					view.setVisibility(View.GONE);
					
					// The last tag character is the slot, so "messageDetachment2" gives index 1,
					// which is emptied. Only one-digit slots work.
					int index = Integer.parseInt(number)-1;
					if(this.attachments != null && this.attachments.size() > 0 && index >= 0 && index < this.attachments.size()) {
						this.attachments.set(index, null);
					}
				}
			}
		}

		this.didReachAttachmentLimit = false;
	}
	
	/**
	 * Adapter over the members list; each row shows a member's name, avatar and a selection
	 * marker.
	 */
	private class MembersPickerAdapter extends ArrayAdapter<Jumper> {
		private ArrayList<Jumper> items;
		private int resource;
	
		
		public MembersPickerAdapter(Context context, int resource, ArrayList<Jumper> items) {
			super(context, resource, items);
			this.resource = resource;
			this.items = items;
		}
		
		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return (this.items != null && this.items.size() > 0)? this.items.size() : 0;
		}
		
		@Override
		public Jumper getItem(int position) {
			// Out-of-range positions give null, and getView then leaves the row's views as they
			// are.
			return (this.items.size() > 0 && position >= 0 && position < this.items.size())? this.items.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder keeps the row's child views in its tag, so recycled rows skip
			// findViewById.
			MembersPickerHolder holder = new MembersPickerHolder();			
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(this.resource, null);
	
				holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
				holder.groupAvatar = (ImageView) convertView.findViewById(R.id.group_avatar);
				holder.groupSelected = (ImageView) convertView.findViewById(R.id.group_selected);
				
				convertView.setTag(holder);
			} else {
				holder = (MembersPickerHolder) convertView.getTag();
			}
			
			Jumper member = this.getItem(position);
			if(member != null) {

				holder.groupName.setText(member.getFullName());
				
				// The avatar is loaded through the application's shared image loader.
				GroupJumpApplication.getImageLoader().displayImage(member.getAvatar(),
						holder.groupAvatar, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
	
				// searchById returns -1 when selectedMembers is null, so the marker is hidden in
				// that case.
				if(searchById(member.getId(), selectedMembers) > -1){
					holder.groupSelected.setVisibility(View.VISIBLE);
				}else{
					holder.groupSelected.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}

		private class MembersPickerHolder {
			public ImageView groupAvatar;
			public ImageView groupSelected;
			public TextView groupName;
		}
	}

	
	/**
	 * Sorts the list in place by first name, ignoring case, e.g. "anna" before "Ben"; a null list
	 * is left alone.
	 */
	public static void sortMembersFromAtoZ(ArrayList<Jumper> members) {
		if (members != null) {
			Collections.sort(members, new Comparator<Jumper>() {
				@Override
				public int compare(Jumper c1, Jumper c2) {
					return c1.getFirstName().compareToIgnoreCase(
							c2.getFirstName());
				}
			});
		}
	}
	
	/**
	 * Linear search that returns the index of the first entry whose id equals the given one, or -1
	 * when nothing matches or the list is null or empty; null entries are skipped.
	 */
	public static int searchById(String id, ArrayList<Jumper> users) {
		int index = -1;

		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {

				// Each Jumper is read as a User, and its getId is what gets compared.
				User user = users.get(i);

				if (user != null && user.getId().equals(id)) {
					index = i;

					break;
				}
			}
		}

		return index;
	}
}
