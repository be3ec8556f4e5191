package de.pritaro.beaconscanner.app.flux;

/**
 * An interface where we keep the keys & values for our pseudo-flux actions.
 */
public interface BeaconActions {
    /**
     * BeaconStore.onAction compares action types by string, so these values must stay distinct.
     */
    static final String BEACON_DETECTED = "beacon-detected"; //An action tag for detecting beacons
    static final String KEY_BEACONS = "key-beacon"; //An action data key for passing beacons to be used by the Store

    static final String SCANNING_STARTED = "scanning_started";
    static final String SCANNING_STOPPED = "scanning_stopped";
}
