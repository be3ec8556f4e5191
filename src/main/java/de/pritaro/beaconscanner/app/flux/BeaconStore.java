package de.pritaro.beaconscanner.app.flux;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.altbeacon.beacon.Beacon;

/**
 * A singleton store for storing beacons.
 */
public class BeaconStore extends Store {

    /**
     * An inner class representing the change event for a beacon.
     */
    public class BeaconStoreChangeEvent implements StoreChangeEvent {
        public final String type;

        public BeaconStoreChangeEvent(String type) {
            this.type = type;
        }
    }

    /**
     * This is created lazily by get(). The first dispatcher passed is kept and later ones are
     * ignored.
     */
    private static BeaconStore instance;

    /**
     * The list is replaced as a whole on each detection and never merged. It starts empty, so
     * getBeacons returns an empty list before the first detection.
     */
    private ArrayList<Beacon> beacons = new ArrayList<>(); //a list of beacons the store has

    protected BeaconStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Returns an instance of the beacon store.
     * @param dispatcher the dispatcher instance used to register & unregister this store for the InputBus.
     * @return the instance of the beacon store.
     */
    public static BeaconStore get(Dispatcher dispatcher) {
        if (instance == null) {
            instance = new BeaconStore(dispatcher);
        }
        return instance;
    }

    @Override
    @Subscribe
    public void onAction(Action action) {
        // Actions with any other type fall through and emit no change event.
        switch (action.getType()) {
            case BeaconActions.BEACON_DETECTED:
                //A list of beacons to be stored
                ArrayList<Beacon> beacons = (ArrayList) action.getData().get(BeaconActions.KEY_BEACONS);
                detected(beacons);
                // State is updated before the event, so subscribers calling getBeacons see the new
                // list.
                emitStoreChange(BeaconActions.BEACON_DETECTED);
                break;
            case BeaconActions.SCANNING_STARTED:
                started();
                emitStoreChange(BeaconActions.SCANNING_STARTED);
                break;
            case BeaconActions.SCANNING_STOPPED:
                stopped();
                emitStoreChange(BeaconActions.SCANNING_STOPPED);
                break;
        }
    }

    /**
     * Instantiates the product of this class, namely the inner class representing the store change event
     * @param type a type of the store change. @see Store.
     * @return the instance of the inner class
     */
    @Override
    StoreChangeEvent changeEvent(String type) {
        return new BeaconStoreChangeEvent(type);
    }

    /**
     * Called to store a list of beacons detected.
     * @param beacons a list of beacons which the store will now hold.
     */
    private void detected(ArrayList<Beacon> beacons) {
        this.beacons = beacons;
    }

    /**
     * Called when the scanning started.
     * Not used at the moment.
     */
    private void started() {

    }

    /**
     * Called when the scanning stopped.
     * Not used at the moment.
     */
    private void stopped() {

    }

    /**
     * @return the list of beacons the Store currently holds.
     */
    public ArrayList<Beacon> getBeacons() {
        // This returns the stored list itself, not a copy.
        return beacons;
    }

}
