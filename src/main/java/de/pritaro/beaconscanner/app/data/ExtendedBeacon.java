package de.pritaro.beaconscanner.app.data;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

/**
 * A copy of an AltBeacon Beacon, with the Eddystone frame type and the time it was last seen.
 */
public class ExtendedBeacon extends Beacon {

    private static final int EDDYSTONE_SERVICE_UUID = 0xfeaa;
    private static final int EDDYSTONE_UID = 0x00;
    private static final int EDDYSTONE_URL = 0x10;

    private long timeLastSeen;

    public ExtendedBeacon(Beacon beacon) {
        super(beacon);
    }

    public boolean isEddystone() {
        return getServiceUuid() == EDDYSTONE_SERVICE_UUID;
    }

    public boolean isEddyStoneUID() {
        return isEddystone() && getBeaconTypeCode() == EDDYSTONE_UID;
    }

    public boolean isEddyStoneURL() {
        return isEddystone() && getBeaconTypeCode() == EDDYSTONE_URL;
    }

    /**
     * @return the URL that an Eddystone URL frame carries compressed in its first identifier.
     */
    public String getEddystoneURL() {
        return UrlBeaconUrlCompressor.uncompress(getId1().toByteArray());
    }

    public String getEddystoneName() {
        if (isEddyStoneUID()) {
            return "Eddystone UID";
        } else if (isEddyStoneURL()) {
            return "Eddystone URL";
        }
        return "Eddystone";
    }

    /**
     * @return a key that is the same for every sighting of this beacon: its identifiers and Bluetooth address.
     */
    public String getId() {
        return getIdentifiers() + "@" + getBluetoothAddress();
    }

    public long getTimeLastSeen() {
        return timeLastSeen;
    }

    public void setTimeLastSeen(long timeLastSeen) {
        this.timeLastSeen = timeLastSeen;
    }

    public double getRoundedDistance() {
        return Math.round(getDistance() * 100) / 100.0;
    }

    public String getRoundedDistanceString() {
        return String.valueOf(getRoundedDistance());
    }
}
