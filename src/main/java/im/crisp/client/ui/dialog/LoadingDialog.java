/*
 * Shows a title-less dialog with the loading layout that back press and outside touches cannot
 * dismiss, so only the code that showed it can close it.
 */
package im.crisp.client.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

public final class LoadingDialog extends DialogFragment {

  public static LoadingDialog newInstance() {
    return new LoadingDialog();
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    View view = inflater.inflate(R.layout.fragment_dialog_loading, container, false);

    // Blocks cancellation by back press or outside touch.
    setCancelable(false);

    return view;
  }
}
