/*
 * Sets up the Crisp chat SDK only when the remote config enables it. It opens Crisp's chat screen
 * from any non-null context and does nothing for a null one.
 */
package com.ralvovio.demo.utils

import android.content.Context
import android.content.Intent
import com.ralvovio.presentation.remote.RemoteConfig
import im.crisp.client.ChatActivity
import im.crisp.client.Crisp

object ChatHelper {

  fun configure(context: Context) {
    if (RemoteConfig.isCrispEnabled) {
      Crisp.configure(RemoteConfig.crispWebsiteId)
    }
  }

  fun openChat(context: Context?) {
    val intent = Intent(context ?: return, ChatActivity::class.java)
    context?.startActivity(intent)
  }

}
