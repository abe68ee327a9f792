/*
 * Enumerates four screen labels, from Connect through Splash.
 */
package com.ralvovio.demo.utils.adv;

public enum AdScreen {
    Connect,
    ConnectTest,
    Lines,
    Splash
}
