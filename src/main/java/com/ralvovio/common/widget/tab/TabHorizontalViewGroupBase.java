/*
 * Wraps one subclass-built tab view in a horizontal scroll view.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling frame around one tab group, which the subclass builds in createTab.
 */
public abstract class TabHorizontalViewGroupBase<T extends View> extends HorizontalScrollView {

	private final TabViewBase<T> tabView;

	public TabHorizontalViewGroupBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs inside the base constructor, before the subclass's own fields are initialised, so
		// createTab must not read them.
		tabView = createTab(context, attrs);
		// Wrap-content width lets the tab row grow past the view and scroll, while it fills the
		// height.
		addView(tabView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public abstract TabViewBase<T> createTab(Context context, AttributeSet attrs);

	public TabViewBase<T> getTabView() {
		return tabView;
	}
}
