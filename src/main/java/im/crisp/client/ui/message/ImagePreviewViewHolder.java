/*
 * Renders a message bubble whose text may be followed by a preview: a clickable title strip with
 * an optional icon and, when present, a clickable image with a play badge for videos. bind sets or
 * clears the preview parts, bindText sets the message text, and setAligned recolors the card,
 * text, title strip and icon for the two alignments. Because holders are reused across rows, each
 * bind path sets every view that an earlier bind may have changed.
 */
package im.crisp.client.ui.message;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.model.PreviewContent;
import im.crisp.client.internal.utils.BaseView;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.utils.Theme;

/**
 * ViewHolder for image preview message rows.
 */
final class ImagePreviewViewHolder extends MessageHolder {

    private final CardView cardView;
    private final TextView textView;
    private final FrameLayout imageContainer;
    private final BaseView imagePreview;
    private final AppCompatImageView playIcon;
    private final LinearLayout titleLayout;
    private final AppCompatImageView titleIcon;
    private final AppCompatTextView titleText;


    ImagePreviewViewHolder(final Context context, final View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.card_message);

        textView = itemView.findViewById(R.id.text_message);

        imageContainer = itemView.findViewById(R.id.image_preview_message);
        FrameLayout imagePreviewPlaceHolder = itemView.findViewById(R.id.background_image_preview_message_placeholder);

        // The image view is built in code and added to the placeholder, filling it on both axes,
        // rather than being looked up from the layout.
        imagePreview = new BaseView(context);
        imagePreviewPlaceHolder.addView(imagePreview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        playIcon = itemView.findViewById(R.id.play_image_preview_message);

        titleLayout = itemView.findViewById(R.id.title_preview_message);
        titleIcon = itemView.findViewById(R.id.icon_title_preview_message);
        titleText = itemView.findViewById(R.id.text_title_preview_message);
    }

    /**
     * Clicks on both the title strip and the image land here and open the preview with the context
     * captured at bind time.
     */
    private static void onActionClick(final PreviewContent preview, final Context context, final View view) {
        preview.open(context);
    }

    private static void onImageClick(final PreviewContent preview, final Context context, final View view) {
        preview.open(context);
    }

    final void bind(final Context context, final PreviewContent preview) {
        // A null preview clears listeners, drawables and text and hides both parts, so a recycled
        // row shows no leftover preview and cannot open the previous one.
        if (preview == null) {
            titleLayout.setOnClickListener(null);
            titleLayout.setVisibility(View.GONE);
            titleIcon.setImageDrawable(null);
            titleIcon.setVisibility(View.GONE);
            titleText.setText(null);

            imageContainer.setOnClickListener(null);
            imageContainer.setVisibility(View.GONE);
            imagePreview.setImageDrawable(null);
            playIcon.setVisibility(View.GONE);

            // Zero removes the minimum width set in the other branch, so the text bubble can
            // shrink to fit its content.
            textView.setMinWidth(0);
        } else {
            if (preview.hasIcon()) {
                titleIcon.setImageResource(preview.getIconResId());
                titleIcon.setVisibility(View.VISIBLE);
            } else {
                titleIcon.setImageDrawable(null);
                titleIcon.setVisibility(View.GONE);
            }

            titleText.setText(preview.getTitle());
            titleLayout.setOnClickListener(view -> onActionClick(preview, context, view));
            titleLayout.setVisibility(View.VISIBLE);

            // Without an image, only the container is hidden and its listener cleared, and the
            // title strip still shows.
            if (preview.hasImage()) {
                imagePreview.setImageURL(preview.getImageUrl());
                playIcon.setVisibility(preview.isVideo() ? View.VISIBLE : View.GONE);
                imageContainer.setOnClickListener(view -> onImageClick(preview, context, view));
                imageContainer.setVisibility(View.VISIBLE);
            } else {
                imageContainer.setOnClickListener(null);
                imageContainer.setVisibility(View.GONE);
            }

            // With a preview, the text keeps at least the width SdkInfo.dpToPx gives for 180, so
            // the bubble cannot narrow below that.
            textView.setMinWidth((int) SdkInfo.dpToPx(180));
        }
    }

    final void bindText(String text) {
        textView.setText(SmileyList.getSmiledString(text));
    }

    @Override
    /* package */ void setAligned(boolean aligned) {
        super.setAligned(aligned);

        // Aligned rows get elevation 4 and the chat_bubble_mine colors. Other rows get a flat card
        // in the theme's regular color with the chat_bubble_theirs text color.
        cardView.setCardElevation(aligned ? 4F : 0F);

        final Context context = Crisp.getContext();
        final Resources resources = context.getResources();
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();
        final int themeColorShade900 = themeColor.getShade900();
        final int previewBackgroundColor = resources.getColor(R.color.preview_background);

        cardView.setCardBackgroundColor(aligned ? resources.getColor(R.color.chat_bubble_mine_background) : themeColor.getRegular());
        textView.setTextColor(resources.getColor(aligned ? R.color.chat_bubble_mine_foreground : R.color.chat_bubble_theirs_foreground));

        // The title strip and its contents swap two colors. When aligned, the strip is theme shade
        // 900 with preview_background icon and text. Otherwise the strip is preview_background
        // with shade 900 icon and text, so the pair contrast either way.
        titleLayout.setBackgroundDrawable(new RoundedDrawable(
                aligned ? themeColorShade900 : previewBackgroundColor,
                RoundedDrawable.CORNER_RADIUS
        ));
        int color = aligned ? previewBackgroundColor : themeColorShade900;
        // A state list with a single empty state set matches every view state, so the icon takes
        // the same tint whether pressed, disabled or otherwise.
        ImageViewCompat.setImageTintList(titleIcon,
                new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                color
                        }
                )
        );
        titleText.setTextColor(color);
    }
}
