/*
 * Shows a confirm dialog whose body can come from three optional sources, each set before the
 * dialog is shown. Non-empty HTML content is rendered into the content text. A non-empty url adds
 * a WebView below it. A ticket id starts a fetch of the member's tickets, and the matching
 * ticket's name, status and description then replace the text.
 */
package purchase;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import booking.BookingPresenter;
import config.AppConfig;

import dialog.ConfirmDialogFragment;
import dialog.DialogButton;

/**
 * A purchase's detail or terms: a title and either an HTML text or a web page. The actions are
 * the broadcasts a purchase list sends for a refund, a cancellation or its detail.
 */
public class PurchaseDetailDialog extends ConfirmDialogFragment {
    public static final String ACTION_REFUND = "newpos.starwars.actPurchaseRefund";
    public static final String ACTION_CANCEL = "newpos.starwars.actPurchaseCancel";
    public static final String ACTION_DETAIL = "newpos.starwars.actPurchaseDetail";
    private String content;
    private String url;
    private String ticketId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A ticket of the member's, whose name, status and description the dialog loads as its content. */
    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The confirm button is added before super.onCreateView builds the dialog's layout, so it
        // is part of that layout.
        addButton("CONFIRM", new DialogButton(getString(R.string.default_text_confirm)));
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        TextView contentView = view.findViewById(R.id.dialog_content);
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            contentView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(url)) {
            WebView web = new WebView(inflater.getContext());
            web.loadUrl(url);
            // The web view goes right after the content text and is 360 dp high, converted to
            // pixels. For example, at density 2.0 it is 720 px.
            view.addView(web, view.indexOfChild(contentView) + 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(360 * getResources().getDisplayMetrics().density)));
        }
        if (ticketId != null) {
            // The fetch is asynchronous, so the ticket text appears after the dialog is already
            // showing. If no row has this ticketId, the content is left as it was.
            BookingPresenter.enqueue(this, BookingPresenter.service().getMemberTickets(AppConfig.accessToken), rows -> {
                for (JsonElement row : rows) {
                    JsonObject ticket = row.getAsJsonObject();
                    if (ticketId.equals(text(ticket, "ticketId"))) {
                        ConfirmDialogFragment.showText(contentView, text(ticket, "iconName") + "\n" + text(ticket, "status") + "\n" + text(ticket, "description"));
                    }
                }
            });
        }
        return view;
    }

    /**
     * Returns "" for a missing key or a JSON null, so a ticket like {"status": null} still builds
     * its three lines without the text "null".
     */
    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
