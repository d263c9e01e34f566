package com.prirono.android.client;

/**
 * Told the address the streaming client listens on once it is known.
 */
public interface PrironoPortListener {

    void onPortBound(String ip, int port);
}
