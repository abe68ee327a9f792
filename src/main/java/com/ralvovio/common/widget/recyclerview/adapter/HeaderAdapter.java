/*
 * Extends AdapterPlus with an optional header row at adapter position 0 and an optional footer row
 * at the last position; subclasses turn them on by overriding hasHeader and hasFooter.
 * getItemViewType tags these rows -1 and -2, createViewHolder routes on that tag, and data rows go
 * through toDataPosition so item code sees list indices. The insert and addAll overrides take
 * adapter positions, turn them into list indices with toInsertIndex, and notify with the adapter
 * position. When attached to a GridLayoutManager, a span lookup makes both extra rows fill a whole
 * row.
 */
package com.ralvovio.common.widget.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.demo.DebugLog;

import java.util.List;

public abstract class HeaderAdapter<T> extends AdapterPlus<T> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public HeaderAdapter(Context context) {
        super(context);
    }

    // /////////////////////////////////////////////////////////////////////////
    //region VH相关


    @Override
    public ItemViewHolder<T> createViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
        // Types -1 and -2 are reserved, so subclass getItemType values must differ or those rows
        // get header or footer holders.
        switch (viewType) {
            case -1: // header
                return createHeaderViewHolder(parent, inflater);

            case -2: // footer
                return createFooterViewHolder(parent, inflater);

            default:
                return createItemViewHolder(parent, viewType, inflater);
        }
    }

    public ItemViewHolder<T> createHeaderViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // Returns null unless overridden; bindHeader accepts a null holder.
        return null;
    }

    public abstract ItemViewHolder<T> createItemViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater);

    public ItemViewHolder<T> createFooterViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, int position) {
        // Header and footer are checked first. With both enabled and no data, the count is 2, so
        // positions 0 and 1 are the header and the footer.
        if (hasHeader() && position == 0) {
            bindHeader(holder);
        } else if (hasFooter() && position == getItemCount() - 1) {
            bindFooter(holder);
        } else {
            // 实际上 dataAdapter的position比实际少一个 Header
            super.bindViewHolder(holder, toDataPosition(position));
            // bindItem runs after the base bind, which has already set the holder's data and
            // called bind with the list index.
            bindItem(holder, toDataPosition(position));
        }
    }

    public void bindItem(ItemViewHolder<T> holder, int position) {

    }

    public void bindHeader(ItemViewHolder<T> holder) {
        if (holder != null) {
            holder.bind(0, null);
        }
    }

    public void bindFooter(ItemViewHolder<T> holder) {
        if (holder != null) {
            // The footer is bound with the data count as its position; with three items it
            // receives 3.
            final int index = getDataCount();
            holder.bind(index, null);
        }
    }
//endregion


    // /////////////////////////////////////////////////////////////////////////
    // Recycler操作 adjust header and footer viewHolder
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches and a header or footer is enabled.
        if (lm instanceof GridLayoutManager && (hasHeader() || hasFooter())) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // header 和 footer 占满一行
                    if (getItemViewType(position) == -1 ||
                            getItemViewType(position) == -2) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }
//endregion

    // /////////////////////////////////////////////////////////////////////////
    //region 数据相关
    // /////////////////////////////////////////////////////////////////////////

    public int toDataPosition(int position) {
        // Example: with a header, adapter position 1 is list index 0.
        if (hasHeader()) {
            return position - 1;
        } else {
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // Example: three items with a header and a footer give five rows, with the footer at
        // position 4.
        return getDataCount() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    /**
     * 返回adapter中存储数据的个数
     */
    public int getDataCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return -1;
        } else if (hasFooter() && position == getItemCount() - 1) {
            return -2;
        }
        // Data rows pass the list index to getItemType, not the adapter position.
        return getItemType(toDataPosition(position));
    }

    public int getItemType(int position) {
        return 0;
    }

    /**
     * Both default to false, which makes this adapter behave like AdapterPlus until a subclass
     * overrides them.
     */
    public boolean hasHeader() {
        return false;
    }

    public boolean hasFooter() {
        return false;
    }



//endregion

    // /////////////////////////////////////////////////////////////////////////
    //region 数据操作 insert update refresh
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void update(Object item, boolean isScroll) {
        // This replaces the stored equal item when isScroll is true, then shifts the index by one
        // for the header; a missing item gives -1, or 0 with a header.
        int index = getItems().indexOf(item);
        if (isScroll && index >= 0) {
            getItems().set(index, (T) item);
        }
        if (hasHeader()) {
            index += 1;
        }
        refresh(index);
    }

    @Override
    public void addAll(List items) {
        addAll(items,true);
    }

    @Override
    public void addAll(List itemList, boolean isScroll) {
        int index;
        // Gives the adapter position just past the last data row, which insertAll converts back.
        // Example: a header and three items give 4, which is list index 3, placed before any
        // footer.
        if (hasHeader()) {
            index = getDataCount() + 1;
        } else {
            index = getDataCount();
        }
        insertAll(index, itemList, isScroll);
    }

    @Override
    public void insertAll(int position, List items, boolean isScroll) {
        if (hasHeader()) {
            if (position == 0) {
                // Position 0 is the header row, so there is no list index to insert at.
                throw new IndexOutOfBoundsException("adapter has header and adapterPosition must > 0");
            }
        }
        int index = toInsertIndex(position);
        if(items == null){
            return;
        }
        // The list receives the converted index, while the notification below uses the adapter
        // position.
        if (getItems().addAll(index, items)) {
            //如果传过来的集合没有数据 插入不成功
            if (isScroll) {
                notifyItemRangeInserted(position, items.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }


    @Override
    public void insert(int position, Object item, boolean isScroll) {
        if (hasHeader() && position == 0) {
            // NOTE 当Adapter包含Header时 不能插入到position == 0的位置
            throw new IndexOutOfBoundsException("adapter has header and adapterPosition must > 0");
        }
        // A rejected duplicate returns before any change or notification.
        if (!allowDuplicates() && getItems().contains(item)) return;

        int index = toInsertIndex(position);
        getItems().add(index, (T) item);
        if (isScroll) {
            DebugLog.errorf("HeaderAndFooterAdapter", "insert isScroll position is " + position);
            notifyItemInserted(position);
        } else {
            notifyDataSetChanged();
        }
    }


    /**
     * Applies the same header shift as toDataPosition, here to positions where a row will be
     * inserted.
     */
    int toInsertIndex(int position) {
        if (hasHeader()) {
            return position - 1;
        } else {
            return position;
        }
    }

    public void addItems(List<T> itemList, boolean isScroll) {
        addAll(itemList, isScroll);
    }

    public void clearItems() {
        clear();
    }

    /**
     * Refreshes only the header row at position 0; without a header nothing happens.
     */
    public void refreshHeader() {
        if (hasHeader() && getItemCount() > 0) {
            refresh(0);
        }
    }
//endregion
}
