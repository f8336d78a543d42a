package app.beacon;

/**
 * One iBeacon advertisement that ScannerService heard: the sender's address, the signal and the
 * beacon's UUID, major, minor and measured power.
 */
public class BeaconEvent {
    public final String address, uuid;
    public final int rssi, major, minor, power;

    public BeaconEvent(String address, int rssi, String uuid, int major, int minor, int power) {
        this.address = address;
        this.rssi = rssi;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.power = power;
    }
}
