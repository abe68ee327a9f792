/*
 * Binds one picker option to a row whose root view is itself the checkbox. While no option is
 * chosen the row is enabled, and checking it forwards the option to the listener. Once an option
 * is chosen every row is disabled, shows its own selected state, and is recolored and padded for a
 * leading-aligned layout.
 */
package im.crisp.client.ui.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.data.content.IdentityMessage;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;

/**
 * ViewHolder for {@link MessagePickerAdapter} rows.
 */
public class PickerItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Vertical and small padding are both 8 dp, and horizontal and large padding are both 16 dp,
     * converted to pixels through SdkInfo.dpToPx when the class loads.
     */
    private static final int VERTICAL_PADDING = (int) SdkInfo.dpToPx(8);
    private static final int HORIZONTAL_PADDING = (int) SdkInfo.dpToPx(16);
    private static final int SMALL_PADDING = (int) SdkInfo.dpToPx(8);
    private static final int LARGE_PADDING = (int) SdkInfo.dpToPx(16);

    private final AppCompatCheckBox checkBox;
    private final OnOptionSelectedListener listener;


    PickerItemViewHolder(final View itemView, final OnOptionSelectedListener listener) {
        super(itemView);
        // The cast requires the inflated row's root view to be an AppCompatCheckBox.
        checkBox = (AppCompatCheckBox) itemView;
        this.listener = listener;
    }

    private void onCheckedChanged(final IdentityMessage.IdentityOption option, final CompoundButton checkBox, final boolean isChecked) {
        // Unchecking is ignored, including the reset during bind, so only a fresh check reports a
        // pick.
        if (isChecked) {
            listener.onOptionSelected(option);
        }
    }

    public final void bind(final IdentityMessage.IdentityOption option, boolean hasSelection) {
        checkBox.setText(SmileyList.getSmiledString(option.getLabel()));

        Context context = Crisp.getContext();
        Resources resources = context.getResources();
        int normalHighlightColor = resources.getColor(R.color.chat_messages_picker_theirs_button_normal_background);
        int disabledHighlightColor = resources.getColor(R.color.chat_messages_picker_theirs_button_disabled_background);

        if (!hasSelection) {
            checkBox.setBackgroundDrawable(new RoundedDrawable(normalHighlightColor, SdkInfo.dpToPx(2)));
            checkBox.setGravity(Gravity.CENTER_HORIZONTAL);
            checkBox.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING);
            // The listener is set before setChecked(false). If a recycled row was checked, that
            // call reaches onCheckedChanged with false, which does nothing.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> onCheckedChanged(option, button, isChecked));
            checkBox.setChecked(false);
            checkBox.setEnabled(true);
        } else {
            checkBox.setEnabled(false);
            // The listener is removed before setChecked, so checking the already chosen option
            // while rebinding does not report it again.
            checkBox.setOnCheckedChangeListener(null);
            boolean selected = option.isSelected();
            checkBox.setChecked(selected);
            // The chosen option keeps the normal color and the others take the disabled color, all
            // with 2 dp corners.
            checkBox.setBackgroundDrawable(new RoundedDrawable(selected ? normalHighlightColor : disabledHighlightColor, SdkInfo.dpToPx(2)));
            checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            boolean isRtl = SdkInfo.isRtl();
            // The start side gets the small padding and the end side the large one: left 8 dp and
            // right 16 dp in left-to-right layouts, mirrored in right-to-left layouts.
            checkBox.setPadding(
                    isRtl ? LARGE_PADDING : SMALL_PADDING,
                    VERTICAL_PADDING,
                    isRtl ? SMALL_PADDING : LARGE_PADDING,
                    VERTICAL_PADDING
            );
        }
    }

    /**
     * An interface for receiving picker options selected events.
     */
    public interface OnOptionSelectedListener {
        /**
         * Called when an option has been pressed.
         *
         * @param option The option that has been pressed.
         */
        void onOptionSelected(final IdentityMessage.IdentityOption option);
    }
}
