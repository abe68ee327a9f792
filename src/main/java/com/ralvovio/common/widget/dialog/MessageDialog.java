/*
 * AlertDialog whose show recolors the negative and neutral buttons, plus a Builder that defaults
 * to the message dialog theme.
 */
package com.ralvovio.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ralvovio.demo.AppResources;

public class MessageDialog extends AlertDialog {

    protected MessageDialog(@NonNull final Context context) {
        super(context);
    }

    @Override
    public void show() {
        // The buttons are looked up after super.show, once the dialog's views exist; the positive
        // button keeps its theme colour.
        super.show();
        getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getContext().getResources().getColor(AppResources.color.colorTextGreyLight));
        getButton(DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(getContext().getResources().getColor(AppResources.color.colorTextGrey));
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(final Context context) {
            super(context, AppResources.style.Pluto_Widget_Dialog_Message);
        }

        public Builder(final Context context, final int themeResId) {
            super(context, themeResId);
        }

        @Override
        public Builder setView(final View view) {
            super.setView(view);
            return this;
        }

        /**
         * Same as create().
         */
        public AlertDialog build() {
            return create();
        }
    }

}
