// Stands in for azhon appupdate's download manager (not served): downloads the APK from apkUrl into
// the app's cache dir, checks its MD5 when one is given, and hands it to the package installer.
package com.azhon.appupdate.manager

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.azhon.appupdate.config.UpdateConfiguration
import java.io.File
import java.net.URL
import java.security.MessageDigest

/**
 * Unlike the library, start() shows no dialog or notification and ignores configuration and the
 * version, content and icon fields: it downloads apkUrl on a new thread, deletes a file whose MD5
 * mismatches, and otherwise opens the installer.
 */
class UpdateManager private constructor(private val context: Context) {
    var apkName: String = "update.apk"
    var md5: String? = null
    var apkUrl: String? = null
    var versionName: String? = null
    var versionCode: Int = 0
    var updateContent: String? = null
    var isShowNotification: Boolean = false
    var configuration: UpdateConfiguration? = null
    var iconRes: Int = 0

    fun start() {
        val url = apkUrl
        if (url.isNullOrEmpty()) return
        Thread {
            try {
                val file = File(context.cacheDir, apkName)
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                val expected = md5
                if (!expected.isNullOrEmpty() && !expected.equals(md5Of(file), ignoreCase = true)) {
                    file.delete()
                    return@Thread
                }
                install(file)
            } catch (e: Exception) {
                Log.e("UpdateManager", "download failed", e)
            }
        }.start()
    }

    private fun install(file: File) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    private fun md5Of(file: File): String {
        val digest = MessageDigest.getInstance("MD5").digest(file.readBytes())
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    companion object {
        @Volatile
        private var instance: UpdateManager? = null

        @JvmStatic
        fun getInstance(context: Context): UpdateManager =
            instance ?: synchronized(this) {
                instance ?: UpdateManager(context.applicationContext).also { instance = it }
            }
    }
}
