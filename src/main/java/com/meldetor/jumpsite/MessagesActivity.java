/*
 * Shows a group's private message threads in a pull-to-refresh list that pages further back as the
 * user scrolls, opens a thread on tap and deletes one after a long-press confirmation. onCreate
 * wires the listeners and asks for the latest threads, with the activity itself as the request
 * callback, so the initial load, a pull-to-refresh and each previous-page load all come back
 * through onRequestStart, onRequestSuccess and onRequestFailure. These callbacks share the
 * messages list behind the adapter, the currentPageId cursor used by onLoadMore, and the
 * visibility of the footer and the initial loading indicator.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.models.adapters.MessagesAdapter;
import com.meldetor.groupjump.models.social.privatemessages.PrivateMessage;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;

public class MessagesActivity extends SherlockFragmentActivity implements URLRequestCallback,LoadMoreListener.LoadMoreCallback {

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private MessagesAdapter adapter;
	private ArrayList<PrivateMessage> messages;
	/**
	 * Page id of the last thread in messages; it stays null until the first non-empty response,
	 * and onLoadMore sends nothing while it is null.
	 */
	private String currentPageId;
	private View footerView,initialLoadingIndicatorView;
	private LoadMoreListener loadMoreListener;
	/**
	 * Becomes true after the first response, successful or failed, so onRequestStart shows the
	 * full-screen indicator only for the first request and not for later refreshes or page loads.
	 */
	private boolean didFinishInitialLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		didFinishInitialLoading = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.messages_list);
		final MessagesActivity activity = this;
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull asks for the latest threads again; onRequestSuccess then sees
                // isRefreshing() and replaces the whole list instead of appending.
                AppNetworkManager.INSTANCE.requestGetLatestPrivateMessageThreads(activity, AppNetworkManager.INSTANCE.getGroup().getId());
			}
		});

		listView = mPullRefreshListView.getRefreshableView();

        AppUtils.sharedInstance.changeTextViewFont(this, findViewById(android.R.id.content), R.id.headerViewActionBarTitle, "fonts/maagkramp.ttf");

		// Defines a listener that starts the load more process
		loadMoreListener = new LoadMoreListener(this,0);

		// Initialize the footer view before setting the adapter
		footerView = getLayoutInflater().inflate(R.layout.footer_view_loading_indicator,  null);

		// Attach the footer view and the scroll listener to the list view
		listView.addFooterView(footerView);
		listView.setOnScrollListener(loadMoreListener);
        //no need to attach listeners for the footer, the scroll listener will do the job here
		
		com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.setUser(AppNetworkManager.INSTANCE.getUser());
		

		// long click to remove an item from the list view
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long index) {
				PrivateMessage message = null;
				// index is the row id the list reports; ids outside messages leave message null,
				// so the dialog still appears but Yes does nothing.
				if (adapter != null && messages!=null && messages.size()>0 && index >= 0 && index < messages.size()) {
					message = messages.get((int) index);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Delete Confirmation");
				// A final copy lets the anonymous Yes listener capture the chosen thread.
				final PrivateMessage messageToDelete = message;
				builder.setMessage("Do you want to remove this conversation?").setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (messageToDelete != null) {
									// Every outcome of the remove request is ignored, so the row
									// is not restored if the server call fails.
									URLRequestCallback removeCallback = new URLRequestCallback() {
                                        @Override
                                        public void onRequestSuccess(Object info, String redirectUrlIfExists) {

                                        }

                                        @Override
                                        public void onRequestStart(Object info, String requestMethod, URLRequest request) {

                                        }

                                        @Override
                                        public void onRequestFailure(Object info, String status) {

                                        }
                                    };
                                    AppNetworkManager.INSTANCE.requestRemoveSinglePrivateMessageThread(removeCallback, messageToDelete.getId(), AppNetworkManager.INSTANCE.getGroup().getId());
									// The thread is removed locally right after the request is
									// sent, without waiting for its response.
									adapter.remove(messageToDelete);
									adapter.notifyDataSetChanged();
								}
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog confirmationDialog = builder.create();
				confirmationDialog.show();
				return true;
			}
		});

		// click listener on an item to open it
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int viewPosition, long index) {
				// Same bounds check as the long press; jumperFullname and recipientAvatar are
				// added only when the thread has a jumper, while messageId is always passed.
				if (messages != null && !(index < 0 || index >= messages.size())) {
					Intent intent = new Intent(activity,MessageDetailsActivity.class);
					PrivateMessage message = messages.get((int) index);
					if (message.getJumper()!=null && message.getJumper().getFullName() != null) {
						intent.putExtra("jumperFullname", message.getJumper().getFullName());
					}
					intent.putExtra("messageId", message.getId());
					if (message.getJumper() != null) {
						intent.putExtra("recipientAvatar", message.getJumper().getAvatar());
					}
					startActivity(intent);
				}
			}
		});

        // This indicator is shown and hidden only through toggleInitialLoadingIndicatorView,
        // driven by the request callbacks.
        initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(findViewById(android.R.id.content), R.id.messagesInitialLoadingIndicator, "Loading", "Private Messages");
        // request latest private message threads
        AppNetworkManager.INSTANCE.requestGetLatestPrivateMessageThreads(this, AppNetworkManager.INSTANCE.getGroup().getId());
	}

	@Override
	public void onRequestSuccess(Object info, String status) {
		
		// for latest thread
		if (info != null && info.getClass()==ArrayList.class && ((ArrayList<?>)info).size()>0) {
			// Unchecked cast: the elements are assumed to be PrivateMessage.
			final ArrayList<PrivateMessage> messagesInfo = (ArrayList<PrivateMessage>) info;
			// check to init new array
			if (messages == null && adapter==null) {
				messages = new ArrayList<PrivateMessage>(messagesInfo);
				adapter = new MessagesAdapter(this, R.layout.row_message_0, messages);
				listView.setAdapter(adapter);
			} else if (mPullRefreshListView.isRefreshing()) {
				messages = new ArrayList<PrivateMessage>(messagesInfo);
				adapter = new MessagesAdapter(this, R.layout.row_message_0, messages);
				listView.setAdapter(adapter);
			}
			else{
				messages.ensureCapacity(messages.size()+messagesInfo.size());
				messages.addAll(messagesInfo);
				adapter.notifyDataSetChanged();
			}
			if (messages.size() > 0) {
				// The last thread's page id becomes the cursor for the next previous-page request.
				PrivateMessage lastMessage = messages.get(messages.size() - 1);
				currentPageId = lastMessage.getPageId();
				loadMoreListener.isLoadingMore(true);
			}else{
				loadMoreListener.isLoadingMore(false);
			}
		}else{
			loadMoreListener.isLoadingMore(false);
		}

		// The footer is shown only while a previous-page request runs and is hidden after every
		// response, successful or failed.
		if (footerView!=null && footerView.getVisibility() == View.VISIBLE) {
			footerView.setVisibility(View.GONE);
		}
        // toggle initial loading indicator
        toggleInitialLoadingIndicatorView(View.GONE);
        didFinishInitialLoading = true;
		// Call onRefreshComplete when the list has been refreshed.
		mPullRefreshListView.onRefreshComplete();
	}

	public void onRequestStart(Object info, String requestMethod,URLRequest request) {
		// Before the first response, the full-screen indicator is shown for the pending request.
		if (!didFinishInitialLoading) {
			// toggle initial loading indicator
            toggleInitialLoadingIndicatorView(View.VISIBLE);
		}
	}

	/**
	 * A failure leaves messages and currentPageId untouched, so a later onLoadMore asks for the
	 * same page again.
	 */
	public void onRequestFailure(Object info, String status) {
		if (footerView!=null && footerView.getVisibility() == View.VISIBLE) {
			footerView.setVisibility(View.GONE);
		}
        // toggle initial loading indicator
        toggleInitialLoadingIndicatorView(View.GONE);
        // A failed first load also counts as finished, which hides the indicator for good and lets
        // the user retry by pulling.
        didFinishInitialLoading = true;
		// Call onRefreshComplete when the list has been refreshed.
		mPullRefreshListView.onRefreshComplete();
	}
	
	Menu menu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(com.meldetor.groupjump.R.menu.activity_messages, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLoadMore() {
		// Nothing is requested until a non-empty response has set the cursor.
		if (currentPageId != null) {
			// The footer stays visible while the previous-page request runs; both response
			// callbacks hide it again.
			if (footerView!=null && footerView.getVisibility() == View.GONE) {
				footerView.setVisibility(View.VISIBLE);
			}
			AppNetworkManager.INSTANCE.requestGetPreviousPrivateMessageThreads(this, currentPageId,AppNetworkManager.INSTANCE.getGroup().getId());
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any selected menu item opens the composer; the item is not checked.
		Intent intentForPrivateMessageCompose = new Intent(this,PrivateMessageComposerActivity.class);
		startActivity(intentForPrivateMessageCompose);
		return super.onMenuItemSelected(featureId, item);
	}

    private void toggleInitialLoadingIndicatorView(int visibility) {
        // Visibility is written only when it differs from the current value, so repeated calls
        // with the same value change nothing.
        if (initialLoadingIndicatorView!=null && initialLoadingIndicatorView.getVisibility() != visibility) {
            initialLoadingIndicatorView.setVisibility(visibility);
        }
    }

}
