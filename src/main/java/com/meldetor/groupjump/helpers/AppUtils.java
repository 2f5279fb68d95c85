/*
 * Shared view helpers for the screens, reached through one shared instance. They replace a
 * placeholder's content with a text view for a membership card, fill a loading indicator's two
 * text lines, and build a cover header whose avatar and cover images load through the app-wide
 * image loader. They also set a text view's font from an asset and hide the soft keyboard. The
 * cover header helper creates the image loader on first use if nothing else has yet, so it can be
 * the first code to need images.
 */
package com.meldetor.groupjump.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.groupjump.models.cards.MembershipCard;

/**
 * View helpers that the screens share.
 */
public class AppUtils {
	/**
	 * The class has no fields of its own, so every caller can share this one instance.
	 */
	public static final AppUtils sharedInstance = new AppUtils();

	/**
	 * Replaces what the placeholder shows with the card: its company, number and holder.
	 */
	public void inflateMembershipCardViewWithData(MembershipCard card, Activity activity, ViewGroup placeholder) {
		// If any argument is null, the placeholder keeps whatever it showed before.
		if (card == null || activity == null || placeholder == null) {
			return;
		}
		// Clearing first means a second call replaces the earlier card view instead of adding a
		// second one below it.
		placeholder.removeAllViews();
		TextView cardView = new TextView(activity);
		// For example, company name "A", number "7" and holder "B" give three lines: "A", "Card
		// No. 7" and "B". With no company, the first line is empty.
		cardView.setText((card.getCompany() != null ? card.getCompany().getName() : "") + "\nCard No. "
				+ card.getNumber() + "\n" + card.getHolder());
		placeholder.addView(cardView);
	}

	/**
	 * Finds the indicator in the root and gives it its title (android.R.id.text1) and subtitle
	 * (android.R.id.text2).
	 */
	public View setUpInitialLoadingIndicator(View root, int id, String title, String subtitle) {
		// When the root has no view with this id, nothing is set and the caller gets null back.
		View indicator = root.findViewById(id);
		if (indicator != null) {
			setText(indicator, android.R.id.text1, title);
			setText(indicator, android.R.id.text2, subtitle);
		}
		return indicator;
	}

	/**
	 * A missing child view is skipped, so an indicator layout without a subtitle line still works.
	 */
	private static void setText(View parent, int id, String text) {
		TextView textView = (TextView) parent.findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}

	/**
	 * Inflates the cover header layout with its name and date, and loads its avatar and cover.
	 */
	public View setUpCoverHeaderView(LayoutInflater inflater, Activity activity, View root, int layout,
			int container, int nameId, int dateId, int coverId, int avatarId, String name, String date,
			String avatarUrl, String coverUrl) {
		// The header is inflated without a parent, so the caller must attach the returned view
		// itself.
		View header = inflater.inflate(layout, null);
		setText(header, nameId, name);
		setText(header, dateId, date);
		// The loader is built lazily from the activity's application context, so whichever helper
		// first needs images creates it.
		if (GroupJumpApplication.getImageLoader() == null) {
			GroupJumpApplication.setImageLoader(activity);
		}
		// A null or empty URL only tags the view and starts no download, so the view keeps its
		// current image.
		GroupJumpApplication.getImageLoader().displayImage(avatarUrl, (ImageView) header.findViewById(avatarId),
				AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		GroupJumpApplication.getImageLoader().displayImage(coverUrl, (ImageView) header.findViewById(coverId),
				AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
		return header;
	}

	public void changeTextViewFont(Activity activity, View root, int id, String assetPath) {
		TextView textView = (TextView) root.findViewById(id);
		if (textView != null) {
			// The font is created from the asset on every call; nothing here caches it.
			textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), assetPath));
		}
	}

	public void hideSoftKeyboard(Context context, View view) {
		if (view != null) {
			// The view's window token tells the manager which window's keyboard to close.
			InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
