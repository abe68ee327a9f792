/*
 * Declares a VPN backend's operations: attach and detach, preparation, start and stop, and
 * Observable-based line lookup and delay measurement.
 */
package com.ralvovio.connect;

import android.content.Context;

import rx.Observable;

import java.util.List;

public interface VpnController {

    void attach(Context context, Object... args);

    Observable<Long> measureDelay(final Line line);

    Observable<List<Line>> findLines(final List<PageSource> sources);

    boolean isRunning();

    Observable<Boolean> prepare();

    void stopVpn();

    void startVpn();

    void detach();
}
