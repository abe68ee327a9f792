/*
 * Tab group of TextViews that, on selection, gives the chosen tab a different text color and
 * background from the rest.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TabTextGroup extends TabViewBase<TextView> {
	public TabTextGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isTabView(View view) {
		return view instanceof TextView;
	}

	@Override
	public void onItemSelected(int index) {
		for (int i = 0; i < getCustomChildCount(); i++) {
			TextView tab = getCustomChildViewList().get(i);

			// A color of 0 on either side skips recoloring; backgrounds likewise need both
			// drawables set.
			if (selectedTextColor != 0 && unSelectedTextColor != 0) {
				tab.setTextColor(i == index ? selectedTextColor : unSelectedTextColor);
			}
			if (selectedBackground != null) {
				// continue skips only the background step, because the color was already applied.
				if (unSelectedBackground == null)
					continue;
				tab.setBackgroundDrawable(i == index ? selectedBackground : unSelectedBackground);
			}
		}
	}
}
