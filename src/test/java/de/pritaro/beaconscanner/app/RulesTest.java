/*
 * Checks, without any screen, how ExtendedBeacon wraps a reading and keys it, and the distance
 * bands and number shortening in Tools. It also checks the event path in which an ActionsCreator
 * call leaves BeaconStore holding the beacons and sends its change event to the Otto subscribers
 * registered on the Dispatcher.
 */
package de.pritaro.beaconscanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.pritaro.beaconscanner.app.data.ExtendedBeacon;
import de.pritaro.beaconscanner.app.flux.ActionsCreator;
import de.pritaro.beaconscanner.app.flux.BeaconStore;
import de.pritaro.beaconscanner.app.flux.Dispatcher;
import de.pritaro.beaconscanner.app.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rules that the list, the detail screen and the loggers rest on. */
public class RulesTest extends AppTest {

    @Test
    public void extendedBeaconTellsFrameTypesAndDecodesUrls() throws Exception {
        ExtendedBeacon url = new ExtendedBeacon(eddystoneUrl("https://example.com/beacon"));
        assertTrue(url.isEddystone() && url.isEddyStoneURL() && !url.isEddyStoneUID());
        assertEquals("https://example.com/beacon", url.getEddystoneURL());
        assertEquals("Eddystone URL", url.getEddystoneName());

        ExtendedBeacon uid = new ExtendedBeacon(eddystoneUid());
        assertTrue(uid.isEddystone() && uid.isEddyStoneUID() && !uid.isEddyStoneURL());
        assertEquals("Eddystone UID", uid.getEddystoneName());

        ExtendedBeacon ibeacon = new ExtendedBeacon(iBeacon(IBEACON_ADDRESS, "2", -60));
        assertFalse(ibeacon.isEddystone() || ibeacon.isEddyStoneUID() || ibeacon.isEddyStoneURL());
        assertEquals(IBEACON_UUID, ibeacon.getId1().toString());
        assertEquals(-60, ibeacon.getRssi());
        assertEquals(IBEACON_ADDRESS, ibeacon.getBluetoothAddress());
        // The rounded distance is the distance to two decimals, compared exactly. For example,
        // 1.2345 gives round(123.45) = 123, which is 1.23.
        assertEquals(Math.round(ibeacon.getDistance() * 100) / 100.0, ibeacon.getRoundedDistance(), 0);
    }

    @Test
    public void extendedBeaconKeyIdentifiesOneBeacon() {
        String key = new ExtendedBeacon(iBeacon(IBEACON_ADDRESS, "2", -60)).getId();
        // The key ignores RSSI but changes with the minor or with the Bluetooth address.
        assertEquals(key, new ExtendedBeacon(iBeacon(IBEACON_ADDRESS, "2", -75)).getId());
        assertNotEquals(key, new ExtendedBeacon(iBeacon(IBEACON_ADDRESS, "3", -60)).getId());
        assertNotEquals(key, new ExtendedBeacon(iBeacon("00:11:22:33:44:99", "2", -60)).getId());
    }

    @Test
    public void proximityBands() {
        // A negative distance is Unknown. Near and Far meet between 2.9 and 3.0, with 3.0 already
        // Far, and 0.5 is already Near.
        assertEquals("Unknown", Tools.getProximity(-1));
        assertEquals("Immediate", Tools.getProximity(0.2));
        assertEquals("Near", Tools.getProximity(0.5));
        assertEquals("Near", Tools.getProximity(2.9));
        assertEquals("Far", Tools.getProximity(3.0));
    }

    @Test
    public void coolFormatSteps() {
        // Below 1000 the number stays as it is. Above that it is divided into k, m or b, with one
        // decimal as in 1234 to 1.2k, but none for 1000 to 1k or 123456 to 123k.
        assertEquals("999", Tools.coolFormat(999, 0));
        assertEquals("1k", Tools.coolFormat(1000, 0));
        assertEquals("1.2k", Tools.coolFormat(1234, 0));
        assertEquals("15.3k", Tools.coolFormat(15300, 0));
        assertEquals("123k", Tools.coolFormat(123456, 0));
        assertEquals("1.2m", Tools.coolFormat(1234567, 0));
        assertEquals("5b", Tools.coolFormat(5000000000L, 0));
    }

    public static class Subscriber {
        final List<String> types = new ArrayList<>();

        /**
         * Otto calls this for each BeaconStoreChangeEvent posted while this object is registered.
         */
        @Subscribe
        public void onBeaconStoreChange(BeaconStore.BeaconStoreChangeEvent event) {
            types.add(event.type);
        }
    }

    @Test
    public void dispatcherReachesOnlyRegisteredSubscribers() {
        Dispatcher dispatcher = Dispatcher.get(new Bus());
        BeaconStore store = BeaconStore.get(dispatcher);
        dispatcher.register(store);
        Subscriber subscriber = new Subscriber();
        dispatcher.register(subscriber);

        ArrayList<org.altbeacon.beacon.Beacon> beacons = new ArrayList<>(Collections.singletonList(eddystoneUid()));
        ActionsCreator.get(dispatcher).detected(beacons);
        // One action gives exactly one change event, of type beacon-detected, and the store then
        // holds a list equal to the one sent.
        assertEquals(Collections.singletonList("beacon-detected"), subscriber.types);
        assertEquals(beacons, store.getBeacons());

        dispatcher.unregister(subscriber);
        ActionsCreator.get(dispatcher).started();
        // After unregistering, the started action no longer reaches the subscriber, so the count
        // stays at 1.
        assertEquals(1, subscriber.types.size());
    }
}
