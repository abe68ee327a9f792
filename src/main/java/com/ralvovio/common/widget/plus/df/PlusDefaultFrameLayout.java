/*
 * Fills the base layout's header, footer, loading, empty and error slots from overridable factory
 * methods, then initializes the state and child views and starts on the content view. Each factory
 * result goes to its setter only when it is non-null, so a subclass can return null to leave a
 * slot unset; the footer factory does this by default.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvovio.common.widget.plus.PlusFrameLayout;
import com.ralvovio.demo.AppResources;

public class PlusDefaultFrameLayout extends PlusFrameLayout {
    public PlusDefaultFrameLayout(Context context) {
        super(context);
    }

    public PlusDefaultFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusDefaultFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Base setup runs first, and all slots are filled before initStateViews runs.
        // showContentView comes last, after initStateViews and initChildViews.
        super.initViews();

        View headerView = createHeaderView(LayoutInflater.from(getContext()));
        if (headerView != null) {
            setHeaderView(headerView);
        }

        View footerView = createFooterView(LayoutInflater.from(getContext()));
        if (footerView != null) {
            setFooterView(footerView);
        }

        View loadingView = createLoadingView(LayoutInflater.from(getContext()));
        if (loadingView != null) {
            setLoadingView(loadingView);
        }

        View emptyView = createEmptyView(LayoutInflater.from(getContext()));
        if (emptyView != null) {
            setEmptyView(emptyView);
        }

        View errorView = createErrorView(LayoutInflater.from(getContext()));
        if (errorView != null) {
            setErrorView(errorView);
        }

        initStateViews();
        initChildViews();
        showContentView();
    }


    protected View createHeaderView(LayoutInflater inflater) {
        // Ignores the inflater and builds the header in code.
        return new PlusDefaultHeaderView(getContext());
    }

    protected View createLoadingView(LayoutInflater inflater) {
        // Inflated with this layout as the parent but not attached, so the view's layout params
        // are built for this view without adding it here.
        return inflater.inflate(AppResources.ResLayout.plus_frame_refresh_loading, this, false);
    }

    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(AppResources.ResLayout.plus_frame_refresh_empty, this, false);
    }

    protected View createErrorView(LayoutInflater inflater) {
        return inflater.inflate(AppResources.ResLayout.plus_frame_refresh_error, this, false);
    }

    protected View createFooterView(LayoutInflater inflater) {
        return null;
    }
}
