/*
 * Holds a subscription link plus four per-protocol subscription strings, each exposed through a
 * plain getter and setter with no checks.
 */
package com.ralvovio.presentation.bean;

public class SubLink {

    private String link;
    /**
     * The four protocol strings start empty, so their getters return non-null unless a setter
     * stores null; link alone starts null.
     */
    private String ss = "";
    private String ssr = "";
    private String v2ray = "";
    private String trojan = "";

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public String getSsr() {
        return ssr;
    }

    public void setSsr(String ssr) {
        this.ssr = ssr;
    }

    public String getV2ray() {
        return v2ray;
    }

    public void setV2ray(String v2ray) {
        this.v2ray = v2ray;
    }

    public String getTrojan() {
        return trojan;
    }

    public void setTrojan(String trojan) {
        this.trojan = trojan;
    }
}
