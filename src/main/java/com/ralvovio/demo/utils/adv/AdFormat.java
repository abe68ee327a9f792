/*
 * Enumerates five ad format labels, from Banner through Splash.
 */
package com.ralvovio.demo.utils.adv;

public enum AdFormat {
    Banner,
    Native,
    Initialized,
    Incentive,
    Splash
}
