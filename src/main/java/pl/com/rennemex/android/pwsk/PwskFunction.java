/*
 * Gathers stateless static helpers used across the app: parsing text into numbers and dates with a
 * fallback default instead of an exception, formatting millisecond times as text in the default
 * time zone and locale, padding strings and converting them to ASCII or hex, and small Android
 * helpers for keyboards, package info, network state, displays and dropdown fields. Most methods
 * stand alone; one-argument overloads delegate to the versions that take a default, and every date
 * formatter comes fresh from sdf. No static state is kept besides the log tag, and only
 * getTagCodesMap is synchronized.
 */
package pl.com.rennemex.android.pwsk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;

public final class PwskFunction {

    private static final String TAG = "PwskFunction";

    /**
     * Discards a boolean result; PwskLogger.closeLog passes File.delete's return value through it.
     */
    public static void ignore(boolean param) {}

    /**
     * Does nothing for a null view or a missing input method service; the window token picks the
     * window whose keyboard is hidden, so any view in that window works, as setupDictionaryView
     * does with the root view.
     */
    public static void hideSoftKeyboard(@Nullable final View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * An interrupt ends the wait early and is swallowed, and because Thread.sleep clears the
     * interrupted flag when it throws, callers cannot tell that it happened.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {}
    }

    /**
     * Every caller gets the app's single default preference file.
     */
    public static SharedPreferences getPreference(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Splits the input on '|' and then each entry on '='; the text before the first '=' becomes
     * the second constructor argument and the text after it, up to any next '=', the first (""
     * when there is no '='). The key is epcToText() when isRemoveXF is set, otherwise getTID(),
     * trimmed in both cases. Entries whose key comes out empty are dropped, and a repeated key
     * keeps the last tag. Null or empty input gives an empty map.
     */
    public static synchronized HashMap<String, CollectorTagModel> getTagCodesMap(final String tagsEPCs, final boolean isRemoveXF) {
        HashMap<String, CollectorTagModel> tags = new HashMap<>();

        if ((tagsEPCs != null) && !tagsEPCs.isEmpty()) {
            // rozekladam na elementy

            StringBuilder sb = new StringBuilder();

            // The bar is escaped because split takes a regex, where a bare '|' would split between
            // every character; empty pieces such as the middle one in "a||b" are skipped below.
            for (String epc : tagsEPCs.split("\\|")) {
                if ((epc != null) && !epc.isEmpty()) {
                    String[] labelEPC = epc.split("=");
                    CollectorTagModel tag = new CollectorTagModel(
                            labelEPC.length > 1 ? labelEPC[1] : "",
                            labelEPC[0],
                            null,
                            null,
                            -1L);
                    String tid = (isRemoveXF ? tag.epcToText() : tag.getTID()).trim();

                    if (!tid.isEmpty()) {
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(tid);
                        tags.put(tid, tag);
                    }
                }
            }
        }

        return tags;
    }

    /**
     * Default day pattern, the same one toCalendar falls back to.
     */
    public static SimpleDateFormat sdf() {
        return sdf("dd.MM.yyyy");
    }

    /**
     * Builds a new formatter on every call, because SimpleDateFormat holds mutable parsing state
     * and one shared instance could not serve several threads at once.
     */
    public static SimpleDateFormat sdf(final String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * Mutates and returns the passed Calendar, or a new one for the current instant when null,
     * moving it to 00:00:00.000 of the same day in its own time zone; callers that must keep the
     * original value have to pass a copy.
     */
    public static Calendar setBeginningOfTheDay(Calendar date) {
        if (date == null) {
            date = Calendar.getInstance();
        }
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Counterpart to setBeginningOfTheDay that moves to 23:59:59.999, so the two together bound a
     * whole day inclusively.
     */
    public static Calendar setEndOfTheDay(Calendar date) {
        if (date == null) {
            date = Calendar.getInstance();
        }
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MILLISECOND, 999);
        return date;
    }

    public static long getCalendarTimeNow() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * calendar must not be null; its instant is rendered in the default time zone of the new
     * formatter, not in the calendar's own zone.
     */
    public static String formatCalendar(final Calendar calendar, final String format) {
        return sdf(format).format(calendar.getTime());
    }

    /**
     * Returns "" for zero or negative input, so an unset time shows as blank; MONTH gets 1 added
     * because Calendar months start at 0, so a January instant prints 0 + 1 = 01.
     */
    public static String millisecondsToDateString(final long milliseconds) {
        if (milliseconds <= 0) {
            return "";
        }

        Calendar date = Calendar.getInstance();

        date.setTimeInMillis(milliseconds);

        return String.format(
                Locale.getDefault(),
                "%02d.%02d.%04d",
                date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.YEAR));
    }

    /**
     * Unlike the other converters it has no guard for values <= 0, so 0 prints the epoch moment in
     * the local zone.
     */
    public static String millisecondsToDateTimeString(final long milliseconds, final String format) {
        Calendar date = Calendar.getInstance();

        date.setTimeInMillis(milliseconds);

        return sdf(format).format(date.getTime());
    }

    /**
     * Same blank rule as millisecondsToDateString, with the time added as HOUR_OF_DAY in the 0..23
     * range.
     */
    public static String millisecondsToDateTimeString(final long milliseconds) {
        if (milliseconds <= 0) {
            return "";
        }

        Calendar date = Calendar.getInstance();

        date.setTimeInMillis(milliseconds);

        return String.format(
                Locale.getDefault(),
                "%02d.%02d.%04d %02d:%02d:%02d",
                date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.YEAR),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));
    }

    /**
     * Puts fields from year down to second, separated only by dots, so the strings sort in time
     * order and fit into file names; PwskLogger uses it for line prefixes and for the rotated file
     * name.
     */
    public static String millisecondsToDateTimeString2(final long milliseconds) {
        if (milliseconds <= 0) {
            return "";
        }

        Calendar date = Calendar.getInstance();

        date.setTimeInMillis(milliseconds);

        return String.format(
                Locale.getDefault(),
                "%04d.%02d.%02d.%02d.%02d.%02d",
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND));
    }

    /**
     * Adds the millisecond as three digits, so 7 ms prints as 007 and text order still matches
     * time order.
     */
    public static String millisecondsToDateTimeStringFull(final long milliseconds) {
        if (milliseconds <= 0) {
            return "";
        }

        Calendar date = Calendar.getInstance();

        date.setTimeInMillis(milliseconds);

        return String.format(
                Locale.getDefault(),
                "%04d.%02d.%02d.%02d.%02d.%02d.%03d",
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE),
                date.get(Calendar.SECOND),
                date.get(Calendar.MILLISECOND));
    }

    /**
     * Null-safe and trimmed, so a field holding only spaces counts as empty in isEmpty.
     */
    public static String toString(Editable etText) {
        return (etText == null) ? "" : etText.toString().trim();
    }

    /**
     * Parses as int and then narrows, so out-of-range numbers wrap instead of falling back:
     * "40000" becomes 40000 - 65536 = -25536.
     */
    public static short toShort(final String value, final short defaultValue) {
        return (short)toInteger(value, defaultValue);
    }

    public static int toInteger(final boolean value) {
        return value ? 1 : 0;
    }

    public static int toInteger(final String value) {
        return toInteger(value, 0);
    }

    /**
     * Any parse failure returns defaultValue: null, blank text, decimals such as "1.5", values
     * beyond the int range, and surrounding spaces, since parseInt does not trim.
     */
    public static int toInteger(final String value, final int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static long toLong(final String value) {
        return toLong(value, 0);
    }

    /**
     * Same fallback rule as toInteger(String, int), over the long range.
     */
    public static long toLong(final String value, final long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static double toDouble(final String value) {
        return toDouble(value, 0d);
    }

    /**
     * Does not turn a decimal comma into a dot the way toBigDecimal does, so "1,5" gives
     * defaultValue here.
     */
    public static double toDouble(final String value, final double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Turns every ',' into '.', so "1,5" gives 1.5, but "1,000.5" becomes "1.000.5", fails, is
     * logged and yields defaultValue. Null or blank text returns defaultValue without logging.
     */
    public static BigDecimal toBigDecimal(final String value, final BigDecimal defaultValue) {
        try {
            if ((value != null) && !value.trim().isEmpty()) {
                return new BigDecimal(value.trim().replace(",", "."));
            }

            return defaultValue;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            return defaultValue;
        }
    }

    public static BigDecimal toBigDecimal(final String value) {
        return toBigDecimal(value, BigDecimal.ZERO);
    }

    /**
     * Returns defaultValue, which may be null, for blank text or any parse error, and a null or
     * empty format means dd.MM.yyyy. On success a new Calendar is made, so defaultValue is never
     * changed; parse stops at the end of a match and ignores any trailing text.
     */
    public static Calendar toCalendar(final String value, String format, final Calendar defaultValue) {
        Calendar calendar = defaultValue;

        try {
            if ((format == null) || format.isEmpty()) {
                format = "dd.MM.yyyy";
            }

            String text = (value == null) ? "" : value.trim();
            Date date = (text.isEmpty() ? null : new SimpleDateFormat(format, Locale.getDefault()).parse(text));

            if (date != null) {
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return calendar;
    }

    public static Calendar toCalendar(String value, String format) {
        return toCalendar(value, format, null);
    }

    public static Calendar toCalendar(String value) {
        return toCalendar(value, "dd.MM.yyyy", null);
    }

    /**
     * Always the text "0".
     */
    public static String getNullPwskRef() {
        return Long.toString(0);
    }

    /**
     * Default form: pad on the left with "0".
     */
    public static String trimOrSupplement(final String value, final int length) {
        return trimOrSupplement(value, length, "0", true);
    }

    /**
     * Pads with fill on the chosen side until length is reached, then keeps the first length
     * characters; longer values are cut to their first length characters. "42" with length 5 gives
     * "00042" and "123456" with length 4 gives "1234". A fill longer than one character can
     * overshoot, and the cut still keeps the start, so fill "ab" before "x" to length 4 gives
     * "abab".
     */
    public static String trimOrSupplement(final String value, final int length, final String fill, final boolean before) {
        if (value.length() <= length) {
            StringBuilder result = new StringBuilder(value);
            while (result.length() < length) {
                if (before) {
                    result.insert(0, fill);
                } else {
                    result.append(fill);
                }
            }
            return result.substring(0, length);
        }
        return value.substring(0, length);
    }

    public static boolean isEmpty(TextInputEditText text) {
        return toString(text.getText()).isEmpty();
    }

    // true when min <= value <= max
    public static boolean inRange(final double min, final double value, final double max) {
        // Both sides equal value only when value lies between the bounds: 1, 5, 10 compares 5 with
        // 5, while 1, 0, 10 compares 1 with 0. A NaN anywhere, or min greater than max, gives
        // false.
        return Math.max(min, value) == Math.min(value, max);
    }

    /**
     * Linear scan; optLong turns elements that are not numbers into 0, so asking for 0 also
     * matches them, and a numeric string such as "7" matches 7.
     */
    public static boolean isMember(final JSONArray json, long member) {
        for (int i = 0; i < json.length(); i++) {
            if (json.optLong(i) == member) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces each Polish letter with its plain ASCII letter, then turns any character left
     * outside printable ASCII 32..126 into '_', so "Łódź\n" becomes "Lodz_". The output has one
     * character per input char, and null gives "".
     */
    public static String toVisibleASCII(final String text) {
        StringBuilder sb = new StringBuilder();

        if ((text != null) && !text.isEmpty()) {
            for (int i = 0; i < text.length(); i++) {
                char ch;
                switch (text.charAt(i)) {
                    case 'Ą': ch = 'A'; break;
                    case 'ą': ch = 'a'; break;
                    case 'Ć': ch = 'C'; break;
                    case 'ć': ch = 'c'; break;
                    case 'Ę': ch = 'E'; break;
                    case 'ę': ch = 'e'; break;
                    case 'Ł': ch = 'L'; break;
                    case 'ł': ch = 'l'; break;
                    case 'Ń': ch = 'N'; break;
                    case 'ń': ch = 'n'; break;
                    case 'Ó': ch = 'O'; break;
                    case 'ó': ch = 'o'; break;
                    case 'Ś': ch = 'S'; break;
                    case 'ś': ch = 's'; break;
                    case 'Ź':
                    case 'Ż': ch = 'Z'; break;
                    case 'ź':
                    case 'ż': ch = 'z'; break;
                    default: ch = text.charAt(i); break;
                }
                if ((32 <= ch) && (ch < 127)) {
                    sb.append(ch);
                } else {
                    sb.append('_');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Each char becomes its lowercase hex code with no padding, so 'A' gives 41 but a tab gives
     * only 9; because the pieces vary in width, the result cannot be split back into characters.
     */
    public static String toHexString(final String text) {
        StringBuilder sb = new StringBuilder();

        if ((text != null) && !text.isEmpty()) {
            for (int i = 0; i < text.length(); i++) {
                sb.append(Integer.toHexString(text.charAt(i)));
            }
        }

        return sb.toString();
    }

    /**
     * Two uppercase digits per byte; %X prints a negative byte as its unsigned value, so -1 gives
     * FF.
     */
    public static String toHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();

        for (byte bt : array) {
            sb.append(String.format("%02X", bt));
        }

        return sb.toString();
    }

    /**
     * Malformed JSON is logged and replaced by an empty array, so callers can iterate without a
     * null check.
     */
    public static JSONArray toJSONArray(final String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());

            return new JSONArray();
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dp2px(final Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Draws the drawable, scaled by multiplicity, into a new ARGB_8888 bitmap and gives null for a
     * null drawable. The drawable needs a positive intrinsic size and multiplicity must be
     * positive, since createBitmap rejects zero or negative sizes. setBounds leaves the drawable
     * with the new bounds afterwards.
     */
    public static Bitmap getBitmapFromDrawable(final Drawable drawable, int multiplicity) {
        Bitmap bitmap;

        if (drawable != null) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth() * multiplicity,
                    drawable.getIntrinsicHeight() * multiplicity,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Keeps the version name up to its first ':', so "a:b" gives "a", and falls back to "1.0" when
     * the package is not found or has no version name.
     */
    public static String getVersion(Context context) {
        String result = "1.0";

        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) {
                result = version.split(":")[0];
            }
        } catch (PackageManager.NameNotFoundException ignored) {}

        return result;
    }

    /**
     * Unlike getVersion it returns the whole name, and it can return null when the package sets
     * none.
     */
    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "1.0";
        }
    }

    /**
     * Joins the keys as key=value pairs separated by '&', in the iterator's order. Values are
     * percent-encoded as UTF-8 but keys are written as they are, so {"q":"a b"} gives q=a%20b;
     * nested objects and arrays go out as their JSON text.
     */
    public static String buildHttpParams(final JSONObject params) {
        StringBuilder sb = new StringBuilder();

        final Iterator<String> it = params.keys();

        while (it.hasNext()) {
            String key = it.next();
            String value = Uri.encode(params.optString(key), StandardCharsets.UTF_8.name());

            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append(key).append("=").append(value);
        }

        return sb.toString();
    }

    /**
     * Uses the wall clock, so a start value should come from getCalendarTimeNow, and changing the
     * device clock shifts the result.
     */
    public static long getElapsedTime(long startTime) {
        return Calendar.getInstance().getTimeInMillis() - startTime;
    }

    /**
     * Replaces any existing content with the UTF-8 bytes of content; errors reach the caller, and
     * the stream is closed either way.
     */
    public static void saveContentToFile(final File file, final String content) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        }
    }

    /**
     * Gives false without the network-state permission; otherwise it is true only if the active
     * network reports the internet capability, which does not prove that the internet can actually
     * be reached.
     */
    public static boolean isInternetAvailable(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return ((nc != null) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        }

        return false;
    }

    /**
     * From API 30 the display comes from the context itself; on older versions the context must be
     * an Activity or the cast throws.
     */
    public static @NonNull Display getDisplay(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getDisplay();
        } else {
            return ((Activity)context).getWindowManager().getDefaultDisplay();
        }
    }

    /**
     * The end icon clears the text and the error, the start icon hides the keyboard and opens the
     * full dropdown only while the layout is enabled, and gaining focus clears a shown error. The
     * adapter also serves as the item click listener, so selection handling lives in
     * CustomCursorAdapter.
     */
    public static void setupDictionaryView(CustomCursorAdapter adapter, TextInputLayout textInputLayout, AppCompatAutoCompleteTextView view) {
        textInputLayout.setEndIconOnClickListener(v -> {
            textInputLayout.setError(null);
            view.setText(null);
        });

        textInputLayout.setStartIconOnClickListener(view1 -> {
            PwskFunction.hideSoftKeyboard(view.getRootView());
            textInputLayout.setError(null);
            if (textInputLayout.isEnabled()) {
                view.requestFocus();
                view.showDropDown();
            }
        });

        view.setOnFocusChangeListener((view12, b) -> {
            if (b) {
                textInputLayout.setError(null);
            }
        });

        view.setAdapter(adapter);
        view.setOnItemClickListener(adapter);
    }
}
