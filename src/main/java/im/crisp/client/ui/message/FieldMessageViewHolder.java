/*
 * Shows a form-field message: a label, a text input and a send button. bind fills the row from a
 * FieldContent and picks its mode from the submitted value. With none, the input is editable and
 * each edit goes to CrispBus as a draft value; once a value is submitted, the input locks and
 * shows a check icon. Sending, by the button or the keyboard's Done action, stores the submitted
 * value, rebinds the row into its locked mode, then submits the field through CrispBus.
 */
package im.crisp.client.ui.message;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.utils.Theme;

final class FieldMessageViewHolder extends MessageHolder {

    private final CardView card;

    private final AppCompatImageView checkIcon;

    private final TextView textView;

    private final AppCompatEditText inputField;

    private final AppCompatButton sendButton;

    private final LinearLayoutCompat fieldContainer;

    /**
     * The content and id from the latest bind. Every listener reads these fields instead of
     * capturing values, so it acts on the message currently bound.
     */
    private FieldContent message;

    private long messageId;

    /**
     * Kept so the watcher is added only once per holder; without it, each rebind would stack
     * another watcher on the same input.
     */
    private TextWatcher textWatcher;

    FieldMessageViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.card = itemView.findViewById(R.id.card_message);
        this.textView = itemView.findViewById(R.id.text_message);
        this.fieldContainer = itemView.findViewById(R.id.field_message);
        this.checkIcon = itemView.findViewById(R.id.check_field_message);
        this.inputField = itemView.findViewById(R.id.text_field_message);
        this.sendButton = itemView.findViewById(R.id.button_field_message);
    }

    private void onSendClicked(View v) {

        Editable editable = this.inputField.getText();
        if (editable != null) {

            String input = editable.toString();
            this.updateText(input);
        }
    }

    /**
     * Draft path: stores the text as the value, not the submitted value, and reports it with false
     * as the last argument of updateFieldMessage.
     */
    private void sendText(String text) {

        this.message.setValue(text);
        CrispBus.getInstance().updateFieldMessage(this.messageId, this.message, false);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            Editable editable = FieldMessageViewHolder.this.inputField.getText();
            if (editable != null) {
                String input = editable.toString();
                FieldMessageViewHolder.this.updateText(input);
            }
        }

        // Returning false leaves the action unconsumed, so the editor's default handling for it
        // still runs.
        return false;
    }

    /**
     * Rebinding first makes the row read-only, because a non-null submitted value disables the
     * input and hides the button; only then is the field submitted. Any string counts, so an empty
     * input is submitted and locks the field too.
     */
    private void updateText(String text) {

        this.message.setSubmittedValue(text);
        this.bind(this.message, this.messageId);

        CrispBus.getInstance().submitFieldMessage(this.messageId, this.message);
    }

    private void setupListeners(boolean enabled) {

        this.inputField.setEnabled(enabled);
        // The watcher outlives binds and stays attached while the input is disabled, so the
        // setText in a later bind also fires it and reports the bound text as a draft.
        if (this.textWatcher == null) this.inputField.addTextChangedListener(this.textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                Editable editable = FieldMessageViewHolder.this.inputField.getText();
                if (editable != null) {
                    String input = editable.toString();
                    FieldMessageViewHolder.this.sendText(input);
                }
            }
        });
        // Passing null removes the earlier handlers, so a locked row ignores Done and taps even
        // when the holder is reused from an editable row.
        this.inputField.setOnEditorActionListener(enabled ? this::onEditorAction : null);
        this.sendButton.setEnabled(enabled);
        this.sendButton.setOnClickListener(enabled ? this::onSendClicked : null);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void applyTheme(boolean isEnabled) {

        Resources resources = Crisp.getContext().getResources();

        Theme.ThemeColor color = Theme.ThemeColor.getThemeColor();
        @ColorInt int primary = color.getRegular();
        this.card.setCardBackgroundColor(primary);

        this.inputField.setHintTextColor(primary);
        this.sendButton.setBackgroundDrawable(new RoundedDrawable(color.getShade700(), SdkInfo.dpToPx(2)));

        this.fieldContainer.setBackground(isEnabled ?
                                                  new RoundedDrawable(
                                                          resources.getColor(R.color.chat_messages_field_theirs_textfield_background),
                                                          SdkInfo.dpToPx(2)
                                                  ) :
                                                  resources.getDrawable(R.drawable.field_border_disabled)
        );
        this.checkIcon.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        this.inputField.setTextColor(
                resources.getColor(
                        isEnabled ? R.color.primarytext_regular : R.color.chat_bubble_theirs_foreground)
        );
        Typeface typeface = this.inputField.getTypeface();
        this.inputField.setTypeface(typeface, isEnabled ? Typeface.NORMAL : Typeface.BOLD);
        this.sendButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    final void bind(@NonNull FieldContent content, long messageId) {
        this.message = content;
        this.messageId = messageId;

        String label = content.getText();
        this.textView.setText(SmileyList.getSmiledString(label));
        this.inputField.setHint(content.getPlaceholder());
        String value = content.getSubmittedValue();
        String defaultValue = content.getValue();
        // The submitted value takes priority over the draft value, so a sent field always shows
        // what was sent.
        this.inputField.setText(value != null ? value : defaultValue);

        boolean isEditable = value == null;
        this.applyTheme(isEditable);
        this.setupListeners(isEditable);
    }
}
