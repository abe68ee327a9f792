/*
 * Adds visibility callbacks to Fragment that a host drives by calling dispatchDisplay and
 * dispatchHide. The displayed flag tracks the current state so repeated calls of the same kind do
 * nothing, and hasDisplayed tells the first display apart from later ones.
 */
package com.ralvovio.common.widget;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvovio.demo.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseFragment extends Fragment {

    private boolean viewCreated;

    private AtomicBoolean displayed = new AtomicBoolean(false);

    private AtomicBoolean hasDisplayed = new AtomicBoolean(false);

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Clicks on the fragment's root view are logged through DebugLog.
        view.setOnClickListener(BaseFragment::logClick);
    }

    private static void logClick(View view) {
        DebugLog.dump("");
    }

    /**
     * The first call runs onFirstDisplay then onDisplay; after a dispatchHide, the next call runs
     * onReDisplay then onDisplay.
     */
    public final void dispatchDisplay() {
        if (!displayed.get()) {
            displayed.set(true);
            if (hasDisplayed.get()) {
                onReDisplay();
            } else {
                onFirstDisplay();
            }
            onDisplay();
        }
    }

    public final void dispatchHide() {
        if (displayed.get()) {
            displayed.set(false);
            onHide();
        }
    }

    /**
     * Sets hasDisplayed; an override that skips super makes every display count as the first.
     */
    protected void onFirstDisplay() {
        hasDisplayed.set(true);
    }

    protected void onDisplay() {
        DebugLog.debug("BaseFragment", "onDisplay " + getClass().getSimpleName());
    }

    protected void onReDisplay() {
        DebugLog.debug("BaseFragment", "onReDisplay " + getClass().getSimpleName());
    }

    protected void onHide() {
        DebugLog.debug("BaseFragment", "onHide " + getClass().getSimpleName());
    }

}
