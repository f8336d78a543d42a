/*
 * Builds the QR page for one pass card. It reads the card from the enclosing PasscardFragment,
 * shows the card's subtitle as the number text, and encodes the card id as a 512 by 512 QR bitmap.
 * If encoding fails, the error is logged and the image stays empty.
 */
package passcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.qrcode.QrCodeWriter;
import app.util.AppLog;
import base.BaseFragment;
import model.CardResponse;

/**
 * The QR tab of PasscardFragment: the card's id as a QR code, with the card's number below it.
 */
public class PasscardQrFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcard_qr, container, false);
        // The cast requires this fragment to sit inside a PasscardFragment whose card is already
        // set. The card is read only once, when the view is built.
        CardResponse.PasscardEntry card = ((PasscardFragment) getParentFragment()).getCard();
        ((TextView) view.findViewById(R.id.txt_card_no)).setText(card.getSubtitle());
        try {
            ((ImageView) view.findViewById(R.id.img_qrcode)).setImageBitmap(new BarcodeEncoder()
                    .createBitmap(new QrCodeWriter().encode(card.getCardId(), BarcodeFormat.QR_CODE, 512, 512)));
        } catch (WriterException e) {
            AppLog.error("PasscardQrFragment", "QR " + e.getMessage());
        }
        return view;
    }
}
