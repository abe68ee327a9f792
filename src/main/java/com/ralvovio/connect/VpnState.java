package com.ralvovio.connect;

/**
 * Enum for the VPN status (Connected, Disconnected, ...).
 */
public enum VpnState {

    /** Idle, not connected. */
    Idle(false),

    /** Connecting. */
    Connecting(true),

    /** Connected. */
    Connected(true),

    /** Disconnecting. */
    Stopping(false),

    /** Stopped. */
    Stopped(false);

    /**
     * True only for Connecting and Connected, false for every other state.
     */
    private boolean isActive;

    VpnState(boolean isActive) {
        this.isActive = isActive;
    }
}
