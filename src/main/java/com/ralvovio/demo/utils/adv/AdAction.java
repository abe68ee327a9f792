/*
 * Declares one callback that runs work with no arguments and returns no result.
 */
package com.ralvovio.demo.utils.adv;

public interface AdAction {
    void run();
}
