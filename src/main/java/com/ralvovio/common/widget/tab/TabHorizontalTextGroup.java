/*
 * Supplies a TabTextGroup from the createTab hook of TabHorizontalViewGroupBase, so its tabs are
 * TextViews handled by TabTextGroup.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TabHorizontalTextGroup extends TabHorizontalViewGroupBase<TextView> {

	public TabHorizontalTextGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public TabViewBase<TextView> createTab(Context context, AttributeSet attrs) {
		return new TabTextGroup(context, attrs);		
	}
}
