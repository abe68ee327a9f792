/*
 * Rewrites each outgoing request, logs it together with its response, and reshapes the response
 * body before the caller's converter sees it. URL markers steer the request: __raw_json turns a
 * form into a JSON body, __need_token adds session headers, and both markers are stripped before
 * sending. On the way back, a JSON object envelope is unwrapped to its data field, and an envelope
 * with a message but no data becomes an exception.
 */
package com.ralvovio.demo;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralvovio.presentation.exception.HttpAuthExpireException;
import com.ralvovio.presentation.exception.HttpResponseException;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {

    /**
     * Returns a fresh instance on every call, not a shared one.
     */
    public static LoggingInterceptor getInstance() {
        return new LoggingInterceptor();
    }

    private LoggingInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder requestBuilder = request.newBuilder();

        String url = request.url().toString();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("------------ start ------------");
        logBuilder.append("\nurl-----------\n");
        logBuilder.append(url);

        if (request.method().equals("POST")) {
            RequestBody requestBody = null;
            if (request.body() instanceof MultipartBody) {
                // Multipart bodies stay untouched, but the URL applied at the end gains a userid
                // query parameter.
                url = url + "?userid=" + UserSession.getSharedInstance().getId();
            } else if (url.contains("__raw_json")) {
                // The cast requires a form-encoded body, such as @FormUrlEncoded methods produce.
                FormBody formBody = (FormBody) request.body();
                String value = "";
                if (formBody.size() > 0) {
                    // A single field whose name contains "[]" is sent verbatim as the JSON body.
                    if (formBody.size() == 1 && formBody.name(0).contains("[]")) {
                        value = formBody.value(0);
                    } else {
                        StringBuilder paramsBuilder = new StringBuilder();
                        for (int i = 0; i < formBody.size(); i++) {
                            if (!TextUtils.isEmpty(formBody.value(i))) {
                                // Names and values are written as escaped JSON strings, and empty
                                // values are dropped. For example trade_no=7 and method=2 give
                                // {"trade_no":"7","method":"2"}.
                                paramsBuilder.append(String.format("%s:%s,", JSONObject.quote(formBody.name(i)), JSONObject.quote(formBody.value(i))));
                            }
                        }
                        value = paramsBuilder.toString();
                        if (value.length() > 0) {
                            // Drops the loop's trailing comma; if every value was empty, the body
                            // becomes {}.
                            value = value.substring(0, value.length() - 1);
                        }
                        value = String.format("{%s}", value);
                    }
                    logBuilder.append("\nparams-----------");
                    logBuilder.append("\n");
                    logBuilder.append(value);
                }
                requestBuilder.addHeader("Content-Type", "application/json;charset:utf-8");
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), value);
            } else {
                // Other POSTs are rebuilt as a form that keeps only non-empty fields, so a
                // non-form body is replaced by an empty form.
                FormBody.Builder formBuilder = new FormBody.Builder();
                if (request.body() instanceof FormBody) {
                    FormBody originalForm = (FormBody) request.body();
                    for (int i = 0; i < originalForm.size(); i++) {
                        if (!StringUtils.isEmpty(originalForm.value(i))) {
                            formBuilder.add(originalForm.name(i), originalForm.value(i));
                        }
                    }
                }
                requestBody = formBuilder.build();
                FormBody formBody = (FormBody) requestBody;
                logBuilder.append("\nparams-----------");
                for (int i = 0; i < formBody.size(); i++) {
                    logBuilder.append("\n");
                    logBuilder.append(formBody.name(i));
                    logBuilder.append(" : ");
                    // Fields whose names contain "password" are masked only in the log; the real
                    // values are still sent.
                    logBuilder.append(formBody.name(i).contains("password") ? "******" : formBody.value(i));
                }
            }
            if (null != requestBody) {
                requestBuilder.post(requestBody);
            }
        }
        try {
            // These headers go on every request; any failure is only printed and the request still
            // proceeds.
            requestBuilder.addHeader("deviceId", UserSession.getSharedInstance().getChannel());
            requestBuilder.addHeader("deviceType", "1");
            requestBuilder.addHeader("versionCode", String.valueOf(AndroidUtils.getVersionCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Session headers are added only when the URL has the __need_token marker and a user is
        // logged in.
        if (url.contains("__need_token") && UserSession.getSharedInstance().isLoggedIn()) {
            requestBuilder.addHeader("Cookie", UserSession.getSharedInstance().getCookieHeader());
            requestBuilder.addHeader("userId", UserSession.getSharedInstance().getId());
        }

        // Markers are stripped only after the checks above have read them from url.
        if (url.contains("__raw_json")) {
            url = url.replace("__raw_json", "");
        }

        if (url.contains("__need_token")) {
            url = url.replace("__need_token", "");
        }

        requestBuilder.url(url);

        // Tested on the cleaned URL; any path containing "login" gets the set-cookie handling
        // below.
        boolean isLogin = url.contains("login");

        Response response = chain.proceed(requestBuilder.build());
        // string() consumes the body, so the final response is rebuilt from this text.
        String body = response.body().string();
        logBuilder.append("\nresponse-----------\n");
        if (body.startsWith("{")) {
            try {
                logBuilder.append(new JSONObject(body).toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (body.startsWith("[")) {
            try {
                logBuilder.append(new JSONArray(body).toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            logBuilder.append(body);
        }
        logBuilder.append("\n------------请求网络Over------------");
        DebugLog.debug("pluto", logBuilder.toString());

        // Text that is neither a JSON object nor an array becomes an object with an empty message;
        // arrays pass through unchanged.
        if (!body.startsWith("{")) {
            if (!body.startsWith("[")) {
                body = wrapMessage("");
            } else {
                DebugLog.dump("");
            }
        } else {
            com.alibaba.fastjson.JSONObject object = JSON.parseObject(body);
            if (object == null) {
                throw new NullPointerException("");
            }

            // A message without data counts as an error and is raised with code 500:
            // HttpAuthExpireException when the message contains the login-expired phrase, and
            // HttpResponseException otherwise.
            if (!object.containsKey("data") && object.containsKey("message")) {
                if (object.getString("message").contains("登陆已过期")) {
                    throw new HttpAuthExpireException(500, object.getString("message"));
                } else {
                    throw new HttpResponseException(500, object.getString("message"));
                }
            }

            if (object.containsKey("data")) {
                // The data field replaces the whole body; for example
                // {"data":{"id":3},"message":"ok"} becomes {"id":3}.
                body = String.valueOf(object.getString("data"));
                if (isLogin) {
                    // For login, the set-cookie header values are added to the data object under
                    // cookie before it is serialized again.
                    List<String> cookies = response.headers("set-cookie");
                    com.alibaba.fastjson.JSONObject dataObj = object.getJSONObject("data");
                    dataObj.put("cookie", cookies);
                    body = dataObj.toJSONString();
                }
                if (!body.startsWith("{") && !body.startsWith("[")) {
                    // Scalar data is wrapped so the caller always gets an object: true becomes
                    // {'value':'true'}, and a null data value becomes {'value':'null'}.
                    body = wrapValue(body);
                }
            }
        }

        // The new body keeps the original content type.
        response = response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), body))
                .build();
        return response;
    }

    private static String wrapMessage(String message) {
        return String.format("{'message':'%s'}", message);
    }

    private static String wrapValue(String value) {
        return String.format("{'value':'%s'}", value);
    }

}
