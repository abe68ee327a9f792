/*
 * Gives the shared plus frame layout this app's look: a PlusRefreshHeaderView as the pull header,
 * plus loading, empty and error pages inflated from app layouts. Building the error page stores
 * its refresh button, which bindErrorListener later wires to the retry listener. createErrorView
 * must therefore run first for the button to respond.
 */
package com.ralvovio.demo.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvovio.common.widget.plus.OnErrorListener;
import com.ralvovio.demo.ResourceIds;

public class PlusDefaultFrameLayout extends com.ralvovio.common.widget.plus.df.PlusDefaultFrameLayout {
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
    protected View createHeaderView(LayoutInflater inflater) {
        return new PlusRefreshHeaderView(getContext());
    }

    @Override
    protected void showLoading() {
        // Passes straight through to the base; unlike the recycler variant, it sets no visibility
        // here.
        super.showLoading();
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
    }

    @Override
    protected View createLoadingView(LayoutInflater inflater) {
        // attachToRoot is false, so the page comes back unattached and only borrows this layout's
        // LayoutParams.
        return inflater.inflate(ResourceIds.Layout.plus_page_loading, this, false);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.Layout.plus_page_empty, this, false);
    }

    /**
     * Null until createErrorView runs, and also null if the error layout has no btnRefresh view.
     */
    View errorRefreshButton;

    @Override
    protected View createErrorView(LayoutInflater inflater) {
        View errorView = inflater.inflate(ResourceIds.Layout.plus_page_error, this, false);
        errorRefreshButton = errorView.findViewById(ResourceIds.Id.btnRefresh);
        return errorView;
    }

    @Override
    protected void bindErrorListener(OnErrorListener listener) {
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
