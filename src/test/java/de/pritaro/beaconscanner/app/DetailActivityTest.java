/*
 * Checks the detail screen of one beacon, reached from the list. Before each test the list screen
 * is launched and fed an iBeacon, an Eddystone URL and an Eddystone UID reading. open() finds a
 * beacon's row by Bluetooth address, clicks it and builds DetailActivity from the intent that the
 * click started, pausing and stopping the list as a covering screen would. close() undoes this, so
 * several detail screens can be opened one after another. Readings fed while a detail screen is up
 * show how it follows its own beacon, ignores the others and keeps its RSSI chart.
 */
package de.pritaro.beaconscanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import de.pritaro.beaconscanner.app.activities.BeaconActivity;
import de.pritaro.beaconscanner.app.activities.DetailActivity;
import de.pritaro.beaconscanner.app.adapter.BeaconAdapterReborn;
import de.pritaro.beaconscanner.app.data.ExtendedBeacon;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DetailActivityTest extends AppTest {

    private ActivityController<BeaconActivity> main;

    @Before
    public void listBeacons() throws Exception {
        main = launch();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60), eddystoneUrl("https://example.com"), eddystoneUid());
    }

    /** Taps the beacon's row in the list and opens the detail screen with the intent that the tap starts. */
    private ActivityController<DetailActivity> open(String address) {
        BeaconAdapterReborn adapter = (BeaconAdapterReborn) list(main.get()).getAdapter();
        int position = 0;
        // The address must belong to one of the fed beacons, because the loop has no other way to
        // stop.
        while (!((ExtendedBeacon) adapter.getItem(position)).getBluetoothAddress().equals(address)) {
            position++;
        }
        row(main.get(), position).performClick();
        // Robolectric only records the started intent, so the detail screen is built here by hand
        // from that intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    private void close(ActivityController<DetailActivity> detail) {
        detail.pause().stop().destroy();
        // The list is brought back to resumed so that the next open() can click its rows again.
        main.start().resume();
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int points(DetailActivity detail) {
        // The first data set holds the plotted RSSI readings, so its entry count is the number of
        // points drawn.
        return ((LineChart) detail.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryCount();
    }

    @Test
    public void labelsFollowTheBeaconType() {
        ActivityController<DetailActivity> controller = open(UID_ADDRESS);
        DetailActivity detail = controller.get();
        assertEquals("Namespace", text(detail, R.id.detail_id1_label));
        assertEquals("Instance", text(detail, R.id.detail_id2_label));
        assertEquals("0x0a0b0c0d0e0f", text(detail, R.id.detail_id2_value));
        // A UID beacon has no third id, so that row is hidden rather than left empty.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_id3_container).getVisibility());
        close(controller);

        controller = open(URL_ADDRESS);
        detail = controller.get();
        assertEquals("URL", text(detail, R.id.detail_id1_label));
        assertEquals("https://example.com", text(detail, R.id.detail_id1_value));
        // A URL beacon uses only the first row, which holds the decoded URL.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_id2_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_id3_container).getVisibility());
        close(controller);

        detail = open(IBEACON_ADDRESS).get();
        assertEquals("UUID", text(detail, R.id.detail_id1_label));
        // The iBeacon's minor is the "2" given to the helper, and its RSSI is the -60 fed before
        // the test.
        assertEquals("2", text(detail, R.id.detail_id3_value));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_id3_container).getVisibility());
        assertEquals("-60", text(detail, R.id.detail_rssi_value));
        assertEquals("No name found", text(detail, R.id.detail_bluetooth_name));
        assertEquals(IBEACON_ADDRESS, text(detail, R.id.detail_bluetooth_address));
    }

    @Test
    public void readingsOfTheSameBeaconUpdateValuesAndChart() {
        DetailActivity detail = open(IBEACON_ADDRESS).get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -90));
        assertEquals("-90", text(detail, R.id.detail_rssi_value));
        // The -90 reading lands in the Far band, which RulesTest shows starting at 3.0.
        assertEquals("Far", text(detail, R.id.detail_proximity));
        // There is one point, so the reading from before the screen opened is not plotted. Only
        // readings that arrive while the screen is open are.
        assertEquals(1, points(detail));

        feed(iBeacon("00:11:22:33:44:99", "2", -50));
        // Another address with the same major and minor is a different beacon, so the screen keeps
        // showing -90.
        assertEquals("-90", text(detail, R.id.detail_rssi_value));
        for (int i = 0; i < 40; i++) {
            feed(iBeacon(IBEACON_ADDRESS, "2", -60 - i % 5));
        }
        // 41 readings of this beacon arrived while the screen was open, with RSSI cycling from -60
        // to -64, yet the chart holds 30: it keeps at most 30 points.
        assertEquals(30, points(detail));
    }

    @Test
    public void telemetryShowsOnlyWhenPresent() throws Exception {
        DetailActivity detail = open(URL_ADDRESS).get();
        feed(eddystoneUrl("https://example.com", 0L, 3000L, 22L, 1500L, 42000L));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_tlm_wrapper).getVisibility());
        // The values 3000, 1500 and 42000 come back as battery, PDU count and uptime. The last two
        // are shortened in the steps RulesTest checks for Tools.coolFormat: 1500 becomes 1.5k and
        // 42000 becomes 42k.
        assertEquals("3000", text(detail, R.id.detail_tlm_battery));
        assertEquals("1.5k", text(detail, R.id.detail_tlm_pdu_count));
        assertEquals("42k", text(detail, R.id.detail_tlm_uptime));

        feed(eddystoneUrl("https://example.com"));
        // The block follows the latest reading, so a reading without telemetry hides it again.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_tlm_wrapper).getVisibility());
    }

    @Test
    public void missingBeaconTurnsRedAfterFiveSeconds() throws Exception {
        DetailActivity detail = open(IBEACON_ADDRESS).get();
        // Waits 6.1 seconds of real time with no reading of the shown iBeacon, so this test takes
        // at least that long.
        Thread.sleep(6100);
        // A reading of another beacon makes the screen refresh while its own beacon stays unseen.
        feed(eddystoneUid());
        assertTrue(text(detail, R.id.detail_proximity).endsWith("seconds ago"));
        int red = detail.getResources().getColor(R.color.accent_red);
        assertEquals(red, ((TextView) detail.findViewById(R.id.detail_proximity)).getCurrentTextColor());
        assertEquals(red, ((TextView) detail.findViewById(R.id.detail_distance_value)).getCurrentTextColor());
    }

    @Test
    public void tapOnUrlBeaconOpensItsUrl() {
        DetailActivity detail = open(URL_ADDRESS).get();
        detail.findViewById(R.id.detail_lower).performClick();
        // Robolectric records the view intent instead of opening a browser.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com"), view.getData());
    }

    @Test
    public void roundButtonTogglesScanningAndKeepScreenOn() {
        // Keep-screen-on is switched on in the list's menu first, so the window flag below is
        // expected to follow the scan state.
        main.get().onOptionsItemSelected(((android.support.v7.widget.Toolbar) main.get().findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_keep_screen_on));
        main.get().findViewById(R.id.fab).performClick();
        DetailActivity detail = open(IBEACON_ADDRESS).get();
        View fab = detail.findViewById(R.id.fab_detail);
        assertTrue(app.isScanning()); // opening the screen starts the scan stopped on the list
        // The red circle marks a running scan and the plain bold circle a stopped one.
        assertEquals(R.drawable.circle_bold_red, shadowOf(((ImageView) fab).getDrawable()).getCreatedFromResId());
        assertTrue(keepsScreenOn(detail));

        // Each tap flips scanning, the keep-screen-on flag and the icon together.
        fab.performClick();
        assertFalse(app.isScanning());
        assertFalse(keepsScreenOn(detail));
        assertEquals(R.drawable.circle_bold, shadowOf(((ImageView) fab).getDrawable()).getCreatedFromResId());

        fab.performClick();
        assertTrue(app.isScanning());
        assertTrue(keepsScreenOn(detail));
        assertEquals(R.drawable.circle_bold_red, shadowOf(((ImageView) fab).getDrawable()).getCreatedFromResId());
    }

    private static boolean keepsScreenOn(DetailActivity detail) {
        // FLAG_KEEP_SCREEN_ON is one bit of the window's flags, so it is masked out.
        return (detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void rssiHistoryIsDrawnAgainAfterRotations() {
        ActivityController<DetailActivity> controller = open(IBEACON_ADDRESS);
        feed(iBeacon(IBEACON_ADDRESS, "2", -61));
        feed(iBeacon(IBEACON_ADDRESS, "2", -62));
        // recreate() builds a new DetailActivity instance, yet the two points fed before it are
        // drawn again. A reading after it adds a third point rather than starting over.
        controller.recreate();
        assertEquals(2, points(controller.get()));
        feed(iBeacon(IBEACON_ADDRESS, "2", -63));
        controller.recreate();
        assertEquals(3, points(controller.get()));
    }
}
