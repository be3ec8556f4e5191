package de.pritaro.beaconscanner.app.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * A class responsible for doing the operations connected to bluetooth checking in the Beacon Scanner app.
 */
public class BluetoothHandler {

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private Activity activity;

    /**
     * Constructs an instance of the BluetoothHandler class.
     * Initialises the Bluetooth Manager and verifies that the device supports BluetoothLE.
     * @param activity the activity from whose context we perform the operations.
     */
    public BluetoothHandler(Activity activity) {
        this.activity = activity;
        // A missing Bluetooth class only shows a toast. bluetoothManager then stays null, so
        // requestBluetooth does nothing and isBluetoothEnabled returns false.
        try {
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        } catch (NoClassDefFoundError e)
        {
            Toast.makeText(activity, "Bluetooth not supported or missing.", Toast.LENGTH_SHORT).show();
        }

        // Missing BLE support is only reported, and construction still succeeds.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, "Bluetooth not supported.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a requestEnable intent if Bluetooth is not enabled.
     */
    public void requestBluetooth() {
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            // A missing adapter also triggers the enable request, not just a disabled one.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The outcome reaches the activity's onActivityResult with this request code.
                activity.startActivityForResult(enableBtIntent, 18151);
            }
        }
    }

    /**
     * This method checks whether Bluetooth on this device is enabled.
     * @return true if it is enabled, false in any other case.
     */
    public boolean isBluetoothEnabled() {
        // This returns false whenever the manager or the adapter is absent.
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

}
