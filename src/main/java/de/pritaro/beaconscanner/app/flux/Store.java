package de.pritaro.beaconscanner.app.flux;

/**
 * Basic class representing the Store of the pseudo-flux architecture.
 */
public abstract class Store {

    /**
     * An interface representing the event which occurs when the store changes.
     * For more specific implementations, an implementing class is to be created (as in the BeaconStore).
     */
    public interface StoreChangeEvent{

    }

    /**
     * Subclasses emit changes through the dispatcher they were constructed with.
     */
    final Dispatcher dispatcher;

    protected Store(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Emits the change events with a given type (or no type).
     * @param type the type of the store change. Data can be appended to it with an Action (placed inside the store).
     */
    void emitStoreChange(String type) {
        // The subclass supplies the concrete event type, so subscribers register for it, for
        // example BeaconStoreChangeEvent.
        dispatcher.emitChange(changeEvent(type));
    }

    /**
     * Abstract method to be implemented by inheritors.
     * The method will be called in the emitStoreChange(String type) method to instantiate the store change event.
     * @param type the type of the store change. @see emitStoreChange(String type).
     * @return the instantiated store change event.
     */
    abstract StoreChangeEvent changeEvent(String type);

    /**
     * Called to perform an action within the store.
     * @param action the Action to be performed. Should always have a tag attached so not to do unnecessary work.
     */
    public abstract void onAction(Action action);

}
