/*
 * Static helpers that read app settings from the shared preference store obtained through
 * PwskUtils, supplying a fixed default for each missing value. They also build the system
 * app-settings intent and wire a dictionary drop-down and its icons to a cursor adapter.
 * isOutsideSyncPeriod combines the stored last sync date with the stored day limit. SyncProgress
 * is an immutable progress snapshot whose constructor clamps its values.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.UUID;

import pl.com.rennemex.android.pwsk.PwskCipher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.toolroom.model.BaseModel;
import pl.com.rennemex.android.pwsk.toolroom.channel.ChannelService;

public final class ToolroomUtils {

    /**
     * Every reader in this class goes through this accessor, so all values come from the same
     * store that UserContext edits.
     */
    private static SharedPreferences pref(Context context) {
        return PwskUtils.getPreference(context);
    }

    /**
     * The data URI takes the form package:<this app's package name>, which points the system
     * details screen at this app. FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context
     * that is not an Activity.
     */
    public static Intent appSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setData(Uri.fromParts("package", context.getPackageName(), null));
    }

    /**
     * The end icon clears the text and any error. The start icon hides the keyboard and opens the
     * drop-down only while the layout is enabled. Gaining focus also clears the error. The adapter
     * is set as the item click listener too, so choosing a row is handled by the adapter itself.
     */
    public static void setupDictionaryView(PwskViewBindingCursorAdapter dictionaryAdapter,
                                           TextInputLayout dictionaryLayout,
                                           AppCompatAutoCompleteTextView autoCompleteTextView) {
        dictionaryLayout.setEndIconOnClickListener(view -> {
            dictionaryLayout.setError(null);
            autoCompleteTextView.setText(null);
        });
        dictionaryLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(autoCompleteTextView.getRootView());
            dictionaryLayout.setError(null);
            if (dictionaryLayout.isEnabled()) {
                autoCompleteTextView.requestFocus();
                autoCompleteTextView.showDropDown();
            }
        });
        autoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dictionaryLayout.setError(null);
            }
        });
        autoCompleteTextView.setAdapter(dictionaryAdapter);
        autoCompleteTextView.setOnItemClickListener(dictionaryAdapter);
    }

    /**
     * When isViewPreSetup is false, the layout is hidden and no adapter is attached. A later
     * setupDictionaryInput on that view then finds a null adapter and only sets the text.
     */
    public static void setupDictionaryView(boolean isViewPreSetup,
                                           PwskViewBindingCursorAdapter dictionaryAdapter,
                                           TextInputLayout dictionaryLayout,
                                           AppCompatAutoCompleteTextView autoCompleteTextView) {
        if (isViewPreSetup) {
            setupDictionaryView(dictionaryAdapter, dictionaryLayout, autoCompleteTextView);
        } else {
            dictionaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the record's toString and tells the adapter the record id as the last clicked one. The
     * null check covers views left without an adapter.
     */
    public static void setupDictionaryInput(BaseModel record, AppCompatAutoCompleteTextView editText) {
        editText.setText(record.toString());
        PwskViewBindingCursorAdapter dictionaryAdapter = (PwskViewBindingCursorAdapter) editText.getAdapter();
        if (dictionaryAdapter != null) {
            dictionaryAdapter.setLastClickedId(record.getRecordId());
        }
    }

    /**
     * The stored level is an int under the key string of resourceId, with 50 as the default. It is
     * passed with the device type string to Collector.convertToPower.
     */
    public static int getDevicePower(Context context, int resourceId) {
        return Collector.convertToPower(
                getDeviceType(context),
                pref(context).getInt(context.getString(resourceId), 50)
        );
    }

    /**
     * A missing or empty key is replaced once by a random UUID and saved. Later calls return that
     * same value. apply writes asynchronously, but the in-memory store already holds the new key,
     * so an immediate second call does not generate another one.
     */
    public static String getAppPrivateKey(Context context) {
        String key = pref(context).getString(ToolroomConstant.PARAM_APP_PRIVATE_KEY, null);
        if ((key == null) || (key.isEmpty())) {
            key = UUID.randomUUID().toString();
            pref(context).edit().putString(ToolroomConstant.PARAM_APP_PRIVATE_KEY, key).apply();
        }
        return key;
    }

    public static String getAppDeviceName(Context context) {
        return pref(context).getString(ToolroomConstant.PARAM_APP_DEVICE_NAME, "");
    }

    public static int getRfidMode(Context context) {
        return pref(context).getInt(ToolroomConstant.PARAM_TID_OR_EPC, 0);
    }

    public static boolean isUseLastPrice(Context context) {
        return pref(context).getBoolean(ToolroomConstant.PARAM_USE_LAST_PRICE, false);
    }

    /**
     * If no sync was ever recorded, the current time is returned, so callers see the last sync as
     * now.
     */
    public static long getLastSyncDate(Context context) {
        return pref(context).getLong(
                ToolroomConstant.PARAM_SYNC_LAST_DATE,
                Calendar.getInstance().getTimeInMillis()
        );
    }

    /**
     * Truncates the last sync time to midnight of that day, adds the allowed days, and reports
     * whether that deadline has passed. For example, a sync at 15:30 on the 10th with a limit of 3
     * days gives a deadline of 00:00 on the 13th. With the default limit of 0, the deadline is
     * midnight of the sync day, which the current time has already passed.
     */
    public static boolean isOutsideSyncPeriod(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getLastSyncDate(context));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(
                Calendar.DAY_OF_MONTH,
                pref(context).getInt(ToolroomConstant.PARAM_MAX_DAYS_WITHOUT_SYNC, 0)
        );
        return calendar.before(Calendar.getInstance());
    }

    public static String getAppTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getSyncChannel(Context context) {
        return pref(context).getString(context.getString(R.string.pref_sync_channel_key), "0");
    }

    public static long getSyncImportVersion(Context context) {
        return pref(context).getLong(ChannelService.SYNC_importVersionKey, 0);
    }

    /**
     * Only the web service host is trimmed. The FTP values below are returned exactly as stored.
     */
    public static String getWebServiceHost(Context context) {
        return pref(context).getString(context.getString(R.string.pref_sync_ws_host_key), "").trim();
    }

    public static String getFtpHost(Context context) {
        return pref(context).getString(context.getString(R.string.pref_sync_ftp_host_key), "");
    }

    public static String getFtpUser(Context context) {
        return pref(context).getString(context.getString(R.string.pref_sync_ftp_login_key), "");
    }

    public static String getFtpPassword(Context context) {
        return pref(context).getString(context.getString(R.string.pref_sync_ftp_password_key), "");
    }

    /**
     * Lower-cased, and an empty string when no user is stored.
     */
    public static String getUserIdentity(Context context) {
        return pref(context).getString(ToolroomConstant.PARAM_LOGGED_USER_KEY, "").toLowerCase();
    }

    /**
     * An empty password is returned as an empty string without hashing. Any other password is
     * returned as its MD5 from PwskCipher.
     */
    public static String getUserPasswordMd5(Context context) {
        String password = getUserPassword(context);
        if (password.isEmpty()) {
            return "";
        } else {
            return PwskCipher.asMd5(password);
        }
    }

    private static String getUserPassword(Context context) {
        return pref(context).getString(ToolroomConstant.PARAM_LOGGED_PASSWORD_KEY, "");
    }

    public static String getDeviceType(Context context) {
        return pref(context).getString(context.getString(R.string.pref_device_type_key), "0");
    }

    /**
     * Reads the same key as getDeviceType but converts it through PwskUtils.toInteger with -1 as
     * the fallback.
     */
    public static int getDeviceTypeInt(Context context) {
        return PwskUtils.toInteger(pref(context).getString(context.getString(R.string.pref_device_type_key), "0"), -1);
    }

    /**
     * Normalises its inputs once: a null message becomes empty and others are trimmed, the maximum
     * is at least 0, and the current value is clamped to the range 0 to the maximum. For example,
     * (" a ", 10, 15) gives "a", 10, 10, and (msg, -5, 3) gives a maximum of 0 and a current value
     * of 0.
     */
    public static class SyncProgress {
        private final String text;
        private final int maxValue;
        private final int currentValue;

        public SyncProgress(String message, int maxValue, int currentValue) {
            this.text = (message == null) ? "" : message.trim();
            this.maxValue = Math.max(0, maxValue);
            this.currentValue = Math.max(0, Math.min(currentValue, this.maxValue));
        }

        public String getText() {
            return this.text;
        }

        public int getMaxValue() {
            return this.maxValue;
        }

        public int getCurrentValue() {
            return this.currentValue;
        }

    }

}
