/*
 * Shared click listener that logs the session out on any click.
 */
package com.ralvovio.demo.ui

import android.view.View
import com.ralvovio.demo.UserSession

object SignOutClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        UserSession.getInstance().logout()
    }
}
