/*
 * Shows one icon per store link and opens the link on tap: the four social types go to ListHelper,
 * BROWSER to a WebDialogFragment shown through the FragmentManager the host passes in. The icon is
 * picked by the link type's position in LinkType. setItems swaps the whole list and redraws every
 * row.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.List;

import app.util.ListHelper;
import app.webdialog.WebDialogFragment;

/**
 * A store's links: its social pages open in their apps, its website in the in-app web page.
 */
public class ExternalLinkAdapter extends RecyclerView.Adapter<ExternalLinkAdapter.LinkHolder> {
    private final FragmentManager fragmentManager;
    private List<ExternalLink> items;

    public ExternalLinkAdapter(FragmentManager fragmentManager, List<ExternalLink> items) {
        this.fragmentManager = fragmentManager;
        this.items = items;
    }

    /**
     * Replaces the list reference and redraws all rows, since no per-row change is known.
     */
    public void setItems(List<ExternalLink> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LinkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_external_link, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LinkHolder holder, int position) {
        ExternalLink link = items.get(position);
        // Indexed by LinkType ordinal, so this order must match the enum's: IG has ordinal 2 and
        // gets ico_ig_home, BROWSER has ordinal 4 and gets ico_web_home. A new type without an
        // icon here would index past the array's five entries.
        int[] icons = {R.drawable.ico_fb_home, R.drawable.ico_yt_home, R.drawable.ico_ig_home, R.drawable.ico_line_home, R.drawable.ico_web_home};
        holder.icon.setImageResource(icons[link.type.ordinal()]);
        holder.icon.setContentDescription(link.type.name());
        // The helper is made from the tapped view's context at click time.
        holder.icon.setOnClickListener(v -> open(new ListHelper(v.getContext()), link));
    }

    private void open(ListHelper helper, ExternalLink link) {
        switch (link.type) {
            case FACEBOOK:
                helper.openFacebook(link.url);
                break;
            case YOUTUBE:
                helper.openYoutube(link.url);
                break;
            case IG:
                helper.openInstagram(link.url);
                break;
            case LINE:
                helper.openLine(link.url);
                break;
            // BROWSER lands here: the site opens in the in-app web dialog with its share button,
            // titled by the link's name, which is null for links made with the two-argument
            // constructor.
            default:
                WebDialogFragment webDialog = new WebDialogFragment();
                webDialog.setTitle(link.name);
                webDialog.setUrl(link.url);
                webDialog.setShareVisible(true);
                webDialog.show(fragmentManager, "WebDialogFragment");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LinkHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        LinkHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_link);
        }
    }

    public static class ExternalLink {
        /**
         * The constants' order is tied to the icon array in onBindViewHolder.
         */
        public enum LinkType {FACEBOOK, YOUTUBE, IG, LINE, BROWSER}

        final LinkType type;
        final String name, url;

        public ExternalLink(LinkType type, String url) {
            this(type, null, url);
        }

        public ExternalLink(LinkType type, String name, String url) {
            this.type = type;
            this.name = name;
            this.url = url;
        }
    }
}
