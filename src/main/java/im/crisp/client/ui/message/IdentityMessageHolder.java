/*
 * Renders the identity message row as a two-step form: a picker listing the message's options,
 * then one text field that asks for an email or a phone number. bind stores the message and its
 * id, builds a picker adapter that reports choices back through onOptionSelected, and reopens the
 * input step when there is a single option or an option is already selected. The holder keeps the
 * message, its id and the current step between calls. Every option choice and text edit is written
 * into the message and pushed to the bus under that id, so bind must run before any listener
 * fires. The list adapter can switch the input step from outside through setFieldType, and
 * validated input is submitted through the bus.
 */
package im.crisp.client.ui.message;

import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.internal.data.content.IdentityMessage;
import im.crisp.client.internal.model.ChatEvent.ChatEventType;
import im.crisp.client.internal.util.InputValidator;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.utils.Theme;

import java.util.List;

final class IdentityMessageHolder extends MessageHolder implements PickerItemViewHolder.OnOptionSelectedListener {
    /**
     * Gap in pixels between picker rows: 8 dp, converted once when the class loads and applied by
     * SpacingDecoration.
     */
    private static final int itemSpacing = (int) SdkInfo.dpToPx(8);
    private final AppCompatImageButton backButton;
    private final AppCompatEditText textField;
    private final LinearLayoutCompat fieldLayout;
    private final LinearLayout pickContainer;
    private final LinearLayout askContainer;
    private final AppCompatTextView title;
    private final CardView card;
    private final RecyclerView pickList;
    private final AppCompatButton sendButton;
    /**
     * Recreated on every bind from the message's options; showPicker refreshes it, so it is only
     * usable after the first bind.
     */
    private MessagePickerAdapter adapter;
    /**
     * Message and id set by bind; the text watcher and onOptionSelected read both to write changes
     * back through the bus.
     */
    private IdentityMessage message;
    private long messageId;
    /**
     * PICK shows the option list, and ASK_EMAIL or ASK_PHONE shows the text field; the step also
     * picks the prompt, keyboard type and validator.
     */
    private IdentityStep step;

    /**
     * Create new Identity Message Holder, that corresponds to the message
     * rendered in its view
     *
     * @param itemView Inflated view for this Identity Message Holder
     */
    IdentityMessageHolder(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.card_message);
        pickContainer = itemView.findViewById(R.id.pick_identity_message);
        pickList = itemView.findViewById(R.id.picker_pick_identity_message);
        // Adds the spacing above every picker row except the first.
        pickList.addItemDecoration(new SpacingDecoration(itemSpacing));
        askContainer = itemView.findViewById(R.id.ask_identity_message);
        backButton = itemView.findViewById(R.id.back_button_ask_identity_message);
        backButton.setOnClickListener(this::onBackClick);
        title = itemView.findViewById(R.id.title_ask_identity_message);
        fieldLayout = itemView.findViewById(R.id.field_ask_identity_message);
        textField = itemView.findViewById(R.id.text_field_ask_identity_message);
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the whole field text into the message and pushes it to the
                // bus, so typed text survives a rebind. The setText calls in bind, showPicker and
                // setFieldType also land here.
                message.setValue(s.toString());
                CrispBus.getInstance().updateMessageContent(messageId, message, false);
            }
        });
        textField.setOnEditorActionListener(this::onEditorAction);
        sendButton = itemView.findViewById(R.id.button_field_ask_identity_message);
        sendButton.setOnClickListener(this::onSendClick);

        // Starting step for a fresh holder; bind resets it on every use.
        step = IdentityStep.PICK;
    }

    /**
     * Bind the contents of the <code>message</code> to the view of an Identity
     * Message holder
     *
     * @param message Identity message whose contents to bind
     */
    final void bind(IdentityMessage message, long messageId) {
        // Stored before setText and onOptionSelected below, because both reach the message and id
        // through the watcher and the bus update.
        this.message = message;
        this.messageId = messageId;

        applyTheme();

        List<IdentityMessage.IdentityOption> options = message.getOptions();
        // A new adapter is built on each bind with this holder as listener, so a reused holder
        // never lists the previous message's options.
        adapter = new MessagePickerAdapter(options, this);
        pickList.setAdapter(adapter);

        // Restores earlier input; the watcher then writes the same value back into the message.
        textField.setText(message.getValue());

        // A single option skips the picker entirely. Otherwise the first option flagged selected
        // reopens its input step. With no options, neither branch runs and the picker shows, also
        // on a holder reused from an input step.
        step = IdentityStep.PICK;
        askContainer.setVisibility(View.GONE);
        pickContainer.setVisibility(View.VISIBLE);
        if (options.size() == 1) {
            // For example, a message with a single option whose key matches the email label goes
            // straight to ASK_EMAIL, and that option is recorded as selected.
            onOptionSelected(options.get(0));
        } else {
            for (IdentityMessage.IdentityOption option : options) {
                if (option.isSelected()) {
                    onOptionSelected(option);
                    // Only the first flagged option is used.
                    break;
                }
            }
        }
    }

    private void onBackClick(View v) {
        // The back button returns to the option list, which also empties the field.
        showPicker();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitInput();
        }

        // Returning false leaves the action unconsumed, so TextView still applies its default
        // handling after the DONE submit.
        return false;
    }


    private void showAskField() {

        // Hides the picker, then sets the title, hint and keyboard type for the current step.
        // Under PICK the default branch leaves text and hint null and uses plain text input.
        pickContainer.setVisibility(View.GONE);

        String text = null;
        String hint = null;
        int inputType = InputType.TYPE_CLASS_TEXT;

        // Strings come from the SDK context's resources rather than from the row view.
        Resources r = Crisp.getContext().getResources();

        switch (step) {
            case ASK_EMAIL:
                text = r.getString(R.string.chat_chat_message_text_identity_ask_email);
                hint = r.getString(R.string.chat_chat_message_text_identity_ask_field_email);

                // The email variation requests an email keyboard layout.
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case ASK_PHONE:
                text = r.getString(R.string.chat_chat_message_text_identity_ask_phone);
                hint = r.getString(R.string.chat_chat_message_text_identity_ask_field_phone);
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                break;
        }
        title.setText(text);
        textField.setHint(hint);
        textField.setInputType(inputType);
        askContainer.setVisibility(View.VISIBLE);
        // Focus moves into the field so typing can start at once.
        textField.requestFocus();
    }

    private void onSendClick(View v) {
        submitInput();
    }

    private void showPicker() {
        // Returns to PICK, refreshes the adapter and empties the field; through the watcher the
        // message value is cleared too.
        step = IdentityStep.PICK;

        askContainer.setVisibility(View.GONE);
        pickContainer.setVisibility(View.VISIBLE);
        adapter.refresh();

        textField.setText("");
    }

    private void submitInput() {
        // Submits only text that passes the validator for the current step. Invalid text, a null
        // Editable or the PICK step does nothing, and the field keeps its text.
        Editable editable = textField.getText();
        if (editable != null) {
            String text = editable.toString();

            switch (step) {
                case ASK_EMAIL:
                    if (InputValidator.isValidEmail(text)) {
                        CrispBus.getInstance().submitEmail(text);
                    }
                    break;
                case ASK_PHONE:
                    if (InputValidator.isValidPhone(text)) {
                        CrispBus.getInstance().submitPhone(text);
                    }
                    break;
            }
        }
    }

    private void applyTheme() {
        // The card fill and the hint use the theme's regular color. The back and send buttons
        // share one rounded drawable built from the 700 shade.
        Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();

        int fillColor = themeColor.getRegular();
        int strokeColor = themeColor.getShade700();

        RoundedDrawable backDrawable = new RoundedDrawable(strokeColor, 2.0F);

        card.setCardBackgroundColor(fillColor);

        // The field background uses a fixed color resource, not the theme.
        fieldLayout.setBackground(new RoundedDrawable(Crisp.getContext().getResources().
                getColor(R.color.chat_messages_field_theirs_textfield_background), 2.0F));
        backButton.setBackgroundDrawable(backDrawable);
        textField.setHintTextColor(fillColor);
        sendButton.setBackgroundDrawable(backDrawable);
    }

    /**
     * Switch the holder to ask for the email or phone identity field
     *
     * @param type Type of the field
     */
    public final void setFieldType(ChatEventType type) {
        // The previous step is kept so that a repeated request for the same type keeps the typed
        // text.
        IdentityStep oldStep = step;

        // Types other than EMAIL and PHONE leave the step as it was.
        switch (type) {
            case EMAIL:
                step = IdentityStep.ASK_EMAIL;
                break;
            case PHONE:
                step = IdentityStep.ASK_PHONE;
                break;
        }

        if (oldStep != step) {
            // Moving between email and phone, or leaving PICK, empties the field; through the
            // watcher this also clears the message value.
            textField.setText("");
        }

        showAskField();
    }

    @Override
    public void onOptionSelected(IdentityMessage.IdentityOption option) {
        // The choice is stored in the message and pushed to the bus before the panel switches.
        message.setSelectedOption(option);
        CrispBus.getInstance().updateMessageContent(messageId, message, false);

        // The option key is compared with the event-type labels; a key that matches neither leaves
        // the step unchanged before the ask panel is shown.
        if (ChatEventType.EMAIL.getLabel().equals(option.getKey())) {
            step = IdentityStep.ASK_EMAIL;
        } else if (ChatEventType.PHONE.getLabel().equals(option.getKey())) {
            step = IdentityStep.ASK_PHONE;
        }
        showAskField();
    }

    private enum IdentityStep {
        PICK,
        ASK_EMAIL,
        ASK_PHONE
    }

    /**
     * Offsets each row by a fixed top gap. With 8 dp spacing, row 0 gets 0 and every later row
     * gets 8 dp above it; bottom offsets stay 0.
     */
    private final static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;

            if (parent.getChildLayoutPosition(view) == 0) {
                // No spacing for the first item
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
