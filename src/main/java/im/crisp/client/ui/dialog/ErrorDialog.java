package im.crisp.client.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

/**
 * Alert dialog with retry-style positive and negative actions, both reported to the listener
 * passed at creation.
 */
public final class ErrorDialog extends DialogFragment {
  /**
   * Held only in memory, never in the fragment arguments.
   */
  private Listener listener;

  public ErrorDialog() {
  }

  private ErrorDialog(Listener listener) {
    this.listener = listener;
  }

  public static ErrorDialog newInstance(Listener listener) {
    return new ErrorDialog(listener);
  }

  /**
   * Cancelling counts as the negative choice, so the listener hears onNegative for both cancel and
   * the negative button. The fragment takes the dialog's cancel listener, so this is its onCancel.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    listener.onNegative();
    dismiss();
  }

  private void onPositiveClicked(DialogInterface dialog, int id) {
    listener.onPositive();
    dismiss();
  }

  private void onNegativeClicked(DialogInterface dialog, int id) {
    listener.onNegative();
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Title, message, both buttons and the cancel listener all come from string resources and the
    // handlers above.
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.title_dialog_error)
        .setMessage(R.string.message_dialog_error)
        .setPositiveButton(R.string.positive_dialog_error, this::onPositiveClicked)
        .setNegativeButton(R.string.negative_dialog_error, this::onNegativeClicked)
        .setOnCancelListener(this::onCancel)
        .create();
  }

  public interface Listener {
    void onPositive();

    void onNegative();
  }
}
