/*
 * Shared dialog button listener that dismisses whichever dialog was clicked, if any.
 */
package com.ralvovio.demo.ui

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
