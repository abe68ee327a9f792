/*
 * Base ViewHolder that keeps the Context of its item view and the item last stored by setData;
 * subclasses draw the row in bind.
 */
package com.ralvovio.common.widget.recyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * context对象
     */
    private Context context;
    private T data;

    public ItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }


    public abstract void bind(int position, T item);


    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Returns the same field as getData.
     */
    public T getItemObject() {
        return data;
    }

    public Context getContext() {
        return context;
    }
}
