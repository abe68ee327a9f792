/*
 * Base holder for message rows. It finds the shared content, avatar and status views, and the list
 * adapter calls its helpers on each bind. These helpers align the row, load the sender's avatar
 * and show either a read mark or an error-with-retry status. Subclasses add their own content
 * views on top.
 */
package im.crisp.client.ui.message;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.ImageCache;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.util.InputValidator;
import im.crisp.client.internal.util.SdkInfo;

class MessageHolder extends RecyclerView.ViewHolder {
    /**
     * Protected so that subclasses can reach the avatar view.
     */
    protected final AppCompatImageView avatar;
    private final LinearLayout content;
    private final LinearLayout errorStatus;
    private final LinearLayout readStatus;
    private final FrameLayout statusContainer;

    /**
     * Create new Message Holder, that corresponds to the message
     * rendered in its view
     *
     * @param itemView Inflated view for this Message Holder
     */
    MessageHolder(View itemView) {
        super(itemView);

        content = itemView.findViewById(R.id.message_content);

        avatar = itemView.findViewById(R.id.image_message_avatar);

        statusContainer = itemView.findViewById(R.id.message_status);
        errorStatus = itemView.findViewById(R.id.message_status_error);
        AppCompatTextView errorRetry = itemView.findViewById(R.id.message_status_error_retry);
        // The retry label's layout text is restyled once, when the holder is created, through
        // InputValidator.styleText.
        final String oldStyle = errorRetry.getText().toString();
        errorRetry.setText(InputValidator.styleText(oldStyle));
        readStatus = itemView.findViewById(R.id.message_status_read);
    }

    /**
     * Load the avatar image for an <code>operator</code> to the Image view of
     * a <code>message</code>
     *
     * @param operator Operator whose avatar to load
     */
    final void loadAvatar(Operator operator) {
        ImageCache cache = ImageCache.getInstance();

        // Bots show the website avatar and human operators show their own; both are loaded at 32
        // dp.
        if (operator.isBot()) {
            cache.showWebsiteAvatar(avatar, (int) SdkInfo.dpToPx(32));
        } else {
            cache.displayOperatorAvatar(avatar, (int) SdkInfo.dpToPx(32), operator);
        }
    }

    void setAligned(boolean isAligned) {
        // Aligned rows sit at the end; the avatar becomes INVISIBLE rather than GONE, so it still
        // keeps its space.
        content.setGravity((isAligned ? Gravity.END : Gravity.START) | Gravity.BOTTOM);
        avatar.setVisibility(isAligned ? View.INVISIBLE : View.VISIBLE);
    }

    final void showStatus(boolean isBeingSent, boolean isSent) {
        // Passes isRead as false, so this path never shows the read mark, only the error state.
        applyStatus(false, isBeingSent, isSent);
    }

    final void applyStatus(boolean isRead, boolean isBeingSent, boolean isSent) {
        // A read mark takes priority over an error. For example, isRead false, isBeingSent true
        // and isSent false shows the error; any other case without isRead hides the whole status
        // container.
        if (isRead) {
            readStatus.setVisibility(View.VISIBLE);
            errorStatus.setVisibility(View.GONE);
        } else if (isBeingSent && !isSent) {
            errorStatus.setVisibility(View.VISIBLE);
            readStatus.setVisibility(View.GONE);
        } else {
            statusContainer.setVisibility(View.GONE);
            return; // Nothing to show
        }

        statusContainer.setVisibility(View.VISIBLE);
    }
}
