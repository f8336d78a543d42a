package beacon;

/**
 * A listed beacon: its UUID, major, minor, last signal, measured power, address and when it was
 * last heard.
 */
public class ScanResult {
    private final String uuid, major, minor, power, address;
    private String rssi;
    private long time;

    public ScanResult(String uuid, String major, String minor, String rssi, String power, String address, long time) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.power = power;
        this.address = address;
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
