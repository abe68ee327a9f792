package com.ralvovio.demo;

/**
 * Where the id sent as the "deviceId" request header comes from.
 */
public final class ChannelSource {

    public static final ChannelSource current = new ChannelSource();

    private ChannelSource() {
    }

    public String getChannel() {
        // Read on every call, so a changed device id takes effect at once.
        return DeviceIdKeeper.Companion.getInstance().getDeviceId();
    }
}
