/*
 * Keeps a per-install device identifier in a named key-value store and mirrors it to a file in the
 * public Download folder, so it can be recovered when the store is empty. The deviceId getter
 * reads the store first. If the store is empty and storage permission is granted, it falls back to
 * the file; otherwise it generates an MD5 of a random UUID. The companion supplies the lazy shared
 * instance, the permission check and the file path.
 */
package com.ralvovio.demo

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID

class DeviceIdKeeper :
    NamedStore(AppKeeper.getInstance().context, "_d_keeper") {
    val deviceId: String
        get() {
            val stored = getStringValue(KEY, "")
            val newId: String
            if (StringUtils.isEmpty(stored)) {
                if (hasStoragePermission()) {
                    if (resolveDownloadFile().exists()) {
                        newId = try {
                            IOUtils.toString(
                                FileInputStream(resolveDownloadFile()),
                                "UTF-8"
                            )
                        } catch (e: Exception) {
                            // A failed read leaves newId empty, and that empty value is still
                            // saved under KEY below.
                            e.printStackTrace()
                            ""
                        }
                    } else {
                        newId = Md5Util.md5(UUID.randomUUID().toString())
                        try {
                            val output: OutputStream =
                                FileOutputStream(resolveDownloadFile())
                            output.write(newId.toByteArray())
                            output.close()
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                } else {
                    newId = Md5Util.md5(UUID.randomUUID().toString())
                }
                setStringValue(KEY, newId)
            } else {
                // When an id is already stored but the file is missing, the stored id is written
                // back so both copies match.
                if (hasStoragePermission() && !resolveDownloadFile().exists()) {
                    try {
                        val output: OutputStream =
                            FileOutputStream(resolveDownloadFile())
                        output.write(stored.toByteArray())
                        output.close()
                    } catch (e: Exception) {
                        // ignore
                    }
                }
            }
            // Rereads the store instead of returning newId, so the result is whatever
            // setStringValue persisted.
            return getStringValue(KEY, "")
        }

    companion object {
        private const val KEY = "device_id"
        val instance: DeviceIdKeeper by lazy { DeviceIdKeeper() }

        private fun hasStoragePermission(): Boolean {
            // Before API 23, permissions are granted at install time, so the check simply returns
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val hasPermission: Int = AppKeeper.getInstance().context.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                return hasPermission == PackageManager.PERMISSION_GRANTED
            }
            return true
        }

        private fun resolveDownloadFile(): File {
            val dir: File = File(
                Environment.getExternalStorageDirectory(), "Download"
            )
            val file: File =
                File(dir, Md5Util.md5(AppKeeper.getInstance().context.packageName))
            // The mkdirs result is ignored, so a failed folder creation only shows up as an
            // exception in the write blocks above, where it is caught.
            file.parentFile.mkdirs()
            return file
        }
    }
}
