package de.pritaro.beaconscanner.app.tools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.otto.Subscribe;

import de.pritaro.beaconscanner.app.data.ExtendedBeacon;
import de.pritaro.beaconscanner.app.flux.BeaconStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.altbeacon.beacon.Beacon;

/**
 * A class responsible for logging beacon data into a file.
 */
public class DataLogger {

    /**
     * get() creates this once, and the beaconStore and context passed on later calls are ignored.
     */
    private static DataLogger instance;

    private BeaconStore beaconStore;
    private BufferedWriter writer;
    private Context context;

    private DataSender dataSender;

    private PermissionHandler permissionHandler;

    private SharedPreferences prefs;

    // Held here, as the preferences keep their listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener;

    //TODO: maybe use constant approach, put the formats elsewhere?
    //Format of JSON & Form outputs of the logger
    public static final int asJSON = 1;
    /**
     * These are the values stored under PREFS_WEBHOOK_DATA_AS to choose the webhook body format.
     */
    public static final int asForm = 2;

    //SimpleDateFormat to be used in the logger
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Instantiates the DataLogger, gets the preferences & creates the DataSender instance.
     * Sets the beaconStore & context fields to the parameters' values.
     * @param beaconStore a Beacon Store instance to be set in the beaconStore field.
     * @param context a context in which we're doing the logging operations.
     */
    DataLogger(BeaconStore beaconStore, Context context) {
        this.beaconStore = beaconStore;
        this.context = context;

        //Get shared preferences
        prefs = context.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);
        // DataSender reads the webhook URL and credentials only in its constructor, so it is
        // created again whenever the settings change.
        dataSender = new DataSender(context);
        permissionHandler = new PermissionHandler();
        settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                dataSender = new DataSender(context);
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    /**
     * Gets the singleton instance of the DataLogger.
     * @param beaconStore The Beacon Store instance to be used in the DataLogger.
     * @param context The context to be used in the DataLogger.
     * @return the DataLogger instance.
     */
    public static DataLogger get(BeaconStore beaconStore, Context context) {
        if (instance == null) {
            instance = new DataLogger(beaconStore, context);
        }
        return instance;
    }

    /**
     * A logic method called by Otto to send the logger some data.
     * Runs every time the Beacon Store changes.
     * Reads the beacons from the Beacon Store Instance.
     * If proper Shared Preferences are set, logs them locally, sends to the specified server or both.
     * @param event Not used, but Otto needs a method with one parameter for @Subscribe
     */
    @Subscribe
    public void onBeaconStoreChange(BeaconStore.BeaconStoreChangeEvent event) {
        //Get beacons
        final ArrayList<Beacon> beacons = beaconStore.getBeacons();

        //Checking whether the write_data flag has been set to true
        boolean hasPermission = permissionHandler.checkSimple(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every store change, including scanning started and stopped, processes the list currently
        // held, so the same beacons can be written again. Rows are written only when the
        // permission is held and the user opted in.
        if (hasPermission && prefs.getBoolean(C.PREFS_DATA_CHECKED, false))
        {
            //If the log file is not open, create it
            if (writer == null) {
                // The file is opened on the first write and then stays open between changes.
                initLogFile();
            }
            //Log this, unless the file could not be opened
            if (writer != null) {
                writeToFile(beacons);
            }
        } else if (!hasPermission) {
            // The webhook below still runs without the write permission.
            Log.e(C.TAG, "No permission to WRITE_EXTERNAL_STORAGE in DataLogger");
        }

        //If webhook is enabled, send the data
        if (prefs.getBoolean(C.PREFS_WEBHOOK_ENABLED, false)) {
            //Send the data asJSON or asForm, depending on settings
            if (prefs.getInt(C.PREFS_WEBHOOK_DATA_AS, asJSON) == DataLogger.asJSON) {
                // An unset preference yields asJSON here, so JSON is sent unless asForm is stored.
                dataSender.sendLogLineJSON(beacons);
            } else if (prefs.getInt(C.PREFS_WEBHOOK_DATA_AS, asForm) == DataLogger.asForm) {
                dataSender.sendLogLineForm(beacons);
            } else {
                //In the unlikely event that something else happens, show this err message
                Log.e(C.TAG, "Unknown data type. Not sending calls to webhook.");
            }
        }
    }

    /**
     * Initializes the log file.
     */
    public void initLogFile() {
        try {
            File mediaStorageDir = Tools.getAppStorageDir();
            File myFile = new File(mediaStorageDir, "beacons_data.csv");

            Log.d(C.TAG, "Init log file");

            // Appending keeps rows from earlier runs. The length is checked after opening, so the
            // header is written only into an empty file.
            writer = new BufferedWriter(new FileWriter(myFile, true)); //true = append

            if (writer != null) {
                //If there is nothing in the file, write the headline
                if (myFile.length() == 0) {
                    // There are eight semicolon-separated columns, and every row written in
                    // writeToFile must keep this order.
                    writer.write("Timestamp;TimeFormatted;UUID/Namespace;Major/Instance;Minor;TX;RSSI;Distance");
                    writer.newLine();
                    // The header is flushed at once, so it reaches the file before any buffered
                    // rows.
                    writer.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the BeaconS into the file.
     * Is a shortcut to Beacon writing, basically an upgrade to iteration, if you may.
     * @param beacons a list of Altbeacon Beacon Instances. To be logged locally.
     */
    public void writeToFile(Collection<Beacon> beacons) {
        for (Beacon beaconOrig : beacons) {
            // Each beacon produces one row, so an empty list writes nothing.
            ExtendedBeacon beacon = new ExtendedBeacon(beaconOrig);
            writeToFile(beacon);
        }
    }

    /**
     * Writes the Beacon into the file.
     * The Beacon is obviously copied by running writeToFile(beacons);
     * @param beacon a copy of the Altbeacon Beacon Instance. To be logged locally.
     */
    public void writeToFile(ExtendedBeacon beacon)
    {
        try {
            // Eddystone rows put the URL or id1 in the UUID column and put id2 in Major only for
            // UID frames. They leave Minor empty through the doubled separator, which keeps eight
            // columns.
            if (beacon.isEddystone()) {
                writer.write(System.currentTimeMillis()
                        + ";" + sdf.format(new Date(System.currentTimeMillis()))
                        + ";" + (beacon.isEddyStoneURL() ? beacon.getEddystoneURL() : beacon.getId1().toString())
                        + ";" + (beacon.isEddyStoneUID() ? beacon.getId2().toString() : "")+ ";"
                        + ";" + beacon.getTxPower()
                        + ";" + beacon.getRssi()
                        + ";" + beacon.getDistance()
                );
            } else {
                writer.write(System.currentTimeMillis()
                        + ";" + sdf.format(new Date(System.currentTimeMillis()))
                        + ";" + beacon.getId1().toString()
                        + ";" + beacon.getId2().toString()
                        + ";" + beacon.getId3().toString()
                        + ";" + beacon.getTxPower()
                        + ";" + beacon.getRssi()
                        + ";" + beacon.getDistance()
                );
            }
            // Rows are not flushed here and reach the file when the buffer fills or stopWriting
            // runs.
            writer.newLine();
        } catch (IOException e) {
            // The row is dropped without retry.
            Log.e(C.TAG, "Tried to write beacons, but already closed the file. Discarding data.");
        }
    }

    /**
     * Closes the file writer.
     */
    public void stopWriting() {
        // writer is reset to null, so the next change opens the file again, as after the main
        // screen is recreated.
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
                Log.e(C.TAG, "File already closed.");
            }
            writer = null;
        }
    }

}
