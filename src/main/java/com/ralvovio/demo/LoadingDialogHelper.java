/*
 * Shows short toasts and a single full-screen loading dialog over one activity, and moves the work
 * onto the main thread with RxJava so callers may use any thread. getDialog creates the dialog and
 * its inner views once and reuses them. show and dismiss both go through it, so a dismiss before
 * any show creates the dialog only to dismiss it.
 */
package com.ralvovio.demo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class LoadingDialogHelper {
    private Activity activity;
    private volatile AlertDialog dialog;
    private Toast toast;
    private View loadingPage;
    private View loadingPost;
    private View loadingView;

    public LoadingDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> showToastOnUi(s));
    }

    /**
     * Cancelling the previous toast first means only the latest message stays on screen.
     */
    private void showToastOnUi(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToastRes(int msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> displayToastRes(s));
    }

    private void displayToastRes(Integer resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public synchronized void show() {
        // The dialog is created and shown on the main thread.
        Observable.fromCallable(this::getDialog)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(dialog -> {
                    // Skips the call while the dialog is already visible, so a repeated show
                    // leaves the visible dialog untouched.
                    return isNotShowing(dialog);
                })
                .map(dialog -> showLoadingView(dialog))
                .subscribe(Dialog::show, Throwable::printStackTrace);
    }

    private static Boolean isNotShowing(final AlertDialog dialog) {
        return !dialog.isShowing();
    }

    /**
     * Relies on loadingPost having been set by getDialog, which always runs earlier in the same
     * chain.
     */
    private AlertDialog showLoadingView(final AlertDialog dialog) {
        loadingPost.setVisibility(View.VISIBLE);
        return dialog;
    }

    public synchronized void dismiss() {
        Observable.fromCallable(this::getDialog)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Dialog::dismiss, Throwable::printStackTrace);
    }

    // Lazily creates the loading dialog.
    private synchronized AlertDialog getDialog() {
        // The view fields are filled here together with the dialog, so they stay null until the
        // first show or dismiss.
        if (dialog == null) {
            synchronized (AlertDialog.class) {
                if (dialog == null) {
                    final View view = View.inflate(activity, ResourceIds.Layout.plus_page_loading, null);
                    loadingView = view.findViewById(ResourceIds.Id.loading_view);
                    loadingPage = view.findViewById(ResourceIds.Id.loadingPage);
                    loadingPost = view.findViewById(ResourceIds.Id.loadingPost);
                    dialog = new AlertDialog.Builder(activity, ResourceIds.Style.APP_Dialog_Loading)
                            .setView(view)
                            .create();
                    // Touches outside the dialog do not close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnShowListener(di -> adjustDialogSize(di));
                }
            }
        }
        return dialog;
    }

    /**
     * Runs on every show and stretches the loading view to the full screen width and height.
     */
    private void adjustDialogSize(DialogInterface di) {
        ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
        layoutParams.width = AndroidUtils.getScreenWidth();
        layoutParams.height = AndroidUtils.getScreenHeight();
        loadingView.setLayoutParams(layoutParams);
    }
}
