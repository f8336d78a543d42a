package common;

import base.BaseFragment;

/**
 * The base of the app's small dialogs, which are always shown with show(FragmentManager, String).
 */
public abstract class BaseDialogFragment extends BaseFragment {
}
