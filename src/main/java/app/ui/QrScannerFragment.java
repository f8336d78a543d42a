/*
 * Shows a scanner for QR and Code 39 codes and hands the first accepted scan to returnResult, at
 * most once per second, pausing the camera after each result. Decodes arrive through
 * BarcodeCallbackForwarder, which calls the static onBarcodeScanned and then handleScan. Back
 * either returns "2" when autoConfirm is set, or notifies HomeFragment and lets the activity go
 * back.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

import app.home.HomeFragment;
import base.BaseFragment;

public class QrScannerFragment extends BaseFragment {
    private DecoratedBarcodeView barcodeView;

    /**
     * showDescription sets the visibility of txt_top_description2; autoConfirm makes every result
     * "2".
     */
    private boolean showDescription, autoConfirm;
    private long lastScanTime = 0;
    String scannedValue = null;
    /**
     * Created during field initialization so that it holds this fragment; it is passed to
     * decodeContinuous in onViewCreated.
     */
    private BarcodeCallback scanCallback = new BarcodeCallbackForwarder(this);
    public QrScannerFragment(Boolean showDescription, Boolean autoConfirm) {
        this.showDescription = showDescription;
        this.autoConfirm = autoConfirm;
    }

    public static void onBarcodeScanned(QrScannerFragment fragment, BarcodeResult result) {
        fragment.handleScan(result);
    }

    private void handleScan(BarcodeResult result) {
        long currentTime = System.currentTimeMillis();
        // The first scan always passes because lastScanTime starts at 0. After that, a scan within
        // 1000 ms of the last accepted one is dropped.
        if (currentTime - lastScanTime > 1000) { // 1 second interval阻止快速重複掃描
            lastScanTime = currentTime;
            // Pausing before returnResult stops further decodes.
            barcodeView.pause();
            // TextUtils.isEmpty treats null as empty, so a missing text returns "".
            scannedValue = autoConfirm ? "2" : TextUtils.isEmpty(result.getText()) ? "" : result.getText();
            returnResult(scannedValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_qr_scanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        barcodeView = (DecoratedBarcodeView) view.findViewById(R.id.barcode_scanner);
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getActivity().getIntent());
        barcodeView.decodeContinuous(scanCallback);
        barcodeView.setStatusText("");

        TextView txtDes2 = view.findViewById(R.id.txt_top_description2);
        // INVISIBLE hides the text but keeps its layout space.
        txtDes2.setVisibility(showDescription ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPauseScanning() {
        // Calls resume, undoing the pause made in handleScan.
        barcodeView.resume();
    }

    @Override
    protected void onBackPressedHandler() {
        if (autoConfirm) {
            scannedValue = "2";
            returnResult("2");
        } else {
            HomeFragment.messageHandler.sendEmptyMessage(-1);
            getActivity().onBackPressed();
        }
    }
}
