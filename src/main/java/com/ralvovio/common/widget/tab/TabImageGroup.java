/*
 * Tab group whose tabs are ImageViews. On selection, the chosen tab gets selectedBackground and
 * every other tab gets unSelectedBackground.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TabImageGroup extends TabViewBase<ImageView> {

	public TabImageGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isTabView(View view) {
		return view instanceof ImageView;
	}

	@Override
	public void onItemSelected(int index) {
		for (int i = 0; i < getCustomChildCount(); i++) {
			// Backgrounds change only when both drawables are set; if either is missing, every tab
			// is left as it was.
			if (selectedBackground != null) {
				if (unSelectedBackground == null)
					continue;
				ImageView tab = getCustomChildViewList().get(i);
				tab.setBackgroundDrawable(i == index ? selectedBackground : unSelectedBackground);
			}
		}
	}
}
