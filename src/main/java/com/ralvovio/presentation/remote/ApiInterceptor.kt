/*
 * An OkHttp interceptor that reshapes POST bodies, adds device and signature headers, logs each
 * exchange and turns non-zero reply codes into exceptions. Header names are resolved per instance
 * in init, while the signing secret lives in the companion and is shared by every instance.
 * intercept runs in a fixed order: rewrite the body, add headers, proceed, read the whole reply as
 * a string, log it, check its code, then rebuild the response, because reading the body consumes
 * it.
 */
package com.ralvovio.presentation.remote

import android.os.SystemClock
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.ralvovio.demo.AndroidUtils
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.DebugLog
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import com.ralvovio.demo.Md5Util
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import com.ralvovio.demo.Secrets
import com.ralvovio.demo.SignatureDigest
import com.ralvovio.demo.StringUtils
import com.ralvovio.demo.UserSession
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ApiInterceptor private constructor() : Interceptor {
    /**
     * header keys
     */
    private var akKey: String?
    private var pvKey: String?
    private var pgKey: String?
    private var tsKey: String?
    private var secKey: String?

    companion object Factory {
        private var cachedSecret: String? = null

        fun create(): ApiInterceptor {
            return ApiInterceptor()
        }

        /**
         * 添加签名
         */
        private fun sign(parts: Array<String>): String {
            // Signs by joining the parts with commas, appending the secret and taking the MD5, so
            // parts a=1 and b=2 give md5 of "a=1,b=2" followed by the secret.
            return Md5Util.md5(parts.joinToString(",") + resolveSecret())
        }

        /**
         * format message
         */
        private fun formatMessage(message: String?): String {
            // Wraps a message in a single-quoted object, so x becomes {'message':'x'}.
            return String.format("{'message':'%s'}", message)
        }

        /**
         * signing secret, computed once and cached
         */
        private fun resolveSecret(): String {
            // The secret is an MD5 over a fixed literal plus the MD5 of the app signature digest,
            // and it is computed again only while the cache is null or empty.
            if (cachedSecret.isNullOrEmpty()) {
                cachedSecret = Md5Util.md5(
                    "APP_SECRET_PLACEHOLDER"
                            + Md5Util.md5(SignatureDigest.getSha1(AppKeeper.getInstance().context))
                )
            }
            return cachedSecret!!
        }
    }

    init {
        // Header names come from Secrets.decrypt and are used both as header keys and inside the
        // signed strings.
        akKey = Secrets.decrypt("273C")
        pvKey = Secrets.decrypt("3621")
        pgKey = Secrets.decrypt("3630")
        tsKey = Secrets.decrypt("3224")
        secKey = Secrets.decrypt("3534")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val url = request.url().toString()
        val sb = StringBuilder().append("------------ start ------------")
        sb.append("\nurl-----------\n")
        sb.append(url)
        if ("POST" == request.method()) {
            var requestBody: RequestBody? = null
            // A URL containing __raw_json turns the body into JSON, and the body is cast to
            // FormBody, so this path requires a form body.
            if (url.contains("__raw_json")) {
                val body = request.body() as FormBody
                val jsonParams: String
                if (body.size() > 0) {
                    // A single field whose name contains [] is sent as its raw value, for example
                    // a prebuilt JSON array string, and otherwise the fields are built into a JSON
                    // object.
                    jsonParams = if (body.size() == 1 && body.name(0).contains("[]")) {
                        body.value(0)
                    } else {
                        val tmp = StringBuilder()
                        for (i in 0 until body.size()) {
                            // Empty values are skipped, so fields a=1 and an empty b yield
                            // {"a":"1"} once the trailing comma is cut below.
                            if (!TextUtils.isEmpty(body.value(i))) {
                                tmp.append(
                                    String.format(
                                        "%s:%s,",
                                        JSONObject.quote(body.name(i)), JSONObject.quote(body.value(i))
                                    )
                                )
                            }
                        }
                        var ss = tmp.toString()
                        if (ss.isNotEmpty()) {
                            ss = ss.substring(0, ss.length - 1)
                        }
                        String.format("{%s}", ss)
                    }
                    sb.append("\nparams-----------")
                    sb.append("\n").append(jsonParams)
                } else {
                    jsonParams = ""
                }
                builder.header("Content-Type", "application/json;charset:utf-8")
                requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonParams
                )
            } else if (request.body() is FormBody) {
                // Form bodies are rebuilt without their empty-valued fields, and the kept fields
                // are logged.
                val bodyBuilder = FormBody.Builder()
                // A body that is not a FormBody (JSON, multipart) is sent as it is.
                val body = request.body()
                if (body is FormBody) {
                    for (i in 0 until body.size()) {
                        if (!StringUtils.isEmpty(body.value(i))) {
                            bodyBuilder.add(body.name(i), body.value(i))
                        }
                    }
                }
                requestBody = bodyBuilder.build()
                sb.append("\n-----------")
                for (i in 0 until requestBody.size()) {
                    sb.append("\n").append(
                        requestBody.name(i)
                    ).append(" : ").append(requestBody.value(i))
                }
            }
            // The body is replaced only when a new one was built, so other POST bodies and every
            // non-POST request keep their original body.
            if (null != requestBody) {
                builder.post(requestBody)
            }
        }
        // A failure while adding headers is printed and the request still proceeds, possibly with
        // only some of the headers set.
        try {
            val channel = UserSession.instance.channel
            builder.header("deviceId", channel)
            builder.header("deviceType", "1")
            builder.header("versionCode", AndroidUtils.versionCode.toString())
            val context = AppKeeper.getInstance().context
            val packageName = context.applicationInfo.packageName
            // The timestamp is whole seconds since device boot, taken from
            // SystemClock.elapsedRealtime, and it is both sent and signed.
            val ts = (SystemClock.elapsedRealtime() / 1000).toString()
            builder.header(akKey, "demo_app_key")
            builder.header(pgKey, packageName)
            builder.header(pvKey, "1")
            builder.header(tsKey, ts)
            // The signature covers key=value strings for app key, package name, version and
            // timestamp in that order, so changing any value or the order changes the digest.
            builder.header(
                secKey, sign(
                    arrayOf(
                        "$akKey=demo_app_key", "$pgKey=$packageName", "$pvKey=1",
                        "$tsKey=$ts"
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        builder.url(url)
        val proceed = chain.proceed(builder.build())
        // string() consumes the body stream, which is why a fresh body is built at the end, and a
        // null body throws here.
        val resp = proceed.body()!!.string()
        sb.append("\n-----------\n")
        if (resp.contains("{")) {
            try {
                sb.append(JSONObject(resp).toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (resp.contains("[")) {
            try {
                sb.append(JSONArray(resp).toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            sb.append(resp)
        }
        sb.append("\n------------Over------------")
        DebugLog.debug("pluto", sb.toString())
        if (resp.contains("{")) {
            try {
                sb.append(JSONObject(resp).toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (resp.contains("[")) {
            try {
                sb.append(JSONArray(resp).toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            sb.append(resp)
        }
        DebugLog.debug("ooo", sb.append("\n------------Over------------").toString())

        var newBody = resp
        // Object detection ignores leading whitespace, while array detection only checks whether
        // the reply contains a [ anywhere.
        if (resp.trimStart().startsWith("{")) {
            // A reply starting with "{" is parsed as a JSON object; a null parse throws.
            val orig = JSON.parseObject(resp) ?: throw NullPointerException("")
            // A reply with both msg and code fails unless code is the string "0", so code "401"
            // with msg "x" throws RemoteException(401, "x"), and a reply lacking either key passes
            // unchanged.
            if (orig.containsKey("msg") && orig.containsKey("code")) {
                val code = orig.getString("code")
                val msg = orig.getString("msg")
                if (code != "0") {
                    throw RemoteException(StringUtils.toInt(code), msg)
                }
            }
        } else if (resp.contains("[")) {
            DebugLog.printf("")
        } else {
            // A reply that is neither an object nor contains [ is replaced by a message object
            // from formatMessage.
            newBody = formatMessage("")
        }

        // The original content type is kept, while the body becomes the possibly replaced string.
        return proceed.newBuilder().body(
            ResponseBody.create(proceed.body()!!.contentType(), newBody)
        ).build()
    }
}
