package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

/**
 * The prompt to tap the phone on the studio's NFC tag, or, on a device without NFC, the note that
 * it has none. The tag itself is read by the activity.
 */
public class NfcDialog extends BaseFragment {
    private boolean nfcSupported;

    public void setNfcSupported(boolean supported) {
        nfcSupported = supported;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_nfc, container, false);
        ((TextView) view.findViewById(R.id.txt_nfc_message)).setText(nfcSupported ? R.string.nfc_dialog_ready : R.string.nfc_dialog_unsupported);
        view.findViewById(R.id.btn_nfc_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
