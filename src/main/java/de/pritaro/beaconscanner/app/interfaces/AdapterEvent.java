package de.pritaro.beaconscanner.app.interfaces;

import de.pritaro.beaconscanner.app.data.ExtendedBeacon;

/**
 * This interface is used by the ListAdapter to report clicks and long presses on a beacon of the list.
 * A long press is reported together with the beacon's distance value.
 */
public interface AdapterEvent {

    /**
     * Called when a beacon on the list has been long pressed.
     * @param beacon A beacon to report the long press to.
     * @param receivedDistance the value of the beacon's distance to be reported with the long press.
     */
    void onBeaconLongPress(ExtendedBeacon beacon, int receivedDistance);

    /**
     * Called when a beacon on the list has been clicked. Basically as onBeaconLongPress but short.
     * @param beacon A beacon to report the click to.
     */
    void onBeaconClicked(ExtendedBeacon beacon);
}
