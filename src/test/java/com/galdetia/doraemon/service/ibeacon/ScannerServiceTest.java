/*
 * Feeds ScannerService raw advertisement bytes and checks that a listener hears only the iBeacon
 * frame, with its ids, its transmit power and the rssi passed in.
 */
package com.galdetia.doraemon.service.ibeacon;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.beacon.BeaconError;
import app.beacon.BeaconEvent;

@Config(application = com.galdetia.doraemon.MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {
    @Test
    public void anIBeaconFrameIsReportedWithItsIdsAndOtherAdvertisementsAreDropped() {
        ScannerService service = Robolectric.setupService(ScannerService.class);
        List<BeaconEvent> heard = new ArrayList<>();
        service.addScanResultListener(new ScannerService.ScanResultListener() {
            @Override
            public void onScanDeviceResponse(BeaconEvent event) {
                heard.add(event);
            }

            @Override
            public void onScanFailed(BeaconError error) {
            }
        });
        UUID uuid = UUID.fromString("0549e9f7-6548-4185-a3fa-c3cac0399265");
        // The frame is 23 bytes: a two-byte prefix, the 16-byte UUID high half first (ByteBuffer
        // writes big-endian), major and minor as 16-bit values, then power as one signed byte.
        // Both ids are below 32768, so putShort keeps them unchanged.
        byte[] frame = ByteBuffer.allocate(23).put((byte) 0x02).put((byte) 0x15).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).putShort((short) 8069).putShort((short) 6831).put((byte) -59).array();

        service.onAdvertisement("AA:BB:CC:DD:EE:FF", -70, frame);
        // Altering only the second prefix byte, sent from a different address, must be enough for
        // the frame to be dropped.
        frame[1] = 0x16;
        service.onAdvertisement("AA:BB:CC:DD:EE:00", -70, frame);

        assertEquals(1, heard.size());
        BeaconEvent event = heard.get(0);
        // The UUID comes back in upper case with dashes.
        assertEquals("0549E9F7-6548-4185-A3FA-C3CAC0399265", event.uuid);
        assertEquals(8069, event.major);
        assertEquals(6831, event.minor);
        assertEquals(-59, event.power);
        assertEquals(-70, event.rssi);
    }
}
