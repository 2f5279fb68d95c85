/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. It shows one of three views at a time: the content, the menu on the left or
 * the secondary menu on the right. It neither slides nor animates: setMode, setTouchModeAbove
 * and setBehindOffsetRes change nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;

	private View content;
	private View menu;
	private View secondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	private View replace(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public void setContent(View view) {
		content = replace(content, view);
		showContent();
	}

	public void setMenu(View view) {
		menu = replace(menu, view);
		menu.setVisibility(GONE);
	}

	public void setSecondaryMenu(int layout) {
		secondaryMenu = replace(secondaryMenu, LayoutInflater.from(getContext()).inflate(layout, this, false));
		secondaryMenu.setVisibility(GONE);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
	}

	public void setBehindOffsetRes(int resId) {
	}

	private void show(View shown) {
		for (View view : new View[] { content, menu, secondaryMenu }) {
			if (view != null) {
				view.setVisibility(view == shown ? VISIBLE : GONE);
			}
		}
	}

	public void showContent() {
		show(content);
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu);
	}

	public boolean isMenuShowing() {
		return (menu != null && menu.getVisibility() == VISIBLE)
				|| (secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
