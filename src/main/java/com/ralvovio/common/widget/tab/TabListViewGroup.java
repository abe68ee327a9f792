/*
 * Vertical tab group filled from a ListAdapter: each adapter view becomes a child, and the first
 * one is then selected. A DataSetObserver on the current adapter rebuilds every child when the
 * data changes or is invalidated. Switching adapters unregisters that observer from the old
 * adapter first.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TabListViewGroup extends TabViewBase<ViewGroup> {
	
	private ListAdapter adapter;
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildTabs();
		}
		@Override
		public void onInvalidated() {
			rebuildTabs();
		}
	};
	
	public TabListViewGroup(Context context) {
		this(context, null);
	}
	
	public TabListViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	@Override
	public void onItemSelected(int index) {
	}
	
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is ignored, which keeps the previous adapter and its views.
		if (adapter == null) {
			return;
		}
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		rebuildTabs();
	}
	
	private void rebuildTabs() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for(int i=0; i<adapter.getCount(); i++) {
			// Each rebuild creates fresh views, passing no convertView.
			addView(adapter.getView(i, null, TabListViewGroup.this));
		}
		// 初始化的时候选择默认选中view
		selectItem(0);
	}

	@Override
	public boolean isTabView(View view) {
		return true;
	}
}
