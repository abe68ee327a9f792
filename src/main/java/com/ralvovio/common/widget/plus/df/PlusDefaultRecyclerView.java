/*
 * Recycler list with the default frame behaviour, backed by a RecyclerView it creates itself and a
 * linear layout manager.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper;
import com.ralvovio.demo.AppResources;

public class PlusDefaultRecyclerView extends PlusRecyclerView {
    RecyclerView recyclerView;

    public PlusDefaultRecyclerView(Context context) {
        this(context, null);
    }

    public PlusDefaultRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context, attrs, defStyleAttr);
        recyclerView.setId(AppResources.ResId.plus_content_view);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // setRecycler must come first, because setLayoutManager does nothing while no RecyclerView
        // is set and attaches the footer only when one is.
        setRecycler(recyclerView);
        setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
    }
}
