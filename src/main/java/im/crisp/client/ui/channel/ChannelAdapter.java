/*
 * Lays out a fixed list of contact channels as buttons. Each row is inflated from row_channel,
 * wrapped in a ChannelViewHolder, and bound with the channel at its position plus the activity
 * passed at construction, which the holder hands to the channel when it is tapped.
 */
package im.crisp.client.ui.channel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.channel.Channel;

import java.util.ArrayList;

public final class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and never replaced; the adapter offers no method to change or refresh it.
     */
    private final ArrayList<Channel> channels;

    private final Activity activity;

    public ChannelAdapter(Activity activity,
                          ArrayList<Channel> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public final int getItemCount() {
        return this.channels.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Channel channel = this.channels.get(position);
        ((ChannelViewHolder) holder).bind(this.activity, channel);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_channel, parent, false);
        return new ChannelViewHolder(v);
    }
}
