/*
 * Binds a list of ProgramItem records into a RecyclerView using one of two row layouts: a
 * pending-payment row that can appear only at position 0, and a detail row with up to five title
 * and content sections plus card and subscription buttons. The layout resource id doubles as the
 * view type, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree on it. Clicks
 * open web or confirm dialogs through the adapter's FragmentManager. After card changes or cancel
 * requests the code sends broadcasts rather than changing its own items. An empty list falls back
 * to BaseListAdapter's own rows with an empty-state image.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import app.account.ui.MyAccountInfoFragment;
import adapter.BaseListAdapter;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import app.passcard.PasscardUsageHistoryFragment;
import purchase.PurchaseDetailDialog;
import subscribe.SubscribeActions;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ResourceUtils;
import app.util.ViewStyler;
import app.webdialog.CustodyInquiryDialogFragment;
import app.webdialog.WebDialogFragment;

public class ProgramDetailAdapter extends BaseListAdapter {
    /**
     * Starts as an empty list so the count and view-type checks work before any data arrives. The
     * constructor and setItems replace it by reference; they do not copy it.
     */
    private ArrayList<ProgramItem> items = new ArrayList<>();

    /**
     * Each adapter opens its dialogs with the manager passed to it, so a second list (another open
     * detail) does not take over the first one's.
     */
    private FragmentManager fragmentManager;
    /**
     * Static, so every adapter instance shares it. onCreateViewHolder overwrites it from resources
     * before each new holder is built, and a detail holder's refund content span links to whatever
     * value it holds at that moment.
     */
    public static String refundTermsUrl = "https://www.shop.example/";
    /**
     * Same lifecycle as refundTermsUrl. The detail holder links it on characters 62 to 66 of the
     * refund content text.
     */
    public static String serviceTermsUrl = "https://www.shop.example/";
    /**
     * Format with four %s slots, filled in order by store code, product type, order number and
     * product name. With S1, t, 9 and p it yields S1/shop-payment/t/9?from=app&productName=p,
     * which the holder then prefixes with its fixed base address.
     */
    public static String paymentUrlFormat = "%s/shop-payment/%s/%s?from=app&productName=%s";
    /**
     * Linked on characters 5 to 17 of the refund title text. Unlike the two other term URLs,
     * nothing in this class reassigns it.
     */
    public static String couponTermsUrl =
            "https://www.shop.example/%E6%A8%82%E4%BA%AB%E5%88%B8%E9%A6%96%E9%A0%81/";

    /**
     * A null list leaves the empty default in place, so the items field is never null. A non-null
     * list is kept by reference, so the caller's later edits appear once notifyDataSetChanged
     * runs.
     */
    public ProgramDetailAdapter(FragmentManager fm, ArrayList<ProgramItem> items) {
        fragmentManager = fm;
        if (null != items) {
            this.items = items;
        }
    }

    /**
     * Returning false tells BaseListAdapter this list has no footer row; for a non-empty list the
     * count below is items.size() with nothing added.
     */
    @Override
    protected boolean hasFooter() {
        return false;
    }

    /**
     * Swaps in a new list and always redraws. Passing null keeps the current list but still forces
     * a full rebind, so it also works as a refresh after items were changed in place.
     */
    public void setItems(ArrayList<ProgramItem> items) {
        if (null != items) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no items the base adapter decides the count, which lets its empty-state row be
        // created and bound through the super calls below.
        return items.isEmpty() ? super.getItemCount() : items.size();
    }

    /**
     * The returned value is a layout resource id that onCreateViewHolder inflates directly. Only
     * position 0 can use the pending layout, and only when the first item's status is 1. For three
     * items with the first at status 1, positions 0, 1 and 2 give pending, detail, detail; with
     * status 0 all three give detail.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            // With an empty list the base adapter's view type is used, and onCreateViewHolder and
            // onBindViewHolder hand those rows back to super as well.
            return super.getItemViewType(position);
        }
        if (items.get(0).getStatus() == 1 && position == 0) {
            return R.layout.item_program_method_pending;
        } else {
            return R.layout.item_program_detail;
        }

    }

    /**
     * Creates a holder for the layout id chosen by getItemViewType. The two static term URLs are
     * reloaded from string resources first because the DetailViewHolder constructor reads them
     * when it builds its link spans. If these lines moved below the holder creation, a new holder
     * would link the older values.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (items.isEmpty()) {
            return super.onCreateViewHolder(parent, viewType);
        }
        refundTermsUrl = ResourceUtils.getValue(parent.getContext(), "newpos_refundTerms", "string");
        serviceTermsUrl = ResourceUtils.getValue(parent.getContext(), "newpos_serviceTerms", "string");
        // viewType is itself the layout id, so no mapping step is needed. Inflating with
        // attachToRoot false leaves adding the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_program_method_pending) {

            return new PendingViewHolder(view);
        } else {
            return new DetailViewHolder(view);
        }
    }

    /**
     * The casts rely on RecyclerView handing back a holder created for the same view type that
     * getItemViewType returns for this position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            // Each empty-state bind passes the img_empty drawable to setEmptyImage and then
            // delegates the rest to the base adapter.
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            super.onBindViewHolder(holder, position);
        } else if (getItemViewType(position) == R.layout.item_program_method_pending) {
            // Given getItemViewType, this path only ever receives position 0.
            bindPendingViewHolder((PendingViewHolder) holder, position);
        } else {
            bindDetailViewHolder((DetailViewHolder) holder, position);
        }
    }

    /**
     * Fills the pending row. Because this row only sits at position 0, item and items.get(0) are
     * the same object here. A placeholder item hides all four of the holder's views. Otherwise the
     * row shows the item's name as the due-time text and a themed pay button.
     */
    private void bindPendingViewHolder(PendingViewHolder holder, int position) {
        ProgramItem item = items.get(position);
        if (items.get(0).isPlaceholder()) {
            holder.warningIcon.setVisibility(View.GONE);
            holder.payDueTimeText.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.GONE);
        } else {
            // Each view is set back to VISIBLE explicitly because a reused holder may have been
            // bound to a placeholder earlier, which left these views GONE. hintText is not touched
            // in this branch and keeps whatever state it last had.
            holder.warningIcon.setVisibility(View.VISIBLE);
            holder.payDueTimeText.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException if AppConfig.themeColor is not a
            // valid color string, so that value must be set before any row binds.
            ViewStyler.tintImage(holder.warningIcon, Color.parseColor(AppConfig.themeColor));
            holder.payDueTimeText.setText(item.getName());
            // A new listener is attached on every bind so that the click captures this bind's
            // item. It replaces the previous listener rather than adding to it.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebDialogFragment webDialog = new WebDialogFragment();
                    webDialog.setTitle(holder.itemView.getContext().getResources()
                            .getString(R.string.ec_title));
                    // Uses termsUrl, the pending-row link, not termUrl, which the detail row's
                    // underlined text opens.
                    webDialog.setUrl(item.getTermsUrl());
                    webDialog.setShareVisible(true);
                    webDialog.show(fragmentManager, "ListAdapter_ProgramDetail");
                }
            });

            ViewStyler.setBackgroundTint(holder.payButton, Color.parseColor(AppConfig.themeColor));
        }
    }

    /**
     * Binds the five sections, the dividers between them, the three action buttons and the refund
     * notice. Each section's title is shown or hidden by whether its content or hint has text, not
     * by the title itself, so a title with no content and no hint disappears. Every view's state
     * is written on each bind because holders are reused across positions.
     */
    private void bindDetailViewHolder(DetailViewHolder holder, int position) {
        ProgramItem item = items.get(position);
        // 第一筆
        holder.firstItemTitle.setText(item.getTitle());
        holder.firstItemTitle.setTextColor(item.getTitleColor());
        // Title and content share one test: both are hidden only when content and hint are both
        // empty. For example, null content with an empty hint gives GONE, while empty content with
        // a hint set keeps both visible, with the hint showing.
        holder.firstItemTitle.setVisibility(TextUtils.isEmpty(item.getContent()) &&
                TextUtils.isEmpty(item.getContentHint()) ?
                View.GONE : View.VISIBLE);
        holder.firstItemContent.setText(item.getContent());
        // Colors go straight to setTextColor, so they are ARGB ints, not resource ids. An unset
        // color field is 0, which is fully transparent text.
        holder.firstItemContent.setTextColor(item.getContentColor());
        holder.firstItemContent.setHint(item.getContentHint());
        holder.firstItemContent.setVisibility(TextUtils.isEmpty(item.getContent()) &&
                TextUtils.isEmpty(item.getContentHint()) ? View.GONE : View.VISIBLE);
        holder.firstItemContentAdd.setText(item.getAddText());
        holder.firstItemContentAdd.setTextColor(item.getAddTextColor());
        // The add text and add-info lines depend only on their own text, independent of the
        // section's content.
        holder.firstItemContentAdd.setVisibility(TextUtils.isEmpty(item.getAddText()) ?
                View.GONE : View.VISIBLE);
        holder.firstItemContentAddInfo.setText(item.getAddInfo());
        holder.firstItemContentAddInfo.setTextColor(item.getAddInfoColor());
        holder.firstItemContentAddInfo.setVisibility(TextUtils.isEmpty(item.getAddInfo()) ?
                View.GONE : View.VISIBLE);
        holder.firstItemContentAddInfoUnderline.setText(item.getAddInfoUnderline());
        holder.firstItemContentAddInfoUnderline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.firstItemContentAddInfoUnderline.setTextColor(item.getAddInfoUnderlineColor());
        // INVISIBLE rather than GONE keeps the underlined line occupying its space in the layout
        // even when it has no text.
        holder.firstItemContentAddInfoUnderline
                .setVisibility(TextUtils.isEmpty(item.getAddInfoUnderline()) ?
                        View.INVISIBLE : View.VISIBLE);
        // The listener is attached whether or not the line has text. It opens termUrl in a
        // PurchaseDetailDialog titled with the program term string.
        holder.firstItemContentAddInfoUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PurchaseDetailDialog purchaseDetailDialog = new PurchaseDetailDialog();
                purchaseDetailDialog.setTitle(holder.itemView.getContext()
                        .getString(R.string.fragment_program_term_title));
                purchaseDetailDialog.setUrl(item.getTermUrl());
                purchaseDetailDialog.show(fragmentManager, "ListAdapter_ProgramDetail");
            }
        });

        // 第二筆
        holder.secondItemTitle.setText(item.getSecondTitle());
        // Sections two to five repeat the first section's visibility rule, without the extra
        // add-text lines.
        holder.secondItemTitle.setTextColor(item.getSecondTitleColor());
        holder.secondItemTitle.setVisibility(TextUtils.isEmpty(item.getSecondContent()) &&
                TextUtils.isEmpty(item.getSecondContentHint()) ?
                View.GONE : View.VISIBLE);
        holder.secondItemContent.setText(item.getSecondContent());
        holder.secondItemContent.setTextColor(item.getSecondContentColor());
        holder.secondItemContent.setHint(item.getSecondContentHint());
        holder.secondItemContent.setVisibility(TextUtils.isEmpty(item.getSecondContent()) &&
                TextUtils.isEmpty(item.getSecondContentHint()) ? View.GONE : View.VISIBLE);

        // 第三筆
        holder.thirdItemTitle.setText(item.getThirdTitle());
        holder.thirdItemTitle.setTextColor(item.getThirdTitleColor());
        holder.thirdItemTitle.setVisibility(TextUtils.isEmpty(item.getThirdContent()) &&
                TextUtils.isEmpty(item.getThirdContentHint()) ?
                View.GONE : View.VISIBLE);
        holder.thirdItemContent.setText(item.getThirdContent());
        holder.thirdItemContent.setTextColor(item.getThirdContentColor());
        holder.thirdItemContent.setHint(item.getThirdContentHint());
        holder.thirdItemContent.setVisibility(TextUtils.isEmpty(item.getThirdContent()) &&
                TextUtils.isEmpty(item.getThirdContentHint()) ? View.GONE : View.VISIBLE);

        // 第四筆
        holder.fourthItemTitle.setText(item.getFourthTitle());
        holder.fourthItemTitle.setTextColor(item.getFourthTitleColor());
        holder.fourthItemTitle.setVisibility(TextUtils.isEmpty(item.getFourthContent()) &&
                TextUtils.isEmpty(item.getFourthContentHint()) ?
                View.GONE : View.VISIBLE);
        holder.fourthItemContent.setText(item.getFourthContent());
        holder.fourthItemContent.setTextColor(item.getFourthContentColor());
        holder.fourthItemContent.setHint(item.getFourthContentHint());
        holder.fourthItemContent.setVisibility(TextUtils.isEmpty(item.getFourthContent()) &&
                TextUtils.isEmpty(item.getFourthContentHint()) ? View.GONE : View.VISIBLE);

        // 第五筆
        holder.fifthItemTitle.setText(item.getFifthTitle());
        holder.fifthItemTitle.setTextColor(item.getFifthTitleColor());
        holder.fifthItemTitle.setVisibility(TextUtils.isEmpty(item.getFifthContent()) &&
                TextUtils.isEmpty(item.getFifthContentHint()) ?
                View.GONE : View.VISIBLE);
        holder.fifthItemContent.setText(item.getFifthContent());
        holder.fifthItemContent.setTextColor(item.getFifthContentColor());
        holder.fifthItemContent.setHint(item.getFifthContentHint());
        holder.fifthItemContent.setVisibility(TextUtils.isEmpty(item.getFifthContent()) &&
                TextUtils.isEmpty(item.getFifthContentHint()) ? View.GONE : View.VISIBLE);

        // Set horizontal line
        holder.firstItemLine.setVisibility(
                holder.firstItemContent.getVisibility() == View.VISIBLE &&
                        (holder.secondItemContent.getVisibility() == View.VISIBLE
                                || holder.thirdItemContent.getVisibility() == View.VISIBLE
                                || holder.fourthItemContent.getVisibility() == View.VISIBLE
                                || holder.fifthItemContent.getVisibility() == View.VISIBLE) ?
                        View.VISIBLE : View.GONE);
        // Each divider, including the first one above, follows one rule: it shows only when its
        // own section's content is visible and at least one later section's content is visible, so
        // no line trails the last shown section. With sections one and four visible and two, three
        // and five gone, the first line shows, the second and third go, and the fourth goes
        // because section five is hidden. These checks read visibilities set above, so they must
        // stay after the section bindings.
        holder.secondItemLine.setVisibility(
                holder.secondItemContent.getVisibility() == View.VISIBLE &&
                        (holder.thirdItemContent.getVisibility() == View.VISIBLE
                                || holder.fourthItemContent.getVisibility() == View.VISIBLE
                                || holder.fifthItemContent.getVisibility() == View.VISIBLE) ?
                        View.VISIBLE : View.GONE);
        holder.thirdItemLine.setVisibility(
                holder.thirdItemContent.getVisibility() == View.VISIBLE &&
                        (holder.fourthItemContent.getVisibility() == View.VISIBLE
                                || holder.fifthItemContent.getVisibility() == View.VISIBLE) ?
                        View.VISIBLE : View.GONE);
        // Only section five follows the fourth divider, so the rule reduces to sections four and
        // five both being visible.
        holder.fourthItemLine.setVisibility(
                holder.fourthItemContent.getVisibility() == View.VISIBLE &&
                        (holder.fifthItemContent.getVisibility() == View.VISIBLE) ?
                        View.VISIBLE : View.GONE);

        // A non-empty failCardId both shows the change button and supplies the path segment of the
        // change URL.
        boolean isChangeCard = !TextUtils.isEmpty(item.getFailCardId());
        boolean canEdit = item.isCanEdit();
        boolean canCancel = item.isCanCancelSubscribe();
        // Any available action hides the content card, so the card shows only for rows without
        // buttons. The refund check at the end can hide it again.
        if (isChangeCard || canCancel || canEdit) {
            holder.contentCard.setVisibility(View.GONE);
        } else {

            holder.contentCard.setVisibility(View.VISIBLE);
        }
        holder.cardChangeButton.setVisibility(isChangeCard ? View.VISIBLE : View.GONE);
        // Runs in two steps. A cancelable confirm dialog comes first, and its go button opens the
        // change page in a web dialog and then dismisses the confirm dialog.
        holder.cardChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                confirmDialog.setAnchorView(view);
                confirmDialog.setCancelable(true);
                confirmDialog.setTitle(holder.itemView.getContext().getString(R.string.fragment_program_card_change_title));
                confirmDialog.setMessage(holder.itemView.getContext().getString(R.string.fragment_program_card_change_message));
                DialogButton goButton =
                        new DialogButton(holder.itemView.getContext().getString(R.string.fragment_program_card_change_go), 0,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String title =
                                                holder.itemView.getContext()
                                                        .getString(R.string.fragment_program_card_change);
                                        // For a failCardId of 42 this yields AppConfig.webBaseUrl
                                        // followed by /changeFailCard/42?from=app.
                                        String url =
                                                AppConfig.webBaseUrl + "/changeFailCard/" + item.getFailCardId() + "?from=app";

                                        WebDialogFragment webDialog = new WebDialogFragment();
                                        webDialog.setTitle(title);
                                        webDialog.setUrl(url);
                                        webDialog.setShareVisible(true);
                                        // Whenever the web dialog closes, two broadcasts ask the
                                        // usage history and account info screens to reload,
                                        // because this adapter does not update its own items here.
                                        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                                Intent intent = new Intent(PasscardUsageHistoryFragment.ACTION_UPDATE_USAGE_HISTORY);
                                                holder.itemView.getContext().sendBroadcast(intent);

                                                Intent infoIntent = new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO);
                                                holder.itemView.getContext().sendBroadcast(infoIntent);
                                            }
                                        });
                                        webDialog.show(fragmentManager, "ListAdapter_ProgramDetail");
                                        // The confirm dialog closes after the web dialog has been
                                        // shown, so tapping go replaces one dialog with the other.
                                        confirmDialog.dismiss();
                                    }
                                });
                goButton.setTextColor(Color.parseColor(AppConfig.themeColor));
                confirmDialog.addButton("CANCEL", goButton);
                confirmDialog.show(fragmentManager, "ListAdapter_ProgramDetail");
            }
        });

        // Follows the same confirm-then-web flow as card change, but uses cardId, the changeCard
        // path and its own strings. Its dismiss listener sends the same two broadcasts.
        holder.cardEditButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        holder.cardEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                confirmDialog.setAnchorView(view);
                confirmDialog.setCancelable(true);
                confirmDialog.setTitle(holder.itemView.getContext().getString(R.string.fragment_program_card_edit_title));
                confirmDialog.setMessage(holder.itemView.getContext().getString(R.string.fragment_program_card_edit_message));
                DialogButton goButton =
                        new DialogButton(holder.itemView.getContext().getString(R.string.fragment_program_card_edit_go), 0,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String title =
                                                holder.itemView.getContext()
                                                        .getString(R.string.passcard_status_edit_card_for_pay);
                                        // For a cardId of 7 this yields AppConfig.webBaseUrl
                                        // followed by /changeCard/7?from=app. String concatenation
                                        // turns a null cardId into the text null in the path.
                                        String url =
                                                AppConfig.webBaseUrl + "/changeCard/" + item.getCardId() + "?from=app";

                                        WebDialogFragment webDialog = new WebDialogFragment();
                                        webDialog.setTitle(title);
                                        webDialog.setUrl(url);
                                        webDialog.setShareVisible(true);
                                        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                                Intent intent = new Intent(PasscardUsageHistoryFragment.ACTION_UPDATE_USAGE_HISTORY);
                                                holder.itemView.getContext().sendBroadcast(intent);

                                                Intent infoIntent = new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO);
                                                holder.itemView.getContext().sendBroadcast(infoIntent);
                                            }
                                        });
                                        webDialog.show(fragmentManager, "ListAdapter_ProgramDetail");
                                        confirmDialog.dismiss();
                                    }
                                });
                goButton.setTextColor(Color.parseColor(AppConfig.themeColor));
                confirmDialog.addButton("CANCEL", goButton);
                confirmDialog.show(fragmentManager, "ListAdapter_ProgramDetail");
            }
        });

        holder.cancelSubscribeButton.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        // The adapter cancels nothing itself. It broadcasts one of two SubscribeActions, picking
        // the change-card variant when canChangeCard is set, and leaves the work to whatever
        // receives it.
        holder.cancelSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = item.isCanChangeCard() ?
                        new Intent(SubscribeActions.ACTION_CANCEL_SUBSCRIBE_CHANGE_CARD) :
                        new Intent(SubscribeActions.ACTION_CANCEL_SUBSCRIBE);

                holder.itemView.getContext().sendBroadcast(intent);
            }
        });

        // Only the last row can show the refund notice, and when it does, the notice replaces the
        // content card even if no button hid it. For three items, showRefundInfo on the item at
        // position 2 shows the notice; the same flag at position 1 is ignored.
        if (position == items.size() - 1 && item.isShowRefundInfo()) {
            holder.contentCard.setVisibility(View.GONE);
            holder.refundInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a reused holder may still have the notice visible from an
            // earlier last-row bind.
            holder.refundInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plain field holder for one row. The pending row reads placeholder, name and termsUrl, while
     * the detail row reads the five sections, the card ids and the action flags. Text fields may
     * be null; TextUtils.isEmpty treats null like an empty string.
     */
    public static class ProgramItem {
        /**
         * When true on the first item, the pending row hides its icon, due-time text, pay button
         * and hint.
         */
        private boolean placeholder;

        private String cardId;

        /**
         * A non-empty value shows the change-card button and also hides the content card.
         */
        private String failCardId;
        private String name;
        /**
         * Opened by the detail row's underlined add-info text; termsUrl below is opened by the
         * pending row's pay button.
         */
        private String termUrl;

        private String termsUrl;

        private boolean canEdit;
        /**
         * Only chooses between the two cancel broadcasts and has no effect on any button's
         * visibility.
         */
        private boolean canChangeCard;
        private boolean canCancelSubscribe;
        /**
         * Takes effect only on the last item in the list.
         */
        private boolean showRefundInfo;

        private String title;
        private int titleColor;
        private String content;
        private String contentHint;
        private String addText;
        private String addInfo;
        private String addInfoUnderline;
        private int contentColor;
        private int addTextColor;
        private int addInfoColor;
        private int addInfoUnderlineColor;

        private String secondTitle;
        private String secondContent;
        private String secondContentHint;
        private int secondTitleColor;
        private int secondContentColor;

        private String thirdTitle;
        private String thirdContent;
        private String thirdContentHint;
        private int thirdTitleColor;
        private int thirdContentColor;

        private String fourthTitle;
        private String fourthContent;
        private String fourthContentHint;
        private int fourthTitleColor;
        private int fourthContentColor;

        private String fifthTitle;
        private String fifthContent;
        private String fifthContentHint;
        private int fifthTitleColor;
        private int fifthContentColor;

        /**
         * Compared only against 1, and only on the first item, where it selects the pending layout
         * for position 0.
         */
        private int status;

        public int getStatus() {
            return status;
        }

        public String getTermsUrl() {
            return termsUrl;
        }

        public String getSecondContent() {
            return secondContent;
        }

        public int getSecondContentColor() {
            return secondContentColor;
        }

        public String getSecondContentHint() {
            return secondContentHint;
        }

        public String getSecondTitle() {
            return secondTitle;
        }

        public int getSecondTitleColor() {
            return secondTitleColor;
        }

        public String getTermUrl() {
            return termUrl;
        }

        public String getThirdContent() {
            return thirdContent;
        }

        public int getThirdContentColor() {
            return thirdContentColor;
        }

        public String getThirdContentHint() {
            return thirdContentHint;
        }

        public String getThirdTitle() {
            return thirdTitle;
        }

        public int getThirdTitleColor() {
            return thirdTitleColor;
        }

        public boolean isCanChangeCard() {
            return canChangeCard;
        }

        public boolean isCanCancelSubscribe() {
            return canCancelSubscribe;
        }

        public boolean isCanEdit() {
            return canEdit;
        }

        public void setCanChangeCard(boolean canChangeCard) {
            this.canChangeCard = canChangeCard;
        }

        public void setFifthContent(String fifthContent) {
            this.fifthContent = fifthContent;
        }

        public void setFifthContentColor(int fifthContentColor) {
            this.fifthContentColor = fifthContentColor;
        }

        public void setFifthTitle(String fifthTitle) {
            this.fifthTitle = fifthTitle;
        }

        public void setFifthTitleColor(int fifthTitleColor) {
            this.fifthTitleColor = fifthTitleColor;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentColor(int contentColor) {
            this.contentColor = contentColor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setFourthContent(String fourthContent) {
            this.fourthContent = fourthContent;
        }

        public String getFifthContent() {
            return fifthContent;
        }

        public void setFourthContentColor(int fourthContentColor) {
            this.fourthContentColor = fourthContentColor;
        }

        public int getFifthContentColor() {
            return fifthContentColor;
        }

        public void setFourthTitle(String fourthTitle) {
            this.fourthTitle = fourthTitle;
        }

        public String getFifthContentHint() {
            return fifthContentHint;
        }

        public void setFourthTitleColor(int fourthTitleColor) {
            this.fourthTitleColor = fourthTitleColor;
        }

        public String getFifthTitle() {
            return fifthTitle;
        }

        public void setShowRefundInfo(boolean showRefundInfo) {
            this.showRefundInfo = showRefundInfo;
        }

        public int getFifthTitleColor() {
            return fifthTitleColor;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getContent() {
            return content;
        }

        public void setFailCardId(String failCardId) {
            this.failCardId = failCardId;
        }

        public String getAddText() {
            return addText;
        }

        public void setSecondContent(String secondContent) {
            this.secondContent = secondContent;
        }

        public int getAddTextColor() {
            return addTextColor;
        }

        public void setSecondContentColor(int secondContentColor) {
            this.secondContentColor = secondContentColor;
        }

        public String getAddInfo() {
            return addInfo;
        }

        public void setSecondTitle(String secondTitle) {
            this.secondTitle = secondTitle;
        }

        public int getAddInfoColor() {
            return addInfoColor;
        }

        public void setSecondTitleColor(int secondTitleColor) {
            this.secondTitleColor = secondTitleColor;
        }

        public int getAddInfoUnderlineColor() {
            return addInfoUnderlineColor;
        }

        public void setCanCancelSubscribe(boolean canCancelSubscribe) {
            this.canCancelSubscribe = canCancelSubscribe;
        }

        public String getAddInfoUnderline() {
            return addInfoUnderline;
        }

        public void setCanEdit(boolean canEdit) {
            this.canEdit = canEdit;
        }

        public int getContentColor() {
            return contentColor;
        }

        public void setThirdContent(String thirdContent) {
            this.thirdContent = thirdContent;
        }

        public String getContentHint() {
            return contentHint;
        }

        public void setThirdContentColor(int thirdContentColor) {
            this.thirdContentColor = thirdContentColor;
        }

        public String getTitle() {
            return title;
        }

        public void setThirdTitle(String thirdTitle) {
            this.thirdTitle = thirdTitle;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public void setThirdTitleColor(int thirdTitleColor) {
            this.thirdTitleColor = thirdTitleColor;
        }

        public String getFourthContent() {
            return fourthContent;
        }

        public int getFourthContentColor() {
            return fourthContentColor;
        }

        public String getFourthContentHint() {
            return fourthContentHint;
        }

        public String getFourthTitle() {
            return fourthTitle;
        }

        public int getFourthTitleColor() {
            return fourthTitleColor;
        }

        public boolean isPlaceholder() {
            return placeholder;
        }

        public boolean isShowRefundInfo() {
            return showRefundInfo;
        }

        public String getCardId() {
            return cardId;
        }

        public String getFailCardId() {
            return failCardId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Static because it needs nothing from the adapter; binding and click wiring happen in
     * bindPendingViewHolder.
     */
    public static class PendingViewHolder extends RecyclerView.ViewHolder {
        private final ImageView warningIcon;
        private final TextView payDueTimeText;
        /**
         * Declared as a TextView although it acts as the pay button; only a click listener and a
         * background tint are applied to it.
         */
        private final TextView payButton;
        private final TextView hintText;

        /**
         * The four views are looked up once and kept in final fields, so each bind reaches them
         * without searching the layout again.
         */
        public PendingViewHolder(View view) {
            super(view);
            warningIcon = view.findViewById(R.id.img_warning);
            payDueTimeText = view.findViewById(R.id.tv_pay_due_time_text);
            payButton = view.findViewById(R.id.tv_pay);
            hintText = view.findViewById(R.id.tv_hint);
        }
    }

    /**
     * Non-static so its custody-inquiry click can use the adapter's fragmentManager. The
     * constructor does per-holder work once: it themes the three buttons and builds the refund
     * notice text and links, which stay the same across binds.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        private final CardView contentCard;

        private final TextView firstItemTitle;
        private final TextView firstItemContent;
        private final TextView firstItemContentAdd;
        private final TextView firstItemContentAddInfo;
        private final TextView firstItemContentAddInfoUnderline;
        private final View firstItemLine;

        private final TextView secondItemTitle;
        private final TextView secondItemContent;
        private final View secondItemLine;

        private final TextView thirdItemTitle;
        private final TextView thirdItemContent;
        private final View thirdItemLine;

        private final TextView fourthItemTitle;
        private final TextView fourthItemContent;
        private final View fourthItemLine;

        private final TextView fifthItemTitle;
        private final TextView fifthItemContent;

        private final Button cardChangeButton;
        private final Button cardEditButton;
        private final Button cancelSubscribeButton;

        /**
         * Unlike the fields above these four are not final, but only the constructor assigns them.
         */
        private ConstraintLayout refundInfoLayout;
        private ImageView refundIcon;
        private TextView refundTitleText;
        private TextView refundContentText;

        public DetailViewHolder(View view) {
            super(view);

            contentCard = view.findViewById(R.id.layout_content);
            firstItemTitle = view.findViewById(R.id.first_item_title);
            firstItemContent = view.findViewById(R.id.first_item_content);
            firstItemContentAdd = view.findViewById(R.id.first_item_content_add);
            firstItemContentAddInfo = view.findViewById(R.id.first_item_content_add_info);
            firstItemContentAddInfoUnderline =
                    view.findViewById(R.id.first_item_content_add_info_underline);
            firstItemLine = view.findViewById(R.id.first_item_line);

            secondItemTitle = view.findViewById(R.id.second_item_title);
            secondItemContent = view.findViewById(R.id.second_item_content);
            secondItemLine = view.findViewById(R.id.second_item_line);

            thirdItemTitle = view.findViewById(R.id.third_item_title);
            thirdItemContent = view.findViewById(R.id.third_item_content);
            thirdItemLine = view.findViewById(R.id.third_item_line);

            fourthItemTitle = view.findViewById(R.id.fourth_item_title);
            fourthItemContent = view.findViewById(R.id.fourth_item_content);
            fourthItemLine = view.findViewById(R.id.fourth_item_line);

            fifthItemTitle = view.findViewById(R.id.fifth_item_title);
            fifthItemContent = view.findViewById(R.id.fifth_item_content);

            cardChangeButton = view.findViewById(R.id.btn_card_change);
            // ButtonStyles.createStates gets the disabled-button color first and the theme color
            // in the other four slots. The two buttons below are styled the same way.
            cardChangeButton.setTextColor(ButtonStyles.createStates(view.getContext().getResources().getColor(R.color.color_button_disable), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
            ViewStyler.setBackground(cardChangeButton, ButtonStyles.strokeDrawable(10,
                    2, Color.parseColor(AppConfig.themeColor),
                    view.getContext().getResources().getColor(R.color.color_disable_background)));

            cardEditButton = view.findViewById(R.id.btn_card_edit);
            cardEditButton.setTextColor(ButtonStyles.createStates(view.getContext().getResources().getColor(R.color.color_button_disable), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
            ViewStyler.setBackground(cardEditButton, ButtonStyles.strokeDrawable(10,
                    2, Color.parseColor(AppConfig.themeColor),
                    view.getContext().getResources().getColor(R.color.color_disable_background)));

            cancelSubscribeButton = view.findViewById(R.id.btn_cancel_subscribe);
            cancelSubscribeButton.setTextColor(ButtonStyles.createStates(view.getContext().getResources().getColor(R.color.color_button_disable), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
            ViewStyler.setBackground(cancelSubscribeButton, ButtonStyles.strokeDrawable(10,
                    2, Color.parseColor(AppConfig.themeColor),
                    view.getContext().getResources().getColor(R.color.color_disable_background)));

            refundInfoLayout = view.findViewById(R.id.layout_refund_info);
            refundIcon = view.findViewById(R.id.img_refund_info);
            refundTitleText = view.findViewById(R.id.txt_refund_title);
            refundContentText = view.findViewById(R.id.txt_refund_content);

            // setAlphaComponent replaces the alpha byte. 0x4C is 76 of 255, about 30% opaque, for
            // the icon fill; 0x7F is 127, about 50%, for the color_FFFFFFFF resource used behind
            // the notice.
            int shadowColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.themeColor), 0x4C);
            int layoutBackground = ColorUtils.setAlphaComponent(view.getContext().getResources().getColor(R.color.color_FFFFFFFF), 0x7F);

            ViewStyler.setBackground(refundInfoLayout, ButtonStyles.strokeDrawable(20,
                    2, layoutBackground, layoutBackground));

            ViewStyler.setBackground(refundIcon, ButtonStyles.rounded(20, shadowColor, shadowColor));

            String titleContent = view.getContext().getResources().getString(R.string.lsticket_title);
            SpannableString spannableString = new SpannableString(titleContent);

            // The offsets are fixed character positions in the lsticket_title string, with the end
            // excluded, so characters 5 through 16 become the link. If that text changes, the
            // offsets must change with it, and a string shorter than 17 characters makes setSpan
            // throw.
            spannableString.setSpan(new URLSpan(couponTermsUrl), 5, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 5, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what makes URLSpans respond to taps; without it the link would
            // only be colored text.
            refundTitleText.setMovementMethod(LinkMovementMethod.getInstance());
            refundTitleText.setText(spannableString);

            String contentInfo = view.getContext().getResources().getString(R.string.lsticket_content);
            SpannableString spannableStringContent = new SpannableString(contentInfo);

            // The order number, product type and product name are read from string resources by
            // name once per holder, and the click listener below captures them.
            String orderNumber = ResourceUtils.getValue(view.getContext(), "order_number", "string");
            String productType = ResourceUtils.getValue(view.getContext(), "product_type", "string");
            String productName = ResourceUtils.getValue(view.getContext(), "product_name", "string");

            // The fixed base address is prepended to the formatted path. The resulting URL is used
            // only as the custody inquiry dialog's address.
            String url = "https://ec.shop.example/" + String.format(paymentUrlFormat, AppConfig.storeCode, productType, orderNumber, productName);

            // Three link ranges in lsticket_content, each with the end excluded: 46 to 48 is two
            // characters, and 57 to 61 and 62 to 66 are four each, linked to the refund and
            // service terms. The text must be at least 66 characters long or setSpan throws. Each
            // range also gets the link color below.
            spannableStringContent.setSpan(new URLSpan(""), 46, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringContent.setSpan(new URLSpan(refundTermsUrl), 57, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringContent.setSpan(new URLSpan(serviceTermsUrl), 62, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringContent.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 46, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringContent.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 57, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringContent.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 62, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            refundContentText.setMovementMethod(LinkMovementMethod.getInstance());
            refundContentText.setText(spannableStringContent);

            // A tap anywhere on the text reaches this listener, which tests the current selection
            // to decide whether to open the custody inquiry.
            refundContentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selection of 46 to 48 passes the check. A refund-link selection of 57 to
                    // 61 fails because 61 is greater than 48, so only the first range leads to the
                    // dialog.
                    int start = refundContentText.getSelectionStart();
                    int end = refundContentText.getSelectionEnd();
                    // The empty link span covers characters 46..48 and opens the custody inquiry
                    if (start >= 46 && end <= 48) {
                        AppLog.info("ListAdapter_ProgramDetail", "   [永豐價金保管票券查詢] : " + orderNumber);
                        CustodyInquiryDialogFragment custodyDialog =
                                new CustodyInquiryDialogFragment();
                        custodyDialog.setTitle(view.getContext().getResources().getString(R.string.txt_custody_inquiry_title));
                        custodyDialog.setUrl(url);
                        custodyDialog.show(fragmentManager,
                                "ListAdapter_ProgramDetail");
                    }
                }
            });
        }
    }
}
