package de.pritaro.beaconscanner.app.flux;

import java.util.ArrayList;

import org.altbeacon.beacon.Beacon;

/**
 * A singleton creating the pseudo-flux actions and handing them to the dispatcher.
 */
public class ActionsCreator {

    private static ActionsCreator instance;

    private final Dispatcher dispatcher;

    ActionsCreator(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns the actions creator instance.
     * @param dispatcher the dispatcher to be used. Only the dispatcher given on the first call is kept.
     * @return the instance of the actions creator.
     */
    public static ActionsCreator get(Dispatcher dispatcher) {
        if (instance == null) {
            instance = new ActionsCreator(dispatcher);
        }
        return instance;
    }

    /**
     * Reports the beacons found in one ranging cycle.
     * @param beacons the beacons to be stored.
     */
    public void detected(ArrayList<Beacon> beacons) {
        Action action = new Action(BeaconActions.BEACON_DETECTED);
        action.getData().put(BeaconActions.KEY_BEACONS, beacons);
        dispatcher.dispatch(action);
    }

    public void started() {
        dispatcher.dispatch(new Action(BeaconActions.SCANNING_STARTED));
    }

    public void stopped() {
        dispatcher.dispatch(new Action(BeaconActions.SCANNING_STOPPED));
    }
}
