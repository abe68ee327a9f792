/*
 * Concrete tab strip in which every ViewGroup child becomes a tab. Selecting a tab adds nothing
 * beyond the base class's selected-state updates.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TabViewGroup extends TabViewBase<ViewGroup> {

    public TabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isTabView(View view) {
        return view instanceof ViewGroup;
    }

    @Override
    public void onItemSelected(int position) {}
}
