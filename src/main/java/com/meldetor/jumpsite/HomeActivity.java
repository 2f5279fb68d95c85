/*
 * Builds a home screen with sliding menus on both sides: a left list menu, a central feed of posts
 * and a right card-details panel, all placed in one fragment transaction in onCreate. The feed
 * fragment sends every request through the shared AppNetworkManager singleton with itself as
 * callback. onRequestSuccess then handles each result by its runtime class: a list of feed items,
 * a Group, a User or a MembershipCard. Group, user and card results are stored as Gson JSON in the
 * app's private SharedPreferences and cached on the singleton. Paging continues from the page id
 * of the last Post in the list. Posts written in the composer come back through onActivityResult
 * and are pushed onto the top of the feed.
 */
package com.meldetor.jumpsite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.LoadMoreListener;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.adapters.FeedsAdapter;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.groupjump.models.social.User;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.emergencykit143.ReportActivity;
import com.meldetor.jumpsite.gcm.AppGCMServerUtilities;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;
import com.meldetor.jumpsite.helpers.ConnectionDetector;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Sliding activity that owns the three panels and passes composer results to the center feed.
 */
@SuppressLint("NewApi")
public class HomeActivity extends BaseSlidingFragmentActivity {
	/**
	 * Request code for the composer. The feed's dialog sends it and onActivityResult checks it, so
	 * both must use this same value.
	 */
	public static final int COMPOSE = 1;
	
	/**
	 * All three panels are assigned only in onCreate. They stay null if onCreate returned early
	 * because the session was invalid.
	 */
	HomeFeedFragment centerFragment;
	ListMenuFragment leftFragment;
	CardDetailsFragment rightFragment;
	

	/**
	 * Asks the shared manager for the group again each time the screen returns to the front, so
	 * the composer button matches the current role.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Null when onCreate stopped after initInfo finished the activity.
		if (centerFragment != null) {
			centerFragment.notifyAdapter();
			centerFragment.toggleHideComposer(AppNetworkManager.INSTANCE.getGroup());
		}
	}
	
	/**
	 * When the session is invalid, shows a toast, clears the session through ListMenuFragment and
	 * finishes. onCreate checks isFinishing right after this call to stop any further setup.
	 */
	private void initInfo() {
		if (!MainActivity.isSessionValid(this)) {
			Toast.makeText(this, "The application crashed. Please report this at support@helpdesk.example. Thanks!", Toast.LENGTH_LONG).show();
			ListMenuFragment.nullifySession(this);
			this.finish();
		}
	}
	
	/**
	 * Used by the feed fragment to update the card panel once a new membership card arrives.
	 */
	protected CardDetailsFragment getRightFragment() {
		return rightFragment;
	}
	
	
	/**
	 * The feed fragment does four jobs. It is the network callback for all its requests, the
	 * load-more callback, the group-update callback and the click listener for the composer
	 * dialog. All requests share one callback, so onRequestSuccess can only tell them apart by the
	 * class of the result.
	 */
	public static class HomeFeedFragment extends SherlockListFragment implements URLRequestCallback, LoadMoreListener.LoadMoreCallback, GroupDetailsActivity.GroupDetailsUpdateCallback, android.content.DialogInterface.OnClickListener
	{
		
		View feedsLoadingView;
		private ListView listView;
		private ProgressDialog progressDialog;
		private View footerView;
		/**
		 * Set to true after the first success or failure. From then on onRequestStart no longer
		 * shows the full-screen loading indicators, so refreshes and later pages leave the list
		 * visible.
		 */
		private boolean didFinishInitialLoading = false;
		
		private View headerView;
		private FeedsAdapter adapter;
		private PullToRefreshListView mPullRefreshListView;
		private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
		private View initialLoadingIndicatorView;

		/**
		 * Page id of the last Post currently in feeds. It stays null until a result holds a Post,
		 * and while it is null onLoadMore does nothing.
		 */
		private String currentPageId;
		/**
		 * Backing list shared with the adapter. Any change to it must be followed by
		 * notifyDataSetChanged or by setting a new adapter. Items are plain Objects, and only Post
		 * items count for paging.
		 */
		private ArrayList<Object> feeds;
		private ImageButton btnComposer;
		private LoadMoreListener loadMoreListener;
		private View loggedOutView;
		
		private ImageView refreshActionView;
		private Animation refreshRotation;
		private Menu menu;
		/**
		 * True from a menu-refresh tap until onRefreshComplete. It blocks a second tap and makes
		 * the next feed result replace the list instead of appending to it.
		 */
		private boolean isRefreshing = false;
		
		/**
		 * Set by tapping the header's latest label. The next feed result then replaces the list,
		 * and the flag is reset.
		 */
		boolean isLatestFeeds = false;

		public static HomeFeedFragment create() {
			HomeFeedFragment fragment = new HomeFeedFragment();
			return fragment;
		}

		/**
		 * Does nothing until the first feed result or an inserted post has created the adapter.
		 */
		public void notifyAdapter() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Puts a post at index 0 so it shows first. It creates the list and adapter if no feed has
		 * loaded yet, so this method depends on onCreateView having set listView.
		 */
		public void updateHomeFeeds(Post post) {
			if (feeds == null) {
				feeds = new ArrayList<Object>(0);
			}
			feeds.ensureCapacity(feeds.size() + 1);
			feeds.add(0, post);
			if (adapter == null) {
				adapter = new FeedsAdapter(getActivity(), 0, feeds);
			}

			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
			
			adapter.notifyDataSetChanged();

		}

		/**
		 * Prepares the refresh spinner once: an infinitely repeating rotation and an inflated
		 * image. While a refresh runs, the image replaces the refresh menu item.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setHasOptionsMenu(true);
			
			refreshRotation = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.clockwise_rotation);
			refreshRotation.setRepeatCount(Animation.INFINITE);
			refreshActionView = (ImageView) getLayoutInflater(savedInstanceState).inflate(R.layout.loading_refresh, null);

		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.activity_home, menu);
			// Kept so that onRefreshComplete can find the refresh item later.
			this.menu = menu;
			
			super.onCreateOptionsMenu(menu, inflater);
		}

		/**
		 * Hides the composer first, then shows it only when the group has both a role and a
		 * restriction. The role must be owner or administrator, or the restriction must let
		 * members post. The member type must also equal "member". Example: an administrator whose
		 * member type is "member" sees the button. A group where members can post, viewed by
		 * someone with any other member type, keeps it hidden.
		 */
		public void toggleHideComposer(Group group) {
			if (btnComposer != null) {
				btnComposer.setVisibility(View.INVISIBLE);
			}

			if(group != null) {
				Jumper.JumperRole role = group.getRole();
				Group.GroupRestriction restriction = group.getRestriction();	

				if(role != null && restriction != null) {
					if ((role == Jumper.JumperRole.owner || role == Jumper.JumperRole.administrator || restriction == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT)
					&& (group.getMemberType().equals("member"))) {
						btnComposer.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		

		/**
		 * Returns true for every item. A refresh tap is ignored while a refresh is running.
		 * Otherwise the item shows the spinning image until onRefreshComplete clears it.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == R.id.menu_refresh && !isRefreshing) {
				
				item.setActionView(refreshActionView);
				item.getActionView().startAnimation(refreshRotation);
				
				onRefresh();
				
			}
			
			return true;
		}
		
		/**
		 * Asks for the first feed page. When a card is cached, it also asks for that card's
		 * default group and card details and redraws the card into the activity's placeholder.
		 * Last, it asks the other network manager for user info. Each result arrives in
		 * onRequestSuccess, where isRefreshing makes the feed replace the list.
		 */
		private void onRefresh() {
			isRefreshing = true;
			
			if (feedsLoadingView != null)
				feedsLoadingView.setVisibility(View.GONE);
			
			
			
			AppNetworkManager.INSTANCE.getHomeFeedsInPremium(this, (String) AppAtlas.PREMIUM_ID.getValue());
			
			if (AppNetworkManager.INSTANCE.getCard() != null) {
				AppNetworkManager.INSTANCE.getDefaultGroup(this, AppNetworkManager.INSTANCE.getCard().getCompany(), AppNetworkManager.INSTANCE.getAccessToken());
				AppNetworkManager.INSTANCE.getMyMembershipCardDetails(this, AppNetworkManager.INSTANCE.getCard());
				
				ViewGroup cardViewPlaceholder = (ViewGroup) getActivity().findViewById(R.id.cardDetailsCardPlaceholder);
				AppUtils.sharedInstance.inflateMembershipCardViewWithData(AppNetworkManager.INSTANCE.getCard(), getActivity(), cardViewPlaceholder);
			}
			com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager.sharedInstance.getUserInfo(this, AppNetworkManager.INSTANCE.getAccessToken());
		}
		
		/**
		 * Undoes onOptionsItemSelected: stops the spin and restores the plain menu item.
		 */
		private void onRefreshComplete() {
			isRefreshing = false;
			
			// menu stays null until onCreateOptionsMenu has run.
			MenuItem item = menu == null ? null : menu.findItem(R.id.menu_refresh);
			if (item != null) {
				if (item.getActionView() != null)
					item.getActionView().clearAnimation();
				
				item.setActionView(null);
			}
		}
		
		/**
		 * Opens a dialog listing the getItem rows. A tapped row goes to this fragment's onClick
		 * with its index. Nothing happens while the fragment is detached.
		 */
		final void showComposer() {
			if (getActivity() != null) {
		        ListAdapter adapter = new CListAdapter(
		                getActivity(), getItem());
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		        ad.setAdapter(adapter, this);
		        ad.show(); 
			}
	    }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_home, container,
					false);

			// Both buttons cast the host to HomeActivity to open the left or right sliding menu.
			view.findViewById(R.id.leftButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							((HomeActivity) getActivity()).toggle();
						}
					});

			view.findViewById(R.id.rightButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							((HomeActivity) getActivity())
									.showSecondaryMenu();
						}
					});

			
			
			footerView = inflater.inflate(R.layout.footer_view_loading_indicator, null);
			
			feedsLoadingView = view.findViewById(R.id.initialLoadingIndicator);

			mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.homeFeeds);
			btnComposer = (ImageButton) view.findViewById(R.id.btn_composer);
			// The pull gesture starts off. Refreshes come from the menu item or the header's
			// latest label.
			mPullRefreshListView.setEnabled(false);

			// Stamps the pull view's last-updated label with the current date and time, then asks
			// for "new" feeds.
			refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);

					requestForHomeFeeds("new");
				}
			};
			mPullRefreshListView.setOnRefreshListener(refreshListener);

			listView = (ListView) view.findViewById(R.id.home_feeds_list);
			// Added as not selectable. It serves as the next-page spinner: onLoadMore shows it and
			// each list result hides it. It is added before any adapter is set.
			listView.addFooterView(footerView, null, false);

			// Builds the Cover Header View
			setupCoverHeaderView(inflater, view);
			// LoadMoreListener gets this fragment as its callback for onLoadMore. onRequestSuccess
			// turns it on or off through isLoadingMore.
			loadMoreListener = new LoadMoreListener(this, 0);
			listView.setOnScrollListener(loadMoreListener);
			// A long press on a post offers to report it as spam.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
					// The pressed row is cast to Post and kept final for the inner dialog. Start
					// and failure of the spam report are ignored, and only success shows a toast.
					final Post post = (Post) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setItems(new String[] { "Report as spam" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppNetworkManager.INSTANCE.reportAsSpam(new URLRequestCallback() {
								public void onRequestStart(Object info, String message, URLRequest request) {
								}

								public void onRequestSuccess(Object info, String message) {
									Toast.makeText(getActivity(), "Reported as spam.", Toast.LENGTH_SHORT).show();
								}

								public void onRequestFailure(Object info, String message) {
								}
							}, post.getId());
						}
					}).show();
					return true;
				}
			});
			

			// Setup Initial Loading Indicator
			initialLoadingIndicatorView = AppUtils.sharedInstance.setUpInitialLoadingIndicator(view, R.id.flowFeedsInitialLoadingIndicator, "Loading", "");
			// Uses the cached group until a fresh Group result comes back.
			toggleHideComposer(AppNetworkManager.INSTANCE.getGroup());

			
			btnComposer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showComposer();
					
				}
			});

			
			// The first feed request. Its result finds feeds and adapter both null and builds
			// them.
			AppNetworkManager.INSTANCE.getHomeFeedsInPremium(this, (String) AppAtlas.PREMIUM_ID.getValue());
			
			
			return view;
		}
		
		// Refreshes more feeds
		final void requestForHomeFeeds(String getOption) {
			AppNetworkManager.INSTANCE.requestForFeedsInHome(this, AppAtlas.PREMIUM_ID.getValue().toString(), getOption);

			if (mPullRefreshListView.isRefreshing()) {

			}

		}
		

		/**
		 * Works only once a page id is known. It shows the footer spinner and asks for the feeds
		 * before that page.
		 */
		@Override
		public void onLoadMore() {
			if (currentPageId != null) {
				
				if (footerView != null && footerView.getVisibility() == View.GONE) {
					footerView.setVisibility(View.VISIBLE);
				}
				
				AppNetworkManager.INSTANCE.getPreviousHomeFeedsInPremium(this, AppAtlas.PREMIUM_ID.getValue().toString(), currentPageId);
				
			}
		}
		

		/**
		 * Checks the exact runtime class with getClass, so subclasses or other List types fall to
		 * the final branch. A non-empty list takes one of three paths. First load: no feeds, no
		 * adapter and a list view, so build both. Pull or menu refresh: replace and refresh the
		 * header. Otherwise append, unless the latest label was tapped, in which case replace.
		 */
		@Override
		public void onRequestSuccess(Object info, String message) {

			if (getActivity() != null) {
				if (info != null && info.getClass() == ArrayList.class) {
					ArrayList<Object> rawFeeds = (ArrayList<Object>) info;

					if (rawFeeds.size() > 0) {
						if (feeds == null && adapter == null && listView != null) {
							if (getActivity() != null) {
								// Copied into a new list, so later appends leave the response list
								// untouched.
								feeds = new ArrayList<Object>(rawFeeds);
								adapter = new FeedsAdapter(getActivity(), 0, feeds);
								listView.setAdapter(adapter);
							}

						} else if ((mPullRefreshListView.isRefreshing() || isRefreshing) && getActivity() != null) {
							feeds = new ArrayList<Object>(rawFeeds);
							adapter = new FeedsAdapter(getActivity(), 0, feeds);
							listView.setAdapter(adapter);
							
							onGroupDetailsUpdate();
							
							isLatestFeeds = false;
							
						} else {

							// Normal paging. Example: 20 items plus a page of 10 gives 30 items
							// under the same adapter.
							if (!isLatestFeeds) {
								feeds.ensureCapacity(feeds.size()
										+ rawFeeds.size());
								feeds.addAll(rawFeeds);

								adapter.notifyDataSetChanged();
							} else {
								feeds = new ArrayList<Object>(rawFeeds);
								adapter = new FeedsAdapter(getActivity(), 0, feeds);
								listView.setAdapter(adapter);

								onGroupDetailsUpdate();

								isLatestFeeds = false;
							}

						}

						// Walks backwards to the last Post and takes its page id. Example: for
						// [Post A, Post B, non-Post X], index 2 is skipped and index 1 gives B's
						// page id. Paging stays on only when such a Post exists.
						boolean isPostFound = false;
						// Determine loadMoreListener isLoadingMore
						if (feeds != null && feeds.size() > 0) {

							for (int i = feeds.size() - 1; i > -1; i--) {
								Object rawPost = feeds.get(i);
								if (rawPost != null
										&& rawPost.getClass() == Post.class) {
									Post lastPost = (Post) rawPost;
									currentPageId = lastPost.getPageId();
									isPostFound = true;
									break;
								}
							}

						} else {
							currentPageId = "";
						}

						if (!isPostFound) {

							loadMoreListener.isLoadingMore(false);
						} else {
							loadMoreListener.isLoadingMore(true);
						}

					} else {
						// An empty page turns off further paging.
						loadMoreListener.isLoadingMore(false);
					}
					
					
					// The footer is hidden after every list response, whether it replaced or
					// appended.
					if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
						footerView.setVisibility(View.GONE);
					}
					
					// Toggle Off Loading Indicator
					toggleInitialLoadingIndicatorView(View.GONE);
					feedsLoadingView.setVisibility(View.GONE);
					didFinishInitialLoading = true;
					mPullRefreshListView.onRefreshComplete();
					onRefreshComplete();
					setGroupFeedsAdapter();
					
				} else if (info != null && info.getClass() == Group.class) {
					// A Group result is stored as JSON under "groupInfo", cached on the singleton
					// and used to redraw the header and composer.
					SharedPreferences preferences = getActivity()
							.getSharedPreferences(getActivity().getPackageName(),
									Context.MODE_PRIVATE);
					Group aGroup = (Group) info;
					Gson gson = new Gson();
					String jsonGroupInfo = gson.toJson(aGroup);
					if (!TextUtils.isEmpty(jsonGroupInfo))
					{
						preferences.edit()
								.putString("groupInfo", jsonGroupInfo).commit();
						AppNetworkManager.INSTANCE.setGroup(aGroup);
						
						onGroupDetailsUpdate(aGroup);
					}
				} else if (info != null && info.getClass() == User.class) {
					// A User result is stored under "userInfo" and cached. Nothing on screen
					// changes here.
					SharedPreferences preferences = getActivity()
					.getSharedPreferences(getActivity().getPackageName(),
							Context.MODE_PRIVATE);
					Gson gson = new Gson();
					
					User user = (User) info;
					
					String jsonUserInfo = gson.toJson(user);
					if (!TextUtils.isEmpty(jsonUserInfo))
					{
						preferences.edit()
								.putString("userInfo", jsonUserInfo).commit();
						AppNetworkManager.INSTANCE.setUser(user);
					}
					
				} else if (info != null && info.getClass() == MembershipCard.class) {
					// A card result is stored under "cardInfo" and cached. It then asks for the
					// default group of the card's company, which comes back through the Group
					// branch above, and tells the right panel to update.
					SharedPreferences preferences = getActivity()
							.getSharedPreferences(getActivity().getPackageName(),
									Context.MODE_PRIVATE);
					
					MembershipCard newCard = (MembershipCard) info;
					
					if (newCard != null) {
						Gson gson = new Gson();
						String jsonCardInfo = gson.toJson(newCard);
						
						if (jsonCardInfo != null) {
							preferences.edit().putString("cardInfo", jsonCardInfo).commit();
							AppNetworkManager.INSTANCE.setCard(newCard);
							
							AppNetworkManager.INSTANCE.getDefaultGroup(this, newCard.getCompany(), AppNetworkManager.INSTANCE.getAccessToken());
							
							HomeActivity homeActivity = (HomeActivity) getActivity();
							
							if (homeActivity.getRightFragment() != null) {
								homeActivity.getRightFragment().onGroupDetailsUpdate();
							}
							
						}
						
						
					}
					
					
				} else {
					// Any other response type, or none, stops paging.
					loadMoreListener.isLoadingMore(false);
				}
	
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}

		/**
		 * Shows the full-screen loading indicators only until the first load has finished.
		 */
		@Override
		public void onRequestStart(Object info, String message,
				URLRequest sender) {
			if (getActivity() != null) {
				if (!didFinishInitialLoading) {
					toggleInitialLoadingIndicatorView(View.VISIBLE);
					feedsLoadingView.setVisibility(View.VISIBLE);
				}
			}

		}

		/**
		 * Does the same cleanup as a success, so the spinners stop and an empty adapter shows the
		 * list. An INVALID_AUTHENTICATION status adds the logged-out prompt. With no connection, a
		 * toast is shown as well.
		 */
		@Override
		public void onRequestFailure(Object info, String message) {
			if (getActivity() != null) {
				// Toggle Off Loading Indicator
				toggleInitialLoadingIndicatorView(View.GONE);
				didFinishInitialLoading = true;
				feedsLoadingView.setVisibility(View.GONE);
				setGroupFeedsAdapter();
				

				onRefreshComplete();
				if (info.getClass() == URLRequest.URLRequestStatus.class) {
					URLRequest.URLRequestStatus status = (URLRequest.URLRequestStatus) info;

					if (status == URLRequest.URLRequestStatus.INVALID_AUTHENTICATION) {
						showLoggedOutPromptView();
					}
				}


				if (!ConnectionDetector.isConnectingToInternet(getActivity()))
				{
					Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_LONG).show();	
				}
			}
		}

		/**
		 * The null check on loggedOutView means the prompt is inflated and added to the root only
		 * once.
		 */
		private void showLoggedOutView() {
			RelativeLayout root = (RelativeLayout) getView().findViewById(R.id.tutorial_container_root);

			if (root != null && loggedOutView == null) {
				loggedOutView = getActivity().getLayoutInflater().inflate(
						R.layout.view_prompt_logged_out, null);

				root.addView(loggedOutView);
			}
		}

		private void showLoggedOutPromptView() {
			showLoggedOutView();
		}
		
		/**
		 * Sets an empty adapter only when no list exists yet, so the list shows an empty feed.
		 */
		private void setGroupFeedsAdapter() {
			if (feeds == null && getActivity() != null) {
				feeds = new ArrayList<Object>(0);
				adapter = new FeedsAdapter(getActivity(), 0, feeds);
				listView.setAdapter(adapter);
			}			
		}

		/**
		 * Calls setVisibility only when the visibility actually changes.
		 */
		private void toggleInitialLoadingIndicatorView(int visibility) {
			if (initialLoadingIndicatorView!= null) {
				if (initialLoadingIndicatorView.getVisibility() != visibility) {
					initialLoadingIndicatorView.setVisibility(visibility);
				}
			}
		}

		/**
		 * Builds the header only when both a user and a group are cached. Without it headerView
		 * stays null, and onGroupDetailsUpdate then does nothing. The name shown is the group's
		 * name and the date is today, formatted for the default locale. addHeaderView runs before
		 * any setAdapter call, which older ListView versions require.
		 */
		private void setupCoverHeaderView(LayoutInflater inflater, View view) {
			if (getActivity() != null) {

				User user = AppNetworkManager.INSTANCE.getUser();
				Group group = AppNetworkManager.INSTANCE.getGroup();

				if (user != null && group != null) {
					String fullName = AppNetworkManager.INSTANCE.getGroup()
							.getName();
					String date = DateFormat.getDateInstance().format(
							Calendar.getInstance().getTime());
					String avatarUrl = group.getAvatar();
					String coverPhotoUrl = group.getCover();

					headerView = AppUtils.sharedInstance.setUpCoverHeaderView(
							inflater, getActivity(), view,
							R.layout.header_view_cover,
							R.id.cover_header_container_view,
							R.id.userFullName, R.id.dateDisplay,
							R.id.coverPhoto, R.id.userAvatar, fullName,
							date, avatarUrl, coverPhotoUrl);

					if (headerView != null) {

						TextView tvName = (TextView) headerView
								.findViewById(R.id.userFullName);
						TextView tvDate = (TextView) headerView
								.findViewById(R.id.dateDisplay);
						final TextView tvLatest = (TextView) headerView
								.findViewById(R.id.latestFeeds);
						ImageView ivAvatar = (ImageView) headerView
								.findViewById(R.id.userAvatar);
						
						
						ivAvatar.setBackgroundResource(R.drawable.drop_shadow_background);
						
						tvName.setTextColor(Color.WHITE);
						tvDate.setTextColor(Color.WHITE);
						
						tvLatest.setVisibility(View.VISIBLE);
						tvLatest.setTextColor(Color.WHITE);
						// Tapping the label sets isLatestFeeds before the request, so the result
						// replaces the list. The label then hides itself.
						tvLatest.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								isLatestFeeds = true;
								requestForHomeFeeds("new");
								tvLatest.setVisibility(View.INVISIBLE);
							}
						});

						listView.addHeaderView(headerView, null, false);

					}
				}
			}
		}
		
		/**
		 * Rewrites the header's name, date, avatar and cover for the given group and works out
		 * composer visibility again. The shared image loader is created on first need.
		 */
		private void onGroupDetailsUpdate(Group group) {
			if (getActivity() != null && headerView != null) {
				Log.v("GROUP DETAILS UPDATE CALLBACK", "Must update cover headerview");
				if (group != null) {
					String fullName = group.getName();
					String date = DateFormat.getDateInstance().format(
							Calendar.getInstance().getTime());
					String avatarUrl = group.getAvatar();
					String coverPhotoUrl = group.getCover();

					TextView tvName = (TextView) headerView
							.findViewById(R.id.userFullName);
					TextView tvDate = (TextView) headerView
							.findViewById(R.id.dateDisplay);
					ImageView ivAvatar = (ImageView) headerView
							.findViewById(R.id.userAvatar);
					ImageView ivCover = (ImageView) headerView
							.findViewById(R.id.coverPhoto);

					if (GroupJumpApplication.getImageLoader() == null) {
						GroupJumpApplication
								.setImageLoader(getActivity());
					}

					tvName.setText(fullName);
					tvDate.setText(date);

					GroupJumpApplication.getImageLoader().displayImage(
							avatarUrl, ivAvatar,
							AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					GroupJumpApplication.getImageLoader().displayImage(
							coverPhotoUrl, ivCover,
							AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
					
					toggleHideComposer(group);
				}
			}
		}
		
		/**
		 * Reads the cached group. It runs after a refresh or a replacement of the latest feed, and
		 * from GroupDetailsActivity.
		 */
		@Override
		public void onGroupDetailsUpdate() {
			Group group = AppNetworkManager.INSTANCE.getGroup();
			
			onGroupDetailsUpdate(group);
		}
		
		 /**
		  * Two reporting labels always, plus "Post an Update" when the group role is owner or
		  * administrator or members may post.
		  */
		 protected String[] getItems() {
			 
			ArrayList<String> aItems = new ArrayList<String>(2);
			aItems.add("Report Emergency - via SMS");
			aItems.add("Report Emergency - via Call");
			Group group = AppNetworkManager.INSTANCE.getGroup();
			
			if (group.getRole() == Jumper.JumperRole.owner || group.getRole() == Jumper.JumperRole.administrator 
					|| group.getRestriction() == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT) {
				
				aItems.add("Post an Update");				
			}
			
			String[] items = aItems.toArray(new String[aItems.size()]);
			
			
		    return items; 
		}
		 
		 /**
		  * A fixed array of three. The third slot is filled only under the same role or
		  * restriction rule as getItems, and otherwise stays null.
		  */
		 protected Item[] getItem() {
			 
				
				 
				 Item[] items = new Item[3];
				 items[0] = new Item("Report Emergency - via SMS", getImg(R.drawable.ic_sms));
				 items[1] = new Item("Report Emergency - via Call", getImg(R.drawable.ic_call));

				 Group group = AppNetworkManager.INSTANCE.getGroup();
					
				 if (group.getRole() == Jumper.JumperRole.owner || group.getRole() == Jumper.JumperRole.administrator 
							|| group.getRestriction() == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT) {
					 items[2] = new Item("Post an Update", getImg(R.drawable.ic_compose));					 
				}
				
				
			    return items; 
			}
		 
		 /**
		  * Bounds are set to 48 by 48 because setCompoundDrawables uses a drawable's existing
		  * bounds. A drawable without bounds would not show.
		  */
		 private Drawable getImg(int res) {
			 
			 Drawable img = getResources().getDrawable( res );
			 img.setBounds( 0, 0, 48, 48 );
			 
			 return img;
		 }
		 
		 /**
		  * Pairs a dialog label with its icon.
		  */
		 class Item {
			 private String _name;
			 private Drawable _img;
			 public Item(String name, Drawable img) {
				 _name = name;
				 _img = img;
			 }
			 
			 public String getName() {
				 return _name;
			 }
			 
			 public Drawable getImg() {
				 return _img;
			 }
		 }
		 
		 /**
		  * Row adapter for the composer dialog. It inflates custom_row only for new views and
		  * keeps the row's text view in the tag for reuse.
		  */
		 class CListAdapter extends ArrayAdapter {         
			 private static final int RESOURCE = R.layout.custom_row; 
				private LayoutInflater inflater;
			    public CListAdapter(Context context, Item[] objects) {             
			        super(context, RESOURCE, objects);
			        inflater = LayoutInflater.from(context);
			    }         
			    @Override         
			    public View getView(int position, View convertView, ViewGroup parent) {
			        ViewHolder holder;
					  
					   if(convertView == null){
							convertView = inflater.inflate(RESOURCE, null);
						   
						   holder = new ViewHolder();
						   holder.nameTxVw = (TextView)convertView.findViewById(R.id.custom_list_txtvw);
						   
						
						   convertView.setTag(holder);
					   }else{   
						   holder = (ViewHolder)convertView.getTag(); 
					   }
			            Item item = (Item)getItem(position);             
			        holder.nameTxVw.setText(item.getName());         
			        // The icon goes to the left of the label.
			        holder.nameTxVw.setCompoundDrawables( item.getImg(), null, null, null );         
			        return convertView;
			    }

			   class ViewHolder{ 
			    TextView nameTxVw;    
			   }
		 }

		/**
		 * which is the row index in getItem order. Row 0 opens ReportActivity. Row 1 calls the
		 * configured number directly with ACTION_CALL. Row 2 opens the composer with the group's
		 * name and id. The composer is started on the activity, not the fragment, so
		 * HomeActivity.onActivityResult receives COMPOSE unchanged.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Group group = AppNetworkManager.INSTANCE.getGroup();
			switch (which) {
			case 0:
				Intent intent = new Intent(getActivity(), ReportActivity.class);
				startActivity(intent);
				break;
			case 1:
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + AppAtlas.RED_CROSS_MOBILE_NO.getValue().toString()));
				startActivity(callIntent);
				break;
			case 2:
				Intent intent1 = new Intent(getActivity(), ComposerActivity.class);

				String groupName = group.getName();
				String groupId = group.getId();
				intent1.putExtra("groupName", groupName);
				intent1.putExtra("groupId", groupId);
				getActivity().startActivityForResult(intent1, COMPOSE);

				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * Steps run in this order: session check, one-time tutorial, custom action bar, GCM
	 * registration, then the panels. The transaction is committed only after setBehindContentView,
	 * setContentView and setSecondaryMenu have all created their frames, so every replace finds
	 * its container.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initInfo();
		if (isFinishing()) {
			return;
		}

		SharedPreferences preferences = getSharedPreferences(getPackageName(),
                MODE_PRIVATE);
		
		// The tutorial opens once and the flag is then stored as false, so later launches skip it.
		if (preferences.contains("tutorialEnabled")) {
			boolean didEnableTutorial = preferences.getBoolean("tutorialEnabled", false);
			
			if (didEnableTutorial) {
				Intent intent = new Intent(this, TutorialActivity.class);
				startActivity(intent);
				
				// Set the value to false already
				preferences.edit().putBoolean("tutorialEnabled", false).commit();
			}
			
		}
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("");
		
		View view = getLayoutInflater().inflate(R.layout.view_custom_home, null);

		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		AppGCMServerUtilities.INSTANCE.handleGCMRegistration(getApplicationContext());
		
		setBehindContentView(R.layout.sliding_menu_frame);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		centerFragment = HomeFeedFragment.create();
		// Gets the card cached at launch, which may be null.
		rightFragment = CardDetailsFragment.create(AppNetworkManager.INSTANCE
				.getCard());
		// The left menu gets both other panels so it can act on them.
		leftFragment = ListMenuFragment.create(centerFragment, rightFragment);
		t.replace(R.id.sliding_menu_frame, leftFragment);

		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setBehindOffsetRes(R.dimen.sliding_menu_offset);

		setContentView(R.layout.sliding_menu_content_frame);
		t.replace(R.id.sliding_menu_content_frame, centerFragment);
		
		getSlidingMenu().setSecondaryMenu(R.layout.sliding_menu_frame_two);
		t.replace(R.id.sliding_menu_frame_two, rightFragment);
		
		t.commit();
		
		
	}	
	
	/**
	 * For an OK COMPOSE result, each non-null JSON string in "newPosts" becomes a Post dated "Just
	 * now" and is inserted at the top. Each insert goes to index 0, so the last string ends up
	 * first: ["a","b"] gives a feed of b, a, then the older posts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == COMPOSE && data != null)
			{
				ArrayList<String> postInfoStrings = data.getStringArrayListExtra("newPosts");
				if (postInfoStrings != null && postInfoStrings.size() > 0)
				{
					Iterator<String> iter = postInfoStrings.iterator();
					while (iter.hasNext())
					{
						String postString = iter.next();
						if (postString != null)
						{
							Gson gson = new Gson();
							Post post = gson.fromJson(postString, Post.class);
							post.setDate("Just now");
							centerFragment.updateHomeFeeds(post);

							Log.v("NEW POST", postString);
						}
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
