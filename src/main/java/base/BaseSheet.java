package base;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The base of the app's bottom sheets, shown with show(FragmentManager, String).
 */
public abstract class BaseSheet extends BottomSheetDialogFragment {
}
