/*
 * A one-method callback that takes no arguments and returns nothing.
 */
package com.ralvovio.demo.utils.adv;

public interface AdsNativeListener {
    void run();
}
