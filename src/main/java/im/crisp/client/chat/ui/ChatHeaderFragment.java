package im.crisp.client.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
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
import im.crisp.client.cache.ImageCache;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.ui.channel.ChannelAdapter;
import im.crisp.client.ui.channel.OperatorAdapter;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.util.TiledDrawable;
import im.crisp.client.internal.utils.TimeFormatter;

import java.util.List;

/**
 * <h1>ChatHeaderFragment</h1>
 * <p>
 * This fragment presents the operators' availability, the operator of the ongoing
 * conversation if any, and the channels available to it.
 * </p>
 */
public final class ChatHeaderFragment extends Fragment {
    /**
     * These view fields are assigned in onCreateView and stay null before it runs. updateHeader
     * reads them, so it must not be reached before the layout is inflated.
     */
    private FrameLayout headerContainer;
    private LinearLayout openedContainer;
    private AppCompatTextView openedTitle;
    private AppCompatTextView openedStatus;
    private RecyclerView operatorList;
    private LinearLayout ongoingContainer;
    private AppCompatImageView operatorAvatar;
    private AppCompatTextView ongoingName;
    private AppCompatTextView ongoingStatus;
    private RecyclerView channelList;
    /**
     * This listener is added in onStart and removed in onStop, so the header only follows bus
     * events while the fragment is started. Handlers that change views post to the UI thread with
     * runOnUiThread, because Android views may only be changed there.
     */
    private final CrispBus.ChatBusListener chatListener = new CrispBus.ChatBusListener() {
        @Override
        public void onMessageFailed(final ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMediaListed(AnimationListEvent animationListEvent) {
            // No-op
        }

        @Override
        public void onSessionChanged(Session session) {
            // getActivity() returns null once the fragment is detached. The update is then
            // dropped, not queued.
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> updateOnSessionChanged(activity));
        }

        @Override
        public void onSettingsUpdated(final ArticleEvent event) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> updateOnArticleEvent(activity));
        }

        @Override
        public void onMessageChanged(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessageSent(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessageAdded(ChatMessage chatMessage) {
            final Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> updateOnMessageAdded(activity));
        }

        @Override
        public void onMessageDeleted(ChatMessage chatMessage) {
            // No-op
        }

        @Override
        public void onMessagesAcknowledged(List<Long> longs) {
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

        /**
         * Updates the header's UI and components on a session change.
         * @param activity A live activity atm.
         */
        private void updateOnSessionChanged(final @NonNull Activity activity) {
            // A null view makes updateHeader fall back to getView(). The view already exists
            // whenever this listener is registered.
            updateHeader(activity, null);
        }

        /**
         * Updates the header's UI and components when a message is added.
         * @param activity A live activity atm.
         */
        private void updateOnMessageAdded(final @NonNull Activity activity) {
            updateHeader(activity, null);
        }

        /**
         * Updates the header's UI and components on a settings update.
         * @param activity A live activity atm.
         */
        private void updateOnArticleEvent(final @NonNull Activity activity) {
            updateHeader(activity, null);
        }
    };

    /**
     * Sets the click listener of the header's close button.
     * @param root Root of the header's view, passed from
     *             {@link ChatHeaderFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    private void bindListeners(@NonNull final View root) {
        root.findViewById(R.id.button_chat_header_close).setOnClickListener(this::onCloseClicked);
    }

    /**
     * Finishes the hosting activity.
     */
    private void onCloseClicked(final View view) {
        // A click that arrives after the fragment is detached is ignored.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Updates the header's components from the cached settings, session and operator.
     * @param activity A live activity atm.
     * @param view     Root of the view whose contents will be updated. Fetch from {@link
     *                 ChatHeaderFragment#getView()} if {@code null}.
     */
    private void updateHeader(final @NonNull Activity activity, final @Nullable View view) {
        final DataCache dataCache = DataCache.getDefault();
        final ArticleEvent settings = dataCache.getSettings();
        final Session session = dataCache.getSession();
        final Operator operator = dataCache.getOperator();
        // Without settings nothing is drawn, not even the background. Session and operator are
        // only used further down.
        if (settings == null) return;
        // While onCreateView is still running, getView() returns null, so that call passes its
        // freshly inflated root. Bus-driven updates pass null instead.
        final View rootView = view != null ? view : getView();
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();
        final @ColorInt int regular = themeColor.getRegular();
        final @ColorInt int shade900 = themeColor.getShade900();
        final String tile = settings.settings.tile;
        // The tile name is turned into a drawable name with dashes replaced by underscores, e.g.
        // "a-b" becomes "tile_a_b". A null tile or a result of 0 means no tile drawable is used.
        final @DrawableRes int resTile = tile != null ?
                SdkInfo.getDrawableId("tile_" + tile.replace('-', '_')) : 0;
        // Both "default" and an unknown tile fall back to the plain theme color. This branch does
        // not touch headerContainer.
        if ("default".equals(tile) || resTile == 0) {
            // Use default header background.
            rootView.setBackgroundColor(regular);
        } else {
            // Use a personalized header background.
            rootView.setBackground(new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{regular, shade900}
            ));
            final Drawable tileDrawable = ContextCompat.getDrawable(activity, resTile);
            headerContainer.setBackground(
                    new TiledDrawable(tileDrawable, Shader.TileMode.REPEAT)
            );
        }
        // With settings but no session, only the background is themed. Both containers keep
        // whatever visibility they had before.
        if (session == null) return;
        // A known operator selects the ongoing layout: avatar, name and channel list. Otherwise
        // the opened layout shows the theme title and the operators' avatars.
        if (operator != null) {
            operatorAvatar.setVisibility(View.VISIBLE);
            ongoingContainer.setVisibility(View.VISIBLE);
            openedContainer.setVisibility(View.GONE);
            ongoingName.setText(operator.name);
            ongoingStatus.setText(
                    buildStatusText(activity, session, true, settings.settings.activityMetrics)
            );
            ImageCache.getInstance().displayOperatorAvatar(operatorAvatar,
                    (int) SdkInfo.dpToPx(42), operator);
            final ChannelAdapter adapter = new ChannelAdapter(activity,
                    settings.channels.toList());
            channelList.setAdapter(adapter);
        } else {
            openedContainer.setVisibility(View.VISIBLE);
            operatorAvatar.setVisibility(View.GONE);
            ongoingContainer.setVisibility(View.GONE);
            // The title resource name is built from themeText, e.g. "x" gives "theme_text_x_chat".
            // An id of 0 falls back to the default title.
            final @StringRes int headerName = SdkInfo.getStringId("theme_text_"
                    + settings.settings.themeText + "_chat");
            openedTitle.setText(headerName != 0 ? headerName : R.string.theme_text_default_chat);
            openedStatus.setText(
                    buildStatusText(activity, session, false, settings.settings.activityMetrics)
            );
            final OperatorAdapter adapter = new OperatorAdapter(settings.operators);
            operatorList.setAdapter(adapter);
        }
    }

    /**
     * Builds a status text presentation for opened or ongoing conversations, depending on the
     * {@code ongoing} flag, based on the online availability of operators, and last availability
     * recorded in case none.
     * @param context A live activity atm.
     * @param session A non-<i>null</i> session fetched from {@link DataCache}.
     * @param ongoing Tells whether an ongoing text will be built or an opened-conversation one.
     * @return Actual status text to use in views.
     */
    @NonNull
    private String buildStatusText(final @NonNull Context context, final @NonNull Session session,
                                   final boolean ongoing, final boolean useLastAvailable) {
        // useLastAvailable carries the settings' activityMetrics flag. When it is false, opened
        // conversations get the same online/away text as ongoing ones.
        final boolean online = session.isUsersAvailable();
        final Resources resources = context.getResources();
        // There are three outcomes. Ongoing, or metrics off, gives online/away. Opened with
        // metrics and operators online gives the response time. Opened with metrics and nobody
        // online gives the last time an operator was available.
        return ongoing || !useLastAvailable ? resources.getString(
                // Build status message based on whether operators are available or not.
                online ? R.string.chat_chat_header_ongoing_status_online :
                        R.string.chat_chat_header_ongoing_status_away) :
                // Build opened conversation status from the response metrics when operators are
                // available, or from the last known availability otherwise.
                online ? resources.getString(R.string.chat_chat_header_ongoing_status_metrics,
                        TimeFormatter.format(context, session.getResponseMetrics().getValue())) :
                        resources.getString(R.string.chat_chat_header_ongoing_status_last,
                                TimeFormatter.format(context, session.getLastAvailable()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
                             @Nullable final Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager adds the returned view to its
        // container itself.
        final View root = inflater.inflate(R.layout.fragment_header,
                parent, false);
        headerContainer = root.findViewById(R.id.tile_chat_header);
        openedContainer = root.findViewById(R.id.chat_header_opened);
        openedTitle = root.findViewById(R.id.text_chat_header_opened_text);
        openedStatus = root.findViewById(R.id.text_chat_header_opened_status);
        operatorList = root.findViewById(R.id.recycler_chat_header_operator_avatar);
        ongoingContainer = root.findViewById(R.id.chat_header_ongoing);
        operatorAvatar = root.findViewById(R.id.image_chat_header_ongoing_operator_avatar);
        ongoingName = root.findViewById(R.id.text_chat_header_ongoing_from);
        ongoingStatus = root.findViewById(R.id.text_chat_header_ongoing_status);
        channelList = root.findViewById(R.id.recycler_chat_header_channels);
        // Setup components and other hierarchies.
        final Activity activity = getActivity();
        // The first draw uses root directly, since getView() is still null inside onCreateView.
        if (activity != null) {
            updateHeader(activity, root);
        }
        bindListeners(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same final listener instance must be passed to removeListener in onStop, so it is
        // kept as a field, not created here.
        CrispBus.getInstance().addListener(this.chatListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        CrispBus.getInstance().removeListener(this.chatListener);
    }
}
