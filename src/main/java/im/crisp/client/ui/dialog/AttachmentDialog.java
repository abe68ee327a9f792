/*
 * Offers a bottom sheet with a photo choice and a file choice, and reports the pick to the target
 * fragment set on this dialog. The result code goes through that fragment's onActivityResult, with
 * the target request code and null data. Tapping photo or file reports first and then dismisses.
 * Cancelling reports resultCancel from onCancel.
 */
package im.crisp.client.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.crisp.client.R;

public class AttachmentDialog extends BottomSheetDialogFragment {
  /**
   * Result codes passed as onActivityResult's resultCode: photo is -1, file is -2, cancel is 0.
   */
  public static final int resultPhoto = -1;
  public static final int resultFile = -2;
  public static final int resultCancel = 0;

  public static AttachmentDialog newInstance() {
    return new AttachmentDialog();
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_dialog_attachment, container, false);

    view.findViewById(R.id.button_attachment_photo).setOnClickListener(this::onPhotoClicked);
    view.findViewById(R.id.button_attachment_file).setOnClickListener(this::onFileClicked);

    return view;
  }

  private void onPhotoClicked(View view) {
    // The result is sent before dismiss(), while the target fragment is still reachable from this
    // dialog.
    sendResult(resultPhoto);
    dismiss();
  }

  private void onFileClicked(View view) {
    sendResult(resultFile);
    dismiss();
  }

  private void sendResult(int code) {
    // With no target fragment set, the choice is dropped silently and the dialog still closes.
    Fragment fragment = getTargetFragment();
    if (fragment != null) {
      int requestCode = getTargetRequestCode();

      fragment.onActivityResult(requestCode, code, null);
    }
  }

  /**
   * A dismissal reports nothing itself: a chosen photo or file has been reported already, and a
   * cancel is reported by onCancel.
   */
  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    super.onCancel(dialog);
    // Cancel means back press or a touch outside the sheet, with nothing chosen, so the target
    // gets 0.
    sendResult(resultCancel);
  }
}
