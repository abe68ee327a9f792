/*
 * Shows a media picker with two tabs, smileys and GIFs, each backed by a child fragment in its own
 * container, plus a background area that hides the picker through CrispBus when tapped.
 * onCreateView finds every view first, adds the child fragments only on a fresh creation, then
 * shows the tab held in selectedTab, themes the tab buttons and binds listeners last. The two
 * check boxes behave as a radio pair: checking one sets selectedTab, and updateSelectedTab
 * unchecks the other and swaps container visibility. While started, a bus listener re-themes on
 * settings updates and returns to the smileys tab when an animation is selected.
 */
package im.crisp.client.chat.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.utils.Theme;

import java.util.List;

/**
 * <h1>MediaSelectionFragment</h1>
 * <p>
 * Presents the Smiley and Gif components which can be selected by the user for either sending
 * smiles or GIFs to operators.
 * </p>
 */
public final class MediaSelectionFragment extends Fragment {
    private FrameLayout backgroundContainer;
    private View separator;
    private AppCompatCheckBox smileysCheckBox;
    private AppCompatCheckBox gifsCheckBox;
    private FrameLayout smileysContainer;
    private FrameLayout gifsContainer;
    /**
     * Starts on smileys and is kept only in this instance, so a newly created fragment opens on
     * the smileys tab again.
     */
    private MediaTab selectedTab = MediaTab.SMILEYS;
    /**
     * Added to the bus in onStart and removed in onStop, so these callbacks run only while the
     * fragment is started.
     */
    private final CrispBus.ChatBusListener chatListener = new CrispBus.ChatBusListener() {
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
            // Posting to the activity's UI thread keeps the view changes on the main thread; when
            // the fragment has no activity, the update is skipped.
            if (activity != null) activity.runOnUiThread(() -> {
                /* Update theme on references change from settings. */
                applyTheme();
            });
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
        public void onMessageFailed(ChatMessage chatMessage) {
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
        public void onMessagesAcknowledged(List<Long> list) {
            // No-op
        }

        @Override
        public void onError(Throwable throwable) {
            // No-op
        }

        @Override
        public void onAnimationSelected(AnimationContent animationContent) {
            // Selecting an animation puts the picker back on the smileys tab, unchecking the GIFs
            // box and hiding its container.
            selectedTab = MediaTab.SMILEYS;
            updateSelectedTab();
        }
    };

    /**
     * Sets its listeners on the composing components of the ui. Must be called in {@link
     * #onCreateView(LayoutInflater, ViewGroup, Bundle)} for attaching to UI lifecycle.
     */
    private void bindListeners() {
        // A static reference is enough here, because hiding the picker only needs the bus and no
        // fragment state.
        backgroundContainer.setOnClickListener(MediaSelectionFragment::onBackgroundClicked);
        smileysCheckBox.setOnCheckedChangeListener(this::onSmileysChecked);
        gifsCheckBox.setOnCheckedChangeListener(this::onGifsChecked);
    }

    /**
     * Hides the media selection.
     */
    private static void onBackgroundClicked(final View view) {
        CrispBus.getInstance().setMediaSelectionVisible(false);
    }

    /**
     * Selects the smileys tab when its button gets checked.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    private void onSmileysChecked(final CompoundButton buttonView, final boolean isChecked) {
        // setChecked inside updateSelectedTab calls these listeners again; the unchecked box
        // returns here, and re-checking an already checked box fires no callback, so the calls end
        // instead of looping. For example, tapping GIFs while smileys are shown sets GIFS,
        // unchecks smileys (its listener gets false and returns), then hides the smileys container
        // and shows the GIFs one.
        if (!isChecked) return;
        selectedTab = MediaTab.SMILEYS;
        updateSelectedTab();
    }

    /**
     * Creates children fragments for containers.
     */
    private void setupChildFragments() {
        // Both children are added in one transaction, which the fragment manager commits
        // asynchronously, so they are not yet attached when this method returns.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        final SmileysFragment smileysFragment = new SmileysFragment();
        transaction.add(R.id.fragment_smileys_placeholder, smileysFragment);
        final GifsFragment gifsFragment = new GifsFragment();
        transaction.add(R.id.fragment_gifs_placeholder, gifsFragment);
        transaction.commit();
    }

    /**
     * Selects the GIFs tab when its button gets checked.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    private void onGifsChecked(final CompoundButton buttonView, final boolean isChecked) {
        if (!isChecked) return;
        selectedTab = MediaTab.GIFS;
        updateSelectedTab();
    }

    /**
     * Updates ui to reflect selected {@link MediaSelectionFragment#selectedTab}, showing and
     * hiding containers and updating button checked states.
     */
    private void updateSelectedTab() {
        // Covers both enum values; each case sets one box checked and one container visible so the
        // two never show together.
        switch (selectedTab) {
            case SMILEYS: {
                gifsCheckBox.setChecked(false);
                smileysCheckBox.setChecked(true);
                gifsContainer.setVisibility(View.GONE);
                smileysContainer.setVisibility(View.VISIBLE);
                break;
            }
            case GIFS: {
                smileysCheckBox.setChecked(false);
                gifsCheckBox.setChecked(true);
                smileysContainer.setVisibility(View.GONE);
                gifsContainer.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Applies theme colors to the {@link MediaSelectionFragment}'s components.
     */
    private void applyTheme() {
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();
        final @ColorInt int regular = themeColor.getRegular();
        // White is the base color of both rounded backgrounds and the tint for the unchecked
        // state.
        final @ColorInt int white = getResources().getColor(R.color.white_regular);
        separator.setBackgroundColor(themeColor.getShade600());
        // Each box gets its own drawable instance with a 2 dp corner radius converted to pixels.
        final RoundedDrawable smileysDrawable = new RoundedDrawable(white,
                SdkInfo.dpToPx(2));
        smileysCheckBox.setBackgroundDrawable(smileysDrawable);
        final RoundedDrawable gifsDrawable = new RoundedDrawable(white,
                SdkInfo.dpToPx(2));
        gifsCheckBox.setBackgroundDrawable(gifsDrawable);
        // A ColorStateList takes the first state set that matches; the empty set matches every
        // state, so it must stay last or checked boxes would be tinted white too.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},    // Checked.
                new int[]{} // Default.
        };
        final int[] colors = new int[]{
                regular,
                white
        };
        final ColorStateList colorStateList = new ColorStateList(states, colors);
        // The tint recolors the white rounded backgrounds: the regular theme color when checked,
        // white otherwise.
        ViewCompat.setBackgroundTintList(smileysCheckBox, colorStateList);
        ViewCompat.setBackgroundTintList(gifsCheckBox, colorStateList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_media_selection, container, false);
        backgroundContainer = root.findViewById(R.id.background_media_selection);
        separator = root.findViewById(R.id.separator_media_selection);
        smileysCheckBox = root.findViewById(R.id.checkbox_smileys);
        gifsCheckBox = root.findViewById(R.id.checkbox_gifs);
        smileysContainer = root.findViewById(R.id.fragment_smileys_placeholder);
        gifsContainer = root.findViewById(R.id.fragment_gifs_placeholder);
        // A restored fragment gets its children back from the child fragment manager, so adding
        // them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            setupChildFragments();
        }
        // Runs before bindListeners, so the setChecked calls made here do not reach the tab
        // handlers.
        updateSelectedTab();
        applyTheme();
        bindListeners();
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
     * The two tabs the picker can show; selectedTab always holds one of them.
     */
    private enum MediaTab {
        SMILEYS,
        GIFS
    }
}
