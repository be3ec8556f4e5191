package de.pritaro.beaconscanner.app.activities;

import android.app.Application;

/**
 * The application, holding whether the app is scanning for beacons.
 */
public class App extends Application {

    private boolean scanning = false;

    public boolean isScanning() {
        return scanning;
    }

    public void startScanning() {
        scanning = true;
    }

    public void stopScanning() {
        scanning = false;
    }
}
