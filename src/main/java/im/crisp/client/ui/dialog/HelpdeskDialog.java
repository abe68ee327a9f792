/*
 * Shows a full-screen helpdesk with two states: a search view and an article view. Typing in the
 * search field schedules a search on a background Timer. The search waits 200 ms, and a newer
 * keystroke replaces it. The search shows the spinner and asks CrispBus for articles. The bus
 * listener, registered only between onStart and onStop, receives results and suggestions and moves
 * them to the UI thread. There it fills the RecyclerView or shows the "no result" text, then stops
 * the spinner. Tapping a result builds the article URL from the cached helpdesk settings and loads
 * it in a WebView. The open article URL and the query are saved and restored across recreation.
 */
package im.crisp.client.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.model.settings.Helpdesk;
import im.crisp.client.ui.article.ArticleAdapter;
import im.crisp.client.ui.article.ArticleViewHolder;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.internal.utils.TextFormatter;
import im.crisp.client.internal.utils.ThemeHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives taps on result rows from ArticleAdapter through onClick, which is why the adapter is
 * built with this dialog.
 */
public final class HelpdeskDialog extends DialogFragment implements ArticleViewHolder.OnArticleClickListener {
  private static final String ARTICLE_URL_KEY = "articleURL";
  private static final String SEARCH_QUERY_KEY = "searchQuery";
  private static final int searchDelayMillis = 200;
  /**
   * Timer runs its tasks on its own background thread, so any view work started from a task is
   * posted back with runOnUiThread.
   */
  private final Timer searchTimer = new Timer();
  /**
   * Only article search and suggestion events matter here, and every other callback is empty. Each
   * handled event is posted to the UI thread. It is dropped when the fragment has no activity, for
   * example after it was detached.
   */
  private final CrispBus.ChatBusListener helpdeskListener = new CrispBus.ChatBusListener() {

    private void showSearchResults(final ArticleSearchEvent event) {
      List<ArticleSearchEvent.SearchResult> articles = event.getResults();

      // An empty list shows the "no result" text instead of the list. While an article is open,
      // both stay hidden under it.
      final int shown = articleContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
      if (articles.isEmpty()) {
        searchResults.setVisibility(View.GONE);
        noResultText.setVisibility(shown);
      } else {
        noResultText.setVisibility(View.GONE);
        searchResults.setVisibility(shown);

        // The adapter is created on the first non-empty result and reused for later ones, so the
        // list keeps its RecyclerView binding.
        ArticleAdapter adapter = (ArticleAdapter) searchResults.getAdapter();

        if (adapter == null) {
          adapter = new ArticleAdapter(articles, HelpdeskDialog.this);
          searchResults.setAdapter(adapter);
        } else {
          adapter.setArticles(articles);
        }
      }

      // Every search event hides the spinner, whether or not results came back.
      hideLoader();
    }

    private void showSuggestion(ArticleSuggestionEvent event) {
      // The suggestion shows the event's first result. It is cleared directly by search() when the
      // query becomes empty.
      searchSuggest.setText(event.getFirstResult());

      hideLoader();
    }

    @Override
    public void onArticleSearched(final ArticleSearchEvent event) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(() -> showSearchResults(event));
      }
    }

    @Override
    public void onArticleSuggested(final ArticleSuggestionEvent event) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(() -> showSuggestion(event));
      }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onMessageFailed(ChatMessage message) {
    }

    @Override
    public void onMessageSent(ChatMessage message) {
    }

    @Override
    public void onMessageChanged(ChatMessage message) {
    }

    @Override
    public void onMessageCreated(ChatMessage message) {
    }

    @Override
    public void onMessageAdded(ChatMessage message) {
    }

    @Override
    public void onMessageDeleted(ChatMessage message) {
    }

    @Override
    public void onMessagesAcknowledged(List<Long> ids) {
    }

    @Override
    public void onAnimationSelected(AnimationContent content) {
    }

    @Override
    public void onStateChanged(StateContent content) {
    }

    @Override
    public void onMediaSelectionVisibilityChanged(boolean visible) {
    }

    @Override
    public void onSessionChanged(Session sessionEvent) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onSmileySelected(SmileyList smiley) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onError(Throwable error) {
    }

    @Override
    public void onContactFieldRequested(ChatEvent.ChatEventType payload) {
    }

    @Override
    public void onMediaListed(AnimationListEvent event) {
    }

    @Override
    public void onSettingsUpdated(ArticleEvent settings) {
    }
  };
  private LinearLayout searchBar;
  private AppCompatImageButton searchCloseButton;
  private AppCompatImageView searchIcon;
  private AppCompatImageView searchLoader;
  private ObjectAnimator loaderAnimator;
  private AppCompatEditText searchField;
  private AppCompatTextView searchSuggest;
  private FrameLayout articleBar;
  private AppCompatImageButton articleBackButton;
  private AppCompatImageButton articleOpenButton;
  private RecyclerView searchResults;
  private AppCompatTextView noResultText;
  private FrameLayout articleContainer;
  private WebView articleWebView;
  private ProgressBar articleProgress;
  private LinearLayout bottomBar;
  private AppCompatImageView bottomBarIcon;
  private AppCompatTextView bottomBarText;
  /**
   * The debounced search still waiting on searchTimer. It is replaced on every call to search().
   */
  private TimerTask searchTask;

  public static HelpdeskDialog newInstance() {
    return new HelpdeskDialog();
  }

  private void setupListeners() {
    searchCloseButton.setOnClickListener(this::onCloseClicked);
    // Every text change runs search(), including the setText used when restoring a saved query in
    // onCreateView.
    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        search(s.toString());
      }
    });
    searchField.setOnEditorActionListener(this::onEditorAction);
    bottomBar.setOnClickListener(this::onBottomBarClicked);
    articleBackButton.setOnClickListener(this::onBackClicked);
    articleWebView.setWebViewClient(new WebViewClient() {
      // Stays false until the current page finishes, so navigations during the first load stay
      // inside the WebView. After that, link taps leave the WebView.
      private boolean pageLoaded = false;

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageLoaded = false;
        articleProgress.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        pageLoaded = true;
        articleProgress.setVisibility(View.GONE);
      }

      // Links followed once the article has loaded open outside the dialog.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!pageLoaded) {
          // Returning false lets the WebView load the URL itself.
          return false;
        } else {
          openExternalLink(url);
          // Returning true stops the WebView, so the article stays on screen while the link opens
          // elsewhere.
          return true;
        }
      }
    });
  }

  private void showLoader() {
    searchIcon.setVisibility(View.GONE);
    searchLoader.setVisibility(View.VISIBLE);
    // The first call starts the animator. Later calls resume it from the angle where hideLoader
    // paused it.
    if (loaderAnimator.isPaused()) {
      loaderAnimator.resume();
    } else {
      loaderAnimator.start();
    }
  }

  private void hideLoader() {
    searchLoader.setVisibility(View.GONE);
    searchIcon.setVisibility(View.VISIBLE);
    // Pausing, rather than ending, keeps the animator ready for showLoader to resume it.
    loaderAnimator.pause();
  }

  private void applyTheme() {
    final int regularColor = ThemeHelper.theme.getThemeColor().getRegular();
    final int buttonColor =
        getResources().getColor(R.color.helpdesksearch_backbutton_background);
    // Both the back button and the close button get this same drawable object, with the fixed
    // button colour and 2 dp corners.
    final RoundedDrawable buttonDrawable = new RoundedDrawable(buttonColor, SdkInfo.dpToPx(2));
    // The 26 dp radius rounds the spinner's background, while the article open button keeps 2 dp
    // corners in the theme colour.
    searchLoader.setBackgroundDrawable(new RoundedDrawable(regularColor, SdkInfo.dpToPx(26)));
    articleOpenButton.setBackgroundDrawable(new RoundedDrawable(regularColor, SdkInfo.dpToPx(2)));
    articleBackButton.setBackgroundDrawable(buttonDrawable);
    searchCloseButton.setBackgroundDrawable(buttonDrawable);
    bottomBarText.setTextColor(regularColor);
    // A single empty state set matches every view state, so the icon is tinted with the theme
    // colour whatever its state.
    ColorStateList tintList =
        new ColorStateList(new int[][]{new int[]{}}, new int[]{regularColor});
    ImageViewCompat.setImageTintList(bottomBarIcon, tintList);
    // SRC_IN repaints the indeterminate progress drawable in the theme colour and keeps its shape.
    articleProgress.getIndeterminateDrawable().setColorFilter(regularColor, PorterDuff.Mode.SRC_IN);
  }

  private void showSearchView() {
    articleBar.setVisibility(View.GONE);
    searchBar.setVisibility(View.VISIBLE);
    articleContainer.setVisibility(View.GONE);
    // Blanking the page and clearing history discards the last article, so the WebView holds no
    // old page or back stack when the next article opens.
    articleWebView.loadUrl("about:blank");
    articleWebView.clearHistory();
    searchResults.setVisibility(View.VISIBLE);
    bottomBar.setVisibility(View.VISIBLE);
  }

  private void openArticle(final String url) {
    searchBar.setVisibility(View.GONE);
    articleBar.setVisibility(View.VISIBLE);
    searchResults.setVisibility(View.GONE);
    articleContainer.setVisibility(View.VISIBLE);
    bottomBar.setVisibility(View.GONE);
    articleWebView.loadUrl(url);
    // The listener is replaced on each open, so the open button always sends the URL of the
    // article now shown.
    articleOpenButton.setOnClickListener(view -> onOpenArticleClicked(url, view));
  }

  private void openExternalLink(String url) {
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // When no installed app can handle the URL, nothing happens and no error is shown.
      if (intent.resolveActivity(fragmentActivity.getPackageManager()) != null) {
        fragmentActivity.startActivity(intent);
      }
    }
  }

  /**
   * Debounces searching: any pending task is cancelled, and a new one runs 200 ms later. For
   * example, typing "a", "ab" and "abc" within 200 ms schedules three tasks. The first two are
   * cancelled, and only "abc" is searched, 200 ms after the last keystroke. An empty query is
   * still searched.
   */
  private void search(String query) {
    if (searchTask != null) {
      searchTask.cancel();
      searchTask = null;
    }

    searchTask = new TimerTask() {
      private void startSearch() {
        showLoader();
      }

      @Override
      public void run() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
          // The spinner is shown on the UI thread. The search request itself is sent from the
          // timer thread on the next line.
          activity.runOnUiThread(this::startSearch);
        }

        CrispBus.getInstance().searchArticles(query);
      }
    };

    searchTimer.schedule(searchTask, searchDelayMillis);

    // An empty query clears the suggestion at once, without waiting for the delayed search.
    if (query.isEmpty()) {
      searchSuggest.setText(null);
    }
  }

  /**
   * Builds the article URL as the helpdesk URL followed by "/locale/article/slug". For example,
   * locale "en" and slug "reset-password" give the helpdesk URL plus "/en/article/reset-password".
   * If the settings, the resolved helpdesk or its URL is null, nothing opens.
   */
  private void openArticle(final ArticleSearchEvent.SearchResult article) {
    final ArticleEvent settings = DataCache.getDefault().getSettings();

    if (settings != null) {
      final Helpdesk helpdesk = settings.helpdesk.resolve(true);
      if (helpdesk != null) {
        final Uri uri = helpdesk.getUrl();
        if (uri != null) {
          openArticle(uri.toString() + "/" + article.getLocale() + "/article/" + article.getSlug());
        }
      }
    }
  }

  private void onCloseClicked(View view) {
    dismiss();
  }

  private void onOpenArticleClicked(String url, View view) {
    openExternalLink(url);
  }

  private void onBottomBarClicked(View view) {
    FragmentActivity fragmentActivity = getActivity();
    ArticleEvent settings = DataCache.getDefault().getSettings();

    if (fragmentActivity == null) {
      return;
    }
    if (settings == null) {
      return;
    }
    // Like in openArticle(Article), a website with no helpdesk opens nothing.
    Helpdesk helpdesk = settings.helpdesk.resolve(true);
    if (helpdesk != null)
      helpdesk.open(fragmentActivity);
  }

  private void onBackClicked(View view) {
    showSearchView();
  }

  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      Editable editable = searchField.getText();
      // Null editor text counts as an empty query.
      String query = (editable != null) ? editable.toString() : "";
      search(query);
    }

    // Returning false leaves the action unconsumed, so the keyboard's default handling for it
    // still runs.
    return false;
  }

  @Override
  public void onClick(ArticleSearchEvent.SearchResult result) {
    openArticle(result);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int styleId = ThemeHelper.getStyle();
    // Applies the theme's style to the dialog before its window and views are created.
    setStyle(STYLE_NORMAL, styleId);
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // A window feature must be requested before content is added, so this runs before the layout
    // is inflated and attached.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    View view = inflater.inflate(R.layout.fragment_dialog_helpdesk, container, false);

    searchBar = view.findViewById(R.id.helpdesk_search_bar);
    searchCloseButton = view.findViewById(R.id.helpdesk_search_close);
    searchIcon = view.findViewById(R.id.helpdesk_search_icon);
    searchLoader = view.findViewById(R.id.helpdesk_search_loader);
    searchField = view.findViewById(R.id.helpdesk_search_field);
    searchSuggest = view.findViewById(R.id.helpdesk_search_suggest);
    articleBar = view.findViewById(R.id.helpdesk_article_bar);
    articleBackButton = view.findViewById(R.id.helpdesk_article_back);
    articleOpenButton = view.findViewById(R.id.helpdesk_article_open);
    searchResults = view.findViewById(R.id.helpdesk_search_results);
    noResultText = view.findViewById(R.id.helpdesk_search_noresult);
    articleContainer = view.findViewById(R.id.helpdesk_article);
    articleWebView = view.findViewById(R.id.helpdesk_article_content);
    // JavaScript is enabled for helpdesk pages loaded in this WebView.
    articleWebView.getSettings().setJavaScriptEnabled(true);
    articleProgress = view.findViewById(R.id.helpdesk_article_progress);
    bottomBar = view.findViewById(R.id.helpdesk_bottombar);
    bottomBarIcon = view.findViewById(R.id.helpdesk_bottombar_icon);
    bottomBarText = view.findViewById(R.id.helpdesk_bottombar_text);

    // Runs the layout's bottom bar text through TextFormatter and puts the result back.
    bottomBarText.setText(TextFormatter.format(bottomBarText.getText().toString()));

    // One full linear turn per second, repeated forever. showLoader and hideLoader only resume or
    // pause it.
    loaderAnimator = ObjectAnimator.ofFloat(searchLoader, "rotation", 0f, 360f);
    loaderAnimator.setDuration(1000);
    loaderAnimator.setInterpolator(new LinearInterpolator());
    loaderAnimator.setRepeatCount(ObjectAnimator.INFINITE);

    applyTheme();
    // Listeners are attached before state is restored, so the restored setText below reaches the
    // text watcher and runs a search.
    setupListeners();

    // A new dialog starts with an empty-query search. A restored one re-enters its saved query, or
    // searches empty if none was saved, and then reopens any saved article.
    if (savedInstanceState == null) {
      search("");
    } else {
      final String searchQuery = savedInstanceState.getString(SEARCH_QUERY_KEY);

      if (searchQuery != null) {
        searchField.setText(searchQuery);
      } else {
        search("");
      }

      final String url = savedInstanceState.getString(ARTICLE_URL_KEY);

      if (url != null) {
        // Opening the saved article hides the results that the restored search will fill in the
        // background.
        openArticle(url);
      }
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    final String url;
    // A URL is saved only while an article is shown. Otherwise null is saved, and a restore stays
    // on the result list.
    if (articleContainer.getVisibility() == View.VISIBLE) {
      url = articleWebView.getUrl();
    } else {
      url = null;
    }
    outState.putString(ARTICLE_URL_KEY, url);

    Editable editable = searchField.getText();
    String searchQuery = (editable != null) ? editable.toString() : "";
    // Null editor text is saved as an empty string, so a restore takes the setText path rather
    // than the fallback search.
    outState.putString(SEARCH_QUERY_KEY, searchQuery);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Registered only while started, so search events that arrive while the dialog is stopped are
    // never delivered to it.
    CrispBus.getInstance().addListener(helpdeskListener);
  }

  @Override
  public void onStop() {
    super.onStop();

    CrispBus.getInstance().removeListener(helpdeskListener);
  }

}
