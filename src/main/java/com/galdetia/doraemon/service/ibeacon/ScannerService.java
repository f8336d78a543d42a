package com.galdetia.doraemon.service.ibeacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.beacon.BeaconError;
import app.beacon.BeaconEvent;
import app.util.AppLog;

/**
 * A bound service that scans for iBeacons with Android's Bluetooth LE scanner while a client is
 * bound, and reports each beacon it hears to its listeners.
 */
public class ScannerService extends Service {
    /** Apple's company id, under which an iBeacon advertises. */
    private static final int APPLE = 0x004C;

    public interface ScanResultListener {
        void onScanDeviceResponse(BeaconEvent event);

        void onScanFailed(BeaconError error);
    }

    public class ScannerBinder extends Binder {
        public ScannerService getService() {
            return ScannerService.this;
        }
    }

    private final List<ScanResultListener> listeners = new ArrayList<>();
    private BluetoothLeScanner scanner;
    /** Code of the last scan failure, told to listeners added after it happened. */
    private Integer lastFailure;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() != null) {
                onAdvertisement(result.getDevice().getAddress(), result.getRssi(), result.getScanRecord().getManufacturerSpecificData(APPLE));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            fail(errorCode);
        }
    };

    public void addScanResultListener(ScanResultListener listener) {
        listeners.add(listener);
        if (lastFailure != null) {
            listener.onScanFailed(new BeaconError(lastFailure));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        lastFailure = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        try {
            if (scanner == null) {
                fail(BeaconError.NO_BLUETOOTH);
            } else {
                scanner.startScan(callback);
            }
        } catch (SecurityException e) {
            AppLog.error("ScannerService", "[iBC] " + e.getMessage());
            fail(BeaconError.NO_BLUETOOTH);
        }
        return new ScannerBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        } catch (SecurityException e) {
            AppLog.error("ScannerService", "[iBC] " + e.getMessage());
        }
        listeners.clear();
        return false;
    }

    /**
     * Reports an advertisement whose Apple data is an iBeacon frame: 0x02 0x15, the 16-byte UUID,
     * major and minor (2 bytes each, big-endian) and the measured power at 1 m. Anything else is
     * not a beacon and is dropped.
     */
    public void onAdvertisement(String address, int rssi, byte[] appleData) {
        if (appleData == null || appleData.length < 23 || appleData[0] != 0x02 || appleData[1] != 0x15) return;
        ByteBuffer data = ByteBuffer.wrap(appleData, 2, 21);
        String uuid = new UUID(data.getLong(), data.getLong()).toString().toUpperCase(Locale.ROOT);
        BeaconEvent event = new BeaconEvent(address, rssi, uuid, data.getShort() & 0xFFFF, data.getShort() & 0xFFFF, data.get());
        for (ScanResultListener listener : new ArrayList<>(listeners)) {
            listener.onScanDeviceResponse(event);
        }
    }

    private void fail(int code) {
        lastFailure = code;
        for (ScanResultListener listener : new ArrayList<>(listeners)) {
            listener.onScanFailed(new BeaconError(code));
        }
    }
}
