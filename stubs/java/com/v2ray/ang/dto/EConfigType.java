// Stand-in for v2rayNG's EConfigType (com.v2ray.ang.dto.EConfigType): the server config types.
package com.v2ray.ang.dto;

public final class EConfigType {

    public static final int VMESS = 1;

    /** Custom config. */
    public static final int CUSTOM = 2;

    public static final int SHADOWSOCKS = 3;

    public static final int VLESS = 5;

    public static final int TROJAN = 6;
}
