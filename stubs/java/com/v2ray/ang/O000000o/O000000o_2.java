// Stand-in for v2rayNG's EConfigType (obfuscated com.v2ray.ang.O000000o.O000000o_2.O000000o):
// the server config types.
package com.v2ray.ang.O000000o;

public final class O000000o_2 {

    public static final class O000000o {
        /** VMess. */
        public static int O000000o() {
            return 1;
        }

        /** Custom config. */
        public static int O00000Oo() {
            return 2;
        }

        /** Shadowsocks. */
        public static int O00000o0() {
            return 3;
        }

        /** VLESS. */
        public static int O00000oO() {
            return 5;
        }

        /** Trojan. */
        public static int O00000oo() {
            return 6;
        }
    }
}
