/*
 * Shows a picker message: its text in a theme-colored card above a list of option rows. Each bind
 * builds a new MessagePickerAdapter for the message, so the selection state is recomputed from the
 * message's options and not carried over from the row's previous contents.
 */
package im.crisp.client.ui.message;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.IdentityMessage;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.utils.Theme;

/**
 * ViewHolder for picker message rows.
 */
final class PickerMessageViewHolder extends MessageHolder {

    private static final int ITEM_SPACING = (int) SdkInfo.dpToPx(8);

    private final CardView cardView;
    private final TextView textView;
    private final RecyclerView pickerView;

    private MessagePickerAdapter pickerAdapter;


    PickerMessageViewHolder(final View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.card_message);
        textView = itemView.findViewById(R.id.text_message);
        pickerView = itemView.findViewById(R.id.picker_message);

        // Added once in the constructor, because adding it in bind would stack one more offset on
        // each rebind.
        pickerView.addItemDecoration(new SpacingDecoration(
                ITEM_SPACING));
    }

    private void applyCardColor() {
        cardView.setCardBackgroundColor(Theme.ThemeColor.getThemeColor().getRegular());
    }

    final void bind(final IdentityMessage message, long messageId) {
        applyCardColor();
        textView.setText(SmileyList.getSmiledString(message.getContent()));

        // A fresh adapter per bind means a recycled row never keeps the previous message's options
        // or locked state.
        pickerAdapter = new MessagePickerAdapter(message, messageId);
        pickerView.setAdapter(pickerAdapter);
    }

    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        SpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {

            // Only top offsets are set, so spacing appears between rows and not above the first:
            // with three rows the tops are 0, 8 dp and 8 dp.
            outRect.bottom = 0;

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }

}
