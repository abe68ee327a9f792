/*
 * Measures reachability and latency to a host. ping runs the system ping binary on the I/O
 * scheduler, collects each "time=" value it prints and emits their truncated average in
 * milliseconds on the main thread. pingRetry falls back from it to three LatencyProbe probes and
 * then to one more ping. httpProbe sends a GET with OkHttp and emits the elapsed milliseconds. It
 * fails an attempt itself after ten seconds without a callback and resubscribes on error as many
 * times as asked.
 */
package com.ralvovio.demo.utils;

import android.util.SparseBooleanArray;

import com.ralvovio.connect.LatencyProbe;
import com.ralvovio.demo.DebugLog;
import okhttp3.OkHttpClient;
import rx.Observable;
import okhttp3.Request;
import okhttp3.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Action0;
import okhttp3.Call;
import okhttp3.Callback;
import rx.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {

    public static Observable<Integer> ping(String ipOrHost) {
        String pingCmd = String.format("ping -c 3 -w 3 %s", ipOrHost);
        return Observable.<Integer>create(subscriber -> execPing(pingCmd, ipOrHost, subscriber)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void execPing(String pingCmd, String ipOrHost, Subscriber subscriber) {
        try {
            List<Float> avgRttsList = new ArrayList<>();
            // A leading "-" is refused so ping cannot read the host as an option.
            if (ipOrHost == null || ipOrHost.isEmpty() || ipOrHost.startsWith("-")) {
                DebugLog.error("NetworkUtils", String.format("ping |%s| error : invalid host", ipOrHost));
                subscriber.onError(new IllegalArgumentException("ping fail:invalid host."));
                return;
            }
            // The argument array runs without a shell and passes the host as a single argument; -c
            // 3 sends three echo requests and -w 3 caps the run at three seconds.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "3", "-w", "3", ipOrHost});
            if (process == null) {
                DebugLog.error("NetworkUtils", String.format("ping |%s| error : process is null", ipOrHost));
                subscriber.onError(new NullPointerException("ping fail:process is null."));
                return;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String lineStr = bufferedReader.readLine();
                if (lineStr == null) {
                    break;
                }
                sb.append(lineStr).append("\n");
                /*filter time*/
                String timeLine = parseTimeFromLine(lineStr);
                if (timeLine != null) {
                    Matcher m = Pattern.compile("(\\d+(\\.\\d+)?)").matcher(timeLine);
                    if (m.find()) {
                        float avgRtt = Float.parseFloat(m.group(1));
                        avgRttsList.add(avgRtt);
                    }
                }
            }
            //check result
            int status = process.waitFor();
            if (status == 0) {
                // If the exit status is 0 but no time was parsed, averageRtt computes 0f/0, which
                // is NaN and casts to 0.
                subscriber.onNext(NetworkUtils.averageRtt(avgRttsList));
                subscriber.onCompleted();
            } else {
                String results = sb.toString();
                // On a non-zero exit the average is still emitted when at least one time was
                // parsed and the output mentions rtt, min or max; otherwise the subscriber gets an
                // error.
                if (avgRttsList.size() <= 0 || !(results.contains("rtt") || results.contains("min") || results.contains("max"))) {
                    subscriber.onError(new RuntimeException("exec cmd fail."));
                } else {
                    subscriber.onNext(NetworkUtils.averageRtt(avgRttsList));
                    subscriber.onCompleted();
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    public static Observable<Integer> pingRetry(String ipOrHost, int retry) {
        if (retry <= 0) {
            return ping(ipOrHost);
        }
        // The fallback chain runs ping, then on error the zipped probes with retry as their second
        // argument, then on error a fresh ping. Observable.create is lazy, so each ping reruns the
        // command when it is subscribed.
        return ping(ipOrHost)
                .onErrorResumeNext(zipPingResults(ipOrHost, retry))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ping(ipOrHost));
    }

    private static Integer minOfThree(Integer n1, Integer n2, Integer n3) {
        return Math.min(Math.min(n1, n2), n3);
    }

    private static Observable<Integer> zipPingResults(String ipOrHost, int latencyThresholdMs) {
        Observable<Integer> n1 =
                LatencyProbe.probe(ipOrHost, latencyThresholdMs);
        Observable<Integer> n2 =
                LatencyProbe.probe(ipOrHost, latencyThresholdMs);
        Observable<Integer> n3 =
                LatencyProbe.probe(ipOrHost, latencyThresholdMs);
        // Zip pairs the first value of each probe and emits their minimum; if any probe fails, the
        // zipped result fails.
        return Observable.zip(n1, n2, n3,(a, b, c) -> NetworkUtils.minOfThree(a, b, c))
                .subscribeOn(Schedulers.newThread());
    }

    private static String parseTimeFromLine(String line) {
        // readLine has already split the output, so a line normally yields one piece; if several
        // pieces contain "time=", the last wins, and a line without it returns null.
        String[] linePieces = line.split("\n");
        String time = null;
        for (String s : linePieces) {
            if (s.contains("time=")) {
                time = s.substring(s.indexOf("time=") + 5);
                DebugLog.debug("NetworkUtils", time);
            }
        }

        return time;
    }

    private static int averageRtt(List<Float> rttsSum) {
        float rtt = 0;
        for (float itemRtt : rttsSum) {
            rtt += itemRtt;
        }
        // The mean is truncated: 12.3, 15.0 and 13.9 sum to 41.2, and dividing by 3 gives 13.73,
        // which returns 13.
        return (int) (rtt / rttsSum.size());
    }

    public static Observable<Long> checkInternetAccess(int timeout) {
        return httpProbe("https://www.google.com/generate_204", timeout);
    }

    public static Observable<Long> httpProbe(String url, int timeout) {
        // retry(timeout) resubscribes after an error up to timeout times, so
        // checkInternetAccess(2) makes at most three attempts, each building a fresh call.
        return Observable.<Long>create(subscriber -> runHttpProbe(url, subscriber))
                .retry(timeout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread());
    }

    private static void runHttpProbe(String url, Subscriber subscriber) {
        // Connecting may take 6 seconds and reading or writing 3 seconds each; the separate 10
        // second timer bounds the whole attempt.
        Call httpCall = new OkHttpClient.Builder()
                .connectTimeout(6L, TimeUnit.SECONDS)
                .readTimeout(3L, TimeUnit.SECONDS)
                .writeTimeout(3L, TimeUnit.SECONDS)
                .build().newCall(new Request
                        .Builder()
                        .url(url)
                        .get().build());
        DebugLog.debug("NetworkUtils", "Testing start ...");

        // Key 0 of the array is a mutable flag shared by the callbacks and the timer, because
        // captured locals must be effectively final; either callback marks it done.
        SparseBooleanArray timeout = new SparseBooleanArray();
        timeout.put(0, false);

        final long start = System.currentTimeMillis();
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                timeout.put(0, true);
                subscriber.onError(e);
                DebugLog.debug("NetworkUtils", "Testing error " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                timeout.put(0, true);
                // Any HTTP response counts as success whatever its status, and the time includes
                // connecting.
                subscriber.onNext(System.currentTimeMillis() - start);
                subscriber.onCompleted();
                DebugLog.debug("NetworkUtils", "Testing success ");
            }
        });

        // After 10 seconds checkTimeout cancels the call and signals an error, but only if neither
        // callback has set the flag.
        Observable.timer(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> checkTimeout(timeout, httpCall, subscriber, tick));
    }

    private static void checkTimeout(SparseBooleanArray timeout, Call httpCall, Subscriber subscriber, Long tick) {
        if (!timeout.get(0)) {
            httpCall.cancel();
            subscriber.onError(new TimeoutException("Time out"));
        }
    }

    /**
     * Errors are only printed; action runs only after a successful probe.
     */
    public static void testExternalNetwork(Action0 action) {
        checkInternetAccess(2)
                .subscribe(elapsed -> NetworkUtils.onTestSuccess(action, elapsed),
                        throwable -> throwable.printStackTrace());
    }

    private static void onTestSuccess(Action0 action, Long elapsed) {
        DebugLog.debug("NetworkUtils", "外网测试成功！！！");
        if (action != null){
            action.call();
        }
    }
}
