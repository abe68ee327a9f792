/*
 * Turns a LinearLayout into a single-selection tab strip. Children accepted by the subclass's
 * isTabView are kept in a list, and each one gets a click listener bound to its index in that
 * list. Every selection, whether from a click or from selectItem, goes through selectItemInternal.
 * That method records the index and calls the subclass hook onItemSelected. It then updates each
 * tab's selected state and notifies the listener and the ViewPager field when they are set. Tab
 * positions come from the list order, not from the layout order.
 */
package com.ralvovio.common.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralvovio.demo.AppResources;

import java.util.ArrayList;
import java.util.List;

/*
 *  继承LinearLayout，向(setOnSelectorChangedListener)TabSelectorListener和ViewPager回调选择状态同时控制childView点击，也可刷新childView选择状态。
 */
public abstract class TabViewBase<T extends View> extends LinearLayout {

	public TabViewBase(Context context) {
		this(context, null);
	}

	public TabViewBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Field initializers further down run right after super() and before the reads below, so these
	 * assignments are not overwritten. An attribute absent from XML leaves its field at null or 0.
	 */
	public TabViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.TabViewBase);
		if (array.hasValue(AppResources.Styleable.TabViewBase_SelectedBackground)) {
			selectedBackground =  array.getDrawable(AppResources.Styleable.TabViewBase_SelectedBackground);
		}
		if (array.hasValue(AppResources.Styleable.TabViewBase_UnSelectedBackground)) {
			unSelectedBackground =  array.getDrawable(AppResources.Styleable.TabViewBase_UnSelectedBackground);
		}
		// This class stores the four styled values but never applies them itself; they stay
		// available through the public fields.
		if (array.hasValue(AppResources.Styleable.TabViewBase_SelectedTextColor)) {
			selectedTextColor = array.getInteger(AppResources.Styleable.TabViewBase_SelectedTextColor,
					getResources().getColor(android.R.color.black));
		}
		if (array.hasValue(AppResources.Styleable.TabViewBase_UnSelectTextColor)) {
			unSelectedTextColor = array.getInteger(AppResources.Styleable.TabViewBase_UnSelectTextColor,
					getResources().getColor(android.R.color.black));
		}
		array.recycle();
	}

	/**
	 * Filter deciding which children become tabs. A child it rejects stays in the layout but gets
	 * no click handling and no selected state.
	 */
	public abstract boolean isTabView(View view);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Matching children are collected in layout order. selectItem(0) runs whenever there is
        // any child, so a layout holding only non-tab children calls it on an empty list, and it
        // just returns false.
        if (this.getChildCount() > 0) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                // The cast is unchecked, so isTabView must accept only instances of T. A wrong
                // match surfaces later, as ClassCastException, where the list is used with its
                // element type.
                if (isTabView(child))
                    addCustomChild((T) child);
            }
            selectItem(0);
        }
    }


    /**
     * Starts at 0 and becomes -1 after a negative position is selected.
     */
    private int selectedIndex = 0;
    private ViewPager viewPager;
    public Drawable selectedBackground, unSelectedBackground;
    public int selectedTextColor = 0, unSelectedTextColor = 0;
    private List<T> customChildViews = new ArrayList<>();

    private TabSelectorListener<T> listener;

    public void setOnSelectorChangedListener(TabSelectorListener<T> listener) {
        this.listener = listener;
    }

    public boolean selectItem(int position) {
        return selectItemInternal(position, false);
    }

    /**
     * With three tabs, position 1 sets the index to 1, calls onItemSelected(1) and marks the tabs
     * false, true, false before notifying. Position 3 returns false and changes nothing. Position
     * -1 deselects all tabs and stores -1 without calling the hook, the listener or the pager.
     */
    public boolean selectItemInternal(int position, boolean changeFromChildren) {
        if (position < 0) {
            for (int i = 0; i < getCustomChildViewList().size(); i++) {
                getCustomChildViewList().get(i).setSelected(false);
            }
            selectedIndex = -1;
            return true;
        }
        if (getCustomChildViewList().size() > position) {
            selectedIndex = position;
            // The hook runs before any tab's selected state changes, so it still sees the previous
            // states.
            onItemSelected(position);
            for (int i = 0; i < getCustomChildViewList().size(); i++) {
                getCustomChildViewList().get(i).setSelected(i == position);
            }
            // changeFromChildren is true only for clicks and false for selectItem, letting the
            // listener tell taps from programmatic changes. It also serves as the ViewPager's
            // smoothScroll flag.
            if (this.listener != null)
                listener.OnSelectorChanged(position, getCustomChildViewList().get(position), changeFromChildren);
            if (this.viewPager != null)
                this.viewPager.setCurrentItem(position, changeFromChildren);
            return true;
        } else
            return false;
    }

    public abstract void onItemSelected(int position);


    /**
     * Returns 0 even when no tab exists, so this value alone does not prove a tab is selected.
     */
    public int getSelected() {
        return selectedIndex;
    }

    public int getCustomChildCount() {
        return this.customChildViews.size();
    }

    /**
     * Stores the caller's list by reference. Its views get click listeners only at the next
     * addCustomChild.
     */
    public void setCustomChildViewList(List<T> value) {
        this.customChildViews = value;
    }

    /**
     * Each addition rewires every tab's click listener, so each captured index matches the current
     * list order.
     */
    public void addCustomChild(T view) {
        this.customChildViews.add(view);
        initClickListeners();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The tab list is cleared as well, but selectedIndex keeps its old value.
        this.customChildViews.clear();
    }

    @Override
    public void addView(View view) {
        // Only this one-argument overload registers a tab. Children added through other overloads,
        // as during inflation, become tabs only in the onFinishInflate scan. Adding a tab leaves
        // the selection unchanged.
        super.addView(view);
        if (isTabView(view))
            addCustomChild((T) view);
    }

    private void initClickListeners() {
        for (int i = 0; i < this.customChildViews.size(); i++) {
            final int index = i;
            // index is captured per loop pass, so a click reports the tab's position at wiring
            // time.
            this.customChildViews.get(i).setOnClickListener((View v) -> onItemClick(index, v));
        }
    }

    private void onItemClick(int index, View view) {
        this.selectItemInternal(index, true);
    }

    public List<T> getCustomChildViewList() {
        return customChildViews;
    }
}
