/*
 * Accepts an edit only if the whole resulting text is digits, optionally followed by one dot or
 * comma and at most the given number of decimals.
 */
package pl.com.rennemex.android.pwsk;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

// limits the number of decimal places (dot or comma separator)
public class PwskDecimalInputFilter implements InputFilter {

    private final Pattern dotPattern;
    private final Pattern commaPattern;

    public PwskDecimalInputFilter(int decimalDigits) {
        dotPattern = Pattern.compile(
                "^\\d*(\\.\\d{0," + decimalDigits + "})?$"
        );
        commaPattern = Pattern.compile(
                "^\\d*(,\\d{0," + decimalDigits + "})?$"
        );
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        // Rebuilds the text as it would read after the edit; with decimalDigits 2, "12.34" and
        // "12,3" pass, "12.345" and "-1" fail, and an empty field passes.
        String text = dest.toString().substring(0, destStart)
                + source.toString().substring(sourceStart, sourceEnd)
                + dest.toString().substring(destEnd);

        boolean matches = commaPattern.matcher(text).matches() || dotPattern.matcher(text).matches();

        if (!matches) {
            // An empty string discards the edit, while null below keeps it as typed.
            return "";
        }
        return null;
    }
}
