package com.ralvovio.presentation.entity;

/**
 * A candidate config host and its measured delay in ms (-1 until probed or when unreachable).
 */
public class HostEntity {
    private String host = "";
    /**
     * A plain ascending sort by delay would put -1 hosts first.
     */
    private long delay = -1;

    public HostEntity() {
    }

    /**
     * The delay stays -1 until a probe sets it.
     */
    public HostEntity(String host) {
        this.host = host;
    }

    public HostEntity(String host, long delay) {
        this.host = host;
        this.delay = delay;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
