/*
 * Checks user input against fixed patterns. Each check returns false for null and needs the whole
 * string to match, not just part of it.
 */
package galvalio.app.android.utils;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class RegularUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Letters and digits only, at least one of each, 6 to 16 characters.
     */
    private static final Pattern ENGLISH_NUMBERS = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}$");
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^[0-9]{4}$");

    public static boolean Email(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean EnglishNumbers(String text) {
        return text != null && ENGLISH_NUMBERS.matcher(text).matches();
    }

    public static boolean VerificationCode(String text) {
        return text != null && VERIFICATION_CODE.matcher(text).matches();
    }
}
