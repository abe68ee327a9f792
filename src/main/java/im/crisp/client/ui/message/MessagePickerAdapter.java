/*
 * Feeds checkbox rows to a RecyclerView in one of two modes fixed at construction. In
 * picker-message mode the options come from an IdentityMessage and the adapter is its own
 * selection listener. A pick there marks the message, locks every row and posts an
 * identity-selected event on CrispBus with the message ID. In identity mode the adapter shows a
 * caller-supplied list, hands picks to the caller's listener and never locks rows, and only this
 * mode responds to refresh.
 */
package im.crisp.client.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.internal.data.content.IdentityMessage;

import java.util.Collections;
import java.util.List;

/**
 * Message content picker adapter.
 */
public class MessagePickerAdapter extends RecyclerView.Adapter
        implements PickerItemViewHolder.OnOptionSelectedListener {

    private final PickerItemViewHolder.OnOptionSelectedListener listener;
    private final long messageId;
    private final AdapterMode mode;
    private final List<IdentityMessage.IdentityOption> identityOptions;

    /**
     * Null in identity mode, and it is read only on paths that picker-message mode uses.
     */
    private IdentityMessage message;
    /**
     * Once true, rows bind disabled with only the picked option checked. It only ever moves from
     * false to true, and it stays false in identity mode.
     */
    private boolean hasSelection;


    /**
     * Instantiates a new adapter for a picker message.
     *
     * @param message   The reference to the message entity.
     * @param messageId The ID of the message.
     */
    public MessagePickerAdapter(final IdentityMessage message, final long messageId) {
        this.listener = this;
        this.mode = AdapterMode.PICKER_MESSAGE;

        this.messageId = messageId;
        this.message = message;

        // Restores the locked state for a message that already has a picked option, and the first
        // selected option found is enough.
        for (IdentityMessage.IdentityOption option : this.message.getOptions()) {
            if (option.isSelected()) {
                this.hasSelection = true;
                break;
            }
        }

        this.identityOptions = Collections.emptyList();
    }

    /**
     * Instantiates a new adapter for list of identity options.
     *
     * @param identityOptions The list of identity options.
     * @param listener        The listener that should be notified when a picker message option is selected.
     */
    public MessagePickerAdapter(
            final List<IdentityMessage.IdentityOption> identityOptions,
            final PickerItemViewHolder.OnOptionSelectedListener listener
    ) {
        this.listener = listener;
        this.mode = AdapterMode.IDENTITY_MESSAGE;

        this.identityOptions = identityOptions;

        this.messageId = -1L;
        this.message = null;
        this.hasSelection = false;
    }

    public final void refresh() {
        if (mode == AdapterMode.IDENTITY_MESSAGE) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onOptionSelected(final IdentityMessage.IdentityOption option) {
        message.selectOption(option);
        hasSelection = true;
        notifyDataSetChanged();

        CrispBus.getInstance().notifyIdentitySelected(messageId, message);
    }

    @Override
    public int getItemCount() {
        final List<IdentityMessage.IdentityOption> list;
        switch (mode) {
            case PICKER_MESSAGE:
                list = message.getOptions();
                break;
            case IDENTITY_MESSAGE:
                list = identityOptions;
                break;
            // Unreachable with two modes, but it gives list a definite assignment.
            default:
                return 0;
        }

        return list.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PickerItemViewHolder itemHolder;
        final List<IdentityMessage.IdentityOption> list;
        switch (mode) {
            case PICKER_MESSAGE:
                itemHolder = (PickerItemViewHolder) holder;
                list = message.getOptions();
                break;
            case IDENTITY_MESSAGE:
                itemHolder = (PickerItemViewHolder) holder;
                list = identityOptions;
                break;
            default:
                return;
        }

        // Position indexes whichever list the mode selected, the same list getItemCount sized.
        itemHolder.bind(list.get(position), hasSelection);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_content_picker, parent, false);
        return new PickerItemViewHolder(itemView, listener);
    }

    private enum AdapterMode {
        PICKER_MESSAGE,
        IDENTITY_MESSAGE
    }
}
