/*
 * Holds a context and starts a system intent for each link: a mailto SENDTO for mail, a plain VIEW
 * of the link for the social pages, and a geo query for an address.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the studio's contact links in the apps that handle them: mail, social pages and maps.
 */
public class ListHelper {
    private final Context context;

    public ListHelper(Context context) {
        this.context = context;
    }

    public void sendEmail(String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public void openFacebook(String link) {
        view(link);
    }

    public void openYoutube(String link) {
        view(link);
    }

    public void openInstagram(String link) {
        view(link);
    }

    public void openLine(String link) {
        view(link);
    }

    public void openAddress(String address) {
        // The address is URL-encoded into a geo query at 0,0, so map apps search by the text, not
        // by coordinates.
        view("geo:0,0?q=" + Uri.encode(address));
    }

    private void view(String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
