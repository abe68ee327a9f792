// Stand-in for v2rayNG's AppConfig (com.v2ray.ang.AppConfig): the broadcast action on which the
// engine reports its state to the app.
package com.v2ray.ang;

public final class AppConfig {

    /** Action of the state broadcasts sent to the app (extra "key": 11/12/31/32/41). */
    public static final String BROADCAST_ACTION_ACTIVITY = "com.v2ray.ang.action.activity";
}
