// Stand-in for v2rayNG's AppConfig (obfuscated com.v2ray.ang.O000000o.O000000o): the broadcast
// action on which the engine reports its state to the app.
package com.v2ray.ang.O000000o;

public final class O000000o {

    /** Action of the state broadcasts sent to the app (extra "key": 11/12/31/32/41). */
    public static String O00000o0() {
        return "com.v2ray.ang.action.activity";
    }
}
