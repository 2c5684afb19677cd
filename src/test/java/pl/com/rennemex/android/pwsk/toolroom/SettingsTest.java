/*
 * Robolectric tests that drive the settings screen as a user would, then check the stored results
 * through ToolroomUtils and the shared preferences instead of the widgets. openSettings presses
 * the login screen's settings button and builds the SettingsActivity that button started. row
 * finds a visible preference by its title and forces a layout so that the preference's view
 * exists. click, type and choose press a row and answer the dialog it opens. Every helper idles
 * the main looper at the end, so change listeners, fragment transactions and dialogs settle before
 * the next step. Only the tests that need a login or a sync report start a server, which
 * stopServer shuts down when set.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The settings screen, opened from the login screen's settings button. */
    private static SettingsActivity openSettings(LoginActivity login) {
        login.findViewById(R.id.action_bar_settings).performClick();
        // AppStart.next builds the activity whose intent the button started, so the settings are a
        // fresh activity on top of the login.
        return AppStart.next(login, SettingsActivity.class).get();
    }

    /** The row of the open preference screen with the given title, scrolled into view. */
    private static View row(SettingsActivity settings, String title) {
        // Idling first lets a pending navigation finish, so the fragment found below belongs to
        // the screen just opened.
        AppStart.idle();
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        final RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final Preference preference = ((PreferenceGroupAdapter) list.getAdapter()).getItem(i);
            // Hidden preferences are skipped, so a row that exists but is not shown returns null,
            // as the device test expects for a phone.
            if (preference != null && preference.isVisible() && title.contentEquals(preference.getTitle())) {
                // A RecyclerView only creates views for rows during layout, so the list is
                // scrolled, measured and laid out at its current size; without this,
                // findViewHolderForAdapterPosition returns null for a row off the screen.
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Null when no visible preference carries that title.
        return null;
    }

    private static void click(SettingsActivity settings, String title) {
        // A missing row fails here with a NullPointerException rather than a clear assertion.
        row(settings, title).performClick();
        AppStart.idle();
    }

    /** Types the text into the open preference's edit dialog and confirms it. */
    private static void type(String text) {
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The positive button is what stores the typed value; closing the dialog any other way
        // would leave the preference unchanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    private static void choose(int index) {
        // The index is the entry's position in the list dialog.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        AppStart.idle();
    }

    @Test
    public void deviceTypeUhfPowerAndOrientation() throws Exception {
        final SettingsActivity settings = openSettings((LoginActivity) AppStart.launch().get());
        click(settings, "Device");
        // the phone has no UHF reader: no power sliders, no screen settings
        assertNull(row(settings, "Reader power"));
        assertNull(row(settings, "Portrait orientation"));
        click(settings, "Device type");
        // The fourth entry is chosen, and its stored value is "3", as asserted below.
        choose(3);
        ((SeekBar) row(settings, "Reader power").findViewById(androidx.preference.R.id.seekbar))
                .onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Clicking the switch row turns it off.
        click(settings, "Portrait orientation");

        assertEquals("3", ToolroomUtils.getDeviceType(settings));
        final SharedPreferences preferences = PwskUtils.getPreference(settings);
        assertEquals(55, preferences.getInt(settings.getString(R.string.pref_uhf_power_key), 0));
        // The default true means a missing key would fail this check instead of passing it.
        assertFalse(preferences.getBoolean(settings.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_screen_orientation_key), true));
    }

    @Test
    public void syncChannelServerAddressAndFtpLogin() throws Exception {
        final SettingsActivity settings = openSettings((LoginActivity) AppStart.launch().get());
        click(settings, "Synchronization");
        click(settings, "Sync channel");
        choose(1);
        click(settings, "Web service host");
        // The address is typed with spaces around it, and the stored host comes back without them.
        type(" http://127.0.0.1:8080/PWSKRestMobNarz.dll ");
        assertEquals("http://127.0.0.1:8080/PWSKRestMobNarz.dll", ToolroomUtils.getWebServiceHost(settings));

        // the address as a QR code: the scanner's result as Android hands it back; a blank one changes nothing
        click(settings, "Scan host QR code");
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CameraCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // A blank scan result leaves the stored host unchanged.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT, " "));
        assertEquals("http://127.0.0.1:8080/PWSKRestMobNarz.dll", ToolroomUtils.getWebServiceHost(settings));
        click(settings, "Scan host QR code");
        scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT, "http://127.0.0.1:9090/PWSKRestMobNarz.dll"));
        // The scanned address is stored only after the looper runs, so the test idles before
        // reading it.
        AppStart.idle();
        assertEquals("http://127.0.0.1:9090/PWSKRestMobNarz.dll", ToolroomUtils.getWebServiceHost(settings));

        click(settings, "FTP host");
        type("127.0.0.1");
        click(settings, "Login");
        type("ftp");
        click(settings, "Password");
        type("ftp123");
        // Choosing index 1 in the sync channel list stores "1".
        assertEquals("1", ToolroomUtils.getSyncChannel(settings));
        assertEquals("127.0.0.1", ToolroomUtils.getFtpHost(settings));
        assertEquals("ftp", ToolroomUtils.getFtpUser(settings));
        assertEquals("ftp123", ToolroomUtils.getFtpPassword(settings));
    }

    @Test
    public void dataResetForcesFullSyncAtNextLogin() throws Exception {
        server = AppStart.startServer();
        AppStart.login("adam", "adam123");
        final SettingsActivity settings = openSettings((LoginActivity) AppStart.launch().get());
        click(settings, "Synchronization");
        click(settings, "Full synchronization");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        final LoginActivity login = AppStart.next(settings, LoginActivity.class).get();
        // An import version of 0 is what makes the next login run a full synchronization.
        assertEquals(0, ToolroomUtils.getSyncImportVersion(login));

        AppStart.enterLogin(login, "adam", "adam123");
        assertTrue(AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        // After the reset, the login leads to SyncActivity instead of the main screen.
        assertEquals(SyncActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionApiAndDeviceUuid() throws Exception {
        final SettingsActivity settings = openSettings((LoginActivity) AppStart.launch().get());
        click(settings, "About");
        assertEquals("About", settings.getTitle().toString());
        assertEquals("Version: 1.0", ((TextView) settings.findViewById(R.id.about_version)).getText().toString());
        // The label text is trimmed because it carries extra whitespace around the version.
        assertEquals("API version: 10", ((TextView) settings.findViewById(R.id.about_api_version)).getText().toString().trim());
        // The about screen shows the app's private key as the device id.
        assertEquals(ToolroomUtils.getAppPrivateKey(settings), ((TextView) settings.findViewById(R.id.about_apk_id)).getText().toString());
    }

    @Test
    public void syncReportShownAndCopied() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        main.findViewById(R.id.action_bar_settings).performClick();
        final SettingsActivity settings = AppStart.next(main, SettingsActivity.class).get();
        click(settings, "Synchronization");
        click(settings, "Sync report");
        final SyncReportActivity report = AppStart.next(settings, SyncReportActivity.class).get();
        final TextView content = report.findViewById(R.id.report_content);
        // The report loads asynchronously, so the test waits until it contains a request that the
        // login's synchronization made.
        assertTrue(AppStart.idleUntil(() -> content.getText().toString().contains("/inputdataKont?")));

        // without access to all files the copy sends the user to grant it first
        ShadowEnvironment.addExternalDir("emulated");
        final ShadowAppOpsManager appOps = shadowOf(report.getSystemService(AppOpsManager.class));
        // With all-files access denied, the copy button opens the system page for granting it and
        // writes nothing.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, report.getApplicationInfo().uid, report.getPackageName(), AppOpsManager.MODE_ERRORED);
        report.findViewById(R.id.report_copy).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(report).getNextStartedActivity().getAction());
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, report.getApplicationInfo().uid, report.getPackageName(), AppOpsManager.MODE_ALLOWED);
        report.findViewById(R.id.report_copy).performClick();
        // Once access is allowed, the copy is written at the root of public storage under a
        // report_ prefix.
        final File[] copies = Environment.getExternalStoragePublicDirectory("").listFiles((dir, name) -> name.startsWith("report_"));
        assertEquals(1, copies.length);
        assertEquals(content.getText().toString(), new String(Files.readAllBytes(copies[0].toPath()), StandardCharsets.UTF_8));
        // The toast starts with the saved message and may go on with more text, such as where the
        // file went.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(report.getString(R.string.sync_report_saved)));
    }
}
