/*
 * Shows the smileys from SmileyList in an eight-column grid, with gaps added by a local item
 * decoration. The adapter is built in onAttach and handed to the RecyclerView in onCreateView,
 * which also gives each newly inflated list its own GridLayoutManager and decoration. While
 * started, a bus listener posts refreshSmileys to the UI thread on settings updates and ignores
 * every other event.
 */
package im.crisp.client.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.ui.smiley.SmileyAdapter;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;

import java.util.List;

/**
 * <h1>SmileysFragment</h1>
 * <p>
 * A fragment which shows the smileys of {@link SmileyList} in a scrollable grid.
 * </p>
 *
 * @see MediaSelectionFragment
 */
public final class SmileysFragment extends Fragment {
    private static final String TAG=SmileysFragment.class.getSimpleName();
    /**
     * Grid width; SpacingDecoration divides layout positions by the same value to find the first
     * row, so changing it keeps the two in step.
     */
    private static final int COLUMN_COUNT = 8;
    /**
     * Gap in dp, converted to pixels in onCreateView; each cell takes half of it on both sides,
     * and every row after the first takes all of it above.
     */
    private static final int SPACING_DP = 10;
    private SmileyAdapter smileysAdapter;
    /**
     * Added to the bus in onStart and removed in onStop, so refreshes only happen while the
     * fragment is started.
     */
    private final CrispBus.ChatBusListener chatListener = new CrispBus.ChatBusListener() {
        @Override
        public void onMessageFailed(ChatMessage chatMessage) {
            // No-op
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
            final Activity activity = getActivity();
            // Calls the outer fragment's method on the UI thread; when the fragment has no
            // activity, the refresh is skipped.
            if (activity != null) activity.runOnUiThread(SmileysFragment.this::refreshSmileys);
        }

        @Override
        public void onMessageChanged(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessageAdded(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessageDeleted(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessageSent(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessagesAcknowledged(List<Long> list) {
            // No-op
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
            // No-op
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
            // No-op
        }

        @Override
        public void onError(Throwable throwable) {
            // No-op
        }
    };

    /**
     * Called after the grid is set up and on settings updates; currently does nothing.
     */
    private void refreshSmileys() {
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // The adapter is created once per attach and handed to the list in onCreateView, which
        // makes a layout manager for each new list.
        this.smileysAdapter = new SmileyAdapter(SmileyList.getList());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_smileys, container, false);
        final RecyclerView smileysList = root.findViewById(R.id.recycler_smileys);
        // The list is inflated anew on each call, so it needs a new layout manager every time; the
        // context comes from the inflater.
        smileysList.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMN_COUNT));
        // Added to a freshly inflated list each time, so decorations do not pile up across view
        // recreations.
        smileysList.addItemDecoration(
                new SpacingDecoration((int) SdkInfo.dpToPx(SPACING_DP))
        );
        smileysList.setAdapter(smileysAdapter);
        refreshSmileys();
        return root;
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

    /**
     * Adds horizontal gaps between columns and vertical gaps between rows; the bottom offset is
     * always zero, so the grid ends flush.
     */
    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view,
                                   @NonNull final RecyclerView parent,
                                   @NonNull final RecyclerView.State state) {
            // Integer halves, for example a 20 px gap gives 10 px left and 10 px right, so
            // neighbouring cells end up 20 px apart; an odd gap such as 27 px gives 13 px on each
            // side.
            outRect.right = spacing / 2;
            outRect.bottom = 0;
            outRect.left = spacing / 2;
            // RecyclerView returns -1 (NO_POSITION) for a view it has not laid out yet; Java
            // division truncates toward zero, so -1 / 8 gives 0 and such a view is treated as part
            // of the first row.
            final int position = parent.getChildLayoutPosition(view);
            // No top spacing on the first row.
            if (position / COLUMN_COUNT == 0) {
                // Positions 0 to 7 divide to row 0 and get no top offset.
                outRect.top = 0;
            } else {
                // Position 8 gives row 1, so it and every later cell get the full gap above.
                outRect.top = spacing;
            }
        }
    }
}
