package app.util;

import android.content.Context;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import action.ActionData;

/**
 * Shows the error dialog of a failed request. With showServerText, an error body such as
 * {"code":-10010,"message":"..."} (model.ApiError) or
 * {"errorCode":-10023,"message":{"title":..,"content":..,"buttons":[{"title","action","targetView"}]}}
 * gives the server's own text and buttons, or, when its message is empty, the text of its known
 * code. Otherwise the dialog asks to try again, or tells of a timeout (variant 2). Each button
 * carries its action and target in the tags tag_first and tag_second for the callback.
 */
public class ErrorDialog2 {
    public ErrorDialog2(Context context, Callback2 callback, boolean showServerText, boolean isSuccessful, String body, int variant) {
        // The screen that asked for the dialog is already gone.
        if (context == null) {
            return;
        }
        String title = "";
        String content = null;
        JSONArray buttons = null;
        if (showServerText && body != null) {
            try {
                JSONObject error = new JSONObject(body);
                JSONObject message = error.optJSONObject("message");
                int code = error.has("code") ? error.getInt("code") : error.getInt("errorCode");
                title = text(message, "title");
                content = message == null ? error.optString("message") : text(message, "content");
                if (title.isEmpty() && content.isEmpty()) {
                    title = ErrorMessages.getErrorTitle(context, code);
                    content = ErrorMessages.getErrorMessage(context, code);
                } else if (message != null) {
                    buttons = message.optJSONArray("buttons");
                }
            } catch (JSONException e) {
                title = "";
                content = null;
            }
        }
        if (content == null) {
            content = context.getString(variant == 2 ? R.string.err_msg_timeout : R.string.err_msg_try_again);
        }
        List<String> buttonTexts = new ArrayList<>();
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            buttonTexts.add(text(buttons.optJSONObject(i), "title"));
        }
        ActionData dialog = new ActionData();
        dialog.show(context, callback, title, content, buttonTexts);
        if (buttonTexts.size() > 1) {
            tag(dialog.cancelButton, buttons.optJSONObject(0));
        }
        if (!buttonTexts.isEmpty()) {
            tag(dialog.confirmButton, buttons.optJSONObject(buttonTexts.size() - 1));
        }
    }

    private static void tag(TextView button, JSONObject source) {
        button.setTag(R.id.tag_first, nullable(source, "action"));
        button.setTag(R.id.tag_second, nullable(source, "targetView"));
    }

    private static String nullable(JSONObject source, String key) {
        return source == null || source.isNull(key) ? null : source.optString(key);
    }

    private static String text(JSONObject source, String key) {
        String value = nullable(source, key);
        return value == null ? "" : value;
    }
}
