package app.ui;

import java.util.List;

import scan.ScanCallback;
import scan.ScanCallbackDefaults;
import scan.ScanResult;

/**
 * Routes single scan results to PassCardScanFragment's static handler together with the fragment
 * it was built for. List results go to ScanCallbackDefaults.
 */
public final class ListenerBridge
   implements ScanCallback
{
    @Override
    public void onResultList(List list) {
        ScanCallbackDefaults.onResultList(ListenerBridge.this, list);
    }

    // Delegate to the Fragment's static method
    @Override
    public final void onScanResult(ScanResult result) {
        PassCardScanFragment.handleScanResult( owner, result );
    }

    public final PassCardScanFragment owner;  // reference to the outer Fragment

    // Constructor takes the Fragment instance
    public ListenerBridge(PassCardScanFragment fragment) {
        this.owner = fragment;
    }
}
