// Stands in for the part of the Crisp chat SDK that is missing here: the GIF search tab of the media picker.
package im.crisp.client.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.ui.gif.GifAdapter;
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
 * Holds a search field over a two-column grid of GIFs. Submitting the field asks the bus for
 * animations matching the text. Results arrive later through onMediaListed and are handed to the
 * adapter. The adapter lives as long as the fragment, so the same instance is attached again each
 * time the view is rebuilt.
 */
public final class GifsFragment extends Fragment {
    /**
     * Number of grid columns the GIF results are laid out in.
     */
    private static final int COLUMN_COUNT = 2;
    private final GifAdapter gifAdapter = new GifAdapter();
    private RecyclerView list;

    /**
     * Only onMediaListed acts. A null result list is ignored, so the grid keeps what it showed
     * before. The update is posted to the UI thread, and it is dropped when the fragment has no
     * activity.
     */
    private final CrispBus.ChatBusListener chatListener = new CrispBus.ChatBusListener() {
        @Override
        public void onMediaListed(AnimationListEvent event) {
            final Activity activity = getActivity();
            if (activity != null && event.getResults() != null) {
                activity.runOnUiThread(() -> gifAdapter.setItems(event.getResults()));
            }
        }
        @Override public void onMessageFailed(ChatMessage message) { }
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
        @Override public void onSmileySelected(SmileyList smiley) { }
        @Override public void onMediaSelectionVisibilityChanged(boolean visible) { }
        @Override public void onClosed() { }
        @Override public void onDisconnected() { }
        @Override public void onMessageCreated(ChatMessage message) { }
        @Override public void onError(Throwable throwable) { }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        AppCompatEditText search = new AppCompatEditText(context);
        search.setHint(R.string.crisp_gifs_search_hint);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setSingleLine(true);
        // Any editor action, not only search, sends the current text, including an empty one.
        // Returning false leaves the action unconsumed, so the framework still applies its default
        // handling.
        search.setOnEditorActionListener((v, actionId, event) -> {
            CrispBus.getInstance().listAnimations(v.getText().toString());
            return false;
        });
        root.addView(search);

        list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, COLUMN_COUNT));
        list.setAdapter(gifAdapter);
        // A height of 0 with weight 1 gives the grid all the height below the search field.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles every row, which stops the GIF animations; onCreateView sets the adapter again.
        list.setAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results that arrive while the fragment is stopped are missed because the listener is
        // only registered until onStop.
        CrispBus.getInstance().addListener(chatListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        CrispBus.getInstance().removeListener(chatListener);
    }
}
