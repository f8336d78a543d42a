package beacon;

import app.beacon.BeaconEvent;

/**
 * A beacon heard but not yet listed, as HomeFragment queues it.
 */
public class PendingScan {
    public long time;
    public String address, uuid;
    public int rssi, major, minor, power;

    public static PendingScan fromEvent(BeaconEvent event) {
        PendingScan scan = new PendingScan();
        scan.address = event.address;
        scan.uuid = event.uuid;
        scan.rssi = event.rssi;
        scan.major = event.major;
        scan.minor = event.minor;
        scan.power = event.power;
        return scan;
    }
}
