package de.pritaro.beaconscanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import de.pritaro.beaconscanner.app.activities.BeaconActivity;

import org.junit.Test;

public class BeaconActivityTest extends AppTest {

    @Test
    public void launcherStartsScanningWithPermissionAndBluetooth() {
        BeaconActivity activity = launch().get();
        assertTrue(app.isScanning());
        assertEquals(R.drawable.circle_bold_red, shadowOf(((com.melnykov.fab.FloatingActionButton) activity.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rangedBeaconsBecomeRows() throws Exception {
        BeaconActivity activity = launch().get();
        feed(iBeacon(IBEACON_ADDRESS, "2", -60), eddystoneUrl("https://example.com"), eddystoneUid());
        RecyclerView list = activity.findViewById(R.id.beacon_list);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
