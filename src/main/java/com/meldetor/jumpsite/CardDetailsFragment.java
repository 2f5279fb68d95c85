/*
 * Shows a membership card in the fragment_card_details layout. create stores the card, and
 * onCreateView inflates the layout and draws the card into its placeholder. onGroupDetailsUpdate,
 * called by GroupDetailsActivity, swaps in the card held by AppNetworkManager and draws it again.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.cards.MembershipCard;
import com.meldetor.jumpsite.emergencykit143.R;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * The right-hand panel: the signed-in member's card.
 */
public class CardDetailsFragment extends Fragment implements GroupDetailsActivity.GroupDetailsUpdateCallback {
	private MembershipCard card;

	/**
	 * The card is set on the field directly rather than passed through fragment arguments, so it
	 * lives only on this instance.
	 */
	public static CardDetailsFragment create(MembershipCard card) {
		CardDetailsFragment fragment = new CardDetailsFragment();
		fragment.card = card;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_details, container, false);
		showCard(view);
		return view;
	}

	private void showCard(View view) {
		AppUtils.sharedInstance.inflateMembershipCardViewWithData(card, getActivity(),
				(ViewGroup) view.findViewById(R.id.cardDetailsCardPlaceholder));
	}

	/**
	 * Redraws the stored card; a fragment with no view yet does nothing.
	 */
	@Override
	public void onGroupDetailsUpdate() {
		if (getView() != null) {
			card = AppNetworkManager.INSTANCE.getCard();
			// The card is replaced before drawing, so the panel shows whatever AppNetworkManager
			// holds at the moment of the update, not the card given to create.
			showCard(getView());
		}
	}
}
