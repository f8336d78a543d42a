package app.util;

import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * The patterns and UTF-8 byte limits of the member forms.
 */
public class RegexPatterns {
    public static final Pattern EMAIL = Patterns.EMAIL_ADDRESS;
    // A mobile phone number: 09 and eight digits.
    public static final Pattern PHONE = Pattern.compile("^09\\d{8}$");
    // A mobile barcode carrier: "/" and seven of digits, capitals, "." "+" "-".
    public static final Pattern MOBILE_CARRIER = Pattern.compile("^/[0-9A-Z.+-]{7}$");
    public static final Pattern TEST = Pattern.compile("^[A-Za-z0-9]+$");
    // Any character that is not a letter, a digit or a space.
    public static final Pattern SYMBOL = Pattern.compile("[^\\p{L}\\p{N}\\s]");
    // Letters, digits, spaces and . _ - only.
    public static final Pattern CUSTOM_SYMBOL = Pattern.compile("^[\\p{L}\\p{N} ._-]+$");
    // Passwords: one kind of character; letters and digits; letters, digits and symbols.
    public static final Pattern PSW_LOW = Pattern.compile("^(\\d+|[A-Za-z]+|[^A-Za-z\\d]+)$");
    public static final Pattern PSW_MEDIUM = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]+$");
    public static final Pattern PSW_HIGH = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[^A-Za-z\\d]).+$");

    private static boolean isWithin(String input, int bytes) {
        return input == null || input.getBytes(StandardCharsets.UTF_8).length <= bytes;
    }

    public static boolean isWithin20Bytes(String input) {
        return isWithin(input, 20);
    }

    public static boolean isWithin30Bytes(String input) {
        return isWithin(input, 30);
    }

    public static boolean isWithin32Bytes(String input) {
        return isWithin(input, 32);
    }

    public static boolean isWithin100Bytes(String input) {
        return isWithin(input, 100);
    }

    public static boolean isWithin256Bytes(String input) {
        return isWithin(input, 256);
    }

    /** True when the text holds an emoji: a pictograph or dingbat code point. */
    public static boolean isEmoji(String input) {
        return input.codePoints().anyMatch(c -> c >= 0x1F000 && c <= 0x1FFFF || c >= 0x2600 && c <= 0x27BF);
    }
}
