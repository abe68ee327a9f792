// Stands in for the fragment view lookup of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main;

import android.view.View;

import androidx.fragment.app.Fragment;

/** Finds a view in a fragment's view, or gives null while the fragment has no view. */
public final class FragmentViews {
    private FragmentViews() {
    }

    /**
     * Also returns null when no view has this id. Callers must handle null, for example before
     * onCreateView or after onDestroyView.
     */
    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
