/*
 * Callback that receives the newly selected tab's index and view.
 */
package com.ralvovio.common.widget.tab;

import android.view.View;

public interface TabSelectorListener<T extends View> {
	
	/** 触发选中事件 */
	public abstract void OnSelectorChanged(int index, T tab, boolean changeFromChildren);
}
