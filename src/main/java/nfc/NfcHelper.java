package nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The device's NFC adapter and its state, and the text that a studio's tag carries.
 */
public class NfcHelper {
    private static NfcAdapter adapter;

    /** The device's NFC adapter, or null on a device without NFC. */
    public static NfcAdapter getAdapter(Context context) {
        return NfcAdapter.getDefaultAdapter(context);
    }

    public static void init(Context context) {
        adapter = getAdapter(context);
    }

    /** 0: the device has no NFC, -1: NFC is off in the settings, 1: NFC is on. */
    public static int getNfcState() {
        if (adapter == null) return 0;
        return adapter.isEnabled() ? 1 : -1;
    }

    /**
     * The text of the first record of the tag's NDEF message: for a text record (NFC Forum RTD
     * Text: a status byte with the encoding bit and the language code's length, the language code,
     * then the text) the text alone; for any other record its payload as UTF-8. Null when the
     * intent carries no NDEF message.
     */
    public static String readPayload(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) return null;
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length == 0) return null;
        byte[] payload = records[0].getPayload();
        if (records[0].getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(records[0].getType(), NdefRecord.RTD_TEXT)
                && payload.length > 0) {
            int languageLength = payload[0] & 0x3F;
            Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
