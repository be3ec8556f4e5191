/*
 * Constants shared across the app: keys for beacon values and chart data, keys into the
 * SHARED_PREFS preferences file, permission request codes and the log tag.
 */
package de.pritaro.beaconscanner.app.tools;

/**
 * A class with constants referenced from various places of the Beacon Scanner app.
 */
public class C {

    public static final String VAL_MINOR_ID = "val_minor_id";
    public static final String VAL_MAJOR_ID = "val_major_id";
    public static final String VAL_BEACON_TYPE = "val_beacon_type";
    public static final String VAL_BEACON_ID = "val_beacon_id";
    public static final String VAL_RSSI = "val_rssi";
    public static final String VAL_TX = "val_tx";
    public static final String VAL_PROXIMITY = "val_proximity";
    public static final String VAL_DISTANCE = "val_distance";
    public static final String VAL_BT_ADDRESS = "val_bt_address";
    public static final String VAL_BT_NAME = "val_bt_name";
    public static final String VAL_TLM_BATTERY = "val_tlm_battery";
    public static final String VAL_TLM_UPTIME = "val_tlm_uptime";
    public static final String VAL_TLM_PDU_COUNT = "val_tlm_pdu_count";

    public static final String VAL_START_SCANNING = "val_start_scanning";

    public static final String KEY_XTICKS_VALUES = "xticks_values";
    public static final String KEY_RSSI_VALUES = "rssi_values";
    public static final String KEY_XTICK_VALUE = "xtick_value";

    public static final String PREF_KEEP_SCREEN_ON = "pref_keep_screen_on";
    /**
     * Read by DataLogger on each store change to decide whether to log to the file; it is set true
     * when the write permission is granted, and false when it is denied or missing.
     */
    public static final String PREFS_DATA_CHECKED = "prefs_data_checked";
    public static final String PREFS_PERM_WRITE_PERMANENTLY_DISABLED = "prefs_write_permanently_disabled";
    public static final String PREFS_SORT_MODE = "prefs_sort_mode";

    /**
     * DataSender reads these only in its constructor; basic auth is used only when user and
     * password are both set, and the URL must match Patterns.WEB_URL.
     */
    public static final String PREFS_WEBHOOK_ENABLED = "webhook_enabled";
    public static final String PREFS_WEBHOOK_URL = "webhook_url";
    public static final String PREFS_WEBHOOK_DEVICE_NAME = "webhook_device_name";
    public static final String PREFS_WEBHOOK_BASIC_USER = "webhook_basic_user";
    public static final String PREFS_WEBHOOK_BASIC_PASSWORD = "webhook_basic_password";
    /**
     * Holds an int: 1 sends JSON, 2 sends form fields; when unset, JSON is chosen.
     */
    public static final String PREFS_WEBHOOK_DATA_AS = "webhook_data_as";

    public static final int PERM_LOCATION = 20;
    /**
     * Request code passed to checkPermission when the write checkbox is clicked.
     */
    public static final int PERM_WRITE_EXTERNAL = 10;

    public static final String TAG = "Beacon"; // a tag used at log printing
    public static final String SHARED_PREFS = "beaconprefs"; // name of the shared preferences file

}
