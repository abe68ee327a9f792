/*
 * Turns raw numbers into display strings for data sizes, prices, timestamps, durations and
 * latencies, and also parses HTML and copies text to the clipboard. Most numeric formatters round
 * through BigDecimal to a fixed number of decimals before appending a suffix.
 */
package com.ralvovio.demo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

object TrafficFormatter {
    fun format(fileSize: Long): String {
        // The input is divided by 1024 before being labelled MB, so 2048 gives 2.00MB and
        // 2,097,152 gives 2.00GB.
        val fileSizeM = fileSize / 1024.0
        return if (fileSizeM < 1024) {
            val size = BigDecimal(fileSizeM).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            )
            size.toString() + "MB"
        } else if (fileSizeM < 1048576) {
            val size = BigDecimal(fileSizeM / 1024).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            )
            size.toString() + "GB"
        } else {
            val size = BigDecimal(fileSizeM / 1024 / 1024).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            )
            size.toString() + "TB"
        }
    }

    fun formatPrice(price: Double): String {
        // BigDecimal(Double) keeps the exact binary value, so HALF_UP rounding acts on the stored
        // double, not on its printed form.
        val b = BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP)
        return "\uFFE5$b"
    }

    fun formatPriceCents(price: Int): String {
        // Converts cents to whole units, so 1999 becomes 19.99 before formatting.
        val price = price / 100.toDouble()
        return formatPrice(price)
    }

    fun formatTimestamp(time: Long?): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The input is in seconds; a null time falls back to 0 and formats as the epoch in the
        // default time zone.
        val convertTime = (time?:0) * 1000
        return df.format(Date(convertTime))
    }

    fun formatDuration(duration: Long): String {
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05;
        // hours of 100 or more keep all their digits.
        val hours = (duration / (60 * 60)).toInt()
        val minutes = (duration % (60 * 60) / 60).toInt()
        val seconds = (duration % 60).toInt()
        var hoursStr = hours.toString()
        if (hours < 10) {
            hoursStr = "0$hoursStr"
        }
        var minutesStr = minutes.toString()
        if (minutes < 10) {
            minutesStr = "0$minutesStr"
        }
        var secondsStr = seconds.toString()
        if (seconds < 10) {
            secondsStr = "0$secondsStr"
        }
        return "$hoursStr:$minutesStr:$secondsStr"
    }

    fun formatMillis(ms: Long): String {
        if (ms < 1000) {
            return "$ms" + "ms"
        }
        return if (ms < 10_000) {
            val ds = ms.toFloat()
            // For example, 1250 ms gives 1.25, which rounds half down to 1.2, so the result is
            // 1.2Kms.
            val b = BigDecimal.valueOf(ds.toDouble() / 1000).setScale(1, BigDecimal.ROUND_HALF_DOWN)
            "$b" + "Kms"
        } else {
            // From 10,000 ms on, the value is truncated to whole seconds, so 12,999 gives 12Kms.
            val s = ms / 1000
            "$s" + "Kms"
        }
    }

    fun fromHtml(html: String?): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(html)
        }
    }

    fun copyToClipboard(ctx: Context?, message: String) {
        val cm = ctx?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("text", message)
        cm.setPrimaryClip(clip)
    }
}
