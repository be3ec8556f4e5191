/*
 * Shows live details for one beacon picked elsewhere: it fills its labels from intent extras, then
 * keeps them, and a line chart of signal strength, updated from store change events. Events arrive
 * through an Otto-based Dispatcher; this activity and the BeaconStore are registered only between
 * onResume and onPause. The floating button toggles scanning by sending started or stopped
 * actions, and the App's scanning flag changes only when the matching event comes back. The chart
 * points are also written into a float array on save and rebuilt on restore, so the history
 * survives recreation.
 */
package de.pritaro.beaconscanner.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.pritaro.beaconscanner.app.R;
import de.pritaro.beaconscanner.app.data.ExtendedBeacon;
import de.pritaro.beaconscanner.app.flux.ActionsCreator;
import de.pritaro.beaconscanner.app.flux.BeaconStore;
import de.pritaro.beaconscanner.app.flux.Dispatcher;
import de.pritaro.beaconscanner.app.tools.C;
import de.pritaro.beaconscanner.app.tools.Tools;

import java.util.ArrayList;

import org.altbeacon.beacon.Beacon;

public class DetailActivity extends AppCompatActivity {

    private FloatingActionButton fab;

    private Animation pulse;
    /**
     * Started on the button by setCircleToScan and cleared by setCircleToNotScan, so the pulsing
     * marks the scanning state.
     */
    private Animation pulseInner;
    /**
     * Modes for switchCircle: red shows scanning, green shows not scanning; any other value falls
     * back to the green image.
     */
    private static final int CIRCLE_RED = 1;
    private static final int CIRCLE_GREEN = 2;

    //  Will be set by intent dataGetter in onCreate()
    private int beaconType;
    /**
     * Shown as the first id; for beacon type 16 it is also parsed as a Uri and opened when the
     * lower panel is tapped.
     */
    private String beaconId;
    private String majorId;
    private String minorId;
    private int initialRSSI;
    private int initialTX;
    private double initialDistance;
    private String initialProximity;
    private String initialBTName;
    /**
     * The key that links this screen to a beacon: only a detected beacon whose Bluetooth address
     * equals it is drawn and shown, so a null here never matches.
     */
    private String initialBTAddress;
    private int initialBattery;
    private int initialPDUCount;
    private long initialUptime;

    private TextView rssiValue;
    private TextView txValue;
    private TextView distanceValue;
    private TextView distanceUnit;
    private TextView proximityValue;
    private TextView bluetoothNameValue;
    private TextView bluetoothAddressValue;
    private TextView tlmBattery;
    private TextView tlmBatteryUnit;
    private TextView tlmPDUcount;
    private TextView tlmPDUcountUnit;
    private TextView tlmUptime;
    private TextView tlmUptimeUnit;

    private LinearLayout detailLower;

    private RelativeLayout id1Container;
    private TextView id1Label;
    private RelativeLayout id2Container;
    private TextView id2Label;

    private RelativeLayout id3Container;
    private TextView id3Label;
    private View tlmWrapper;

    private TextView id1Value;
    private TextView id2Value;
    private TextView id3Value;

    private Dispatcher dispatcher;
    private ActionsCreator actionsCreator;
    private BeaconStore beaconStore;

    private SharedPreferences prefs;
    private App theApp;

    private LineChart chart;
    private YAxis leftAxis;
    private LineData data;
    private ArrayList<Entry> line1;

    /**
     * Holds every raw, signed RSSI drawn or restored, with no size limit, while the chart itself
     * keeps at most 30 points.
     */
    private ArrayList<Float> rssiSavedArray = new ArrayList<>();
    private ArrayList<Integer> xAxisSaveArray = new ArrayList<>();

    /**
     * The x position of the last point added; drawData increments it before use and
     * onRestoreInstanceState sets it to the last restored position.
     */
    private int xTicker = 0;

    private LineDataSet beacon1;

    /**
     * Time of the last matching detection; fillUI(null) compares against it to decide when to show
     * the stale warning.
     */
    private long lastSeen;

    {
        // Set at construction so the five-second grace period counts from when the screen opened
        // until the first match arrives.
        lastSeen = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local is the default preferences, which hold the keep-screen-on switch; the field
        // set below reads a separate named preferences file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(C.PREF_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d(C.TAG, "Keeping the screen on.");
        }
        setContentView(R.layout.detail);
        this.prefs = this.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);


        theApp = (App) getApplication();
        pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
        pulseInner = AnimationUtils.loadAnimation(this, R.anim.pulse_inner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // The dispatcher, actions creator and store are fetched here and reused by the lifecycle
        // methods and the button handler below.
        dispatcher = Dispatcher.get(new Bus());
        actionsCreator = ActionsCreator.get(dispatcher);
        Log.d(C.TAG, "DetailActivity: BeaconStore.get() called");
        beaconStore = BeaconStore.get(dispatcher);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // All displayed values come from extras; missing keys give 0 or null from the Bundle
        // getters.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            beaconType = bundle.getInt(C.VAL_BEACON_TYPE);
            beaconId = bundle.getString(C.VAL_BEACON_ID);
            majorId = bundle.getString(C.VAL_MAJOR_ID);
            minorId = bundle.getString(C.VAL_MINOR_ID);
            initialRSSI = bundle.getInt(C.VAL_RSSI);
            initialTX = bundle.getInt(C.VAL_TX);
            initialDistance = bundle.getDouble(C.VAL_DISTANCE);
            initialProximity = bundle.getString(C.VAL_PROXIMITY);
            initialBTName = bundle.getString(C.VAL_BT_NAME);
            initialBTAddress = bundle.getString(C.VAL_BT_ADDRESS);
            initialBattery = bundle.getInt(C.VAL_TLM_BATTERY);
            initialPDUCount = bundle.getInt(C.VAL_TLM_PDU_COUNT);
            initialUptime = bundle.getInt(C.VAL_TLM_UPTIME);

        } else {
            finish();
        }

        fab = findViewById(R.id.fab_detail);

        rssiValue = findViewById(R.id.detail_rssi_value);
        txValue = findViewById(R.id.detail_tx_value);
        distanceValue = findViewById(R.id.detail_distance_value);
        distanceUnit = findViewById(R.id.detail_distance_unit);
        proximityValue = findViewById(R.id.detail_proximity);
        bluetoothNameValue = findViewById(R.id.detail_bluetooth_name);
        bluetoothAddressValue = findViewById(R.id.detail_bluetooth_address);
        tlmBattery = findViewById(R.id.detail_tlm_battery);
        tlmBatteryUnit = findViewById(R.id.detail_tlm_battery_unit);
        tlmPDUcount = findViewById(R.id.detail_tlm_pdu_count);
        tlmPDUcountUnit = findViewById(R.id.detail_tlm_pdu_count_unit);
        tlmUptime = findViewById(R.id.detail_tlm_uptime);
        tlmUptimeUnit = findViewById(R.id.detail_tlm_uptime_unit);

        detailLower = findViewById(R.id.detail_lower);

        id1Container = findViewById(R.id.detail_id1_container);
        id1Label = findViewById(R.id.detail_id1_label);

        id2Container = findViewById(R.id.detail_id2_container);
        id2Label = findViewById(R.id.detail_id2_label);

        id3Container = findViewById(R.id.detail_id3_container);
        id3Label = findViewById(R.id.detail_id3_label);
        tlmWrapper = findViewById(R.id.detail_tlm_wrapper);

        id1Value = findViewById(R.id.detail_id1_value);
        id2Value = findViewById(R.id.detail_id2_value);
        id3Value = findViewById(R.id.detail_id3_value);


        // The beacon type picks labels and hides unused id rows: type 0 shows two ids, type 16
        // shows only a URL row and makes the panel tappable.
        if (beaconType == 0) {
            id1Label.setText("Namespace");
            id2Label.setText("Instance");
            id3Container.setVisibility(View.GONE);
        } else if (beaconType == 32) {
        } else if (beaconType == 16) {
            id1Label.setText("URL");
            id2Container.setVisibility(View.GONE);
            id3Container.setVisibility(View.GONE);

            detailLower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets the system choose an app for the beacon's id as a link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(beaconId));
                    startActivity(intent);
                }
            });
        }

        // These initial values stay until the first matching beacon-detected event, when fillUI
        // overwrites them.
        rssiValue.setText(initialRSSI + "");
        txValue.setText(initialTX + "");
        distanceValue.setText(initialDistance + "");
        proximityValue.setText(initialProximity);

        // Same fallback texts as fillUI, so the screen reads alike before and after the first
        // update.
        if (initialBTName != null) {
            bluetoothNameValue.setText(initialBTName);
        } else {
            bluetoothNameValue.setText("No name found");
        }

        if (initialBTAddress != null) {
            bluetoothAddressValue.setText(initialBTAddress);
        } else {
            bluetoothAddressValue.setText("No address found");
        }


        id1Value.setText(beaconId);
        id2Value.setText(majorId);
        id3Value.setText(minorId);

        tlmBattery.setText(initialBattery + "");
        tlmPDUcount.setText(initialPDUCount + "");
        tlmUptime.setText(initialUptime + "");

        //  Set up chart
        chart = findViewById(R.id.chart);
        chart.setDescription("");
        chart.setDrawGridBackground(false);


        chart.setTouchEnabled(false);

        //  Text when there is no data in the chart
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");

        //  Set up X-axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawLabels(false);

        leftAxis = chart.getAxisLeft();
        // The chart plots the absolute RSSI, so this range fits typical signals; for example an
        // RSSI of -67 is drawn at 67.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(20f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(12f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<String> xVals = new ArrayList<>();

        //  Add data from rssi value
        line1 = new ArrayList<Entry>();

        // The only data set, starting empty; drawData and onRestoreInstanceState add its points.
        beacon1 = new LineDataSet(line1, "Beacon data");
        beacon1.setCircleSize(8f);
        beacon1.setLineWidth(4f);
        beacon1.setValueTextSize(8f);
        beacon1.setDrawValues(false);
        beacon1.setColor(getResources().getColor(R.color.accent_red));
        beacon1.setCircleColor(getResources().getColor(R.color.accent_red));

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(beacon1);


        // The x labels start empty; each added point adds one label, so the label count grows with
        // every point even when old entries are removed.
        data = new LineData(xVals, dataSets);
        chart.setData(data);
        chart.invalidate();


        // The choice uses the App's scanning flag, not the icon, so a tap always matches the real
        // state.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theApp.isScanning()){
                    stopScanning();
                } else {
                    startScanning();
                }
            }
        });
        // Scanning is requested on every creation, including after a rotation. When the app is not
        // scanning yet, this screen and the store listen meanwhile, so the started event reaches
        // them. onResume then resets the circle from the app's real scanning state.
        if (theApp.isScanning()) {
            startScanning();
        } else {
            dispatcher.register(this);
            dispatcher.register(beaconStore);
            startScanning();
            dispatcher.unregister(this);
            dispatcher.unregister(beaconStore);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means store and detail events are handled
        // only while the screen is in the foreground.
        dispatcher.register(this);
        dispatcher.register(beaconStore);
        // Brings the button back in line with the App, since scanning may have been toggled
        // elsewhere while paused.
        checkCircleState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both are unregistered together so the store stops handling events while this screen
        // cannot show them.
        dispatcher.unregister(this);
        dispatcher.unregister(beaconStore);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startScanning() {
        // The icon changes at once; the App flag follows only when the scanning_started event
        // reaches onBeaconStoreChange.
        setCircleToScan();
        actionsCreator.started();
        // The preference is read again on each start, so a change made since onCreate takes
        // effect.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(C.PREF_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d(C.TAG, "Keeping the screen on.");
        }
    }
    private void stopScanning() {
        setCircleToNotScan();
        actionsCreator.stopped();
        // Cleared whatever the preference, so the screen may sleep while not scanning.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    private void checkCircleState() {
        if (theApp.isScanning()) {
            setCircleToScan();
        } else {
            setCircleToNotScan();
        }
    }

    private void setCircleToScan() {
        fab.startAnimation(pulseInner);
        switchCircle(fab, CIRCLE_RED);
    }

    private void setCircleToNotScan() {
        fab.clearAnimation();
        switchCircle(fab, CIRCLE_GREEN);
    }

    /**
     * Only the image is swapped; animation is handled by the two callers.
     */
    private void switchCircle(FloatingActionButton circle, int mode) {
        if (mode == CIRCLE_RED) {
            circle.setImageResource(R.drawable.circle_bold_red);
        } else if (mode == CIRCLE_GREEN) {
            circle.setImageResource(R.drawable.circle_bold);
        } else {
            Log.e(C.TAG, "Unknown circle mode. Setting color to default green.");
            circle.setImageResource(R.drawable.circle_bold);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into a primitive array because a Bundle stores float[] and not a list
        // of Float.
        float floatArray[] = new float[rssiSavedArray.size()];

        for (int i = 0; i < rssiSavedArray.size(); i++) {
            Log.d(C.TAG, "Saving value " + String.valueOf(rssiSavedArray.get(i)));

            floatArray[i] = rssiSavedArray.get(i);
        }
        outState.putFloatArray(C.KEY_RSSI_VALUES, floatArray);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate has built the chart and before onResume, so data and
        // beacon1 exist here.
        float floatArray[] = savedInstanceState.getFloatArray(C.KEY_RSSI_VALUES);
        // The restored values are added back, so the next save holds them too.
        rssiSavedArray.clear();
        for (int i = 0; i < floatArray.length; i ++ ) {
            Log.d(C.TAG, "Adding " +floatArray[i]);
            rssiSavedArray.add(floatArray[i]);
            // Restored points are placed at x 0 to n-1, and only the last 30 go on the chart, the
            // most drawData keeps. Setting xTicker to n-1 afterwards makes live points continue at n.
            Entry e = new Entry(Math.abs(floatArray[i]), i);
            data.addXValue("" + i);
            // For example, with 45 saved values only positions 15 to 44 get entries, while all 45
            // x labels are added.
            if (i >= floatArray.length - 30) beacon1.addEntry(e);
		}
        float visibleRange = 10;
        chart.setVisibleXRange(visibleRange, visibleRange);
        // Shows a window of 10 positions near the end; with 45 labels the view moves to x 34.
        chart.moveViewToX(data.getXValCount() - (1 + visibleRange));
        chart.notifyDataSetChanged();

        chart.getLegend().setEnabled(false);
        chart.invalidate();
        // With 45 restored values xTicker becomes 44, so the first live point lands at 45.
        xTicker = floatArray.length - 1;
    }

    public void drawData(Beacon beacon) {

        // The raw signed RSSI is kept for saving; only the chart entry uses its absolute value.
        float rssi = beacon.getRssi();
        // Incremented before use, so the first live point sits at x 1, or right after the restored
        // points at x n.
        xTicker++;

        Entry e = new Entry(Math.abs(rssi), xTicker);
        data.addXValue("" + xTicker);
        beacon1.addEntry(e);

        rssiSavedArray.add(rssi);
        xAxisSaveArray.add(xTicker);


        // Keeps the last 30 points: for example after adding x 31 there are 31 entries, so the one
        // at x 1 is removed, leaving 2 to 31.
        if (beacon1.getEntryCount() > 30) {
            beacon1.removeEntry(xTicker - 30);
        }

        float visibleRange = 10;
        chart.setVisibleXRange(visibleRange, visibleRange);
        // Moves the 10-wide window so its left edge sits 11 before the label count; with 31 labels
        // it starts at x 20.
        chart.moveViewToX(data.getXValCount() - (1 + visibleRange));
        chart.notifyDataSetChanged();

        chart.getLegend().setEnabled(false);
        chart.invalidate();

    }


    /**
     * A non-null beacon overwrites every field from its live data; null only may mark the values
     * as stale, and never clears them.
     */
    private void fillUI(ExtendedBeacon eB) {
        if (eB != null) {

            rssiValue.setText(eB.getRssi() + "");
            txValue.setText(eB.getTxPower() + "");
            distanceValue.setText(eB.getRoundedDistanceString());

            if (eB.getBluetoothName() != null) {
                bluetoothNameValue.setText(eB.getBluetoothName());
            } else {
                bluetoothNameValue.setText("No name found");
            }

            if (eB.getBluetoothAddress() != null) {
                bluetoothAddressValue.setText(eB.getBluetoothAddress());
            } else {
                bluetoothAddressValue.setText("No address found");
            }

            // Which ids are shown depends on the beacon's reported frame kind: two ids, a URL
            // alone, or all three ids.
            String id1 = "";
            String id2 = "";
            String id3 = "";
            if (eB.isEddyStoneUID()) {
                id1 = eB.getId1().toString();
                id2 = eB.getId2().toString();
                id3 = "";
            } else if (eB.isEddyStoneURL()) {
                id1 = eB.getEddystoneURL();
                id2 = "";
                id3 = "";
            } else {
                id1 = eB.getId1().toString();
                id2 = eB.getId2().toString();
                id3 = eB.getId3().toString();
            }

            id1Value.setText(id1);
            id2Value.setText(id2);
            id3Value.setText(id3);

            proximityValue.setText(Tools.getProximity(eB.getDistance()));

            // Resets the warning colours from fillUI(null) by copying the TX label's current
            // colour, so a beacon seen again shows normal text.
            int normalColor = txValue.getCurrentTextColor();
            distanceValue.setTextColor(normalColor);
            distanceUnit.setTextColor(normalColor);
            proximityValue.setTextColor(normalColor);

            // Fields 0, 1, 3 and 4 are read, so a non-empty list needs at least five entries; the
            // voltage field fills the battery label.
            if (eB.getExtraDataFields().size() > 0) {
                tlmWrapper.setVisibility(View.VISIBLE);
                long version = eB.getExtraDataFields().get(0);
                long voltage = eB.getExtraDataFields().get(1);
                long pduCount = eB.getExtraDataFields().get(3);
                long uptime = eB.getExtraDataFields().get(4);

                tlmBattery.setText(voltage + "");
                tlmPDUcount.setText("" + Tools.coolFormat(pduCount, 0));
                tlmUptime.setText("" + Tools.coolFormat(uptime, 0));

            } else {
                tlmWrapper.setVisibility(View.GONE);
            }

        } else {
            //  Beacon is null;
            //  Display something when there is no connection to a beacon.
            long secondsSinceLastSeen = (System.currentTimeMillis() - lastSeen) / 1000;
            if (secondsSinceLastSeen > 5) {
                if (theApp.isScanning()){
                    // A minimum resolution of 0 allows spans as short as seconds, so the label can
                    // read a few seconds ago.
                    CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lastSeen, System.currentTimeMillis(), 0L);
                    proximityValue.setText(relativeTime.toString());

                    int alert = getResources().getColor(R.color.accent_red);
                    distanceValue.setTextColor(alert);
                    distanceUnit.setTextColor(alert);
                    proximityValue.setTextColor(alert);
                }


            }
        }

    }


    /************
     * LISTENERS
     *************/

    /*
        Listens for BeaconStore changes
    */
    @Subscribe
    public void onBeaconStoreChange(BeaconStore.BeaconStoreChangeEvent event) {
        // beacon-detected updates the screen; the two scanning events are the only places here
        // that change the App's scanning flag.
        switch (event.type) {
            case "beacon-detected":
                ArrayList<Beacon> beacons = beaconStore.getBeacons();
                if (!beacons.isEmpty()) {
                    // Beacons are checked in store order; the loop stops at the first address
                    // match.
                    for (Beacon b: beacons) {
                        ExtendedBeacon eB = new ExtendedBeacon(b);
                        // check if beacon should be linked with detail activity

                        if (b.getBluetoothAddress().equals(initialBTAddress)) {
                            drawData(b);
                            fillUI(eB);

                            // Reset after a match so later fillUI(null) calls wait another five
                            // seconds before warning.
                            lastSeen = System.currentTimeMillis();
                            break;
                        } else {
                            // Called for each non-matching beacon before a match; it changes
                            // nothing unless the last match is over five seconds old and scanning
                            // is on.
                            fillUI(null);
                        }
                    }
                }

                break;
            case "scanning_started":
                theApp.startScanning();

                break;
            case "scanning_stopped":
                theApp.stopScanning();
                break;
            default:
                break;
        }
    }
}
