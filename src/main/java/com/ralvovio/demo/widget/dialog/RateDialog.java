/*
 * Message dialog that asks the user to rate the app, with its title and button labels taken from
 * string resources through the constructor's context. The positive button passes that context to
 * AppNavigator.rateApp, and the negative button just dismisses the dialog.
 */
package com.ralvovio.demo.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.ralvovio.common.widget.dialog.MessageDialog;
import com.ralvovio.demo.AppNavigator;
import com.ralvovio.demo.ResourceIds;

public class RateDialog extends MessageDialog {

    public RateDialog(Context context) {
        super(context);
        this.setTitle(ResourceIds.StringIds.dialog_rate_title);
        // The lambda captures the constructor's context, so rateApp receives that context rather
        // than the dialog interface.
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(ResourceIds.StringIds.dialog_rate_select),(dialogInterface, i) -> {
            onRateSelected(context, dialogInterface, i);
        });
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(ResourceIds.StringIds.dialog_rate_cancel), this::onRateCancelled);
    }

    private static void onRateSelected(Context context, DialogInterface dialogInterface, int i) {
        AppNavigator.INSTANCE.rateApp(context);
    }

    private void onRateCancelled(DialogInterface dialogInterface, int i) {
        this.dismiss();
    }
}
