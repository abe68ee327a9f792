/*
 * Tab group that accepts only RelativeLayout children as tab views. Its onItemSelected is empty,
 * so moving the selection changes nothing on the tabs themselves and leaves their look entirely to
 * how the views were built.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TabRelativeLayoutGroup extends TabViewBase<RelativeLayout> {

	public TabRelativeLayoutGroup(Context context) {
		super(context);
	}

	public TabRelativeLayoutGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabRelativeLayoutGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isTabView(View view) {
		return view instanceof RelativeLayout;
	}


	@Override
	public void onItemSelected(int index) {
	}
}
