/*
 * Shows a file-style message as a card with its name and a download button, which calls download
 * on the content with the bound context. setAligned extends the base alignment by restyling the
 * card, its text and the button for the aligned side or the other side.
 */
package im.crisp.client.ui.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.utils.Theme;

final class TextMessageViewHolder extends MessageHolder {

    private final CardView card;

    private final AppCompatTextView textView;

    private final AppCompatTextView downloadButton;

    TextMessageViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.card = itemView.findViewById(R.id.card_message);
        this.textView = itemView.findViewById(R.id.text_message);
        this.downloadButton = itemView.findViewById(R.id.download_message);
    }

    private static void onDownloadClicked(MessageContent content,
                                          Context context,
                                          View view) {
        content.download(context);
    }

    final void bind(Context context,
                    MessageContent content) {

        this.textView.setText(content.getName());

        // The lambda captures this bind's content and context, so each rebind replaces the
        // listener with one for the new message.
        this.downloadButton.setOnClickListener(
                (v) -> TextMessageViewHolder.onDownloadClicked(content, context, v)
        );
    }

    @Override
    void setAligned(boolean isAligned) {
        super.setAligned(isAligned);

        // Aligned rows get the raised card and the chat_bubble_mine colours; the others take the
        // theme's regular colour with chat_bubble_theirs text.
        this.card.setCardElevation(isAligned ? 4f : 0f);

        Resources resources = Crisp.getContext().getResources();
        Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();
        @ColorInt int themeShade900 = themeColor.getShade900();
        @ColorInt int previewBackground = resources.getColor(R.color.preview_background);

        this.card.setCardBackgroundColor(isAligned ? resources.getColor(R.color.chat_bubble_mine_background) : themeColor.getRegular());
        this.textView.setTextColor(resources.getColor(isAligned ? R.color.chat_bubble_mine_foreground : R.color.chat_bubble_theirs_foreground));
        // The download button's two colours swap between modes: a shade 900 background with
        // preview-coloured text when aligned, and the reverse otherwise.
        this.downloadButton.setBackgroundDrawable(new RoundedDrawable(isAligned ? themeShade900 : previewBackground, RoundedDrawable.DEFAULT_RADIUS));
        this.downloadButton.setTextColor(isAligned ? previewBackground : themeShade900);
    }
}
