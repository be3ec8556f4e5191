package de.pritaro.beaconscanner.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import de.pritaro.beaconscanner.app.activities.App;
import de.pritaro.beaconscanner.app.activities.BeaconActivity;
import de.pritaro.beaconscanner.app.flux.ActionsCreator;
import de.pritaro.beaconscanner.app.flux.BeaconStore;
import de.pritaro.beaconscanner.app.flux.Dispatcher;
import de.pritaro.beaconscanner.app.tools.DataLogger;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its manifest does, on a device whose Bluetooth radio is replaced by beacons
 * handed to the range notifiers, as the AltBeacon library hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String IBEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    protected static final String IBEACON_ADDRESS = "00:11:22:33:44:55";
    protected static final String URL_ADDRESS = "00:11:22:33:44:66";
    protected static final String UID_ADDRESS = "00:11:22:33:44:77";

    protected App app;

    @Before
    public void resetApp() throws Exception {
        for (Class<?> c : new Class<?>[] {Dispatcher.class, ActionsCreator.class, BeaconStore.class, DataLogger.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field manager = BeaconManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        app = (App) RuntimeEnvironment.getApplication();
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(app, null));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the launcher activity that the manifest names. */
    protected ActivityController<BeaconActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(BeaconActivity.class, launcher).setup();
    }

    protected void feed(Beacon... beacons) {
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("all-beacons", null, null, null));
        }
        ShadowLooper.idleMainLooper();
    }

    protected static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.beacon_list);
    }

    protected static View row(Activity activity, int position) {
        ShadowLooper.idleMainLooper();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static Beacon iBeacon(String address, String minor, int rssi) {
        return new Beacon.Builder().setId1(IBEACON_UUID).setId2("1").setId3(minor).setRssi(rssi).setTxPower(-59)
                .setBeaconTypeCode(0x0215).setManufacturer(0x004c).setBluetoothAddress(address).build();
    }

    protected static Beacon eddystoneUrl(String url, Long... tlm) throws Exception {
        byte[] compressed = UrlBeaconUrlCompressor.compress(url);
        return new Beacon.Builder().setIdentifiers(Arrays.asList(Identifier.fromBytes(compressed, 0, compressed.length, false)))
                .setRssi(-70).setTxPower(-20).setServiceUuid(0xfeaa).setBeaconTypeCode(0x10)
                .setExtraDataFields(Arrays.asList(tlm)).setBluetoothAddress(URL_ADDRESS).build();
    }

    protected static Beacon eddystoneUid() {
        return new Beacon.Builder().setId1("0x00010203040506070809").setId2("0x0a0b0c0d0e0f").setRssi(-65).setTxPower(-20)
                .setServiceUuid(0xfeaa).setBeaconTypeCode(0x00).setBluetoothAddress(UID_ADDRESS).build();
    }
}
