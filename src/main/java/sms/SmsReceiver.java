/*
 * Joins the bodies of all parts of a received SMS, then finds the first run of four to six digits
 * that has no digit on either side. That run goes to the listener given by setListener. With no
 * listener, or no such run, nothing happens.
 */
package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an incoming SMS and hands its verification code, the first run of 4 to 6 digits, to the
 * listener.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * The lookarounds forbid a neighbouring digit. In "code 123456." the match is 123456, but
     * 1234567 gives no match at all.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private SmsListener listener;

    public interface SmsListener {
        void onVerifyCodeReceived(String code);
    }

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        // The parts are joined before matching, so a code split across the parts of a long message
        // is still found.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getMessageBody());
        }
        Matcher code = CODE.matcher(text);
        if (listener != null && code.find()) {
            listener.onVerifyCodeReceived(code.group());
        }
    }
}
