/*
 * Lists routing modes. Each constant carries a fixed lowercase, hyphenated string, returned by
 * getValue, that differs from its Java name.
 */
package com.ralvovio.connect;

public enum RouteMode {
    ALL("all"),
    BYPASS_LAN("bypass-lan"),
    BYPASS_CHN("bypass-china"),
    BYPASS_LAN_CHN("bypass-lan-china"),
    GFWLIST("gfwlist"),
    CHINALIST("china-list"),
    CUSTOM_RULES("custom-rules");
    private String value;

    RouteMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
