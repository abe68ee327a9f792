/*
 * Holds one smiley row's image and publishes that smiley on the chat bus when the row is tapped.
 */
package im.crisp.client.ui.smiley;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.internal.util.SmileyList;

final class SmileyViewHolder extends RecyclerView.ViewHolder {

	private final AppCompatImageView imageView;

	SmileyViewHolder(View itemView) {
		super(itemView);
		imageView = itemView.findViewById(R.id.image_smiley);
	}

	private static void onSmileyClicked(SmileyList smiley, View v) {
		CrispBus.getInstance().notifySmileySelected(smiley);
	}

	/**
	 * Each bind replaces the click listener, so a recycled row reports its current smiley.
	 */
	final void bind(SmileyList smiley) {
		imageView.setImageResource(smiley.getDrawableResId());
		imageView.setOnClickListener(v -> onSmileyClicked(smiley, v));
	}

}
