/*
 * Load-more footer for a recycler list. It switches among loading, error, no-more and hidden
 * states by toggling a progress view, a hint label and an image inside one layout. Each state also
 * sets whether loading is enabled on the decoration base, and every state method except hide ends
 * with updateDecoration.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvovio.common.widget.plus.LoadMoreFooter;
import com.ralvovio.common.widget.plus.PlusRecyclerDecorationView;
import com.ralvovio.demo.AppResources;

public class PlusDefaultRecyclerFooterView extends PlusRecyclerDecorationView implements LoadMoreFooter {
    /**
     * String resource ids; setText with an int resolves them as resources.
     */
    private static final int loadingTextRes = AppResources.ResString.plus_refresh_footer_loading;
    private static final int errorTextRes = AppResources.ResString.plus_refresh_footer_error;
    private static final int noMoreTextRes = AppResources.ResString.plus_refresh_footer_nomore;

    View footerLayout;
    View progressView;
    TextView hintText;
    View imageView;


    public PlusDefaultRecyclerFooterView(Context context) {
        this(context, null);
    }

    public PlusDefaultRecyclerFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultRecyclerFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates straight into this view, so the lookups below find its children.
        inflate(context, AppResources.ResLayout.plus_recycler_footerview, this);
        footerLayout = findViewById(AppResources.ResId.plus_footer_layout);
        progressView = findViewById(AppResources.ResId.plus_footer_progress);
        hintText = findViewById(AppResources.ResId.plus_footer_hint);
        imageView = findViewById(AppResources.ResId.plus_footer_image);
    }

    public void showFooterView() {
        footerLayout.setVisibility(VISIBLE);
    }

    public void hideFooterView() {
        footerLayout.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        showFooterView();
        setLoadEnabled(true);
        imageView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        hintText.setVisibility(VISIBLE);
        hintText.setText(loadingTextRes);
        updateDecoration();
    }

    @Override
    public void hide() {
        // Unlike showEmpty, this hides the layout without calling updateDecoration.
        setLoadEnabled(false);
        footerLayout.setVisibility(GONE);
    }

    @Override
    public void showEmpty() {
        setLoadEnabled(false);
        hideFooterView();
        updateDecoration();
    }

    @Override
    public void showError() {
        showFooterView();
        // Loading stays enabled in the error state, as in the loading state; only empty, no-more
        // and hide disable it.
        setLoadEnabled(true);
        imageView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        hintText.setVisibility(VISIBLE);
        hintText.setText(errorTextRes);
        updateDecoration();
    }

    @Override
    public void showNoMore() {
        showFooterView();
        setLoadEnabled(false);
        // No-more shows only the image, with the progress view and the hint hidden.
        imageView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        hintText.setVisibility(GONE);
        hintText.setText(noMoreTextRes);
        updateDecoration();
    }
}
