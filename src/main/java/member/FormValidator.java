/*
 * Checks one string against a rule chosen by a ValidationType and returns a boolean from a single
 * switch, keeping no state between calls. Most cases hand off to patterns or byte-length helpers
 * in RegexPatterns, while the birthday case parses the date and computes an age. Empty input is
 * accepted for the optional kinds (email, birthday, phone, emoji) and rejected for most others.
 * The byte-length cases pass the input straight to RegexPatterns without that check.
 */
package member;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.util.RegexPatterns;

public class FormValidator  {
    public enum ValidationType {
        EMAIL,
        BIRTHDAY,
        SYMBOL,
        PHONE,
        SPACE,
        OVER_20Bytes,
        OVER_30Bytes,
        OVER_32Bytes,
        OVER_100Bytes,
        OVER_256Bytes,
        MobileCarrier,
        Test,
        PSW_LOW,
        PSW_MEDIUM,
        PSW_HIGH,
        CUSTOM_SYMBOL,
        EMOJI
    }

    /**
     * A null type throws NullPointerException at the switch. Every constant has a case, so the
     * closing return false is only reached by a constant added later without one.
     */
    public boolean validate(String input, ValidationType type) {
        switch (type) {
            case EMAIL:
                if (TextUtils.isEmpty(input)) return true;
                return RegexPatterns.EMAIL.matcher(input).matches();
            case BIRTHDAY:
                if (TextUtils.isEmpty(input)) return true;
                try {
                    // SimpleDateFormat is lenient by default. Text that does not fit yyyy/MM/dd
                    // lands in the catch and yields false, but out-of-range fields such as month
                    // 13 roll over instead of failing.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    Date birthday = sdf.parse(input);
                    Calendar now = Calendar.getInstance();
                    Calendar birth = Calendar.getInstance();
                    birth.setTime(birthday);
                    // The year difference is reduced by one when this year's birthday is still
                    // ahead. Someone born in December and checked in June, 24 calendar years
                    // later, first gets 24, then 23 once the birth date is moved into the current
                    // year. Only ages 5 through 90 pass.
                    int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                    birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    if (now.getTime().getTime() < birth.getTime().getTime()) {
                        age--;
                    }
                    if (age < 5 || age > 90) {
                        return false;
                    }
                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return false;
            case OVER_20Bytes:
                return RegexPatterns.isWithin20Bytes(input);
            case OVER_30Bytes:
                return RegexPatterns.isWithin30Bytes(input);
            case OVER_32Bytes:
                return RegexPatterns.isWithin32Bytes(input);
            case OVER_100Bytes:
                return RegexPatterns.isWithin100Bytes(input);
            case OVER_256Bytes:
                return RegexPatterns.isWithin256Bytes(input);
            case MobileCarrier:
                if (TextUtils.isEmpty(input)) return false;
                if (input.length() != 8) return false;
                if (!RegexPatterns.MOBILE_CARRIER.matcher(input).matches()) return false;
                return true;
            case Test:
                if (TextUtils.isEmpty(input)) return false;
                return RegexPatterns.TEST.matcher(input).matches();
            case PHONE:
                if (TextUtils.isEmpty(input)) return true;
                return RegexPatterns.PHONE.matcher(input).matches();
            case SYMBOL:
                if (TextUtils.isEmpty(input)) return false;
                // Uses find rather than matches, so a single occurrence anywhere in the input
                // makes this true.
                return RegexPatterns.SYMBOL.matcher(input).find();
            case SPACE: {
                if (TextUtils.isEmpty(input)) return false;
                // True here reports a problem, leading or trailing whitespace, as in " abc" or
                // "abc ". Inner spaces, as in "a b", return false.
                if (Character.isWhitespace(input.charAt(0))) return true;
                if (Character.isWhitespace(input.charAt(input.length() - 1))) return true;
                return false;
            }

            case PSW_LOW:
                if (TextUtils.isEmpty(input)) return false;
                return RegexPatterns.PSW_LOW.matcher(input).matches();
            case PSW_MEDIUM:
                if (TextUtils.isEmpty(input)) return false;
                return RegexPatterns.PSW_MEDIUM.matcher(input).matches();
            case PSW_HIGH:
                if (TextUtils.isEmpty(input)) return false;
                return RegexPatterns.PSW_HIGH.matcher(input).matches();
            case CUSTOM_SYMBOL:
                if (TextUtils.isEmpty(input)) return false;
                return RegexPatterns.CUSTOM_SYMBOL.matcher(input).matches();
            case EMOJI:
                if (TextUtils.isEmpty(input)) return true;
                return RegexPatterns.isEmoji(input);
        }
        return false;
    }
}
