package de.pritaro.beaconscanner.app.tools;

import android.util.Log;

import com.melnykov.fab.FloatingActionButton;

import de.pritaro.beaconscanner.app.R;

/**
 * A class to handle to UI changes to the floating action button of the Beacon Scanner,
 * informing the user about the beacon data is being put into/read from a file.
 *
 * Simply, by default the button is colored green, it can be switched to red.
 */
public class ScanUIHandler {

    private FloatingActionButton fab;

    /**
     * These are the modes for switchCircle. Any other value falls back to the green image.
     */
    private static final int CIRCLE_RED = 1;
    private static final int CIRCLE_GREEN = 2;

    public ScanUIHandler(FloatingActionButton fab) {
        this.fab = fab;
    }

    /**
     * The colour changes by swapping the button's image resource.
     */
    private void switchCircle(int circleMode)
    {
        if (circleMode == CIRCLE_RED) {
            fab.setImageResource(R.drawable.circle_bold_red);
        } else if (circleMode == CIRCLE_GREEN) {
            fab.setImageResource(R.drawable.circle_bold);
        } else {
            Log.e(C.TAG, "Unknown circle mode. Setting color to default green.");
            fab.setImageResource(R.drawable.circle_bold);
        }
    }

}
