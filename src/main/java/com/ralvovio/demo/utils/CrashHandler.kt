/*
 * Replaces the process-wide uncaught-exception handler with a singleton that reacts to each crash.
 * On a crash it shows a toast from a spare looper thread, records the app version and the Build
 * fields, and writes them with the stack trace to a timestamped log file. init must run first,
 * because it sets the lateinit context and remembers the previous default handler. handleException
 * returns false in every case, so each crash is then passed on to that previous handler.
 */
package com.ralvovio.demo.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.ralvovio.demo.AppKeeper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class CrashHandler : Thread.UncaughtExceptionHandler {
  companion object {
    var instance: CrashHandler? = null

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * handler.
     */
    fun ensureInstance(): CrashHandler? {
      if (instance == null) {
        synchronized(CrashHandler::class.java) {
          if (instance == null) {
            instance = CrashHandler()
          }
        }
      }
      return instance
    }
  }

  private val deviceInfo = HashMap<String, String>()
  lateinit var context: Context
  lateinit var defaultHandler: Thread.UncaughtExceptionHandler

  fun init(context: Context) {
    this.context = context
    // Captured before this handler is installed, so uncaughtException can still delegate to
    // whatever was installed before.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler(this)
  }

  override fun uncaughtException(t: Thread, e: Throwable?) {
    if (!handleException(e)) {
      defaultHandler.uncaughtException(t, e)
    } else {
      try {
        Thread.sleep(1000)
      } catch (e1: InterruptedException) {
        e1.printStackTrace()
      }

      val intent = context.packageManager?.getLaunchIntentForPackage(context.packageName)
      intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
      context.startActivity(intent)
      android.os.Process.killProcess(android.os.Process.myPid())
    }
  }

  private fun handleException(e: Throwable?): Boolean {
    if (e == null) {
      return false
    }
    // The crashing thread may have no looper, so a new thread prepares one for the toast.
    // Looper.loop then blocks that thread so the toast can be shown.
    object : Thread() {
      override fun run() {
        Looper.prepare()
        Toast.makeText(context, "Some error happened, restart app now!", Toast.LENGTH_SHORT).show()
        Looper.loop()
      }
    }.start()
    // 收集设备信息
    collectDeviceInfo()
    // 保存错误报告文件
    saveCrashLog(e)
    return false
  }

  private fun collectDeviceInfo() {
    val pm = context.packageManager
    try {
      val pi = pm?.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
      if (pi != null) {
        // An empty or null versionName is stored as the literal text "null".
        val versionName = if (TextUtils.isEmpty(pi.versionName)) "null" else pi.versionName
        val versionCode = "" + pi.versionCode
        deviceInfo["versionName"] = versionName
        deviceInfo["versionCode"] = versionCode
      }
      // Reflects over every public field of Build and stores each value's string form under the
      // field's name. field.get(null) works because these fields are static.
      val fields = Build::class.java.fields

      if (fields.isNotEmpty()) {
        for (field in fields) {
          field.isAccessible = true
          try {
            val key = field.name
            val value = field.get(null)
            deviceInfo[key] = value.toString()
          } catch (e: IllegalAccessException) {
            e.printStackTrace()
          }
        }
      }
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

  }

  private fun saveCrashLog(e: Throwable) {
    val sb = StringBuilder()
    // Device entries come first, one key=value per line, followed by the stack trace and then the
    // cause's trace when there is one.
    for ((key, value) in deviceInfo) {
      sb.append(key).append("=").append(value).append("\n")
    }
    val result = StringWriter()
    val printWriter = PrintWriter(result)
    e.printStackTrace(printWriter)
    val cause = e.cause
    if (cause != null) {
      cause.printStackTrace(printWriter)
    }
    printWriter.close()
    val crashLog = result.toString()
    sb.append(crashLog)
    // 存储到文件
    val fileName = "crash-${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())}-${System.currentTimeMillis()}.log"
    // Nothing is written unless external storage is mounted. The path is joined directly to the
    // file name, so logPath has to end with a separator.
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
      val path = AppKeeper.getInstance().logPath
      val dir = File(path)
      if (!dir.exists()) {
        dir.mkdirs()
      }
      // Failures while opening, writing or closing the file are only printed, and the crash flow
      // continues either way.
      try {
        val fos = FileOutputStream("$path$fileName")
        try {
          fos.write(sb.toString().toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          try {
            fos.close()
          } catch (e: IOException) {
            e.printStackTrace()
          }

        }

      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
  }
}
