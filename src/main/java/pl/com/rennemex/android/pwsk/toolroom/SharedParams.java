/*
 * Typed getters over the app's shared preferences, with a fallback for each. Keys come from
 * SharedParametersTable, Constant and string resources. Two getters also write: the private key
 * and the web service host are created on first read and stored, so later calls return the same
 * value. The device type string drives both the barcode check and the UHF check.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.UUID;

import pl.com.rennemex.android.pwsk.PwskCipher;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.toolroom.database.SharedParametersTable;
import pl.com.rennemex.android.pwsk.toolroom.channel.ChannelService;

public final class SharedParams implements SharedParametersTable {

    /**
     * Guards the read-then-create of the private key, so concurrent first calls do not each store
     * a different UUID.
     */
    private static final Object lock = new Object();

    private static SharedPreferences pref(Context context){
        return PwskFunction.getPreference(context);
    }

    public static String getAppPrivateKey(Context context) {
        String privateKey;
        synchronized(lock) {
            privateKey = pref(context).getString(app_private_key, null);
            // An empty stored key is treated like a missing one and replaced.
            if (privateKey == null || privateKey.isEmpty()){
                privateKey = UUID.randomUUID().toString();
                pref(context).edit().putString(app_private_key, privateKey).apply();
            }
            return privateKey;
        }
    }

    public static String getAppDeviceName(Context context) {
        return pref(context).getString(app_device_name, "");
    }
    public static int getRfidMode(Context context) { return pref(context).getInt(param_rfid_tid_or_epc, 0); }

    public static int getAfterInspectionDeadline(Context context) { return pref(context).getInt(param_afterInspectionDeadline, 2); }

    public static boolean isUseLastPrice(Context context) { return pref(context).getBoolean(param_useLastPrice, false); }

    public static long getLastSyncDate(Context context) {
        // With no stored date the current time is returned, so a device that never synced counts
        // as just synced.
        return pref(context).getLong(param_syncLastDate, Calendar.getInstance().getTimeInMillis());
    }


    public static boolean isOutsideSyncPeriod(Context context){
        Calendar oldLimit = Calendar.getInstance();
        oldLimit.setTimeInMillis(getLastSyncDate(context));
        // Moves the last sync time back to the start of its day before the allowed days are added.
        oldLimit.set(Calendar.HOUR_OF_DAY, 0);
        oldLimit.set(Calendar.MINUTE, 0);
        oldLimit.set(Calendar.SECOND, 0);
        // Example: a sync on the 10th at 15:00 with a 3-day limit gives the 13th at 00:00, and the
        // result is true from then on. With the default of 0, the limit is the start of the sync
        // day itself, so the result is true right after syncing.
        oldLimit.add(Calendar.DAY_OF_MONTH, pref(context).getInt(param_maxDaysWithoutSync, 0));
        return oldLimit.before(Calendar.getInstance());
    }

    public static String getAppTitle(Context context) { return context.getString(R.string.app_name); }

    public static String getSyncChannel(Context context){
        return pref(context).getString(context.getString(R.string.pref_sync_channel_key), "0");
    }

    public static long getSyncImportVersion(Context context){
        return pref(context).getLong(ChannelService.SYNC_importVersionKey, 0);
    }

    public static String getWebServiceHost(Context context){
        // Whitespace-only input counts as empty.
        String host = pref(context).getString(context.getString(R.string.pref_sync_ws_host_key), "").trim();
        if (host.isEmpty()) {
            // The fallback host is saved, so later reads return it without reaching this branch.
            host = "http://203.0.113.10:8080/PWSKRestMobNarz.dll";
            pref(context).edit().putString(context.getString(R.string.pref_sync_ws_host_key), host).apply();
        }
        return host;
    }

    public static String getFtpHost(Context context){
        return pref(context).getString(context.getString(R.string.pref_sync_ftp_host_key), "");
    }

    public static String getFtpUser(Context context){
        return pref(context).getString(context.getString(R.string.pref_sync_ftp_login_key), "");
    }

    public static String getFtpPassword(Context context){
        return pref(context).getString(context.getString(R.string.pref_sync_ftp_password_key), "");
    }

    public static String getUserIdentity(Context context) {
        // Lower-casing makes the same login typed in different case give one identity.
        return pref(context).getString(Constant.LOGGED_user_key, "").toLowerCase();
    }

    public static String getUserPasswordMd5(Context context) {
        String password = getUserPassword(context);
        // An empty password stays empty instead of being hashed.
        return password.isEmpty() ? "" : PwskCipher.asMd5(password);
    }
    private static String getUserPassword(Context context) {
        return pref(context).getString(Constant.LOGGED_password_key, "");
    }


    public static String getDeviceType(Context context){
        return pref(context).getString(context.getString(R.string.pref_device_type_key), "0");
    }



    public static boolean isInManualBarcodeMode(Context context){
        // Types "0", "1" and "4" use manual barcode entry. Each comparison reads the preference
        // again.
        return getDeviceType(context).equals("0")
                || getDeviceType(context).equals("1")
                || getDeviceType(context).equals("4");
    }

    public static boolean isUHFReady(Context context){
        // Every type except "0" and "4" counts as UHF-ready. So "1" is both manual-barcode and
        // UHF-ready, and an unlisted type such as "5" is UHF-ready too.
        return !getDeviceType(context).equals("0")
                && !getDeviceType(context).equals("4");
    }
}
