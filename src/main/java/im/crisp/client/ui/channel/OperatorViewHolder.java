/*
 * Each row holds both an avatar image and a count label, and only one is visible at a time.
 * bindMore hides the image and shows a themed rounded label; bindOperator hides the label and
 * loads the avatar through ImageCache.
 */
package im.crisp.client.ui.channel;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.ImageCache;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.utils.Theme;

final class OperatorViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatImageView operatorImage;

    private final AppCompatTextView moreText;

    OperatorViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.operatorImage = itemView.findViewById(R.id.image_operator);
        this.moreText = itemView.findViewById(R.id.text_more);
    }

    final void bindMore(int count) {
        // Both visibilities are set on every bind because a recycled holder may come from the
        // other kind of slot.
        this.operatorImage.setVisibility(View.GONE);

        this.moreText.setVisibility(View.VISIBLE);
        String label = count + "+";
        this.moreText.setText(label);
        int color = Theme.ThemeColor.getThemeColor().getShade600();
        this.moreText.setBackgroundDrawable(new RoundedDrawable(color, 32));
    }

    final void bindOperator(Operator operator) {
        this.moreText.setVisibility(View.GONE);

        this.operatorImage.setVisibility(View.VISIBLE);
        // The cache is asked for a 32 dp image, converted to pixels.
        int imageSize = (int) SdkInfo.dpToPx(32);
        ImageCache.getInstance().displayOperatorAvatar(this.operatorImage, imageSize, operator);
    }
}
