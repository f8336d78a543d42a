package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import action.ActionData;

/**
 * Runs the action of a tapped dialog button: the button's tags carry the action and its target.
 * The dialog closes, and a target that is a web address opens in the browser.
 */
public class ErrorDialog {
    public ErrorDialog(Context context, ActionData actionData, Object action, Object target) {
        actionData.dismiss();
        String url = target == null ? null : target.toString();
        if (context != null && URLUtil.isNetworkUrl(url)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
