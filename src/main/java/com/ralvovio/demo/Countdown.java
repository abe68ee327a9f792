/*
 * Turns a number of seconds into a stream, observed on the main thread, that counts down to zero.
 */
package com.ralvovio.demo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class Countdown {
    // Emits the remaining seconds, from the start value down to 0, once per second.
    public static Observable<Integer> countdown(int second) {
        final int totalSecond;
        if (second < 0)
            totalSecond = 0;
        else
            totalSecond = second;
        // The first tick comes at once: countdown(3) emits 3, 2, 1, 0 over three seconds and then
        // completes, and a negative start emits only 0.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .map(pass -> remaining(totalSecond, pass)).take(totalSecond + 1);
    }

    private static Integer remaining(int startValue, Long pass) {
        return startValue - pass.intValue();
    }
}
