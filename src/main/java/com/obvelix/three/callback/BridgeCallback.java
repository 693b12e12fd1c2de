package com.obvelix.three.callback;

/**
 * Receives every BridgeManager result as JSON (a NetResultBean).
 */
public interface BridgeCallback {
    void bridgeResult(String json);
}
