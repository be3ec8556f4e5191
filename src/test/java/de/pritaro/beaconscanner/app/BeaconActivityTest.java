package de.pritaro.beaconscanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.pritaro.beaconscanner.app.activities.BeaconActivity;
import de.pritaro.beaconscanner.app.activities.DetailActivity;
import de.pritaro.beaconscanner.app.activities.LogActivity;
import de.pritaro.beaconscanner.app.adapter.BeaconAdapterReborn;
import de.pritaro.beaconscanner.app.data.ExtendedBeacon;
import de.pritaro.beaconscanner.app.tools.C;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BeaconActivityTest extends AppTest {

    private int circle(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherStartsScanningWithPermissionAndBluetooth() {
        BeaconActivity activity = launch().get();
        assertTrue(app.isScanning());
        assertEquals(R.drawable.circle_bold_red, circle(activity, R.id.fab));
    }

    @Test
    public void startWaitsForLocationPermissionAndBluetooth() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<BeaconActivity> controller = launch();
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(C.PERM_LOCATION, shadow.getLastRequestedPermission().requestCode);
        assertFalse(app.isScanning());

        // The answers arrive while the activity is paused, as on a device.
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(C.PERM_LOCATION, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        controller.resume();
        assertEquals(18151, shadow.getNextStartedActivityForResult().requestCode);
        assertFalse(app.isScanning());

        controller.pause();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadow.receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(app.isScanning());
    }

    @Test
    public void rangedBeaconsBecomeRows() throws Exception {
        BeaconActivity activity = launch().get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60), eddystoneUrl("https://example.com"), eddystoneUid());
        assertEquals(3, list(activity).getAdapter().getItemCount());
        Set<String> rows = new HashSet<>();
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            rows.add(text(row, R.id.beacon_item_type) + "|" + text(row, R.id.beacon_item_id1_value) + "|" + text(row, R.id.beacon_item_proximity));
            ids.add(list(activity).getAdapter().getItemId(i));
        }
        assertEquals(3, ids.size());
        assertEquals(new HashSet<>(Arrays.asList("iBeacon|f4911ba9ffa6|Near", "Eddystone URL|https://example.com|Far",
                "Eddystone UID|040506070809|Far")), rows);
    }

    @Test
    public void uidRowInAHolderThatShowedAUrlShowsItsInstance() throws Exception {
        BeaconActivity activity = launch().get();
        feed(eddystoneUrl("https://example.com"), eddystoneUid());
        BeaconAdapterReborn adapter = (BeaconAdapterReborn) list(activity).getAdapter();
        int url = ((ExtendedBeacon) adapter.getItem(0)).isEddyStoneURL() ? 0 : 1;
        View row = row(activity, url);
        adapter.onBindViewHolder((BeaconAdapterReborn.ViewHolder) list(activity).getChildViewHolder(row), 1 - url);
        assertEquals(View.VISIBLE, row.findViewById(R.id.beacon_major_minor_container).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.beacon_item_major_label).getVisibility());
        assertEquals("Instance", text(row, R.id.beacon_item_major_label));
        assertEquals("0x0a0b0c0d0e0f", text(row, R.id.beacon_item_id2_value));
    }

    @Test
    public void beaconsAreIgnoredWhileStopped() {
        BeaconActivity activity = launch().get();
        activity.findViewById(R.id.fab).performClick();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60));
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void roundButtonTogglesScanning() {
        BeaconActivity activity = launch().get();
        activity.findViewById(R.id.fab).performClick();
        assertFalse(app.isScanning());
        assertEquals(R.drawable.circle_bold, circle(activity, R.id.fab));
        activity.findViewById(R.id.fab).performClick();
        assertTrue(app.isScanning());
        assertEquals(R.drawable.circle_bold_red, circle(activity, R.id.fab));
    }

    @Test
    public void unseenRowsTurnRedAndGo() {
        BeaconActivity activity = launch().get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60));
        BeaconAdapterReborn adapter = (BeaconAdapterReborn) list(activity).getAdapter();
        ((ExtendedBeacon) adapter.getItem(0)).setTimeLastSeen(System.currentTimeMillis() - 6500);
        feed(iBeacon("00:11:22:33:44:99", "3", -60));
        TextView proximity = row(activity, 0).findViewById(R.id.beacon_item_proximity);
        assertEquals("6 seconds ago", proximity.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.accent_red), proximity.getCurrentTextColor());

        ((ExtendedBeacon) adapter.getItem(0)).setTimeLastSeen(System.currentTimeMillis() - 7000);
        feed(iBeacon("00:11:22:33:44:99", "3", -60));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void sortOrderIsChosenAndRemembered() {
        ActivityController<BeaconActivity> controller = launch();
        BeaconActivity activity = controller.get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -80), iBeacon("00:11:22:33:44:99", "3", -50), iBeacon("00:11:22:33:44:88", "1", -65));
        assertEquals("2 3 1", minors(activity)); // no sort chosen yet: order of arrival
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        assertEquals(3, new HashSet<>(Arrays.asList(adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2))).size());
        shadowOf(activity).clickMenuItem(R.id.action_sort_nearest);
        assertEquals("3 1 2", minors(activity));
        shadowOf(activity).clickMenuItem(R.id.action_sort_farthest);
        assertEquals("2 1 3", minors(activity));
        shadowOf(activity).clickMenuItem(R.id.action_sort_uuid);
        assertEquals("1 2 3", minors(activity));
        assertEquals(BeaconAdapterReborn.SORT_UUID_MAJOR_MINOR,
                app.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE).getInt(C.PREFS_SORT_MODE, -1));

        controller.pause().stop().destroy();
        BeaconActivity next = launch().get();
        feed(iBeacon("00:11:22:33:44:99", "3", -50), iBeacon(IBEACON_ADDRESS, "2", -80), iBeacon("00:11:22:33:44:88", "1", -65));
        assertEquals("1 2 3", minors(next));
    }

    private String minors(BeaconActivity activity) {
        StringBuilder minors = new StringBuilder();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            minors.append(i == 0 ? "" : " ").append(text(row(activity, i), R.id.beacon_item_id3_value));
        }
        return minors.toString();
    }

    @Test
    public void longPressSelectsOneRow() {
        BeaconActivity activity = launch().get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60), iBeacon("00:11:22:33:44:99", "3", -70));
        int selected = activity.getResources().getColor(R.color.adrift_5);
        row(activity, 0).performLongClick();
        assertEquals(selected, background(row(activity, 0)));
        row(activity, 1).performLongClick();
        assertEquals(selected, background(row(activity, 1)));
        assertEquals(activity.getResources().getColor(R.color.transparent), background(row(activity, 0)));
    }

    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void tapOpensDetailWithTheBeaconsExtras() throws Exception {
        BeaconActivity activity = launch().get();
        feed(eddystoneUrl("https://example.com", 0L, 3000L, 22L, 1500L, 42000L));
        row(activity, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0x10, detail.getIntExtra(C.VAL_BEACON_TYPE, -1));
        assertEquals("https://example.com", detail.getStringExtra(C.VAL_BEACON_ID));
        assertEquals(-70, detail.getIntExtra(C.VAL_RSSI, 0));
        assertEquals(-20, detail.getIntExtra(C.VAL_TX, 0));
        assertEquals(URL_ADDRESS, detail.getStringExtra(C.VAL_BT_ADDRESS));
        assertEquals("Far", detail.getStringExtra(C.VAL_PROXIMITY));
        assertTrue(detail.getDoubleExtra(C.VAL_DISTANCE, -1) > 3);
        assertEquals(3000, detail.getIntExtra(C.VAL_TLM_BATTERY, 0));
        assertEquals(1500, detail.getIntExtra(C.VAL_TLM_PDU_COUNT, 0));
        assertEquals(42000, detail.getIntExtra(C.VAL_TLM_UPTIME, 0));

        feed(iBeacon(IBEACON_ADDRESS, "7", -60));
        row(activity, 1).performClick();
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(IBEACON_UUID, detail.getStringExtra(C.VAL_BEACON_ID));
        assertEquals("1", detail.getStringExtra(C.VAL_MAJOR_ID));
        assertEquals("7", detail.getStringExtra(C.VAL_MINOR_ID));
    }

    @Test
    public void menuOpensLogSettingsAndWriteDialogAndStoresKeepScreenOn() {
        BeaconActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_log);
        assertEquals(LogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_write);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.log_checkbox) != null);

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_keep_screen_on));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_keep_screen_on", false));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_keep_screen_on));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_keep_screen_on", true));
    }
}
