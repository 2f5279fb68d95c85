package com.meldetor.jumpsite;

import android.support.v4.app.Fragment;

import com.meldetor.groupjump.models.cards.MembershipCard;

public class CardDetailsFragment extends Fragment implements GroupDetailsActivity.GroupDetailsUpdateCallback {
	public static CardDetailsFragment create(MembershipCard card) {
		return new CardDetailsFragment();
	}

	@Override
	public void onGroupDetailsUpdate() {
	}
}
