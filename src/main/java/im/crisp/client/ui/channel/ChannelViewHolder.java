/*
 * Renders one channel as a round icon button: bind sets the icon, sizes and spaces the button,
 * tints it with the theme colour, and wires the tap to open the channel in the given activity.
 * Helpdesk channels get inner padding and a coloured icon on white, other channels a white icon on
 * the theme colour, and both schemes swap when pressed.
 */
package im.crisp.client.ui.channel;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.data.channel.Channel;
import im.crisp.client.internal.data.channel.ChannelType;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.utils.Theme;

final class ChannelViewHolder extends RecyclerView.ViewHolder {

    /**
     * These sizes are in dp and are converted to pixels through SdkInfo.dpToPx when the layout is
     * applied.
     */
    private static final int BUTTON_SIZE_DP = 30;
    private static final int BUTTON_MARGIN_DP = 6;

    private static final int ICON_PADDING_DP = 4;

    private final AppCompatImageButton channelButton;

    ChannelViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.channelButton = itemView.findViewById(R.id.image_channel);
    }

    private static void onChannelClicked(Channel channel,
                                         Activity activity,
                                         View v) {
        channel.open(activity);
    }

    /**
     * Builds fresh layout params on each bind: a 30 dp square with a 6 dp margin on the start side
     * and, for helpdesk only, 4 dp on the end side. In right-to-left layouts the left and right
     * margins swap, so the 6 dp margin stays on the start side.
     */
    private void applyLayout(boolean isHelpdesk) {
        int buttonSize = (int) SdkInfo.dpToPx(BUTTON_SIZE_DP);
        int buttonMargin = (int) SdkInfo.dpToPx(BUTTON_MARGIN_DP);
        int iconPadding = (int) SdkInfo.dpToPx(isHelpdesk ? ICON_PADDING_DP : 0);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                buttonSize,
                buttonSize
        );
        if (SdkInfo.isRtl()) {
            params.setMargins(iconPadding, 0, buttonMargin, 0);
        } else {
            params.setMargins(buttonMargin, 0, iconPadding, 0);
        }
        this.channelButton.setLayoutParams(params);
    }

    final void bind(Activity activity,
                    Channel channel) {
        @DrawableRes
        int resId = channel.getIconResource();
        // A zero resource id is skipped, which leaves the button's current image as it is.
        if (resId != 0) {
            // Set icon depending on the channel
            this.channelButton.setImageResource(resId);
        }

        // Layout
        this.applyLayout(channel.getType() == ChannelType.HELPDESK);

        // Theming
        Context context = Crisp.getContext();
        // Without a context from Crisp the whole theming block is skipped, but the click listener
        // below is still set.
        if (context != null) {
            @ColorInt
            int white = context.getResources().getColor(R.color.white_regular);
            Theme.ThemeColor theme = Theme.ThemeColor.getThemeColor();
            @ColorInt
            int color = theme.getShade600();
            @ColorInt
            int[] colors;
            @ColorInt
            int[] reverse;
            // ColorStateList takes the first state set that matches, so pressed must come before
            // the empty set, which matches every state and acts as the fallback.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed },
                    new int[] {}
            };
            this.channelButton.setBackgroundDrawable(new RoundedDrawable(white, BUTTON_SIZE_DP));
            if (channel.getType() == ChannelType.HELPDESK) {
                // Colored icon on white, inverted when pressed
                colors = new int[] { white, color };
                reverse = new int[] { color, white };
            } else {
                // White icon on color, inverted when pressed
                colors = new int[] { color, white };
                reverse = new int[] { white, color };
            }
            ColorStateList fillList = new ColorStateList(states, colors);
            ImageViewCompat.setImageTintList(this.channelButton, fillList);
            ColorStateList strokeList = new ColorStateList(states, reverse);
            ViewCompat.setBackgroundTintList(this.channelButton, strokeList);
        }

        // Listeners
        this.channelButton.setOnClickListener((v) -> ChannelViewHolder.onChannelClicked(channel, activity, v));
    }
}
