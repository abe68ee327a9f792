/*
 * Feeds a RecyclerView one row per smiley in the given list. It inflates the smiley row layout and
 * lets SmileyViewHolder bind each entry.
 */
package im.crisp.client.ui.smiley;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.util.SmileyList;

import java.util.List;

public class SmileyAdapter extends RecyclerView.Adapter {

	private final List<SmileyList> smileys;

	public SmileyAdapter(List<SmileyList> smileys) {
		this.smileys = smileys;
	}

	@Override
	public int getItemCount() {
		return smileys.size();
	}

	/**
	 * The cast holds because onCreateViewHolder creates only SmileyViewHolder rows.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((SmileyViewHolder) holder).bind(smileys.get(position));
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.row_smiley, parent, false);
		return new SmileyViewHolder(view);
	}

}
