/*
 * Gives users two ways to make contact. The email button opens a mail composer for a fixed
 * address. If no app can take that intent, a dialog offers to copy the address to the clipboard.
 * The group-chat button opens a chat link in the first of two known client apps that is installed,
 * targeted by package name. If neither client is installed, or the chosen launch fails, it shows
 * an error message.
 */
package com.ralvovio.demo.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.AndroidUtils
import com.ralvovio.demo.ResourceIds.Id
import com.ralvovio.demo.ResourceIds.Layout
import com.ralvovio.demo.ResourceIds.StringIds
import android.content.DialogInterface

class FeedbackActivity : ParentActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layout.activity_feedback)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        findViewById<TextView>(Id.btnEmail).setOnClickListener {
            try {
                // ACTION_SENDTO with a mailto URI matches only email apps. When none is installed,
                // startActivity throws ActivityNotFoundException and the copy dialog below is
                // shown instead.
                startActivity(Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:feedback@mail.example")))
            } catch (e: Exception) {
                MessageDialog.Builder(getBaseActivity()!!)
                        .setTitle(StringIds.dialog_email_title)
                        .setMessage("feedback@mail.example")
                        .setPositiveButton(StringIds.dialog_email_copy, DialogInterface.OnClickListener { d, _ ->
                            copyText("feedback@mail.example")
                            // The dialog is closed only after the address is on the clipboard. The
                            // negative button has no listener and just closes the dialog.
                            d.dismiss()
                        })
                        .setNegativeButton(StringIds.text_cancel, null)
                        .show()
            }
        }

        findViewById<TextView>(Id.btnTelegram).setOnClickListener {

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_group"))

            // Only the first branch whose client is installed runs. If its launch throws, the
            // trace is printed and control falls through to the error message without trying the
            // other client.
            when {
                AndroidUtils.isAppInstalled(getBaseActivity(), "org.telegram.messenger") -> {
                    try {
                        intent.setPackage("org.telegram.messenger")
                        getBaseActivity().startActivity(intent)
                        // Returning from the click lambda here skips the error message after a
                        // successful launch.
                        return@setOnClickListener
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                AndroidUtils.isAppInstalled(getBaseActivity(), "org.thunderdog.challegram") -> {
                    try {
                        intent.setPackage("org.thunderdog.challegram")
                        getBaseActivity().startActivity(intent)
                        return@setOnClickListener
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            if (getBaseActivity() is ParentActivity) {
                // Reached when neither client package is installed or the launch of the chosen one
                // threw.
                getBaseActivity().showMessageRes(StringIds.error_telegram_group)
            }
        }
    }

    /**
     * Returns this activity, typed as ParentActivity, so the click handlers can reach its message
     * helpers.
     */
    private fun getBaseActivity(): ParentActivity = this

    private fun copyText(content: String) {
        // The clipboard system service is cast to ClipboardManager so the clip can be stored as
        // the primary clip.
        val clipboard = getBaseActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the label attached to the clip. The copied value is content.
        val clip = ClipData.newPlainText("text", content)
        clipboard.setPrimaryClip(clip)
    }
}
