/*
 * Binds a list of payment-method items to RecyclerView rows and starts the dialogs and broadcasts
 * that those rows trigger. getItemViewType returns a layout resource id, and onCreateViewHolder
 * inflates that id directly into either a PendingViewHolder (the pending layout) or a
 * MethodViewHolder (any other id). onBindViewHolder makes the same type choice again to pick
 * bindPendingViewHolder or bindMethodViewHolder. When the item list is empty, counting, typing,
 * creating and binding are all left to BaseListAdapter, with an empty image set first. The static
 * URL fields are shared by every instance: onCreateViewHolder overwrites two of them just before a
 * MethodViewHolder constructor reads them into link spans.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.MyAccountInfoFragment;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ResourceUtils;
import app.util.ViewStyler;
import app.webdialog.CustodyInquiryDialogFragment;
import app.webdialog.WebDialogFragment;
import adapter.BaseListAdapter;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import androidx.core.graphics.ColorUtils;
import purchase.PurchaseDetailDialog;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

/**
 * Holds one item list and one FragmentManager. Each bind rebuilds a row entirely from its
 * PaymentMethodItem, because RecyclerView reuses holders across positions.
 */
public class PaymentMethodAdapter extends BaseListAdapter
{
    /**
     * Used both as the log tag and as the fragment tag for every dialog this adapter shows.
     */
    private static final String TAG = "ListAdapter_TicketRecordDetail";

    /**
     * Both term URLs are static and mutable. onCreateViewHolder reassigns them from string
     * resources on each non-empty create. A MethodViewHolder copies their current values into
     * URLSpans when it is constructed, so a later change only affects holders built afterwards.
     */
    public static String refundTermsUrl = "https://www.shop.example/";
    public static String serviceTermsUrl = "https://www.shop.example/";
    /**
     * Its four %s slots are filled in this order: payment base URL, product type, order number,
     * product name. With base B, type T, order O and name N, the result is
     * B/shop-payment/T/O?from=app&productName=N, which the holder constructor then appends to a
     * fixed prefix.
     */
    public static String paymentUrlFormat = "%s/shop-payment/%s/%s?from=app&productName=%s";
    /**
     * Target of the link span on the refund-info title that each MethodViewHolder builds.
     */
    public static String couponHomeUrl = "https://www.shop.example/%E6%A8%82%E4%BA%AB%E5%88%B8%E9%A6%96%E9%A0%81/";

    /**
     * Each adapter keeps its own manager. A MethodViewHolder receives it when bound and reads it
     * when its inquiry link is clicked, so dialogs are shown through the manager of the adapter
     * that bound the row.
     */
    private FragmentManager          fragmentManager;

    /**
     * Never null. The field starts as an empty list, and the constructor and setItems only replace
     * it with a non-null argument. The caller's list is stored by reference rather than copied.
     */
    private ArrayList<PaymentMethodItem>  items = new ArrayList<>();

    /**
     * Mutable value object read by the bind methods. The rows are not mapped one to one by name:
     * the first row shows firstContent2 and firstContentColor2, while the fifth row shows
     * firstContent and firstContentColor together with fifthContentHint.
     */
    public static class PaymentMethodItem
    {
        /**
         * The only value the adapter tests is 1, and it tests it only on the item at index 0, to
         * choose the pending layout for position 0.
         */
        private int                 status;
        /**
         * Loaded into the web dialog when the pay button of the pending row is clicked. It is read
         * at click time, not at bind time.
         */
        private String              ecUrl;
        /**
         * Text of the due-time view in the pending row.
         */
        private String              pendingText;

        private String              firstTitle;
        private int                 firstTitleColor;
        private String              firstContent;
        private int                 firstContentColor;
        private String              firstContent2;
        private int                 firstContentColor2;
        private String              firstHint;
        private String              addContent;
        private int                 addContentColor;
        private String              addInfo;
        private int                 addInfoColor;
        /**
         * When this is null or empty, the underlined view is made INVISIBLE rather than GONE, so
         * it still takes up its space in the layout.
         */
        private String              underlineLink;
        private int                 underlineColor;

        private String              secondTitle;
        private int                 secondTitleColor;
        private String              secondContent;
        private int                 secondContentColor;
        private String              secondContentHint;

        private String              thirdTitle;
        private int                 thirdTitleColor;
        private String              thirdContent;
        private int                 thirdContentColor;
        private String              thirdContentHint;

        private String              fourthTitle;
        private int                 fourthTitleColor;
        private String              fourthContent;
        private int                 fourthContentColor;
        private String              fourthContentHint;

        private String              fifthTitle;
        private int                 fifthTitleColor;
        private String              fifthContentHint;
        private int                 displayType;
        /**
         * cardId feeds the changeCard URL of the edit flow. A non-empty failCardId both shows the
         * card-change button and feeds the changeFailCard URL.
         */
        private String              cardId;
        private String              failCardId;
        /**
         * Checked only on the item at index 0, and only when the pending row is bound.
         */
        private boolean             hidden;
        /**
         * Honoured only when the item is bound at the last position of the list.
         */
        private boolean             showRefundInfo;

        /**
         * Either flag being true hides the content card and shows its matching button.
         */
        private boolean             canCancel;
        private boolean             canEditCard;
        /**
         * These two flags, read when the cancel-subscription button is clicked, decide which
         * purchase action is broadcast.
         */
        private boolean             showCancel;
        private boolean             showRefund;

        /**
         * Passed as the body of the terms dialog opened from the underlined link.
         */
        private String              termsContent;

        public void setStatus(int status)
        {
            this.status = status;
        }

        public int getStatus()
        {
            return status;
        }

        public void setDisplayType(int displayType)
        {
            this.displayType = displayType;
        }

        public void setEcUrl(String ecUrl)
        {
            this.ecUrl = ecUrl;
        }

        public String getEcUrl()
        {
            return ecUrl;
        }

        public void setCardId(String cardId)
        {
            this.cardId = cardId;
        }

        public String getCardId()
        {
            return cardId;
        }

        public void setFailCardId(String failCardId)
        {
            this.failCardId = failCardId;
        }

        public String getFailCardId()
        {
            return failCardId;
        }

        public void setHidden(boolean hidden)
        {
            this.hidden = hidden;
        }

        public boolean getHidden()
        {
            return hidden;
        }

        public void setShowRefundInfo(boolean showRefundInfo)
        {
            this.showRefundInfo = showRefundInfo;
        }

        public boolean getShowRefundInfo()
        {
            return showRefundInfo;
        }

        public void setShowCancel(boolean showCancel)
        {
            this.showCancel = showCancel;
        }

        public boolean getShowCancel()
        {
            return showCancel;
        }

        public void setShowRefund(boolean showRefund)
        {
            this.showRefund = showRefund;
        }

        public boolean getShowRefund()
        {
            return showRefund;
        }

        public String getTermsContent()
        {
            return termsContent;
        }

        public void setTermsContent(String termsContent)
        {
            this.termsContent = termsContent;
        }

        public void setPendingText(String pendingText)
        {
            this.pendingText = pendingText;
        }

        public String getPendingText()
        {
            return pendingText;
        }

        public void setFirstTitle(String firstTitle)
        {
            this.firstTitle = firstTitle;
        }

        public String getFirstTitle()
        {
            return firstTitle;
        }

        public void setFirstTitleColor(int firstTitleColor)
        {
            this.firstTitleColor = firstTitleColor;
        }

        public int getFirstTitleColor()
        {
            return firstTitleColor;
        }

        public void setFirstContent(String firstContent)
        {
            this.firstContent = firstContent;
        }

        public String getFirstContent()
        {
            return firstContent;
        }

        public void setFirstContentColor(int firstContentColor)
        {
            this.firstContentColor = firstContentColor;
        }

        public int getFirstContentColor()
        {
            return firstContentColor;
        }

        public void setFirstContent2(String firstContent2)
        {
            this.firstContent2 = firstContent2;
        }

        public String getFirstContent2()
        {
            return firstContent2;
        }

        public void setFirstContentColor2(int firstContentColor2)
        {
            this.firstContentColor2 = firstContentColor2;
        }

        public int getFirstContentColor2()
        {
            return firstContentColor2;
        }

        public String getFirstHint()
        {
            return firstHint;
        }

        public void setAddContent(String addContent)
        {
            this.addContent = addContent;
        }

        public String getAddContent()
        {
            return addContent;
        }

        public void setAddContentColor(int addContentColor)
        {
            this.addContentColor = addContentColor;
        }

        public int getAddContentColor()
        {
            return addContentColor;
        }

        public void setAddInfo(String addInfo)
        {
            this.addInfo = addInfo;
        }

        public String getAddInfo()
        {
            return addInfo;
        }

        public void setAddInfoColor(int addInfoColor)
        {
            this.addInfoColor = addInfoColor;
        }

        public int getAddInfoColor()
        {
            return addInfoColor;
        }

        public void setUnderlineLink(String underlineLink)
        {
            this.underlineLink = underlineLink;
        }

        public String getUnderlineLink()
        {
            return underlineLink;
        }

        public void setUnderlineColor(int underlineColor)
        {
            this.underlineColor = underlineColor;
        }

        public int getUnderlineColor()
        {
            return underlineColor;
        }

        public void setSecondTitle(String secondTitle)
        {
            this.secondTitle = secondTitle;
        }

        public String getSecondTitle()
        {
            return secondTitle;
        }

        public void setSecondTitleColor(int secondTitleColor)
        {
            this.secondTitleColor = secondTitleColor;
        }

        public int getSecondTitleColor()
        {
            return secondTitleColor;
        }

        public void setSecondContent(String secondContent)
        {
            this.secondContent = secondContent;
        }

        public String getSecondContent()
        {
            return secondContent;
        }

        public void setSecondContentColor(int secondContentColor)
        {
            this.secondContentColor = secondContentColor;
        }

        public int getSecondContentColor()
        {
            return secondContentColor;
        }

        public String getSecondContentHint()
        {
            return secondContentHint;
        }

        public void setFifthTitle(String fifthTitle)
        {
            this.fifthTitle = fifthTitle;
        }

        public String getFifthTitle()
        {
            return fifthTitle;
        }

        public void setFifthTitleColor(int fifthTitleColor)
        {
            this.fifthTitleColor = fifthTitleColor;
        }

        public int getFifthTitleColor()
        {
            return fifthTitleColor;
        }

        public String getFifthContentHint()
        {
            return fifthContentHint;
        }

        public void setThirdTitle(String thirdTitle)
        {
            this.thirdTitle = thirdTitle;
        }

        public String getThirdTitle()
        {
            return thirdTitle;
        }

        public void setThirdTitleColor(int thirdTitleColor)
        {
            this.thirdTitleColor = thirdTitleColor;
        }

        public int getThirdTitleColor()
        {
            return thirdTitleColor;
        }

        public void setThirdContent(String thirdContent)
        {
            this.thirdContent = thirdContent;
        }

        public String getThirdContent()
        {
            return thirdContent;
        }

        public void setThirdContentColor(int thirdContentColor)
        {
            this.thirdContentColor = thirdContentColor;
        }

        public int getThirdContentColor()
        {
            return thirdContentColor;
        }

        public String getThirdContentHint()
        {
            return thirdContentHint;
        }

        public void setFourthTitle(String fourthTitle)
        {
            this.fourthTitle = fourthTitle;
        }

        public String getFourthTitle()
        {
            return fourthTitle;
        }

        public void setFourthTitleColor(int fourthTitleColor)
        {
            this.fourthTitleColor = fourthTitleColor;
        }

        public int getFourthTitleColor()
        {
            return fourthTitleColor;
        }

        public void setFourthContent(String fourthContent)
        {
            this.fourthContent = fourthContent;
        }

        public String getFourthContent()
        {
            return fourthContent;
        }

        public void setFourthContentColor(int fourthContentColor)
        {
            this.fourthContentColor = fourthContentColor;
        }

        public int getFourthContentColor()
        {
            return fourthContentColor;
        }

        public String getFourthContentHint()
        {
            return fourthContentHint;
        }

        public void setCanCancel(boolean canCancel)
        {
            this.canCancel = canCancel;
        }

        public boolean getCanCancel()
        {
            return canCancel;
        }

        public void setCanEditCard(boolean canEditCard)
        {
            this.canEditCard = canEditCard;
        }

        public boolean getCanEditCard()
        {
            return canEditCard;
        }
    }

    /**
     * Finds every view once and gives the three action buttons their colours and outlines. It also
     * builds the two refund-info texts with link spans at fixed character offsets. The click
     * listener below reads fragmentManager only when a click happens, so bind must set it
     * beforehand.
     */
    public static class MethodViewHolder extends RecyclerView.ViewHolder
    {
        private final CardView          contentCard;
        private final TextView          firstTitle;
        private final TextView          firstContent;
        private final TextView          firstContentAdd;
        private final TextView          firstContentAddInfo;
        private final TextView          firstContentAddInfoUnderline;
        private final View              firstLine;

        private final TextView          secondTitle;
        private final TextView          secondContent;
        private final View              secondLine;

        private final TextView          thirdTitle;
        private final TextView          thirdContent;
        private final View              thirdLine;

        private final TextView          fourthTitle;
        private final TextView          fourthContent;
        private final View              fourthLine;

        private final TextView          fifthTitle;
        private final TextView          fifthContent;

        private final Button            cardChangeButton;
        private final Button            cardEditButton;
        private final Button            cancelSubscribeButton;

        private ConstraintLayout        refundInfoLayout;
        private ImageView               refundIcon;
        private TextView                refundTitle;
        private final TextView          refundContent;
        private FragmentManager         fragmentManager;

        public MethodViewHolder(View itemView)
        {
            super(itemView);
            contentCard = itemView.findViewById(R.id.layout_content);
            firstTitle = itemView.findViewById(R.id.first_item_title);
            firstContent = itemView.findViewById(R.id.first_item_content);
            firstContentAdd = itemView.findViewById(R.id.first_item_content_add);
            firstContentAddInfo = itemView.findViewById(R.id.first_item_content_add_info);
            firstContentAddInfoUnderline = itemView.findViewById(R.id.first_item_content_add_info_underline);
            firstLine = itemView.findViewById(R.id.first_item_line);
            secondTitle = itemView.findViewById(R.id.second_item_title);
            secondContent = itemView.findViewById(R.id.second_item_content);
            secondLine = itemView.findViewById(R.id.second_item_line);
            thirdTitle = itemView.findViewById(R.id.third_item_title);
            thirdContent = itemView.findViewById(R.id.third_item_content);
            thirdLine = itemView.findViewById(R.id.third_item_line);
            fourthTitle = itemView.findViewById(R.id.fourth_item_title);
            fourthContent = itemView.findViewById(R.id.fourth_item_content);
            fourthLine = itemView.findViewById(R.id.fourth_item_line);

            fifthTitle = itemView.findViewById(R.id.fifth_item_title);
            fifthContent = itemView.findViewById(R.id.fifth_item_content);

            cardChangeButton = itemView.findViewById(R.id.btn_card_change);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // AppConfig.primaryColor must hold a valid colour string before any row is created.
            // The same text-colour and outline setup is repeated for all three buttons, and
            // keeping them in step keeps the buttons looking alike.
            cardChangeButton.setTextColor(ButtonStyles.createStates(itemView.getContext().getResources().getColor(R.color.color_button_disable),
                    Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor),
                    Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor)));
            ViewStyler.setBackground(cardChangeButton,
                    ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.primaryColor),
                            itemView.getContext().getResources().getColor(R.color.color_disable_background)));

            cardEditButton = itemView.findViewById(R.id.btn_card_edit);
            cardEditButton.setTextColor(ButtonStyles.createStates(itemView.getContext().getResources().getColor(R.color.color_button_disable),
                    Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor),
                    Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor)));
            ViewStyler.setBackground(cardEditButton,
                    ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.primaryColor),
                            itemView.getContext().getResources().getColor(R.color.color_disable_background)));

            cancelSubscribeButton = itemView.findViewById(R.id.btn_cancel_subscribe);
            cancelSubscribeButton.setTextColor(ButtonStyles.createStates(itemView.getContext().getResources().getColor(R.color.color_button_disable),
                    Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor),
                    Color.parseColor(AppConfig.primaryColor), Color.parseColor(AppConfig.primaryColor)));
            ViewStyler.setBackground(cancelSubscribeButton,
                    ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.primaryColor),
                            itemView.getContext().getResources().getColor(R.color.color_disable_background)));

            refundInfoLayout = itemView.findViewById(R.id.layout_refund_info);
            refundIcon = itemView.findViewById(R.id.img_refund_info);
            refundTitle = itemView.findViewById(R.id.txt_refund_title);
            refundContent = itemView.findViewById(R.id.txt_refund_content);
            // setAlphaComponent keeps the RGB part and replaces only the alpha. An alpha of 76 out
            // of 255 is about 30 percent opacity, and 127 is about 50 percent. The icon gets the
            // faded primary colour and the box gets faded white.
            int refundContentAlpha = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.primaryColor), 76);
            int refundBoxAlpha = ColorUtils.setAlphaComponent(itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF), 127);
            ViewStyler.setBackground(refundInfoLayout, ButtonStyles.strokeDrawable(20, 2, refundBoxAlpha, refundBoxAlpha));
            ViewStyler.setBackground(refundIcon, ButtonStyles.rounded(20, refundContentAlpha, refundContentAlpha));

            String ticket = itemView.getContext().getResources().getString(R.string.lsticket_title);
            SpannableString customerItemSpan = new SpannableString(ticket);
            // SpannableString.setSpan throws IndexOutOfBoundsException when the end offset passes
            // the text length. The lsticket_title string must therefore have at least 17
            // characters in every locale, with the linked words at characters 5 to 17.
            customerItemSpan.setSpan(new URLSpan(couponHomeUrl), 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customerItemSpan.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes a tap on a URLSpan fire. Without it the spans would
            // still be coloured but would not respond to taps.
            refundTitle.setMovementMethod(LinkMovementMethod.getInstance());
            refundTitle.setText(customerItemSpan);

            String service = itemView.getContext().getResources().getString(R.string.lsticket_content);
            SpannableString customerItemSpan1 = new SpannableString(service);
            // These three values are read once per holder, at construction. The order number and
            // the built url are captured by the click listener, so every click on this holder uses
            // the values read here.
            String orderNumber = ResourceUtils.getValue(itemView.getContext(), "order_number", "string");
            String productType = ResourceUtils.getValue(itemView.getContext(), "product_type", "string");
            String productName = ResourceUtils.getValue(itemView.getContext(), "product_name", "string");
            final String url = "https://ec.shop.example/" + String.format(paymentUrlFormat, AppConfig.paymentBaseUrl, productType, orderNumber, productName);
            // The spans cover characters 46 to 48, 57 to 61 and 62 to 66, so lsticket_content
            // needs at least 66 characters in every locale. The 46 to 48 range is given the link
            // colour like the other two, and the inquiry dialog for it is opened by the click
            // listener below.
            customerItemSpan1.setSpan(new URLSpan(""), 46, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customerItemSpan1.setSpan(new URLSpan(refundTermsUrl), 57, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customerItemSpan1.setSpan(new URLSpan(serviceTermsUrl), 62, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customerItemSpan1.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 46, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customerItemSpan1.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 57, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customerItemSpan1.setSpan(new ForegroundColorSpan(Color.parseColor(AppConfig.linkColor)), 62, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            refundContent.setMovementMethod(LinkMovementMethod.getInstance());
            refundContent.setText(customerItemSpan1);
            refundContent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // only a click inside the custody inquiry link (chars 46-48) opens the inquiry dialog
                    int start = refundContent.getSelectionStart();
                    int end = refundContent.getSelectionEnd();
                    // LinkMovementMethod selects the range of the link that was touched, and that
                    // selection is read here. A tap inside 46 to 48 gives start 46 and end 48,
                    // which passes. A tap on the 57 to 61 link gives end 61, which fails the end
                    // <= 48 test, so no dialog opens.
                    if (start >= 46 && end <= 48)
                    {
                        AppLog.info(TAG, "   [永豐價金保管票券查詢] : " + orderNumber);
                        CustodyInquiryDialogFragment inquiryDialogFragment   = new CustodyInquiryDialogFragment();
                        inquiryDialogFragment.setTitle(itemView.getContext().getResources().getString(R.string.txt_custody_inquiry_title));
                        inquiryDialogFragment.setUrl(url);
                        // Uses the FragmentManager that bindMethodViewHolder most recently stored
                        // in this holder.
                        inquiryDialogFragment.show(fragmentManager, TAG);
                    }
                }
            });
        }
    }

    /**
     * Only looks up its four views. Visibility, text, tint and the click listener are all set in
     * bindPendingViewHolder.
     */
    public static class PendingViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView             warningIcon;
        private final TextView              payDueTimeText;
        private final TextView              payButton;
        private final TextView              hintText;

        public PendingViewHolder(View itemView)
        {
            super(itemView);
            warningIcon = itemView.findViewById(R.id.img_warning);
            payDueTimeText = itemView.findViewById(R.id.tv_pay_due_time_text);
            payButton = itemView.findViewById(R.id.tv_pay);
            hintText = itemView.findViewById(R.id.tv_hint);
        }
    }

    /**
     * A null list keeps the initial empty list, so the other methods never have to check for null.
     */
    public PaymentMethodAdapter(FragmentManager fragmentManager, ArrayList<PaymentMethodItem> items)
    {
        super();
        this.fragmentManager = fragmentManager;
        if (items != null)
        {
            this.items = items;
        }
    }

    /**
     * A null argument keeps the current list, but notifyDataSetChanged still runs, so every
     * visible row is rebound either way.
     */
    public void setItems(ArrayList<PaymentMethodItem> items)
    {
        if (items != null)
        {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    protected boolean isEmptyViewEnabled()
    {
        return false;
    }

    /**
     * When the list is empty, the count is taken from BaseListAdapter, and onBindViewHolder shows
     * an empty image for those rows.
     */
    @Override
    public int getItemCount()
    {
        if (items.isEmpty())
        {
            return super.getItemCount();
        }
        return items.size();
    }

    /**
     * The view type is a layout resource id, so onCreateViewHolder can pass it straight to
     * inflate. For items with statuses [1, 0], position 0 is pending and position 1 is a method
     * row. For [0, 1], both are method rows, because only index 0 is ever checked.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (items.isEmpty())
        {
            return super.getItemViewType(position);
        }

        if (items.get(0).getStatus() == 1 && position == 0)
        {
            return R.layout.item_program_method_pending;
        }
        return R.layout.item_program_method;
    }

    /**
     * Any view type other than the pending layout produces a MethodViewHolder, including ids this
     * adapter never returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (items.isEmpty())
        {
            return super.onCreateViewHolder(parent, viewType);
        }
        // These assignments must run before the MethodViewHolder constructor below, because that
        // constructor copies the two URLs into its spans. They also run when a pending holder is
        // created.
        refundTermsUrl = ResourceUtils.getValue(parent.getContext(), "newpos_refundTerms", "string");
        serviceTermsUrl = ResourceUtils.getValue(parent.getContext(), "newpos_serviceTerms", "string");

        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType != R.layout.item_program_method_pending)
        {
            return new MethodViewHolder(view);
        }
        return new PendingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The empty image is set before BaseListAdapter binds, so the base bind has it available.
        if (items.isEmpty())
        {
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            super.onBindViewHolder(holder, position);
        }
        else
        {
            // The cast depends on getItemViewType giving the same answer here as when the holder
            // was created. If the status of item 0 changes without a rebind, the holder may be of
            // the other class and the cast throws ClassCastException.
            if (getItemViewType(position) != R.layout.item_program_method_pending)
            {
                bindMethodViewHolder((MethodViewHolder) holder, position);
            }
            else
            {
                bindPendingViewHolder((PendingViewHolder) holder, position);
            }
        }
    }

    /**
     * Shows or hides all four pending views together, based on the hidden flag of item 0.
     */
    private void bindPendingViewHolder(PendingViewHolder holder, int position)
    {
        PaymentMethodItem item = items.get(position);
        // Pending rows only occur at position 0, so items.get(0) is the same item as the one bound
        // here. When it is hidden, all four views are set GONE, and the else branch shows them
        // again and sets content and listeners.
        if (items.get(0).getHidden())
        {
            holder.warningIcon.setVisibility(View.GONE);
            holder.payDueTimeText.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.GONE);
        }
        else
        {
            holder.warningIcon.setVisibility(View.VISIBLE);
            holder.payDueTimeText.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.hintText.setVisibility(View.VISIBLE);
            ViewStyler.tintImage(holder.warningIcon, Color.parseColor(AppConfig.primaryColor));
            holder.payDueTimeText.setText(item.getPendingText());
            // The listener captures the item object, so the ecUrl value present at click time is
            // the one loaded, not the value at bind time.
            holder.payButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    WebDialogFragment webDialog = new WebDialogFragment();
                    webDialog.setTitle(holder.itemView.getContext().getResources().getString(R.string.ec_title));
                    webDialog.setUrl(item.getEcUrl());
                    webDialog.setShareVisible(Boolean.TRUE);
                    webDialog.show(fragmentManager, TAG);
                }
            });
            ViewStyler.setBackgroundTint(holder.payButton, Color.parseColor(AppConfig.primaryColor));
        }
    }

    /**
     * Sets text, colour and visibility for every row and button on each bind. Holders are reused,
     * so any property left unset would keep the value from the item bound before. The separator
     * lines are computed after all content visibilities because they read those visibilities back
     * from the views.
     */
    private void bindMethodViewHolder(MethodViewHolder holder, int position)
    {
        PaymentMethodItem item = items.get(position);
        // The inquiry link in this holder shows its dialog through this manager. It is assigned on
        // every bind so a reused holder uses this adapter's manager.
        holder.fragmentManager = fragmentManager;
        holder.firstTitle.setText(item.getFirstTitle());
        holder.firstTitle.setTextColor(item.getFirstTitleColor());
        // Visibility follows the row's content and hint, not its title. TextUtils.isEmpty treats
        // null and "" alike, so the title and content are GONE only when both the content and the
        // hint are null or empty.
        holder.firstTitle.setVisibility(TextUtils.isEmpty(item.getFirstContent2()) && TextUtils.isEmpty(item.getFirstHint()) ? View.GONE : View.VISIBLE);
        holder.firstContent.setText(item.getFirstContent2());
        holder.firstContent.setTextColor(item.getFirstContentColor2());
        holder.firstContent.setHint(item.getFirstHint());
        holder.firstContent.setVisibility(TextUtils.isEmpty(item.getFirstContent2()) && TextUtils.isEmpty(item.getFirstHint()) ? View.GONE : View.VISIBLE);
        holder.firstContentAdd.setText(item.getAddContent());
        holder.firstContentAdd.setTextColor(item.getAddContentColor());
        holder.firstContentAdd.setVisibility(TextUtils.isEmpty(item.getAddContent()) ? View.GONE : View.VISIBLE);
        holder.firstContentAddInfo.setText(item.getAddInfo());
        holder.firstContentAddInfo.setTextColor(item.getAddInfoColor());
        holder.firstContentAddInfo.setVisibility(TextUtils.isEmpty(item.getAddInfo()) ? View.GONE : View.VISIBLE);
        holder.firstContentAddInfoUnderline.setText(item.getUnderlineLink());
        // setFlags replaces the whole flag set of the Paint with UNDERLINE_TEXT_FLAG alone, so any
        // other paint flags on this view are cleared.
        holder.firstContentAddInfoUnderline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.firstContentAddInfoUnderline.setTextColor(item.getUnderlineColor());
        holder.firstContentAddInfoUnderline.setVisibility(TextUtils.isEmpty(item.getUnderlineLink()) ? View.INVISIBLE : View.VISIBLE);
        // The listener is attached even when the link text is empty. An INVISIBLE view does not
        // receive touches, so it cannot fire in that case.
        holder.firstContentAddInfoUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PurchaseDetailDialog purchaseDialog = new PurchaseDetailDialog();
                purchaseDialog.setTitle(holder.itemView.getContext().getString(R.string.fragment_program_term_title));
                purchaseDialog.setContent(item.getTermsContent());
                purchaseDialog.show(fragmentManager, TAG);
            }
        });

        holder.secondTitle.setText(item.getSecondTitle());
        holder.secondTitle.setTextColor(item.getSecondTitleColor());
        // The second, third and fourth rows follow the same rule as the first: each is hidden only
        // when both its content and its hint are empty.
        holder.secondTitle.setVisibility(TextUtils.isEmpty(item.getSecondContent()) && TextUtils.isEmpty(item.getSecondContentHint()) ? View.GONE : View.VISIBLE);
        holder.secondContent.setText(item.getSecondContent());
        holder.secondContent.setTextColor(item.getSecondContentColor());
        holder.secondContent.setHint(item.getSecondContentHint());
        holder.secondContent.setVisibility(TextUtils.isEmpty(item.getSecondContent()) && TextUtils.isEmpty(item.getSecondContentHint())? View.GONE : View.VISIBLE);
        holder.thirdTitle.setText(item.getThirdTitle());
        holder.thirdTitle.setTextColor(item.getThirdTitleColor());
        holder.thirdTitle.setVisibility(TextUtils.isEmpty(item.getThirdContent()) && TextUtils.isEmpty(item.getThirdContentHint()) ? View.GONE : View.VISIBLE);
        holder.thirdContent.setText(item.getThirdContent());
        holder.thirdContent.setTextColor(item.getThirdContentColor());
        holder.thirdContent.setHint(item.getThirdContentHint());
        holder.thirdContent.setVisibility(TextUtils.isEmpty(item.getThirdContent()) && TextUtils.isEmpty(item.getThirdContentHint()) ? View.GONE : View.VISIBLE);
        holder.fourthTitle.setText(item.getFourthTitle());
        holder.fourthTitle.setTextColor(item.getFourthTitleColor());
        holder.fourthTitle.setVisibility(TextUtils.isEmpty(item.getFourthContent()) && TextUtils.isEmpty(item.getFourthContentHint()) ? View.GONE : View.VISIBLE);
        holder.fourthContent.setText(item.getFourthContent());
        holder.fourthContent.setTextColor(item.getFourthContentColor());
        holder.fourthContent.setHint(item.getFourthContentHint());
        holder.fourthContent.setVisibility(TextUtils.isEmpty(item.getFourthContent()) && TextUtils.isEmpty(item.getFourthContentHint()) ? View.GONE : View.VISIBLE);

        // The fifth row shows the item's firstContent and firstContentColor, and its visibility is
        // decided by firstContent and fifthContentHint.
        holder.fifthTitle.setText(item.getFifthTitle());
        holder.fifthTitle.setTextColor(item.getFifthTitleColor());
        holder.fifthTitle.setVisibility(TextUtils.isEmpty(item.getFirstContent()) && TextUtils.isEmpty(item.getFifthContentHint()) ? View.GONE : View.VISIBLE);
        holder.fifthContent.setText(item.getFirstContent());
        holder.fifthContent.setTextColor(item.getFirstContentColor());
        holder.fifthContent.setHint(item.getFifthContentHint());
        holder.fifthContent.setVisibility(TextUtils.isEmpty(item.getFirstContent()) && TextUtils.isEmpty(item.getFifthContentHint()) ? View.GONE : View.VISIBLE);
        // a separator line is shown only when its row and some row below it are visible
        holder.firstLine.setVisibility(holder.firstContent.getVisibility() == View.VISIBLE && (holder.secondContent.getVisibility() == View.VISIBLE ||
                holder.thirdContent.getVisibility() == View.VISIBLE || holder.fourthContent.getVisibility() == View.VISIBLE ||
                holder.fifthContent.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        // Worked case: if the second and fifth contents are visible and the third and fourth are
        // GONE, secondLine is shown, thirdLine fails its first test and is GONE, and fourthLine is
        // GONE.
        holder.secondLine.setVisibility(holder.secondContent.getVisibility() == View.VISIBLE && (holder.thirdContent.getVisibility() == View.VISIBLE ||
                holder.fourthContent.getVisibility() == View.VISIBLE || holder.fifthContent.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        holder.thirdLine.setVisibility(holder.thirdContent.getVisibility() == View.VISIBLE && (holder.fourthContent.getVisibility() == View.VISIBLE ||
                holder.fifthContent.getVisibility() == View.VISIBLE) ?View.VISIBLE : View.GONE);
        holder.fourthLine.setVisibility(holder.fourthContent.getVisibility() == View.VISIBLE && holder.fifthContent.getVisibility() == View.VISIBLE ?View.VISIBLE : View.GONE);

        // The content card is hidden whenever any button is shown. With failCardId "X" and both
        // flags false, showChangeCard is true, so the card is GONE and only the change button is
        // visible. With an empty failCardId and both flags false, the card is visible and no
        // button is.
        boolean showChangeCard = !TextUtils.isEmpty(item.getFailCardId());
        boolean canCancel = item.getCanCancel();
        boolean canEditCard = item.getCanEditCard();
        if (showChangeCard || canCancel || canEditCard)
        {
            holder.contentCard.setVisibility(View.GONE);
        }
        else
        {
            holder.contentCard.setVisibility(View.VISIBLE);
        }

        // button
        holder.cardChangeButton.setVisibility(showChangeCard ? View.VISIBLE : View.GONE);
        // Shows a confirm dialog first. Its single button opens the web page for the failed card,
        // and when that page is dismissed, ACTION_UPDATE_INFO is broadcast so a listener can
        // reload the account data.
        holder.cardChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                confirmDialog.setAnchorView(v);
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.setTitle(holder.itemView.getContext().getString(R.string.fragment_program_card_change_title));
                confirmDialog.setMessage(holder.itemView.getContext().getString(R.string.fragment_program_card_change_message));
                DialogButton cancelButton = new DialogButton(holder.itemView.getContext().getString(R.string.fragment_program_card_change_go), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        final String title = holder.itemView.getContext().getString(R.string.fragment_program_card_change);
                        // Built at click time from AppConfig.ecBaseUrl and the item's current
                        // failCardId. A null id appears in the path as the text "null".
                        String url = AppConfig.ecBaseUrl + "/changeFailCard/" + item.getFailCardId() + "?from=app";
                        WebDialogFragment webDialog = new WebDialogFragment();
                        webDialog.setTitle(title);
                        webDialog.setUrl(url);
                        webDialog.setShareVisible(Boolean.TRUE);
                        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                Intent intent = new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO);
                                holder.itemView.getContext().sendBroadcast(intent);
                            }
                        });
                        webDialog.show(fragmentManager, TAG);
                        confirmDialog.dismiss();
                    }
                });
                cancelButton.setTextColor(Color.parseColor(AppConfig.primaryColor));
                confirmDialog.addButton("CANCEL", cancelButton);
                confirmDialog.show(fragmentManager, TAG);
            }
        });
        holder.cardEditButton.setVisibility(canEditCard ? View.VISIBLE : View.GONE);
        // Same confirm-then-web-dialog flow as the change button, but with the edit strings, the
        // changeCard path and cardId. The confirm dialog is dismissed only after the web dialog
        // has been shown.
        holder.cardEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                confirmDialog.setAnchorView(v);
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.setTitle(holder.itemView.getContext().getString(R.string.fragment_program_card_edit_title));
                confirmDialog.setMessage(holder.itemView.getContext().getString(R.string.fragment_program_card_edit_message));
                DialogButton cancelButton = new DialogButton(holder.itemView.getContext().getString(R.string.fragment_program_card_edit_go), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String title = holder.itemView.getContext().getString(R.string.passcard_status_edit_card_for_pay);
                        String url = AppConfig.ecBaseUrl + "/changeCard/" + item.getCardId() + "?from=app";
                        WebDialogFragment webDialog = new WebDialogFragment();
                        webDialog.setTitle(title);
                        webDialog.setUrl(url);
                        webDialog.setShareVisible(Boolean.TRUE);
                        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                Intent intent = new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO);
                                holder.itemView.getContext().sendBroadcast(intent);
                            }
                        });
                        webDialog.show(fragmentManager, TAG);
                        confirmDialog.dismiss();
                    }
                });
                cancelButton.setTextColor(Color.parseColor(AppConfig.primaryColor));
                confirmDialog.addButton("CANCEL", cancelButton);
                confirmDialog.show(fragmentManager, TAG);
            }
        });

        holder.cancelSubscribeButton.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        // Broadcasts one of three purchase actions, chosen at click time. If showCancel and
        // showRefund are both true, it sends ACTION_REFUND. If showCancel is true and showRefund
        // is false, it sends ACTION_CANCEL. If showCancel is false, it sends ACTION_DETAIL
        // whatever showRefund is. The intent carries no extras.
        holder.cancelSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = null;
                if (item.getShowCancel())
                {
                    if (item.getShowRefund())
                    {

                        intent = new Intent(PurchaseDetailDialog.ACTION_REFUND);
                    }
                    else
                    {

                        intent = new Intent(PurchaseDetailDialog.ACTION_CANCEL);
                    }
                }
                else
                {
                    intent = new Intent(PurchaseDetailDialog.ACTION_DETAIL);
                }
                holder.itemView.getContext().sendBroadcast(intent);
            }
        });

        // Runs last, so it overrides the earlier content-card decision. With three items and the
        // flag set on position 2, the card is hidden and the refund box is shown. The same flag on
        // position 1 only hides the box, and the card keeps the visibility set above.
        if (position == (items.size() - 1) && item.getShowRefundInfo())
        {
            holder.contentCard.setVisibility(View.GONE);
            holder.refundInfoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.refundInfoLayout.setVisibility(View.GONE);
        }
    }
}
