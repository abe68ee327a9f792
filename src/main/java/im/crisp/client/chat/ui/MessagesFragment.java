package im.crisp.client.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.ui.message.MessageListAdapter;
import im.crisp.client.internal.util.SmileyList;

import java.util.List;

/**
 * <h1>MessagesFragment</h1>
 * <p>
 * Fetches the local conversation from {@link DataCache} and attaches it to a {@link
 * MessageListAdapter} to which a {@link RecyclerView} will be attached to, reflecting the
 * conversation in the UI. Message updates received through {@link CrispBus} are applied to
 * the adapter.
 * </p>
 */
public final class MessagesFragment extends Fragment {
    /**
     * {@link MessageListAdapter} for the conversation interface, which reflects
     * {@link DataCache}'s groups of messages by messages' date.
     */
    private MessageListAdapter adapter;
    /**
     * {@link RecyclerView} showing the conversation's items.
     */
    private RecyclerView messageList;
    /**
     * Handlers use the adapter (created in onAttach) and messageList (set in onCreateView). The
     * listener is only registered between onStart and onStop, when both exist.
     */
    private final CrispBus.ChatBusListener chatListener = new CrispBus.ChatBusListener() {
        @Override
        public void onMessageFailed(final ChatMessage chatMessage) {
            // Like every handler here, the change is dropped if the fragment has no activity, and
            // it runs on the UI thread.
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Mark as failed.
                    () -> markMessageFailed(chatMessage)
            );
        }

        @Override
        public void onMediaListed(AnimationListEvent animationListEvent) {
            // No-op
        }

        @Override
        public void onSessionChanged(Session session) {
            // No-op
        }

        @Override
        public void onSettingsUpdated(final ArticleEvent event) {
            // No-op
        }

        @Override
        public void onMessageChanged(ChatMessage chatMessage) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Updates the message in the list.
                    () -> updateMessage(chatMessage)
            );
        }

        @Override
        public void onMessageAdded(ChatMessage chatMessage) {
            // This is the only path that also tells the bus the message was shown. onMessageCreated
            // adds and scrolls without notifying.
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Adds the message, scrolls down and notifies the bus.
                    () -> addMessageAndNotify(chatMessage)
            );
        }

        @Override
        public void onMessageDeleted(ChatMessage chatMessage) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Removes an item from the conversation's list.
                    () -> removeMessage(chatMessage)
            );
        }

        @Override
        public void onMessageSent(ChatMessage chatMessage) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Marks a message as sent.
                    () -> markMessageSent(chatMessage)
            );
        }

        @Override
        public void onMessagesAcknowledged(List<Long> fingerprints) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Handle acknowledged messages.
                    () -> handleMessagesAcknowledged(fingerprints)
            );
        }

        @Override
        public void onStateChanged(StateContent stateContent) {
            // No-op
        }

        @Override
        public void onArticleSearched(ArticleSearchEvent articleSearchEvent) {
            // No-op
        }

        @Override
        public void onArticleSuggested(ArticleSuggestionEvent articleSuggestionEvent) {
            // No-op
        }

        @Override
        public void onAnimationSelected(AnimationContent animationContent) {
            // No-op
        }

        @Override
        public void onReady() {
            // No-op
        }

        @Override
        public void onRefresh() {
            // No-op
        }

        @Override
        public void onContactFieldRequested(ChatEvent.ChatEventType event) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Update adapter's type and scroll to the indicator item if there is one.
                    () -> applyPendingType(event)
            );
        }

        @Override
        public void onSmileySelected(SmileyList smiley) {
            // No-op
        }

        @Override
        public void onMediaSelectionVisibilityChanged(boolean visible) {
            // No-op
        }

        @Override
        public void onClosed() {
            // No-op
        }

        @Override
        public void onDisconnected() {
            // No-op
        }

        @Override
        public void onMessageCreated(ChatMessage chatMessage) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    // Adds the message and scrolls down.
                    () -> addMessage(chatMessage)
            );
        }

        @Override
        public void onError(Throwable throwable) {
            // No-op
        }

        /**
         * Marks the message as failed in the fragment's adapter.
         * @param message A {@link ChatMessage} instance.
         */
        private void markMessageFailed(final ChatMessage message) {
            adapter.markMessageFailed(message);
        }

        /**
         * Marks the message as sent in the fragment's adapter.
         * @param message A {@link ChatMessage} instance.
         */
        private void markMessageSent(final ChatMessage message) {
            adapter.markMessageSent(message);
        }

        /**
         * Updates the message in the fragment's adapter.
         * @param message A {@link ChatMessage} instance.
         */
        private void updateMessage(final ChatMessage message) {
            adapter.updateMessage(message);
        }

        /**
         * Adds the message to the adapter, scrolls to the latest item and notifies
         * {@link CrispBus}.
         * @param message A {@link ChatMessage} instance.
         */
        private void addMessageAndNotify(final ChatMessage message) {
            // The bus is notified only after the message is in the adapter and the list has
            // scrolled to it.
            adapter.addMessage(message);
            scrollToLatest();
            CrispBus.getInstance().notifyMessageShown(message);
        }

        /**
         * Adds the message to the adapter and scrolls to the latest item.
         * @param message A {@link ChatMessage} instance.
         */
        private void addMessage(final ChatMessage message) {
            adapter.addMessage(message);
            scrollToLatest();
        }

        /**
         * Removes a message from the conversation list.
         * @param message A {@link ChatMessage} instance.
         */
        private void removeMessage(ChatMessage message) {
            adapter.removeMessage(message);
        }

        /**
         * Updates the adapter's pending type and scrolls to the indicator item, if the adapter
         * has one.
         */
        private void applyPendingType(final ChatEvent.ChatEventType eventType) {
            // -1 means the adapter has no indicator item. In that case the type waits in the adapter
            // until the item attaches, and the list does not scroll.
            final int indicatorPosition = adapter.getIdentityPosition();
            adapter.setPendingType(eventType);
            if (indicatorPosition != -1) {
                messageList.scrollToPosition(indicatorPosition);
            }
        }

        /**
         * Passes the acknowledged messages to the adapter.
         * @param fingerprints Identities of the acknowledged messages.
         */
        private void handleMessagesAcknowledged(List<Long> fingerprints) {
            adapter.onMessagesAcknowledged(fingerprints);
        }
    };

    /**
     * Auto scrolls down the message list recycler to the last item in the list.
     */
    private void scrollToLatest() {
        // The last item is at count - 1, e.g. 12 items scroll to position 11.
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // The adapter is built in onAttach, not onCreateView. A re-created view therefore reuses
        // it instead of regrouping the cached messages.
        this.adapter = new MessageListAdapter(context,
                DataCache.getDefault().groupMessagesByDate());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
                             @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_messages,
                parent, false);
        this.messageList = root.findViewById(R.id.fragment_messages);
        // The list opens on the newest message.
        messageList.setAdapter(adapter);
        scrollToLatest();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles every row, which stops the GIF animations; onCreateView sets the adapter again.
        messageList.setAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        CrispBus.getInstance().addListener(this.chatListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        CrispBus.getInstance().removeListener(this.chatListener);
    }
}
