package de.pritaro.beaconscanner.app.flux;

import com.squareup.otto.Bus;

/**
 * A singleton passing actions to the stores and the stores' changes to the views, over one Otto Bus.
 */
public class Dispatcher {

    private static Dispatcher instance;

    private final Bus bus;

    Dispatcher(Bus bus) {
        this.bus = bus;
    }

    /**
     * Returns the dispatcher instance.
     * @param bus the bus to be used. Only the bus given on the first call is kept.
     * @return the instance of the dispatcher.
     */
    public static Dispatcher get(Bus bus) {
        if (instance == null) {
            instance = new Dispatcher(bus);
        }
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /**
     * Posts an action to the registered stores.
     * @param action the action to be performed.
     */
    public void dispatch(Action action) {
        bus.post(action);
    }

    /**
     * Posts a store's change event to the registered views.
     * @param event the change event of the store.
     */
    public void emitChange(Store.StoreChangeEvent event) {
        bus.post(event);
    }
}
