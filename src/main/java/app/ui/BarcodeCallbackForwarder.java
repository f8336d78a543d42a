/*
 * Hands each barcode decoded by the scanner library to QrScannerFragment through its static
 * onBarcodeScanned, keeping a reference to the owning fragment.
 */
package app.ui;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

public final class BarcodeCallbackForwarder implements BarcodeCallback {
    public final QrScannerFragment owner;

    public BarcodeCallbackForwarder(QrScannerFragment qrScannerFragment) {
        this.owner = qrScannerFragment;
    }

    @Override
    public final void barcodeResult(BarcodeResult br) {
        QrScannerFragment.onBarcodeScanned(owner, br);
    }
}
