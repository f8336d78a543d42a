package app.beacon;

/**
 * Why ScannerService could not scan: Android's scan error code, or NO_BLUETOOTH when the device
 * has no Bluetooth LE scanner or it is off.
 */
public class BeaconError {
    public static final int NO_BLUETOOTH = -1;
    public final int code;

    public BeaconError(int code) {
        this.code = code;
    }
}
