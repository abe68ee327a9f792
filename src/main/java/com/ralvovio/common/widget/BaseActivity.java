/*
 * Installs an optional toolbar as the support action bar, with a navigation button that finishes
 * the activity by default, and offers keyboard and title helpers. It also records attached
 * BaseFragment instances by the container and position parsed from their tags, in a two-level
 * SparseArray built lazily in onAttachFragment and dropped in onDestroy.
 */
package com.ralvovio.common.widget;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvovio.demo.AndroidUtils;
import com.ralvovio.demo.AppResources;
import com.ralvovio.demo.StringUtils;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    /**
     * The outer key is the container number from the tag and the inner key the position; each
     * value is the first BaseFragment attached for that pair.
     */
    private SparseArray<SparseArray<BaseFragment>> fragmentCache;
    private SparseIntArray fragmentIndexes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragmentCache != null) {
            fragmentCache.clear();
            fragmentCache = null;
        }
        if (fragmentIndexes != null) {
            fragmentIndexes.clear();
            fragmentIndexes = null;
        }
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is taken only when the view with that id is a Toolbar; otherwise the field
        // keeps its previous value, which is null on the first call.
        if (findViewById(AppResources.id.toolbar) instanceof Toolbar) {
            toolbar = findViewById(AppResources.id.toolbar);
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Navigation clicks go through createNavigationListener, so subclasses can replace the
            // default of finishing the activity.
            toolbar.setNavigationOnClickListener(createNavigationListener());
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    protected View.OnClickListener createNavigationListener() {
        return this::onBackClick;
    }

    public void hideKeyboardIfNeeded() {
        // Acts only when the keyboard is shown and the focused view is an EditText, since
        // setSoftInputVisible is called on that focused view.
        if (AndroidUtils.isSoftInputShown(self()) && getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            AndroidUtils.setSoftInputVisible(getCurrentFocus(), false);
        }
    }

    protected void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
            // Both the toolbar and the action bar built on it get the title.
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onAttachFragment(final Fragment fragment) {
        super.onAttachFragment(fragment);
        if (!(fragment instanceof BaseFragment)) {
            return;
        }
        // tags look like "container:position"
        if (fragment.getTag() != null) {
            // Example: the tag "3:1" gives container 3 and position 1; a tag without a colon or
            // with a container not above zero is skipped, and parts after the second are ignored.
            final String[] tags = fragment.getTag().split(":");
            if (tags.length > 1) {
                final int container = StringUtils.toInt(tags[0]);
                if (container > 0) {
                    final int position = StringUtils.toInt(tags[1]);
                    if (fragmentCache == null) {
                        fragmentCache = new SparseArray<>();
                    }
                    SparseArray<BaseFragment> containerFragments = fragmentCache.get(container);
                    if (fragmentCache.get(container) == null) {
                        containerFragments = new SparseArray<>();
                        fragmentCache.put(container, containerFragments);
                    }
                    // An existing fragment at the same position is kept, so a later fragment with
                    // a duplicate tag does not replace it.
                    if (containerFragments.get(position) == null) {
                        containerFragments.put(position, (BaseFragment) fragment);
                    }
                }
            }
        }
    }

    protected BaseActivity self() {
        return this;
    }

}
