package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the side-menu widget of the same name, which no registry serves: a row whose first
 * child is the menu and whose other child is the content. open and toggle show or hide the menu
 * beside the content; direction -1 puts the menu on the right, any other on the left.
 */
public class SlideHolder extends LinearLayout {

	private View mMenu;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenu = getChildAt(0);
		mMenu.setVisibility(GONE);
	}

	public void setDirection(int direction) {
		removeView(mMenu);
		addView(mMenu, direction == -1 ? getChildCount() : 0);
	}

	public void open() {
		mMenu.setVisibility(VISIBLE);
	}

	public void toggle() {
		mMenu.setVisibility(mMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
