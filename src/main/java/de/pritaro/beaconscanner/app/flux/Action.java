package de.pritaro.beaconscanner.app.flux;

import java.util.HashMap;

/**
 * An action of the pseudo-flux architecture: a type tag and the data that comes with it.
 */
public class Action {

    private final String type;
    private final HashMap<String, Object> data = new HashMap<>();

    public Action(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the data of this action, keyed as in BeaconActions.
     */
    public HashMap<String, Object> getData() {
        return data;
    }
}
