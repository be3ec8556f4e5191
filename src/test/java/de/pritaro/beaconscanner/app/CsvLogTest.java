/*
 * Checks the CSV log of beacon readings, beacons_data.csv in the app storage folder. Logging is
 * switched by the checkbox in the dialog behind the action_write menu item. Its state is the
 * PREFS_DATA_CHECKED flag in the C.SHARED_PREFS preferences, which the tests either set before
 * launch or read back afterwards. Whether the box may stay on depends on WRITE_EXTERNAL_STORAGE,
 * so each test grants that permission or not before launching. The file is deleted before every
 * test, so row counts start from nothing.
 */
package de.pritaro.beaconscanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import de.pritaro.beaconscanner.app.activities.BeaconActivity;
import de.pritaro.beaconscanner.app.tools.C;
import de.pritaro.beaconscanner.app.tools.Tools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CsvLogTest extends AppTest {

    private File csv;

    @Before
    public void removeOldLog() {
        csv = new File(Tools.getAppStorageDir(), "beacons_data.csv");
        // delete returns false when there is nothing to remove, and that result is ignored. It
        // also removes the empty directory that aLogFileThatCannotBeOpenedLeavesTheListWorking
        // leaves at this path.
        csv.delete();
    }

    private CheckBox openWriteDialog(BeaconActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_write);
        // Relies on the menu click having shown the write dialog as the latest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.log_checkbox);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void dialogTurnsLoggingOnAndRowsReachTheFile() throws Exception {
        // Granted before launch, so the click below turns logging on without a permission request
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<BeaconActivity> controller = launch();
        openWriteDialog(controller.get()).performClick();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60), eddystoneUrl("https://example.com"), eddystoneUid());
        // A recreated main screen, as after a rotation, writes on into the same file.
        controller.recreate();
        feed(iBeacon(IBEACON_ADDRESS, "2", -61));
        controller.pause().stop().destroy();

        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("Timestamp;TimeFormatted;UUID/Namespace;Major/Instance;Minor;TX;RSSI;Distance", lines.get(0));
        // The header plus four rows: three readings before the recreation and one after it. A
        // second header from the recreated screen would make six lines.
        assertEquals(5, lines.size());
        for (String line : lines) {
            // The limit -1 keeps trailing empty fields, so every row must have all eight columns
            // even where Major or Minor are blank.
            assertEquals(8, line.split(";", -1).length);
        }
        // Rows are matched from UUID to RSSI, since the timestamps and the distance differ per
        // run. For example, the iBeacon row reads UUID;1;2;-59;-60, while the URL row puts the URL
        // in the first id column and leaves Major and Minor empty.
        assertTrue(lines.get(1).contains(";" + IBEACON_UUID + ";1;2;-59;-60;"));
        assertTrue(lines.get(2).contains(";https://example.com;;;-20;-70;"));
        assertTrue(lines.get(3).contains(";0x00010203040506070809;0x0a0b0c0d0e0f;;-20;-65;"));
        assertTrue(lines.get(4).contains(";" + IBEACON_UUID + ";1;2;-59;-61;"));
    }

    @Test
    public void aLogFileThatCannotBeOpenedLeavesTheListWorking() {
        // A directory at the log's path means the file cannot be opened, while the stored flag
        // asks for logging from launch.
        csv.mkdir();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs().edit().putBoolean(C.PREFS_DATA_CHECKED, true).apply();
        BeaconActivity activity = launch().get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60));
        // The reading still reaches the list, so its adapter holds one item even though logging
        // failed.
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void withoutWritePermissionNothingIsWritten() {
        prefs().edit().putBoolean(C.PREFS_DATA_CHECKED, true).apply();
        ActivityController<BeaconActivity> controller = launch();
        // The stored flag was true, but without the permission the screen shows the box unchecked.
        assertFalse(openWriteDialog(controller.get()).isChecked());
        // With true as the default, this passes only if false was actually stored over the earlier
        // true.
        assertFalse(prefs().getBoolean(C.PREFS_DATA_CHECKED, true));
        feed(iBeacon(IBEACON_ADDRESS, "2", -60));
        controller.pause().stop().destroy();
        assertFalse(csv.exists());
    }

    @Test
    public void permissionAnswerSetsTheFlagAndTheCheckbox() {
        BeaconActivity activity = launch().get();
        CheckBox checkbox = openWriteDialog(activity);
        checkbox.performClick();
        assertEquals(C.PERM_WRITE_EXTERNAL, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 0 and -1 are the values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        activity.onRequestPermissionsResult(C.PERM_WRITE_EXTERNAL, write, new int[] {0});
        assertTrue(checkbox.isChecked());
        assertTrue(prefs().getBoolean(C.PREFS_DATA_CHECKED, false));

        activity.onRequestPermissionsResult(C.PERM_WRITE_EXTERNAL, write, new int[] {-1});
        assertFalse(checkbox.isChecked());
        assertFalse(prefs().getBoolean(C.PREFS_DATA_CHECKED, true));

        // The rationale is closed, then the permission is granted in the system settings: the
        // next tap stores what the box shows.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
        checkbox.performClick();
        shadowOf(app).grantPermissions(write);
        checkbox.performClick();
        assertFalse(checkbox.isChecked());
        assertFalse(prefs().getBoolean(C.PREFS_DATA_CHECKED, true));
    }
}
