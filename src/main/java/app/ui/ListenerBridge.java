package app.ui;

import java.util.List;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * Routes single scan results to PassCardScanFragment's static handler together with the fragment
 * it was built for. List results go to BarcodeCallback's default method.
 */
public final class ListenerBridge
   implements BarcodeCallback
{
    @Override
    public void possibleResultPoints(List list) {
        BarcodeCallback.super.possibleResultPoints(list);
    }

    // Delegate to the Fragment's static method
    @Override
    public final void barcodeResult(BarcodeResult result) {
        PassCardScanFragment.handleScanResult( owner, result );
    }

    public final PassCardScanFragment owner;  // reference to the outer Fragment

    // Constructor takes the Fragment instance
    public ListenerBridge(PassCardScanFragment fragment) {
        this.owner = fragment;
    }
}
