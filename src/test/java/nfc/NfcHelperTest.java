/*
 * Checks NfcHelper.readPayload on intents shaped like an NFC dispatch. A well-known text record
 * gives its text without the language code that NDEF text records carry. A MIME record gives its
 * payload bytes read as UTF-8 text. An intent that carries no NDEF messages gives null.
 */
package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@Config(application = com.galdetia.doraemon.MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class NfcHelperTest {
    /**
     * Wraps one record in one message inside the array that EXTRA_NDEF_MESSAGES holds on a real
     * dispatch.
     */
    private static Intent tag(NdefRecord record) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
    }

    @Test
    public void aTextRecordGivesItsTextWithoutTheLanguageAndOtherRecordsTheirBytes() {
        assertEquals("entry_G-XY-1", NfcHelper.readPayload(tag(NdefRecord.createTextRecord("zh-TW", "entry_G-XY-1"))));
        byte[] raw = "checkin_S001".getBytes(StandardCharsets.UTF_8);
        assertEquals("checkin_S001", NfcHelper.readPayload(tag(NdefRecord.createMime("text/plain", raw))));
        // This intent carries no messages extra at all.
        assertNull(NfcHelper.readPayload(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)));
    }
}
