// Stands in for the part of the Crisp chat SDK that is missing here: the message composer of the chat screen.
package im.crisp.client.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import im.crisp.client.R;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.Session;

import java.util.List;

/**
 * Builds the composer row: a smiley button, a text field that takes the remaining width, and a
 * send button. While the fragment is started it listens on the shared CrispBus so that smileys
 * picked elsewhere are inserted at the cursor. It reports to the bus only when the field switches
 * between empty and non-empty, and it clears the field only after the bus accepts a message.
 */
public final class ComposeFragment extends Fragment {
    private AppCompatEditText input;
    /**
     * The last compose state reported to the bus, so sendComposeEvent fires only when the state
     * flips and not on every keystroke.
     */
    private boolean composing;

    /**
     * Only onSmileySelected does anything here. The insert is posted to the UI thread because it
     * edits a view. When the fragment has no activity, the selection is dropped.
     */
    private final CrispBus.ChatBusListener chatListener = new CrispBus.ChatBusListener() {
        @Override
        public void onSmileySelected(SmileyList smiley) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> insertSmiley(smiley));
        }
        @Override public void onMessageFailed(ChatMessage message) { }
        @Override public void onMediaListed(AnimationListEvent event) { }
        @Override public void onSessionChanged(Session session) { }
        @Override public void onSettingsUpdated(ArticleEvent event) { }
        @Override public void onMessageChanged(ChatMessage message) { }
        @Override public void onMessageAdded(ChatMessage message) { }
        @Override public void onMessageDeleted(ChatMessage message) { }
        @Override public void onMessageSent(ChatMessage message) { }
        @Override public void onMessagesAcknowledged(List<Long> ids) { }
        @Override public void onStateChanged(StateContent state) { }
        @Override public void onArticleSearched(ArticleSearchEvent event) { }
        @Override public void onArticleSuggested(ArticleSuggestionEvent event) { }
        @Override public void onAnimationSelected(AnimationContent content) { }
        @Override public void onReady() { }
        @Override public void onRefresh() { }
        @Override public void onContactFieldRequested(ChatEvent.ChatEventType type) { }
        @Override public void onMediaSelectionVisibilityChanged(boolean visible) { }
        @Override public void onClosed() { }
        @Override public void onDisconnected() { }
        @Override public void onMessageCreated(ChatMessage message) { }
        @Override public void onError(Throwable throwable) { }
    };

    /**
     * Inserts the smiley's text at the cursor. The insert goes through the TextWatcher, so
     * onTextChanged sees the new text and may report composing.
     */
    private void insertSmiley(SmileyList smiley) {
        if (input == null || smiley == null) return;
        Editable text = input.getText();
        // getSelectionStart gives -1 when the field has no selection, and Editable.insert would
        // throw on that. Clamping to 0 puts the smiley at the start instead.
        int at = Math.max(0, input.getSelectionStart());
        if (text != null) text.insert(at, smiley.getText());
    }

    /**
     * Sends the trimmed text, so a field holding only spaces sends nothing. The field is cleared
     * only when sendMessage returns true, so rejected text stays for another try. Clearing fires
     * afterTextChanged with "", which resets composing and reports false. This relies on input
     * having been created by onCreateView, because the only caller is the send button built there.
     */
    private void send() {
        Editable editable = input.getText();
        String text = editable != null ? editable.toString().trim() : "";
        if (text.isEmpty()) return;
        if (CrispBus.getInstance().sendMessage(ChatMessage.fromContent(new TextContent(text)))) {
            input.setText("");
        }
    }

    /**
     * Reports edges only. Typing "h" then "hi" sends ("h", true) once and nothing for "hi";
     * deleting back to "" sends ("", false). The text is not trimmed here, so a lone space counts
     * as composing.
     */
    private void onTextChanged(String text) {
        boolean now = !text.isEmpty();
        if (now != composing) {
            composing = now;
            CrispBus.getInstance().sendComposeEvent(text, now);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        // 8dp converted to pixels so the padding keeps the same physical size on every screen
        // density.
        final int pad = (int) SdkInfo.dpToPx(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        AppCompatImageButton smileys = new AppCompatImageButton(context);
        smileys.setImageResource(R.drawable.crisp_smiley_smile);
        smileys.setContentDescription(context.getString(R.string.crisp_compose_smileys));
        // The smiley button only asks the bus to show the media picker; the chosen smiley comes
        // back later through chatListener.
        smileys.setOnClickListener(v -> CrispBus.getInstance().setMediaSelectionVisible(true));
        root.addView(smileys);

        input = new AppCompatEditText(context);
        input.setHint(R.string.crisp_compose_hint);
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { ComposeFragment.this.onTextChanged(s.toString()); }
        });
        // A width of 0 with weight 1 lets the field take whatever width the two buttons leave.
        root.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        AppCompatButton sendButton = new AppCompatButton(context);
        sendButton.setText(R.string.crisp_compose_send);
        sendButton.setOnClickListener(v -> send());
        root.addView(sendButton);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so smileys picked while the
        // fragment is stopped are not inserted.
        CrispBus.getInstance().addListener(chatListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removed in the matching callback so the bus does not call back into a stopped fragment.
        CrispBus.getInstance().removeListener(chatListener);
    }
}
