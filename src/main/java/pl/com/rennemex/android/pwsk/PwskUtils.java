/*
 * Static helpers shared across the app. They parse text into numbers, dates and BigDecimal with
 * fallbacks, format epoch milliseconds into fixed-layout strings, pad and fold strings, and
 * convert JSON arrays and objects into list or HTTP-parameter text. They also encode bitmaps and
 * wrap Android services such as the keyboard, connectivity, display and window insets. The class
 * holds no mutable state; results depend only on the arguments, the default locale and time zone,
 * or system services reached through a Context. Most parsers swallow errors and return a default
 * the caller supplies, so that default must be something that can mark failure.
 */
package pl.com.rennemex.android.pwsk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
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

import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;

@SuppressWarnings({"unused"})
public final class PwskUtils {
    private static final String TAG = PwskUtils.class.getSimpleName();
    // When nothing has focus it falls back to a new View that is not attached to any window, so
    // the token passed on is null.
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null)
                view = new View(activity);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // Uses the given view's own window token, so the view has to be attached for the request to
    // reach its window; a missing InputMethodManager is skipped.
    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // Catching InterruptedException clears the thread's interrupt status, so an interrupt only
    // ends the sleep early and callers never see it.
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {/*ignore*/}
    }
    // Returns the app-wide default preferences file, the same one the androidx preference screens
    // read and write.
    public static SharedPreferences getPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Turns '|'-separated records of the form first=second into a map keyed by the model's EPC
    // text when madeFromEPC is set, or by its TID otherwise. The part after '=' becomes the
    // model's first constructor argument and the part before it the second. Records whose trimmed
    // key is empty are dropped, and a later record with the same key replaces the earlier one.
    // Example: "A=B|C" builds models from ("B", "A") and ("", "C").
    public static synchronized HashMap<String, CollectorTagModel> getTagCodesMap(String input, boolean madeFromEPC) {
        HashMap<String, CollectorTagModel> result = new HashMap<>();
        if (input != null && !input.isEmpty()) {
            StringBuilder codesList = new StringBuilder();
            // The pipe is escaped because split takes a regular expression, in which a bare '|'
            // matches the empty string.
            String[] tmpArrayOfRecords = input.split("\\|");
            for (String tmpRecord : tmpArrayOfRecords) {
                if (tmpRecord == null || tmpRecord.isEmpty())
                    continue;
                // Only the first two fields are read, so text after a second '=' is lost; a record
                // starting with '=' gives an empty first field.
                String[] tmpPairOfColumns = tmpRecord.split("=");
                CollectorTagModel tagModel = new CollectorTagModel(
                        tmpPairOfColumns.length > 1 ? tmpPairOfColumns[1] : "",
                        tmpPairOfColumns[0],
                        null, null, -1L
                );
                // Only the lookup key is trimmed; the model keeps its fields exactly as parsed.
                String key = (madeFromEPC ? tagModel.epcToText() : tagModel.getTID()).trim();
                if (!key.isEmpty()) {
                    if (codesList.length() > 0) //add "|" separator
                        codesList.append("|");
                    codesList.append(key);
                    result.put(key, tagModel);
                }
            }
        }
        return result;
    }
    // Some exceptions carry no message; toString then still yields at least the class name.
    public static String getExceptionMessage(Exception ex) {
        return (ex.getMessage() == null) ? ex.toString() : ex.getMessage();
    }

    // Default pattern is two-digit day, two-digit month and four-digit year, separated by dots.
    public static SimpleDateFormat sdf() {
        return sdf("dd.MM.yyyy");
    }
    // Builds a new formatter on each call, so no SimpleDateFormat instance, which is not
    // thread-safe, is ever shared between callers.
    public static SimpleDateFormat sdf(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }
    // Mutates and returns the given calendar, or a new one set to now when null; the date part is
    // kept and only the time is zeroed.
    public static Calendar setBeginningOfTheDay(@Nullable Calendar calendar) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
    // Same as setBeginningOfTheDay but moves the time to the last millisecond of the day, giving
    // an inclusive upper bound for range checks.
    public static Calendar setEndOfTheDay(@Nullable Calendar calendar) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }
    public static long getCalendarTimeNow() {
        return Calendar.getInstance().getTimeInMillis();
    }
    // A null calendar gives an empty string instead of throwing.
    public static String formatCalendar(Calendar calendar, String format) {
        if (calendar == null)
            return "";
        return sdf(format).format(calendar.getTime());
    }
    // Non-positive input, the epoch itself included, gives "" so that 0 can mean "no date". Fields
    // are read in the default time zone and zero-padded to 2, 2 and 4 digits.
    public static String millisecondsToDateString(long millis) {
        if (millis <= 0)
            return "";
        Integer day, month, year;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        day     = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so the first month of the year (0) is printed as 01.
        month   = cal.get(Calendar.MONTH) + 1;
        year    = cal.get(Calendar.YEAR);
        return String.format(Locale.getDefault(), "%02d.%02d.%04d", day, month, year);
    }
    // Unlike the other converters, zero and negative values are formatted here rather than turned
    // into "".
    public static String millisecondsToDateTimeString(long millis, String format) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return sdf(format).format(cal.getTime());
    }
    // Same guard and fields as millisecondsToDateString, with 24-hour hours, minutes and seconds
    // added after a space.
    public static String millisecondsToDateTimeString(long millis) {
        if (millis <= 0)
            return "";
        Integer day, month, year, hrs, min, sec;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        day     = cal.get(Calendar.DAY_OF_MONTH);
        month   = cal.get(Calendar.MONTH) + 1;
        year    = cal.get(Calendar.YEAR);
        hrs     = cal.get(Calendar.HOUR_OF_DAY);
        min     = cal.get(Calendar.MINUTE);
        sec     = cal.get(Calendar.SECOND);
        return String.format(
                Locale.getDefault(),
                "%02d.%02d.%04d %02d:%02d:%02d",
                day, month, year,
                hrs, min, sec
        );
    }
    // Year comes first and every field is dot-separated and zero-padded, so results with
    // four-digit years sort as text in time order.
    public static String millisecondsToDateTimeString2(long millis) {
        if (millis <= 0)
            return "";
        Integer day, month, year, hrs, min, sec;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        day     = cal.get(Calendar.DAY_OF_MONTH);
        month   = cal.get(Calendar.MONTH) + 1;
        year    = cal.get(Calendar.YEAR);
        hrs     = cal.get(Calendar.HOUR_OF_DAY);
        min     = cal.get(Calendar.MINUTE);
        sec     = cal.get(Calendar.SECOND);
        return String.format(
                Locale.getDefault(),
                "%04d.%02d.%02d.%02d.%02d.%02d",
                year, month, day,
                hrs, min, sec
        );
    }
    // Like millisecondsToDateTimeString2 with a three-digit millisecond field appended, so 5 ms
    // prints as 005.
    public static String millisecondsToDateTimeStringFull(long millis) {
        if (millis <= 0)
            return "";
        Integer day, month, year, hrs, min, sec, msec;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        day     = cal.get(Calendar.DAY_OF_MONTH);
        month   = cal.get(Calendar.MONTH) + 1;
        year    = cal.get(Calendar.YEAR);
        hrs     = cal.get(Calendar.HOUR_OF_DAY);
        min     = cal.get(Calendar.MINUTE);
        sec     = cal.get(Calendar.SECOND);
        msec    = cal.get(Calendar.MILLISECOND);
        return String.format(
                Locale.getDefault(),
                "%04d.%02d.%02d.%02d.%02d.%02d.%03d",
                year, month, day,
                hrs, min, sec, msec
        );
    }
    // A null Editable gives ""; otherwise the text is trimmed.
    public static String toText(Editable input) {
        if (input == null)
            return "";
        return input.toString().trim();
    }
    // Parses as int and then narrows, so values outside the short range wrap instead of failing:
    // 40000 becomes -25536. There is no trim, so " 5" returns the default.
    public static short toShort(String value, short defaultValue) {
        try {
            return (short) Integer.parseInt(value);
        } catch (Exception e) {/*ignore*/}
        return defaultValue;
    }

    // Left-pads with '0' or cuts to exactly exactLength characters.
    public static String trimOrSupplement(String text, int exactLength) {
        return trimOrSupplement(text, exactLength, "0", true);
    }
    // Longer text keeps its first exactLength characters; shorter text is padded one filler at a
    // time. The final substring matters for fillers longer than one character, which can
    // overshoot: "7" to length 4 with "ab" from the left grows to "abab7" and is cut to "abab".
    public static String trimOrSupplement(String text, int exactLength, String supplementaryChar, boolean addFromLeft) {
        if (text.length() > exactLength)
            return text.substring(0, exactLength);
        StringBuilder result = new StringBuilder(text);
        while (result.length() < exactLength) {
            if (addFromLeft)
                result.insert(0, supplementaryChar);
            else
                result.append(supplementaryChar);
        }
        return result.substring(0, exactLength);
    }
    // Null, empty or minLength below 2 return the input unchanged, and longer input is never cut;
    // "42" with minLength 5 gives "00042".
    public static String padWithLeadingZeros(String input, int minLength) {
        if (input == null || input.isEmpty() || minLength < 2) {
            return input;
        }
        StringBuilder result = new StringBuilder(input);
        while (result.length() < minLength) {
            result.insert(0, "0");
        }
        return result.toString();
    }
    // true when min <= value <= max
    public static boolean inRange(double min, double value, double max) {
        // When min <= value <= max both sides equal value; below min the left side is min and the
        // right side is value, which differ. When min > max nothing passes, and a NaN anywhere
        // gives false.
        return Math.max(min, value) == Math.min(value, max);
    }
    public static int toInteger(boolean value) {
        return value ? 1 : 0;
    }
    public static int toInteger(String value) {
        return toInteger(value, 0);
    }
    // Trims before parsing. Null, blank, non-numeric or out-of-range text all return the default,
    // because the NullPointerException from trim is caught as well.
    public static int toInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {/*ignore*/ }
        return defaultValue;
    }
    public static long toLong(String value) {
        return toLong(value, 0);
    }
    // Same rules as toInteger(String, int), over the long range.
    public static long toLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {/*ignore*/ }
        return defaultValue;
    }
    public static double toDouble(String value) {
        return toDouble(value, 0);
    }
    // Only '.' is accepted as the decimal separator, so "1,5" returns the default here while
    // toBigDecimal accepts it.
    public static double toDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {/*ignore*/ }
        return defaultValue;
    }
    // Replaces commas with dots, so "1,5" parses as 1.5, but "1,234.5" becomes "1.234.5" and
    // fails. Null or blank input returns the default without logging; other failures are logged at
    // debug level.
    public static BigDecimal toBigDecimal(String value, BigDecimal defaultValue) {
        try {
            if (value != null && !value.isBlank())
                return new BigDecimal(value.trim().replace(",", "."));
        } catch (Exception ex) {
            PwskTracer.logDebug(TAG, getExceptionMessage(ex));
        }
        return defaultValue;
    }
    public static BigDecimal toBigDecimal(String value) {
        return toBigDecimal(value, BigDecimal.ZERO);
    }
    @SuppressLint("SimpleDateFormat")
    public static Calendar toCalendar(String input, String dateFormat, Calendar defaultValue) {
        // A new calendar is filled on success, so defaultValue itself is never modified.
        Calendar result = Calendar.getInstance();
        try {
            if (dateFormat == null || dateFormat.isEmpty())
                dateFormat = "dd.MM.yyyy";

            if (input == null)
                input = "";
            else
                input = input.trim();

            Date inputDate;
            if (input.isEmpty())
                inputDate = null;
            else {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                inputDate = sdf.parse(input);
            }

            if (inputDate == null)
                return defaultValue;

            result.setTime(inputDate);
            return result;
        } catch (Exception ex) {
            PwskTracer.logDebug(TAG, getExceptionMessage(ex));
        }
        return defaultValue;
    }
    public static Calendar toCalendar(String input, String dateFormat) {
        return toCalendar(input, dateFormat, null);
    }
    public static Calendar toCalendar(String input) {
        return toCalendar(input, "dd.MM.yyyy", null);
    }
    // toLong(null) hits the caught NullPointerException and yields 0, so this always returns "0".
    public static String getNullPwskRef() {
        return PwskUtils.toLong(null) + "";
    }
    // Trims the field's text, so whitespace-only input counts as empty.
    public static boolean isEmpty(TextInputEditText textInputEditText) {
        return toText(textInputEditText.getText()).isEmpty();
    }
    // optLong returns 0 for elements it cannot read as numbers, so a search for 0 also matches
    // such elements; numeric strings are coerced.
    public static boolean isMember(JSONArray inputArray, long searchedValue) {
        if (inputArray == null)
            return false;
        for (int i = 0; i < inputArray.length(); i++) {
            if (inputArray.optLong(i) == searchedValue)
                return true;
        }
        return false;
    }
    // Upper-cases the first character only when it is a letter; null gives "" and any other input
    // comes back as is.
    public static String capitalize(String input) {
        if (input != null && !input.isEmpty() && Character.isLetter(input.charAt(0)))
            return Character.toUpperCase(input.charAt(0)) + input.substring(1);
        return input == null ? "" : input;
    }
    // Maps each accented letter in the switch to its plain base letter, then replaces any other
    // character outside printable ASCII with '_'. Work is per UTF-16 unit, so a character outside
    // the BMP becomes "__". Null or empty input gives "".
    public static String toVisibleASCII(String input) {
        StringBuilder result = new StringBuilder();

        if (input != null && !input.isEmpty()) {
            char tmp;
            for (int i = 0; i < input.length(); i++) {
                switch (input.charAt(i)) {
                    case '\u0105':
                        tmp = 'a';
                        break;
                    case '\u0104':
                        tmp = 'A';
                        break;
                    case '\u0107':
                        tmp = 'c';
                        break;
                    case '\u0106':
                        tmp = 'C';
                        break;
                    case '\u0119':
                        tmp = 'e';
                        break;
                    case '\u0118':
                        tmp = 'E';
                        break;
                    case '\u0142':
                        tmp = 'l';
                        break;
                    case '\u0141':
                        tmp = 'L';
                        break;
                    case '\u0144':
                        tmp = 'n';
                        break;
                    case '\u0143':
                        tmp = 'N';
                        break;
                    case '\u00f3':
                        tmp = 'o';
                        break;
                    case '\u00d3':
                        tmp = 'O';
                        break;
                    case '\u015b':
                        tmp = 's';
                        break;
                    case '\u015a':
                        tmp = 'S';
                        break;
                    case '\u017a':
                    case '\u017c':
                        tmp = 'z';
                        break;
                    case '\u0179':
                    case '\u017b':
                        tmp = 'Z';
                        break;
                    default:
                        tmp = input.charAt(i);
                        break;
                }
                // Keeps only codes 32 to 126: control characters, DEL and any non-ASCII character
                // left after the switch become '_'.
                if (32 > tmp || tmp >= 127)
                    tmp = '_';
                result.append(tmp);
            }
        }
        return result.toString();
    }
    // Appends each char's hex value without padding or separators, so chars below 0x10 give one
    // digit and the output cannot be split back reliably: "\n" gives "a".
    public static String toHexString(String input) {
        StringBuilder result = new StringBuilder();
        if (input != null && !input.isEmpty()) {
            for (int i = 0; i < input.length(); i++) {
                result.append(Integer.toHexString(input.charAt(i)));
            }
        }
        return result.toString();
    }
    // Two upper-case digits per byte; %X treats a negative byte as unsigned, so -1 becomes "FF".
    public static String toHexString(byte[] input) {
        StringBuilder result = new StringBuilder();
        for (byte b : input) {
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }
    // Null passes through unchanged, and shorter input is not padded.
    public static String cutString(String input, int maxLength) {
        if (input != null && input.length() > maxLength)
            input = input.substring(0, maxLength);
        return input;
    }
    // Malformed text is logged and turned into an empty array rather than a thrown JSONException.
    public static JSONArray toJSONArray(String input) {
        try {
            return new JSONArray(input);
        } catch (JSONException ex) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
        }
        return new JSONArray();
    }
    // Adding 0.5 before the cast rounds half up for positive values: 3 dp at density 1.5 gives 4.5
    // + 0.5 = 5 px.
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    // Renders at scale times the intrinsic size, so scale must be at least 1. Drawables without an
    // intrinsic size report -1, which Bitmap.createBitmap rejects.
    @Nullable
    public static Bitmap getBitmapFromDrawable(Drawable drawable, int scale) {
        if (drawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(scale * drawable.getIntrinsicWidth(), scale * drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's default bounds are empty, so without this it would draw nothing; here
            // it is stretched over the whole enlarged canvas.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }
    // Keeps only the text before the first ':' of versionName, so "2.3:beta" gives "2.3". Returns
    // "1.0" when the name is missing or the package cannot be found.
    public static String getVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo.versionName == null)
                return "1.0";
            return pInfo.versionName.split(":")[0];
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }
    // Returns versionName unchanged, which can be null; unlike getVersion, "1.0" appears only when
    // the package lookup fails.
    public static String getVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    // Joins key=value pairs with '&' in the order the JSONObject iterates its keys. Only values
    // are URL-encoded; keys are used raw. Example: {"a":"x y"} gives "a=x%20y".
    public static String buildHttpParams(JSONObject inputJson) {
        StringBuilder tmp = new StringBuilder();
        String tmpKey, tmpValue;
        final String query_url_charset = StandardCharsets.UTF_8.name();
        final Iterator<String> i = inputJson.keys();
        while(i.hasNext()) {
            tmpKey = i.next();
            tmpValue = Uri.encode(inputJson.optString(tmpKey), query_url_charset);
            if (tmp.length() > 0) tmp.append("&");
            tmp.append(tmpKey).append("=").append(tmpValue);
        }
        return tmp.toString();
    }

    // Removes every bracket, including brackets inside string elements, so [1,2] gives "1,2". Null
    // or empty input gives null, not "".
    public static String convertToNoBracket(JSONArray inputArray) {
        if (inputArray == null || inputArray.length() == 0)
            return null;
        return inputArray.toString().replace("[", "").replace("]", "");
    }
    // Swaps square brackets for round ones, so [1,2] gives "(1,2)"; null or empty input gives "".
    public static String convertToRoundedBracket(JSONArray inputArray) {
        if (inputArray == null || inputArray.length() == 0)
            return "";
        return inputArray.toString().replace("[", "(").replace("]", ")");
    }
    // Encodes as JPEG at quality 100, so any alpha channel is lost. Returns null when compress
    // reports failure or anything throws, including a null bitmap.
    public static byte[] convertBitmapToBytes(Bitmap bitmap) {
        try {
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    return stream.toByteArray();
                }
            }
        } catch (Exception ex) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
        }
        return null;
    }
    public static String convertBitmapToBase64(Bitmap bitmap) {
        return convertBitmapToBase64(bitmap, Base64.DEFAULT);
    }
    // A null byte array from convertBitmapToBytes makes the encoding throw, which is caught, so
    // any failed conversion ends as null.
    public static String convertBitmapToBase64(Bitmap bitmap, int flags) {
        String result = null;
        try {
            byte[] tmpBytes = PwskUtils.convertBitmapToBytes(bitmap);
            result = Base64.encodeToString(tmpBytes, flags);
        } catch (Exception ex) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
        }
        return result;
    }
    // Milliseconds since startTimeMilliseconds, based on the same wall clock as
    // getCalendarTimeNow.
    public static long getElapsedTime(final long startTimeMilliseconds) {
        return PwskUtils.getCalendarTimeNow() - startTimeMilliseconds;
    }
    // Does nothing with its argument; passing a call's boolean result here discards it explicitly.
    public static void ignore(boolean method) { }

    public static boolean isCameraDevice(int deviceId) {
        return PwskDeviceConstant.deviceCamera.contains(deviceId);
    }

    // Only the Chainway P80 (device id 11) counts as a barcode device.
    public static boolean isBarcodeDevice(int deviceId) {
        return (deviceId == PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_P80_INT);
    }

    // Overwrites the file with the content as UTF-8 bytes. The stream is closed even if the write
    // fails, and IO errors reach the caller.
    public static void saveContentToFile(File file, String content) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Convert the content to bytes and write it to the file
            byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
            fos.write(contentBytes);
            fos.flush();
        }
    }
    // Returns false instead of throwing when ACCESS_NETWORK_STATE is not granted. With no active
    // network the capabilities are null, which also gives false. Only the INTERNET capability is
    // checked, not whether the network was validated.
    public static boolean isInternetAvailable(Context context) {
        int permissionCheckResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // Check if the active network has internet capability
            return (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        }
        return false;
    }
    // From API 30 it uses the context's own display. Older versions need the context to be an
    // Activity, or the cast throws.
    public static Display getDisplay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return context.getDisplay();
        return ((Activity) context).getWindowManager().getDefaultDisplay();
    }
    // Wires a dictionary field. The end icon clears the text and the error; the start icon hides
    // the keyboard and, when the layout is enabled, focuses the field and opens its drop-down;
    // gaining focus clears the error. The adapter both supplies rows and receives item clicks, so
    // its last clicked id and position record the pick. Clearing the text does not reset them.
    public static void setupDictionaryView(PwskViewBindingCursorAdapter adapter, TextInputLayout textInputLayout, AppCompatAutoCompleteTextView autoCompleteTextView) {
        textInputLayout.setEndIconOnClickListener(v -> {
            textInputLayout.setError(null);
            autoCompleteTextView.setText(null);
        });

        textInputLayout.setStartIconOnClickListener(v -> {
            PwskUtils.hideSoftKeyboard(autoCompleteTextView.getRootView());
            textInputLayout.setError(null);
            if (textInputLayout.isEnabled()) {
                autoCompleteTextView.requestFocus();
                autoCompleteTextView.showDropDown();
            }
        });

        autoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                textInputLayout.setError(null);
        });

        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(adapter);
    }
    // A null base returns the replacement itself, or "" when that is null too; a null replacement
    // counts as "". fromText must not be null.
    public static String stamper(String baseText, String fromText, String toText) {
        if (baseText == null) {
            return toText == null ? "" : toText;
        }
        return baseText.replace(fromText, (toText == null) ? "" : toText);
    }
    // Null returns false. Otherwise the result depends only on whether java.net.URI throws
    // URISyntaxException.
    public static boolean isValidURI(String input) {
        if (input != null) {
            try {
                new URI(input);
                return true;
            } catch (URISyntaxException ex) {
                /*ignore*/
            }
        }
        return false;
    }
    /**
     * applyEdgeToEdgeToView
     * pads the view by the system bars, display cutout and IME insets
     * @param view parent view object
     */
    public static void applyEdgeToEdgeToView(View view) {
        if (view == null) return;
        // Padding is captured once, before the listener is set, so every later insets pass adds to
        // the original padding instead of stacking.
        int initialPaddingLeft = view.getPaddingLeft();
        int initialPaddingTop = view.getPaddingTop();
        int initialPaddingRight = view.getPaddingRight();
        int initialPaddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets systemBarsAndDisplayCutout = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures() | WindowInsetsCompat.Type.mandatorySystemGestures());
            // Uses the larger of the bar and keyboard bottoms, so content sits above the IME when
            // it is shown and above the navigation bar otherwise.
            int bottom = Math.max(systemBarsAndDisplayCutout.bottom, imeInsets.bottom);
            v.setPadding(
                    initialPaddingLeft  + systemBarsAndDisplayCutout.left,
                    initialPaddingTop   + systemBarsAndDisplayCutout.top,
                    initialPaddingRight + systemBarsAndDisplayCutout.right,
                    initialPaddingBottom+ bottom
            );
            // Returning CONSUMED means child views receive no insets from this dispatch and add no
            // padding of their own.
            return WindowInsetsCompat.CONSUMED;
        });
        // Asks for a fresh dispatch so the padding applies even if insets arrived before the
        // listener existed.
        ViewCompat.requestApplyInsets(view);
    }
}
