/*
 * Shows one private message thread as a list, loads its newest page on creation, lets the user
 * page back to older messages through the list header, delete a message by long press, and reply
 * with up to three photo attachments. Network results come back through onRequestSuccess and
 * onRequestFailure, which tell a page of messages, a sent reply and an uploaded photo apart by the
 * runtime class of the result. The messages list and adapter are created by the first page, and
 * later pages are put in front of it, while currentPageId and shouldLoadPreviousMessages control
 * which older page is asked for and when. Attachment slots are views tagged "messageAttachmentN"
 * and "messageDetachmentN" for N from 1, each matching attachments position N-1. A slot counts as
 * filled when its ImageView has a drawable.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.filemanager.AppFileManager;
import com.meldetor.groupjump.helpers.filemanager.GJFile;
import com.meldetor.groupjump.models.adapters.MessageDetailsAdapter;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.models.social.privatemessages.ViewPreviousMessagesCallback;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class MessageDetailsActivity extends FragmentActivity
		implements URLRequestCallback, ViewPreviousMessagesCallback {

	/**
	 * Passed to startActivityForResult and matched in onActivityResult to tell a camera photo from
	 * a gallery pick.
	 */
	private static final int REQUEST_CODE_ATTACHMENT_FROM_CAMERA = 3;
	private static final int REQUEST_CODE_ATTACHMENT_FROM_GALLERY = 2;

	/**
	 * Container of the slot views, which are looked up by tag: the "messageAttachmentN" image and
	 * the "messageDetachmentN" remove button.
	 */
	private ViewGroup attachmentView;
	/**
	 * One entry a slot: the uploaded file of the photo that the slot shows, or null.
	 */
	protected ArrayList<String> attachments;
	/**
	 * The slot whose upload has just finished, set before its result is handed to onRequestSuccess.
	 */
	private int uploadedSlot;
			
	/**
	 * Number of slots: attachments is sized to it in onCreate, and every slot loop runs from 1 to
	 * this value.
	 */
	protected final int ATTACHMENT_LIMIT=3;
	
	/**
	 * Thread id from the launching intent, sent with every request about this thread.
	 */
	private String messageId;
	private ListView listView;
	private View headerView; 
	/**
	 * Shown while a reply is being sent and hidden when the sent message or a failure comes back.
	 */
	protected View footerViewLoadingIndicator;
	
	private View initialLoadingIndicatorView;
	
	/**
	 * Messages in display order, oldest first, and the list the adapter shows, so it is changed in
	 * place and then followed by notifyDataSetChanged. It stays null until the first page arrives.
	 */
	private ArrayList<PrivateMessage> messages;
	private MessageDetailsAdapter adapter;
	private View quickComposerView;
	
	protected boolean didReachAttachmentLimit=false;
	protected boolean willUploadFile = false;

	/**
	 * Page id of the oldest loaded message, sent to the server to ask for the page before it.
	 */
	private String currentPageId;
	/**
	 * Gate for header clicks: set true after a page arrives or a request fails, and set false as a
	 * previous-page request starts, so clicks while a request is pending do nothing.
	 */
	private boolean shouldLoadPreviousMessages = false;
	
	/**
	 * After the first response, whether success or failure, onRequestStart stops showing the
	 * full-screen indicator, so later requests use only the header and footer indicators.
	 */
	private boolean didFinishInitialLoading = false;
	
	/**
	 * Callbacks implementations
	 */
	@Override
	public void onLoading(){
		// Called by the header listener just before it sends a previous-page request, so the
		// header swaps its text for a spinner.
		this.toggleViewPreviousMessagesTextView(View.GONE);
		this.toggleLoadingView(View.VISIBLE);
	}
	
	@Override
	public String getCurrentPageId(){
		return this.currentPageId;
	}
	
	@Override
	public String getMessageThreadId(){
		return this.messageId;
	}
	
	@Override
	public URLRequestCallback getURLRequestCallback(){
		// The activity itself receives previous-page results, so they pass through the same
		// onRequestSuccess as the first page.
		return this;
	}
	
	@Override
	public boolean shouldLoadPreviousMessages(){
		return this.shouldLoadPreviousMessages;
	}
	
	@Override
	public void shouldLoadPreviousMessages(boolean isTrue){
		this.shouldLoadPreviousMessages = isTrue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_message_details);		
		
		// The recipient name and thread id arrive as intent extras.
		String recipientText = getIntent().getStringExtra("jumperFullname");
		TextView recipientTextView = (TextView)findViewById(R.id.recipient_name);
		if ( recipientTextView != null ){
			recipientTextView.setText(recipientText);
		}
		
		this.messageId = getIntent().getStringExtra("messageId");
		
		attachmentView = (ViewGroup)findViewById(R.id.message_attachment_display);
		// Filled with ATTACHMENT_LIMIT nulls so that set(slot-1, ...) works for every slot: with a
		// limit of 3 it starts as [null, null, null].
		attachments = new ArrayList<String>(Collections.nCopies(ATTACHMENT_LIMIT, null));
		if ( savedInstanceState != null ){
			// Restores the camera target when the activity was recreated while the camera was
			// open, so onActivityResult can still find the photo.
			capturedImageUri = savedInstanceState.getParcelable("capturedImageUri");
		}
		
		listView = (ListView)findViewById(R.id.conversation_list);
		listView.setDivider(null);
		if ( listView != null ){
			LayoutInflater inflater = getLayoutInflater();
			headerView = inflater.inflate(R.layout.header_view_message_details, null);
			// The header row acts as the "view previous messages" button, and its listener reaches
			// this activity only through the ViewPreviousMessagesCallback methods above.
			headerView.setOnClickListener(new ViewPreviousMessagesListener(this));
			listView.addHeaderView(headerView);
			
			footerViewLoadingIndicator = inflater.inflate(R.layout.footer_view_loading_indicator, null);
			if ( footerViewLoadingIndicator != null ){
				listView.addFooterView(footerViewLoadingIndicator);
			}
	
			final MessageDetailsActivity activity = this;
			// A long press asks for confirmation, then sends a delete request and removes the
			// message from the adapter at once, without waiting for the server. The request's
			// callbacks are empty, so the server's answer does not change the list.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, final long id) {
					final PrivateMessage message;
					// header and footer rows report an id outside the message list
					if (adapter != null && MessageDetailsActivity.this.messages != null
							&& MessageDetailsActivity.this.messages.size() > 0
							&& id >= 0 && id < MessageDetailsActivity.this.messages.size()) {
						message = MessageDetailsActivity.this.messages.get((int)id);
					}else{
						message = null;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Delete Confirmation");		
					builder.setMessage("Do you want to remove this message?")
							.setCancelable(false)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// A long press on the header or footer yields a null message,
									// so "Yes" then does nothing.
									if (message != null) {
										URLRequestCallback callback = new URLRequestCallback() {
											
											@Override
											public void onRequestSuccess(Object info, String msg) {
												
											}
											
											@Override
											public void onRequestStart(Object info, String msg,
													URLRequest request) {
												
												
											}
											
											@Override
											public void onRequestFailure(Object info, String msg) {
												
												
											}
										};
										
										AppNetworkManager.INSTANCE.requestRemoveSinglePrivateMessage(
												callback, message.getMessageThreadId(),
												message.getId(), AppNetworkManager.INSTANCE.getGroup().getId());
										
										MessageDetailsActivity.this.adapter.remove(message);
										MessageDetailsActivity.this.adapter.notifyDataSetChanged();
									}
								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					
					AlertDialog alert = builder.create();
					alert.show();
					
					return true;
				}
			});
		}
		
		quickComposerView = this.findViewById(R.id.message_reply_area);
		if ( quickComposerView != null ){
			ImageButton sendReplyButton = (ImageButton)quickComposerView.findViewById(R.id.message_send);
			ImageButton imagePickerButton = (ImageButton)quickComposerView.findViewById(R.id.message_add_attachment);
			if ( sendReplyButton != null && imagePickerButton != null ){
				
				sendReplyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MessageDetailsActivity.this.onClickReply(v);
					}
				});
				
				imagePickerButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The positive button opens the gallery picker and the negative button
						// opens the camera.
						new AlertDialog.Builder(MessageDetailsActivity.this)
						.setTitle("Choose file from:")
						.setPositiveButton("Gallery", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_PICK,
				                		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FROM_GALLERY);
							}
						})
						.setNegativeButton("Camera", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

								String appName = getResources().getString(net.londatiga.android.R.string.app_name);
								
								Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
							    // The photo is written to a timestamped file in a folder named
							    // after the app on external storage. When mkdir returns false, for
							    // example because the folder already exists, this is only logged.
							    // The URI is stored in capturedImageUri, and onActivityResult
							    // reads the photo from that path, not from the returned intent.
							    String fileName = "tmp_image_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
							    String path = Environment.getExternalStorageDirectory().toString()+"/"+appName;
							    File file = new File(path);
							    if(file.mkdir()){
							        Log.v("FOLDER CREATION", path+" is created");
							    }else{
							        Log.v("FOLDER CREATION FAILED", path+" is not created");
							    }
							    File imageFile = new File(path, fileName);
								capturedImageUri = Uri.fromFile(imageFile);
							    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
							    cameraIntent.putExtra("return-data", true);
							    startActivityForResult(cameraIntent, REQUEST_CODE_ATTACHMENT_FROM_CAMERA);
							}
						})
						.show();
					}
				});
			}
		}
		
		// Full-screen indicator, shown only until the first response arrives (see
		// didFinishInitialLoading).
		this.initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(
				findViewById(android.R.id.content), R.id.messageDetailsInitialLoadingIndicator, 
				"Loading", "Message Details");
		
		// send request
		AppNetworkManager.INSTANCE.requestGetLatestPrivateMessagesOfSingleThread(this, messageId, AppNetworkManager.INSTANCE.getGroup().getId());
	}

	/**
	 * Handles three result kinds, told apart by the exact class of info: ArrayList for a page of
	 * messages, PrivateMessage for a sent reply, and GJFile for an uploaded photo. A null info
	 * means there is no older page. Every path ends by hiding the loading views, showing the
	 * composer and marking initial loading as done.
	 */
	@Override
	public void onRequestSuccess(Object info, String msg) {		
		// LIST OF MESSAGES
		if ( info != null ){
			if ( info.getClass() == ArrayList.class ){
				if ( ((ArrayList<?>)info).size() > 0 ){
					ArrayList<PrivateMessage> messagesInfo = (ArrayList<PrivateMessage>)info;
					
					// Pages are shown oldest first. Only the first two page ids are compared, as
					// numbers: ids "12" then "11" mean the page is newest first, so it is reversed
					// to 11, 12. A one-message page is left as it is.
					if ( messagesInfo.size() > 1 ){
						PrivateMessage pm1 = messagesInfo.get(0);
						PrivateMessage pm2 = messagesInfo.get(1);
						if ( pm1 != null && pm1.getPageId() != null
								&& pm2 != null && pm2.getPageId() != null
								&& Double.parseDouble(pm1.getPageId()) > Double.parseDouble(pm2.getPageId()) ){
							Collections.reverse(messagesInfo);
						}
					}
					
					// The first page creates the list and adapter and scrolls to the newest
					// message at the bottom. Each later page holds older messages, so it is
					// inserted at the front to keep the oldest-first order.
					if ( messages == null && adapter == null && listView != null ){
						
						messages = new ArrayList<PrivateMessage>(messagesInfo);
						adapter = new MessageDetailsAdapter(this, R.layout.row_message_2, messages);
						listView.setAdapter(adapter);
						
						if ( messages.size() > 0 ){
							listView.setSelection(messages.size()-1);
						}						
					}else{
						messages.ensureCapacity(messages.size()+messagesInfo.size());
						messages.addAll(0, messagesInfo);
						
						adapter.notifyDataSetChanged();
					}
					// After either branch, index 0 holds the oldest loaded message, and its page
					// id is what the next previous-page request sends.
					PrivateMessage lastMessage = messages.get(0);
					this.currentPageId = lastMessage.getPageId();
					
					// Lets the header ask for the next older page.
					this.shouldLoadPreviousMessages = true;
				}
			}
			
		//	A MESSAGE 
			else if ( info.getClass() == PrivateMessage.class ){
				PrivateMessage privateMessage = (PrivateMessage)info;
				// The sent reply is appended at the bottom and scrolled into view. It is only
				// added once the list has an adapter.
				if ( listView != null && listView.getAdapter() != null ){
					if(messages == null){
						messages = new ArrayList<PrivateMessage>(1);
					}else{
						messages.ensureCapacity(messages.size()+1);
					}
					messages.add(privateMessage);
				
					adapter.notifyDataSetChanged();
					
					if ( messages.size() > 0 ){
						listView.setSelection(messages.size()-1);
					}
				}
				
				if ( this.footerViewLoadingIndicator != null ){
					this.footerViewLoadingIndicator.setVisibility(View.GONE);
				}
			}
			else if ( info.getClass() == GJFile.class ){
				// The uploaded file's description is stored as URL-encoded JSON in the slot of its
				// photo, unless the photo was removed meanwhile. It is sent with the next reply.
				Gson gson = new Gson();
				String attachmentString = gson.toJson(info);
				// uploadedSlot must be set by the caller first. It is 1-based, so an upload for
				// slot 2 writes attachments position 1.
				ImageView slotView = (ImageView)this.attachmentView.findViewWithTag("messageAttachment"+this.uploadedSlot);
				if ( attachmentString != null && slotView.getDrawable() != null ){
					try {
						 attachmentString = URLEncoder.encode(attachmentString,"UTF-8");
						 this.attachments.set(this.uploadedSlot-1, attachmentString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
			}
		}else{
			// A null result answers a previous-page request that found no older messages, so the
			// header is taken off the list and paging stops.
			if ( listView != null && listView.getHeaderViewsCount() > 0 && headerView != null ){
				listView.removeHeaderView(headerView);
			}
			
			this.shouldLoadPreviousMessages = false;
		}
		
		toggleLoadingView(View.GONE);
		this.toggleViewPreviousMessagesTextView(View.VISIBLE);
		this.toggleInitialLoadingIndicatorView(View.GONE);
		this.toggleQuickComposerView(View.VISIBLE);
		this.didFinishInitialLoading = true;
	}
	
	
	/**
	 * Target file for the camera photo: set when the camera is launched, and saved across
	 * recreation in onSaveInstanceState.
	 */
	private Uri capturedImageUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing. A gallery URI is turned into a file path because
		// attachImage decodes and uploads by path, and it ignores a null path.
		if(resultCode == RESULT_OK) {
			String selectedImagePath;
			switch(requestCode) {
			case REQUEST_CODE_ATTACHMENT_FROM_GALLERY:
				if ( data != null && data.getData() != null ){
					// [ Get image picked from gallery by the user and display it]
					selectedImagePath = AppFileManager.sharedInstance.getRealPathFromURI(data.getData(), this);
					this.attachImage(selectedImagePath);
				}
			break;
			
			case REQUEST_CODE_ATTACHMENT_FROM_CAMERA:
				if ( this.capturedImageUri != null ){
					selectedImagePath = capturedImageUri.getPath();
					this.attachImage(selectedImagePath);
				}
			break;
			}
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; its photo is read from this URI.
		outState.putParcelable("capturedImageUri", capturedImageUri);
	}

	@Override
	public void onRequestFailure(Object info, String msg) {
		// A failed page request may be asked for again.
		this.shouldLoadPreviousMessages = true;
		toggleInitialLoadingIndicatorView(View.GONE);
		toggleLoadingView(View.GONE);
		toggleViewPreviousMessagesTextView(View.VISIBLE);
		this.didFinishInitialLoading = true;
		
		if ( footerViewLoadingIndicator != null ){
			footerViewLoadingIndicator.setVisibility(View.GONE);
		}		
	}

	@Override
	public void onRequestStart(Object info, String msg, URLRequest urlRequest) {
		// Only requests that start before the first response show the full-screen indicator.
		if ( this.didFinishInitialLoading == false ){
			toggleInitialLoadingIndicatorView(View.VISIBLE);
		}
	}
	
	/**
	 * Each toggle helper looks up its view, does nothing if the view is missing, and calls
	 * setVisibility only when the value changes.
	 */
	private void toggleLoadingView(int visibility){
		if ( this.headerView != null ){
			ProgressBar loadingView = (ProgressBar)headerView.findViewById(R.id.messageDetailsPreviousMessageLoadingView);
			if ( loadingView != null ){
				if ( loadingView.getVisibility() != visibility ){
					loadingView.setVisibility(visibility);
				}
			}
		}
	}
	
	private void toggleViewPreviousMessagesTextView(int visibility){
		if ( this.headerView != null ){
			TextView viewMoreMessagesTextView = (TextView)headerView.findViewById(R.id.messageDetailsPreviousMessageTextView);
			if ( viewMoreMessagesTextView != null ){
				if ( viewMoreMessagesTextView.getVisibility() != visibility ){
					viewMoreMessagesTextView.setVisibility(visibility);
				}
			}
		}
	}
	
	private void toggleQuickComposerView(int visibility){
		if ( this.quickComposerView != null ){
			if ( this.quickComposerView.getVisibility() != visibility ){
				this.quickComposerView.setVisibility(visibility);
			}
		}
	}
	
	private void toggleInitialLoadingIndicatorView(int visibility){
		if ( this.initialLoadingIndicatorView != null ){
			if ( this.initialLoadingIndicatorView.getVisibility() != visibility ){
				this.initialLoadingIndicatorView.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * Sends the typed text together with the attachments list, whose null entries mark empty
	 * slots. The footer indicator stays visible until onRequestSuccess gets the sent
	 * PrivateMessage or onRequestFailure runs.
	 */
	public void onClickReply(View view){
		if ( this.quickComposerView != null ){
			EditText quickReplyEditText = (EditText)quickComposerView.findViewById(R.id.message_reply_text);
			// Empty text is not sent. Attachments go only with a non-empty reply, once uploaded.
			if ( quickReplyEditText.getText().toString().length() > 0 ){
				// A slot with a picture but a null entry is still uploading, so the send is
				// refused. For example, a picture in slot 2 with attachments [x, null, null] stops
				// here.
				for (int slot = 1; slot <= ATTACHMENT_LIMIT; slot++){
					ImageView photo = (ImageView)this.attachmentView.findViewWithTag("messageAttachment"+slot);
					if ( photo.getDrawable() != null && attachments.get(slot-1) == null ){
						Toast.makeText(this, "Wait until the photos are uploaded.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				AppNetworkManager.INSTANCE.requestSendPrivateMessageReply(this, this.messageId, quickReplyEditText.getText().toString(), AppNetworkManager.INSTANCE.getGroup().getId(), attachments);
				
				if ( footerViewLoadingIndicator != null ){
					footerViewLoadingIndicator.setVisibility(View.VISIBLE);
				}
				
				quickReplyEditText.setText("");
				// The photos went with this reply, so the slots are emptied for the next one.
				for (int slot = 1; slot <= ATTACHMENT_LIMIT; slot++){
					// Each call clears one slot's picture and list entry. Slots that are already
					// empty are skipped by the drawable check in onClickAttachmentRemove.
					onClickAttachmentRemove(this.attachmentView.findViewWithTag("messageDetachment"+slot));
				}
			}
		}
	}
	
	/**
	 * Header click handler, which reads all state through the callback interface. It asks for the
	 * page before currentPageId only when paging is open and the ids and callback are present. It
	 * closes paging before sending, so repeated clicks during the request do nothing.
	 */
	private class ViewPreviousMessagesListener implements View.OnClickListener {
		private ViewPreviousMessagesCallback callback;
		public ViewPreviousMessagesListener(ViewPreviousMessagesCallback callback){
			this.callback = callback;
		}
		
		@Override
		public void onClick(View view) {
			System.out.println("<onClickViewAllMessages> onClickViewAllMessages...");
			
			String currentPageId = this.callback.getCurrentPageId();
			String messageThreadId = this.callback.getMessageThreadId();
			URLRequestCallback urlRequestCallback = this.callback.getURLRequestCallback();
			
			if ( this.callback.shouldLoadPreviousMessages() && currentPageId != null && messageThreadId != null && urlRequestCallback != null ){
				this.callback.shouldLoadPreviousMessages(false);
				
				callback.onLoading();
				AppNetworkManager.INSTANCE.requestGetPreviousPrivateMessagesOfSingleThread(urlRequestCallback, messageThreadId, currentPageId, AppNetworkManager.INSTANCE.getGroup().getId());	
			}
		}
		
	}
	
	/**
	 * Puts the picture in the first free slot (no drawable and its remove button hidden), shows
	 * the slot's remove button and starts its upload. For example, with slots 1 and 2 taken, slot
	 * 3 gets the photo. With no free slot, nothing is attached.
	 */
	private void attachImage(String selectedPath){
		if(selectedPath != null){
			this.attachmentView.setVisibility(View.VISIBLE);
			int count;
			for (count=1;count<=ATTACHMENT_LIMIT;count++){
				ImageView slotImage = (ImageView)this.attachmentView.findViewWithTag("messageAttachment"+count);
				ImageView slotRemoveButton = (ImageView)this.attachmentView.findViewWithTag("messageDetachment"+count);
				if (slotImage != null && slotImage.getDrawable() == null && slotRemoveButton != null && slotRemoveButton.getVisibility() == View.GONE){
					Bitmap imgBmp = BitmapFactory.decodeFile(selectedPath);
					slotImage.setImageBitmap(imgBmp);
					slotRemoveButton.setVisibility(View.VISIBLE);
					
					this.willUploadFile = true;
					// Copied to a final for the anonymous callback. On success it is stored in
					// uploadedSlot so onRequestSuccess knows which slot the file belongs to.
					final int slot = count;
					// Uploads go through a different AppNetworkManager class than the other
					// requests, named in full because it shares its simple name with the imported
					// one.
					com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.uploadFile(new URLRequestCallback() {
						@Override
						public void onRequestStart(Object info, String msg, URLRequest request) {
						}

						@Override
						public void onRequestSuccess(Object info, String msg) {
							MessageDetailsActivity.this.uploadedSlot = slot;
							MessageDetailsActivity.this.onRequestSuccess(info, msg);
						}

						@Override
						public void onRequestFailure(Object info, String msg) {
							// A photo that was not uploaded leaves its slot, so it is not taken for sent.
							onClickAttachmentRemove(attachmentView.findViewWithTag("messageDetachment"+slot));
							MessageDetailsActivity.this.onRequestFailure(info, msg);
						}
					}, selectedPath);
					
					break;
				}
			}
			// break leaves count at the filled slot, so the flag is set only when the photo went
			// into the last slot: filling slot 3 gives 3. When no slot was free, the loop ends
			// with count at 4.
			if(count==ATTACHMENT_LIMIT){
				this.didReachAttachmentLimit = true;
				this.willUploadFile = false;
			}
		}
	}
	
	/**
	 * Takes a slot's remove button, reads the slot number from the last character of its String
	 * tag, and empties the matching image and attachments entry. It is also called from code,
	 * after a send and after a failed upload.
	 */
	public void onClickAttachmentRemove (View v) {
		if(this.attachmentView!=null){
			String removeBtnTag = (String) v.getTag();
			if(removeBtnTag != null && removeBtnTag.length() > 0 && removeBtnTag.charAt(removeBtnTag.length()-1) != '\0'){
				String count = removeBtnTag.charAt(removeBtnTag.length()-1)+"";
				ImageView slotImage = (ImageView)this.attachmentView.findViewWithTag("messageAttachment"+count);

				if (slotImage != null && slotImage.getDrawable() != null){
					slotImage.setImageDrawable(null);
					v.setVisibility(View.GONE);
					
					// The slot number is the tag's last character. For example,
					// "messageDetachment2" maps to list position 1, which is emptied. This reads one
					// digit only, so slots above 9 would not map.
					int position = Integer.parseInt(count)-1 ;
					if ( attachments != null && attachments.size() > 0 && position >= 0 && position < attachments.size() ){
						attachments.set(position, null);
					}
				}
			}
		}
		// Cleared on every call, even when no slot was emptied.
		this.didReachAttachmentLimit = false;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
}
