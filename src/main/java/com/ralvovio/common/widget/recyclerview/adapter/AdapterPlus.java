/*
 * Base RecyclerView adapter that keeps a list of items and hands each one to an ItemViewHolder.
 * RecyclerView's create and bind callbacks go to newViewHolder, which gives the subclass's
 * createViewHolder a LayoutInflater, and to bindViewHolder, which stores the item on the holder
 * before calling bind. The constructor keeps the list it is given, so the insert, update and clear
 * methods edit the caller's list in place. After each change they notify either the affected
 * range, when isScroll is true, or the whole data set.
 */
package com.ralvovio.common.widget.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.demo.DebugLog;
import com.ralvovio.demo.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterPlus<T> extends RecyclerView.Adapter {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createViewHolder, which returns
        // ItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }


    private Context context;
    private List<T> items;

    public AdapterPlus(Context context) {
        this(context, new ArrayList<T>());
    }

    public AdapterPlus(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }


    public ItemViewHolder<T> newViewHolder(ViewGroup container, int viewType) {
        return createViewHolder(container, viewType, LayoutInflater.from(getContext()));
    }

    /**
     * @param container  the parent ViewGroup
     * @param viewType   the view type
     * @param inflater   the inflater used to inflate View
     */
    public abstract ItemViewHolder<T> createViewHolder(ViewGroup container, int viewType, LayoutInflater inflater);


    /**
     * With a non-empty list, position must be a valid index into items. The item is stored with
     * setData before bind so the holder can read it back through getData. A null or empty list
     * binds null instead.
     */
    public void bindViewHolder(ItemViewHolder<T> holder, int position) {
        if (items != null && items.size() > 0) {
            holder.setData(items.get(position));
            holder.bind(position, items.get(position));
        } else {
            holder.bind(position, null);
        }
    }


    /**
     * 不需要插入重复的item 这个方法返回false
     */
    public boolean allowDuplicates() {
        // When overridden to return false, insert skips any item already present by equals and
        // sends no notification.
        return true;
    }


    // /////////////////////////////////////////////////////////////////////////
    // 数据相关
    // /////////////////////////////////////////////////////////////////////////

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getList() {
        return items;
    }

    @Override
    public int getItemCount() {
        // Counts only the stored items; HeaderAdapter overrides this to add its header and footer
        // rows.
        return getItems().size();
    }
//endregion

    // /////////////////////////////////////////////////////////////////////////
    // MV操作 View绑定
    // /////////////////////////////////////////////////////////////////////////
    protected View inflate(int res, ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the view takes the parent's layout params but RecyclerView
        // adds it itself.
        return inflater.inflate(res, parent, false);
    }

    protected View inflate(int res, ViewGroup parent) {
        return inflate(res, parent, LayoutInflater.from(getContext()));
    }

    protected View createView(int res, ViewGroup parent) {
        return inflate(res, parent);
    }
    //endregion

    // /////////////////////////////////////////////////////////////////////////
    //region 数据操作 insert update refresh
    // /////////////////////////////////////////////////////////////////////////

    /**
     *
     * @param position item的位置
     * @param item 待插入的item
     */
    public void insert(int position, T item, boolean isScroll) {
        DebugLog.debug("AdapterPlus", "insert position " + position);
        // A rejected duplicate returns before the list or any observer is touched.
        if (!allowDuplicates() && items.contains(item)) return;
        items.add(position, item);
        // isScroll true sends a single-item insert notification; false redraws everything.
        if (isScroll) {
            notifyItemInserted(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void insert(int position, T item) {
        insert(position, item, true);
    }

    /**
     * 在指定位置插入一些数据
     *
     * @param position 位置
     * @param itemList 数据
     */
    public void insertAll(int position, List<T> itemList, boolean isScroll) {
        if (itemList == null) {
            return;
        }
        // List.addAll returns false for an empty itemList, so nothing is notified. position must
        // lie between 0 and the list size.
        if (items.addAll(position, itemList)) {
            if (isScroll) {
                notifyItemRangeInserted(position, itemList.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void addAll(List<T> itemList, boolean isScroll) {
        insertAll(getItemCount(), itemList, isScroll);
    }

    /**
     * Appends at the end, like the one-argument addAll.
     */
    public void appendAll(List<T> itemList) {
        addAll(itemList, true);
    }

    //在指定位置插入一些数据
    public void insertAll(int position, List<T> itemList) {
        insertAll(position, itemList, true);
    }

    /**
     * This appends at getItemCount(), like the two-argument addAll.
     */
    public void addAll(List<T> itemList) {
        insertAll(getItemCount(), itemList);
    }

    /**
     * 用item替换集合中与之相等的元素并刷新，这个操作的前提是item某一个部分是唯一的并且基于这个部分重写equal和hashCode
     *
     * @param item 待更新的item
     * @param isScroll 是否先替换集合中的元素
     */
    public void update(T item, boolean isScroll) {
        if (isScroll) {
            // Swaps the stored element that equals item for item itself, so equals must match on
            // the item's identifying part.
            items.set(items.indexOf(item), item);
        }
        int index = items.indexOf(item);
        // Here the list index is also the adapter position, because this base class adds no extra
        // rows.
        refresh(index);
    }

    public void update(T item) {
        update(item, true);
    }

    public void refresh(int position) {
        notifyItemChanged(position);
    }

    /**
     * 清空集合
     */
    public synchronized void clear() {
        // When StringUtils.isEmpty reports no items, this returns without calling
        // notifyDataSetChanged.
        if (StringUtils.isEmpty(items)) {
            return;
        }
        items.clear();
        notifyDataSetChanged();
    }

//endregion
}
