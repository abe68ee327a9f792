/*
 * Gives the shared plus recycler view this app's header and state pages, like the frame-layout
 * variant, except that loading toggles the loading view's visibility itself. The one- and
 * two-argument constructors chain down to the three-argument one with null attributes and style 0.
 * The retry listener can be bound only after createErrorView has found the refresh button.
 */
package com.ralvovio.demo.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvovio.common.widget.plus.OnErrorListener;
import com.ralvovio.demo.ResourceIds;

public class PlusDefaultRecyclerView extends com.ralvovio.common.widget.plus.df.PlusDefaultRecyclerView {
    public PlusDefaultRecyclerView(Context context) {
        this(context, null);
    }

    public PlusDefaultRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        return new PlusRefreshHeaderView(getContext());
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        // Set after the base call, so this visibility overrides whatever the base applied.
        this.getLoadingView().setVisibility(VISIBLE);
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        // GONE rather than INVISIBLE, so the hidden loading page takes no layout space.
        this.getLoadingView().setVisibility(GONE);
    }

    @Override
    protected View createLoadingView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.Layout.plus_page_loading, this, false);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.Layout.plus_page_empty, this, false);
    }

    View errorRefreshButton;

    @Override
    protected View createErrorView(LayoutInflater inflater) {
        View errorView = inflater.inflate(ResourceIds.Layout.plus_page_error, this, false);
        errorRefreshButton = errorView.findViewById(ResourceIds.Id.btnRefresh);
        return errorView;
    }

    @Override
    protected void bindErrorListener(OnErrorListener listener) {
        // If bindErrorListener runs before createErrorView, no click handler is attached and this
        // button cannot trigger a retry.
        if(errorRefreshButton != null){
            errorRefreshButton.setOnClickListener(v -> {
                onRefreshClick(listener, v);
            });
        }
    }

    private static void onRefreshClick(OnErrorListener listener, View v) {
        listener.onRetry();
    }
}
