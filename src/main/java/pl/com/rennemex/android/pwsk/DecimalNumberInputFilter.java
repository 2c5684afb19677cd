/*
 * Input filter that accepts an edit only if the resulting text is a decimal number with at most
 * the given number of digits after a dot or a comma.
 */
package pl.com.rennemex.android.pwsk;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalNumberInputFilter implements InputFilter {
    private final Pattern commaPattern;
    private final Pattern dotPattern;

    public DecimalNumberInputFilter(int digitsAfterZero) {
        // Matches digits with an optional separator and up to N decimals, or a lone separator. For
        // example, with 2, "12.", "12.34" and "." pass, but "12.345" fails.
        dotPattern = Pattern.compile("[0-9]*+((\\.[0-9]{0," + digitsAfterZero + "})?)|(\\.)?");
        commaPattern = Pattern.compile("[0-9]*+((,[0-9]{0," + digitsAfterZero + "})?)|(,)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would be after the edit: the kept prefix, the inserted slice,
        // then the kept suffix. Returning null accepts the edit and "" rejects it.
        String formatSource = dest.toString().substring(0, dstart)
                + source.toString().substring(start, end)
                + dest.toString().substring(dend);

        return commaPattern.matcher(formatSource).matches()
                || dotPattern.matcher(formatSource).matches() ? null : "";
    }
}
