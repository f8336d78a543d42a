package app.webdialog;

/**
 * The escrow bank's inquiry page for a ticket's custody, in the in-app web dialog.
 */
public class CustodyInquiryDialogFragment extends WebDialogFragment {
}
