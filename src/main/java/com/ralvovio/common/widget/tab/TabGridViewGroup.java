package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TabGridViewGroup extends TabViewBase<ViewGroup> {
	private ListAdapter adapter;
	private GridView gridView;
	
	public TabGridViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The grid reuses this group's XML attributes.
		gridView  = new GridView(context, attrs);
		// A tap on a cell the grid shows selects that tab.
		gridView.setOnItemClickListener((parent, view, position, id) -> selectItemInternal(position, true));
	}
	
	@Override
	public void onItemSelected(int index) {
		// The tab list holds views the grid does not show, so the shown cells are marked here.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			gridView.getChildAt(i).setSelected(gridView.getFirstVisiblePosition() + i == index);
		}
	}
	
	public void setAdapter(ListAdapter adapter) {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		this.adapter = adapter;
		gridView.setAdapter(adapter);
		addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		for(int i=0; i<this.adapter.getCount(); i++) {
			// Each adapter view must be a ViewGroup, or the cast throws; these views are
			// registered as tab children.
			addCustomChild((ViewGroup) this.adapter.getView(i, null, this));
		}
		// 初始化的时候选择默认选中view
		selectItem(0);
	}

	@Override
	public boolean isTabView(View view) {
		return true;
	}
}
