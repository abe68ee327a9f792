/*
 * Hosts the chat screen. It inflates the layout, adds the header, messages, media selection and
 * compose child fragments, and shows banners, an alert strip and one tagged dialog on top. While
 * the fragment is started it listens to the chat bus and the network monitor. Each callback checks
 * that the fragment is still attached, then moves its view work to the UI thread, where it toggles
 * banners, the media panel, the gallery or the dialog. A loading dialog appears when the view is
 * created and is dismissed once the bus reports ready.
 */
package im.crisp.client.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.crisp.client.R;
import im.crisp.client.cache.DataCache;
import im.crisp.client.error.InitializationException;
import im.crisp.client.internal.model.ChatEvent.ChatEventType;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.internal.model.SessionStatus;
import im.crisp.client.internal.model.action.BannerAction;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.bus.CrispBus.ChatBusListener;
import im.crisp.client.bus.SocketManager;
import im.crisp.client.network.NetworkMonitor;
import im.crisp.client.network.NetworkMonitor.NetworkListener;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.ui.dialog.ErrorDialog;
import im.crisp.client.ui.dialog.HelpdeskDialog;
import im.crisp.client.ui.dialog.LoadingDialog;
import im.crisp.client.internal.util.InputValidator;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.util.SmileyList;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public final class ChatFragment extends Fragment {

	// Time a session must have been dead before the dead banner is shown
	private static final int DEAD_TIMEOUT_MS = 180000;

	/**
	 * One tag is shared by every dialog this fragment shows, so removeDialogs and dismissDialog
	 * can find whichever one is current.
	 */
	private static final String DIALOG_TAG = "im.crisp.client.dialog";
	/**
	 * Bundle key for the media panel's visibility. onSaveInstanceState writes it and onCreateView
	 * reads it back.
	 */
	private static final String MEDIA_SELECTION_SHOWN_KEY = "mediaSelectionShown";
	/**
	 * Back stack entry name for gallery fragments. popGallery pops back through it.
	 */
	private static final String GALLERY_TAG = "Gallery";

	private LinearLayout deadBanner;
	private View deadBannerSeparator;
	private LinearLayout offlineBanner;
	private View offlineBannerSeparator;
	private AppCompatTextView alertView;
	private FrameLayout mediaSelectionPlaceholder;
	/**
	 * Zero means no theme id has been recorded yet. applyTheme fills it on its first call and
	 * compares against it afterwards.
	 */
	private int lastThemeId = 0;

	/**
	 * Receives chat bus events between onStart and onStop. Each callback that touches views first
	 * checks getActivity, dropping the event when the fragment is detached. It then posts the work
	 * through runOnUiThread so views are only changed on the UI thread.
	 */
	private final ChatBusListener chatListener = new ChatBusListener() {

		// Last settings event from onSettingsUpdated. onSessionChanged and showDeadBanner read it, so
		// they depend on that event having arrived first.
		private ArticleEvent articleEvent;

		@Override
		public void onReady() {
			FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::showChatView);
		}

		@Override
		public void onSmileySelected(final SmileyList smiley) {
			FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(ChatFragment.this::toggleMediaSelection);
		}

		@Override
		public void onAnimationSelected(final AnimationContent message) {
			FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(ChatFragment.this::toggleMediaSelection);
		}

		@Override
		public void onMessageCreated(ChatMessage message) {}

		@Override
		public void onMessageSent(ChatMessage message) {}

		@Override
		public void onMessageAdded(ChatMessage message) {
			final FragmentActivity fragmentActivity = getActivity();
			// Only the message with this reserved id refreshes the alerts
			if (message.getId() == -10002L && fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::refreshAlerts);
		}

		@Override
		public void onMessageDeleted(ChatMessage message) {
			final FragmentActivity fragmentActivity = getActivity();
			// The reserved prompt's removal, like its update, refreshes the alerts
			if (message.getId() == -10002L && fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::refreshAlerts);
		}

		@Override
		public void onMessageChanged(ChatMessage message) {}

		@Override
		public void onStateChanged(final StateContent message) {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(() -> showGallery(message));
		}

		@Override
		public void onSessionChanged(Session session) {
			final FragmentActivity fragmentActivity = getActivity();

			if (fragmentActivity == null)
				return;

			final SessionStatus status = session.getStatus();

			// The dead banner shows only when dead alerts are enabled, the status is DEAD and more
			// than DEAD_TIMEOUT_MS have passed since the status date. For example, a status dated
			// 200000 ms ago gives diff 200000 > 180000 and shows the banner. One dated 60000 ms
			// ago leaves the banner as it was. Any other status hides it.
			if (articleEvent.settings.deadAlertEnabled
					&& status != null && status.getType() == SessionStatus.Type.DEAD) {
				final Date now = new Date();
				final long diff = now.getTime() - status.getDate().getTime();

				if (diff > DEAD_TIMEOUT_MS)
					fragmentActivity.runOnUiThread(() -> showDeadBanner(fragmentActivity));
			} else
				fragmentActivity.runOnUiThread(ChatFragment.this::hideDeadBanner);

			// Alerts are refreshed from a session change only when the cache reports unread
			// messages.
			if (DataCache.getDefault().hasUnreadMessages())
				fragmentActivity.runOnUiThread(this::refreshAlertsOnSessionChange);
		}

		@Override
		public void onSettingsUpdated(ArticleEvent event) {
			// Stored before the theme is applied so later session events can read these settings.
			this.articleEvent = event;
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::applyTheme);
		}

		@Override
		public void onArticleSearched(ArticleSearchEvent event) {}

		@Override
		public void onArticleSuggested(ArticleSuggestionEvent event) {}

		@Override
		public void onMediaListed(AnimationListEvent event) {}

		@Override
		public void onMessagesAcknowledged(List<Long> fromIds) {}

		@Override
		public void onMessageFailed(ChatMessage message) {}

		@Override
		public void onMediaSelectionVisibilityChanged(boolean visible) {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(ChatFragment.this::toggleMediaSelection);
		}

		@Override
		public void onDisconnected() {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::showOfflineBanner);
		}

		@Override
		public void onRefresh() {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::showHelpdeskDialog);
		}

		@Override
		public void onClosed() {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::popGallery);
		}

		@Override
		public void onContactFieldRequested(ChatEventType type) {}

		@Override
		public void onError(Throwable throwable) {
			// Only initialization failures open the error dialog; other errors are ignored here.
			if (throwable instanceof InitializationException) {
				final FragmentActivity fragmentActivity = getActivity();
				if (fragmentActivity != null)
					fragmentActivity.runOnUiThread(() -> showErrorDialog((InitializationException)throwable));
			}
		}

		// Wires the dead banner's click to the banner action taken from the stored settings.
		private void showDeadBanner(FragmentActivity context) {
			ChatFragment.this.showDeadBanner(context, articleEvent.channels.getBannerAction());
		}

		private void refreshAlerts() {
			ChatFragment.this.updateAlerts();
		}

		private void refreshAlertsOnSessionChange() {
			ChatFragment.this.updateAlerts();
		}

		private void showErrorDialog(InitializationException e) {
			ChatFragment.this.showErrorDialog(e.getRetryAction());
		}

		// Runs on onReady. It drops the loading dialog, reveals the chat view and clears the
		// offline banner only if the network is up. If the view is already destroyed, nothing
		// happens.
		private void showChatView() {
			View view = getView();
			if (view == null)
				return;
			dismissDialog();
			view.setVisibility(View.VISIBLE);
			if (NetworkMonitor.isNetworkAvailable())
				setOfflineBannerVisible(false);
		}

		private void showOfflineBanner() {
			setOfflineBannerVisible(true);
		}

		private void popGallery() {
			ChatFragment.this.popGallery();
		}

		private void showGallery(StateContent message) {
			ChatFragment.this.showGallery(message);
		}

		private void showHelpdeskDialog() {
			ChatFragment.this.showHelpdeskDialog();
		}

		private void applyTheme() {
			ChatFragment.this.applyTheme();
		}
	};

	/**
	 * Keeps the offline banner in step with connectivity while the fragment is started.
	 */
	private final NetworkListener connectionListener = new NetworkListener() {

		@Override
		public void onAvailable() {
			// A returning network is not enough on its own. The banner hides only when the socket
			// is also connected; otherwise it stays until onReady clears it.
			if (SocketManager.getInstance().isSocketConnected()) {
				final FragmentActivity fragmentActivity = getActivity();
				if (fragmentActivity != null)
					fragmentActivity.runOnUiThread(this::hideOfflineBanner);
			}
		}

		@Override
		public void onLost() {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null)
				fragmentActivity.runOnUiThread(this::showOfflineBanner);
		}

		private void hideOfflineBanner() {
			setOfflineBannerVisible(false);
		}

		private void showOfflineBanner() {
			setOfflineBannerVisible(true);
		}
	};

	/**
	 * Called only on a fresh create. On restore, the child fragment manager brings these fragments
	 * back itself, so adding them again would stack duplicates in each placeholder.
	 */
	private void addChildFragments() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ChatHeaderFragment headerFragment = new ChatHeaderFragment();
		ft.add(R.id.fragment_header_placeholder, headerFragment);

		MessagesFragment messagesFragment = new MessagesFragment();
		ft.add(R.id.fragment_messages_placeholder, messagesFragment);

		MediaSelectionFragment mediaSelectionFragment = new MediaSelectionFragment();
		ft.add(R.id.fragment_media_selection_placeholder, mediaSelectionFragment);

		ComposeFragment composeFragment = new ComposeFragment();
		ft.add(R.id.fragment_compose_placeholder, composeFragment);

		ft.commit();
	}

	/**
	 * Removes whichever tagged dialog is current and commits even when none is found. The
	 * transaction goes on the back stack without a name.
	 */
	private void removeDialogs(FragmentManager fragmentManager) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment dialogFragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
		if (dialogFragment != null)
			ft.remove(dialogFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Replaces the current dialog with the helpdesk dialog under the shared tag. Nothing happens
	 * when the fragment has no manager.
	 */
	private void showHelpdeskDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null)
			return;
		removeDialogs(fragmentManager);
		final HelpdeskDialog helpdeskDialog = HelpdeskDialog.newInstance();
		helpdeskDialog.show(getFragmentManager(), DIALOG_TAG);
	}

	/**
	 * Follows the same replacement pattern as showHelpdeskDialog. It is called when the view is
	 * created, and the dialog stays until onReady dismisses it.
	 */
	private void showLoadingDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null)
			return;
		removeDialogs(fragmentManager);
		final LoadingDialog loadingDialog = LoadingDialog.newInstance();
		loadingDialog.show(getFragmentManager(), DIALOG_TAG);
	}

	/**
	 * Retry runs the action carried by the initialization error. The negative choice finishes the
	 * host activity.
	 */
	private void showErrorDialog(final Runnable retryAction) {
		final FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null)
			return;
		removeDialogs(fragmentManager);
		ErrorDialog errorDialog = ErrorDialog.newInstance(new ErrorDialog.Listener() {

			@Override
			public void onPositive() {
				retryAction.run();
			}

			@Override
			public void onNegative() {
				final FragmentActivity fragmentActivity = getActivity();
				if (fragmentActivity != null)
					fragmentActivity.finish();
			}
		});
		errorDialog.show(fragmentManager, DIALOG_TAG);
	}

	/**
	 * Dismisses the tagged dialog only when it is the loading dialog, so a helpdesk or error
	 * dialog stays up.
	 */
	private void dismissDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager == null)
			return;
		DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_TAG);
		if (dialogFragment instanceof LoadingDialog)
			dialogFragment.dismiss();
	}

	private void setOfflineBannerVisible(boolean visible) {
		offlineBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The click listener captures the context and action passed here; hideDeadBanner clears it
	 * again.
	 */
	private void showDeadBanner(Context context, final BannerAction bannerAction) {
			deadBanner.setOnClickListener(v -> bannerAction.execute(context));
		deadBanner.setVisibility(View.VISIBLE);
	}

	private void hideDeadBanner() {
		deadBanner.setOnClickListener(null);
		deadBanner.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the alert strip from the cached session and settings. The strip shows only when the
	 * session requires a phone. If an email is also required, the strip is red. Otherwise it is
	 * yellow, and its text and click depend on the required types and the forced flag. Example:
	 * required types {PHONE} with forced true give the forced phone text and a phone click, while
	 * {PHONE, EMAIL} give the email text and an email click. Without that session state the strip
	 * is hidden and its listener removed.
	 */
	private void updateAlerts() {
		final DataCache dataCache = DataCache.getDefault();

		final Session session = dataCache.getSession();
		final ArticleEvent channelSettings = dataCache.getSettings();

		if (session != null && session.isPhoneRequired()) {
			final Resources res = getResources();
			final View.OnClickListener onTouchAction;
			if (session.isEmailRequired()) {
				alertView.setBackgroundColor(res.getColor(R.color.chat_alert_red_background));
				alertView.setText(res.getText(R.string.chat_chat_alerts_email_invalid));
				onTouchAction = ChatFragment::onDeadBannerClicked;
			} else {
				final EnumSet<ChatEventType> requiredTypes = channelSettings.settings.getRequiredTypes();
				final boolean onlyPhoneRequired = requiredTypes.contains(ChatEventType.PHONE) && requiredTypes.size() == 1;
				final boolean forced = channelSettings.settings.isForced();
				alertView.setBackgroundColor(res.getColor(R.color.chat_alert_yellow_background));
				if (onlyPhoneRequired) {
					alertView.setText(res.getText(forced ? R.string.chat_chat_alerts_warn_reply_phone_force : R.string.chat_chat_alerts_warn_reply_phone_default));
					onTouchAction = ChatFragment::onPhoneAlertClicked;
				} else {
					alertView.setText(res.getText(forced ? R.string.chat_chat_alerts_warn_reply_email_force : R.string.chat_chat_alerts_warn_reply_email_default));
					onTouchAction = ChatFragment::onEmailAlertClicked;
				}
			}
			alertView.setOnClickListener(onTouchAction);
			alertView.setVisibility(View.VISIBLE);
		} else {
			alertView.setOnClickListener(null);
			alertView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each click handler publishes one bus event and does nothing else.
	 */
	private static void onDeadBannerClicked(View v) {
		CrispBus.getInstance().notifyDeadBannerClicked();
	}

	private static void onPhoneAlertClicked(View v) {
		CrispBus.getInstance().requestContactField(ChatEventType.PHONE);
	}

	private static void onEmailAlertClicked(View v) {
		CrispBus.getInstance().requestContactField(ChatEventType.EMAIL);
	}

	private void showMediaSelection() {
		mediaSelectionPlaceholder.setVisibility(View.VISIBLE);
	}

	private void hideMediaSelection() {
		mediaSelectionPlaceholder.setVisibility(View.GONE);
	}

	/**
	 * Flips visibility based on the current state, so two calls cancel out. VISIBLE becomes GONE,
	 * and anything else becomes VISIBLE.
	 */
	private void toggleMediaSelection() {
		final boolean isVisible = mediaSelectionPlaceholder.getVisibility() == View.VISIBLE;

		if (isVisible)
			hideMediaSelection();
		else
			showMediaSelection();
	}

	/**
	 * Each call adds a new gallery on top, recorded under the GALLERY_TAG back stack name so
	 * popGallery can remove it.
	 */
	private void showGallery(StateContent content) {
		FragmentManager fm = getFragmentManager();

		if (fm == null)
			return;

		GalleryFragment fragment = GalleryFragment.newInstance(content);

		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragment_gallery, fragment);
		ft.addToBackStack(GALLERY_TAG);
		ft.commit();
	}

	private void popGallery() {
		FragmentManager fm;

		fm = getFragmentManager();

		if (fm == null)
			return;

		// The inclusive flag pops the gallery entry itself as well as any entries above it.
		fm.popBackStack(GALLERY_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private void applyTheme() {
		// Translucent shade of the theme color for the banner separators
		@ColorInt int backgroundTint = Theme.ThemeColor.getThemeColor().getShade600();

		int alphaColor = Theme.ThemeColor.addAlpha(backgroundTint, 0.18F);

		deadBannerSeparator.setBackgroundColor(alphaColor);
		offlineBannerSeparator.setBackgroundColor(alphaColor);

		// The first call only records the theme id. A later call with a different id dismisses the
		// loading dialog and recreates the activity, so the views are rebuilt under the new theme.
		// The same id changes nothing beyond the separators.
		if (lastThemeId == 0) {
			lastThemeId = Theme.getThemeId();
		} else if (Theme.getThemeId() != lastThemeId) {
			final FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null) {
				dismissDialog();
				fragmentActivity.recreate();
			}
		}
	}

	@SuppressLint ("WrongConstant")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chat, container, false);

		deadBanner = v.findViewById(R.id.banner_status_dead);
		AppCompatTextView linkedTextView = v.findViewById(R.id.link_banner_dead);
		linkedTextView.setText(InputValidator.linkify(linkedTextView.getText().toString()));

		deadBannerSeparator = v.findViewById(R.id.separator_banner_dead);

		offlineBanner = v.findViewById(R.id.banner_offline);
		offlineBannerSeparator = v.findViewById(R.id.separator_banner_offline);

		alertView = v.findViewById(R.id.alert);

		mediaSelectionPlaceholder = v.findViewById(R.id.fragment_media_selection_placeholder);

		// On restore, the saved flag decides the panel's visibility. A fresh create adds the
		// children and starts with the panel hidden.
		if (savedInstanceState != null) {
			final boolean isMediaSelectionShown = savedInstanceState.getBoolean(MEDIA_SELECTION_SHOWN_KEY);
			if (isMediaSelectionShown)
				showMediaSelection();
			else
				hideMediaSelection();
		} else {
			addChildFragments();
			hideMediaSelection();
		}

		// Applying the theme here records the first theme id, so only later settings updates can
		// trigger a recreate.
		applyTheme();

		// The loading dialog stays until the bus reports ready.
		showLoadingDialog();

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved so onCreateView can restore the panel after recreation, including the recreate
		// triggered by a theme change.
		outState.putBoolean(MEDIA_SELECTION_SHOWN_KEY, mediaSelectionPlaceholder.getVisibility() == View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are registered here and removed in onStop, so events that arrive while the
		// fragment is stopped never reach the banners or dialogs.
		CrispBus.getInstance().addListener(chatListener);
		NetworkMonitor.addListener(connectionListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		CrispBus.getInstance().removeListener(chatListener);
		NetworkMonitor.removeListener(connectionListener);
	}

}
