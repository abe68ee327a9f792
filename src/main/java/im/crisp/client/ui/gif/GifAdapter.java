/*
 * Backs the GIF picker list. It starts empty, takes a new list of animations through setItems,
 * binds each row's GifViewHolder to the animation at its position, and stops a row's frame timer
 * when RecyclerView recycles it, so a recycled row does not keep animating.
 */
package im.crisp.client.ui.gif;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.model.content.AnimationContent;

import java.util.ArrayList;
import java.util.List;

public class GifAdapter extends RecyclerView.Adapter {

    private List<AnimationContent> items;

    public GifAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * The given list is kept by reference and the whole list is redrawn, with no per-item change
     * notifications.
     */
    public final void setItems(List<AnimationContent> items) {

        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AnimationContent content = this.items.get(position);

        ((GifViewHolder) holder).bind(content);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A recycled row stops its animation; its next bind starts the new one.
        ((GifViewHolder) holder).stopTimer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gif, parent, false);
        return new GifViewHolder(v);
    }
}
