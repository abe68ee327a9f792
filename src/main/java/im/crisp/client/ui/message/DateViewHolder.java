/*
 * Displays one date separator row, showing the given date as text formatted by TimeFormatter in
 * the row's date view.
 */
package im.crisp.client.ui.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.TimeFormatter;

import java.util.Date;

final class DateViewHolder extends RecyclerView.ViewHolder {

    private final TextView dateView;

    DateViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.dateView = itemView.findViewById(R.id.date);
    }

    /**
     * Nothing is cached; each bind formats the date afresh.
     */
    final void bind(Date date) {

        this.dateView.setText(TimeFormatter.formatDate(date));
    }
}
