package base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A page added into a container, or a dialog when shown with show(FragmentManager, String):
 * DialogFragment shows a dialog only in the second case. As a dialog it is sized and placed by the
 * hooks below. The scanner pages hand their result on with returnResult.
 */
public class BaseFragment extends DialogFragment {
    /** The key of the fragment result that returnResult sets on the activity's FragmentManager. */
    public static final String SCAN_RESULT = "SCAN_RESULT";
    protected String targetCardId;
    private DialogInterface.OnDismissListener dismissListener;
    private View anchorView;

    /** Width as a share of the screen's; 0 or less wraps the content. */
    public double getWidthRatio() {
        return 0.85;
    }

    /** Height as a share of the screen's; 0 or less wraps the content. */
    public double getHeightRatio() {
        return 0;
    }

    /** A full-screen dialog also covers the status bar. */
    public boolean isFullScreen() {
        return false;
    }

    /** A full-width dialog ignores getWidthRatio and spans the screen. */
    public boolean isFullWidth() {
        return false;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override isCancelable(); DialogFragment applies the value set here.
        setCancelable(isCancelable());
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!getShowsDialog() || getDialog() == null || getDialog().getWindow() == null) return;
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        window.setLayout(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : size(metrics.widthPixels, getWidthRatio()),
                size(metrics.heightPixels, getHeightRatio()));
        window.setGravity(getGravity());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static int size(int screen, double ratio) {
        return ratio > 0 ? (int) (screen * ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void dismissDialog() {
        dismiss();
    }

    /** Closes a dialog; a page goes back through the activity. */
    public void close() {
        if (getShowsDialog()) {
            dismiss();
        } else {
            goBack();
        }
    }

    public void goBack() {
        requireActivity().onBackPressed();
    }

    public void onDismiss() {
        close();
    }

    /** The view that opened this dialog; it is enabled again when the dialog closes. */
    public void setAnchorView(View view) {
        anchorView = view;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (anchorView != null) {
            anchorView.setEnabled(true);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** What the host handed this page: its arguments. */
    protected Bundle getHostConfig() {
        return getArguments();
    }

    /**
     * Hands a scanned value on, with this page's arguments, as the fragment result SCAN_RESULT
     * (key "result"). An empty value is no result: scanning goes on.
     */
    protected void returnResult(String result) {
        if (TextUtils.isEmpty(result)) {
            onPauseScanning();
            return;
        }
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bundle.putString("result", result);
        requireActivity().getSupportFragmentManager().setFragmentResult(SCAN_RESULT, bundle);
    }

    /** Called when scanning, paused for a result, is to go on. */
    protected void onPauseScanning() {
    }

    protected void onBackPressedHandler() {
    }
}
