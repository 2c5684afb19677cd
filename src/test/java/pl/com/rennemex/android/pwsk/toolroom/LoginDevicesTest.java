/*
 * Logs users in on LoginActivity by UHF tag, by barcode from the hardware scanner or the camera
 * screen, and by NFC card, against a StubServer started fresh for each test. Device type, tag and
 * barcode input are set before the login screen is launched, because the screen builds its reader
 * when it starts. AppStart.enter then completes the login, and UserContext shows who logged in.
 * tearDown undoes every property and the device choice so the next test starts on a phone with no
 * input queued.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.nfc.PWSKNFCManager;
import stubserver.StubServer;

/** Logging in by UHF tag, barcode (scanner or camera) and NFC card, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginDevicesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * A new server for each test, so a login in one test cannot affect the next.
     */
    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("stub.rfid.tags");
        System.clearProperty("stub.barcodes");
        AppStart.useDevice("0");
    }

    @Test
    public void uhfTagLogsInTheUserWithItsTid() throws Exception {
        AppStart.useDevice("1");
        AppStart.standInInput("stub.rfid.tags", "3000AAAABBBBCCCCDDDD0001,E2000017221101441890A001,-55");
        // The screen is launched only after the device and the read are set, because it connects
        // the reader as it starts.
        final LoginActivity login = loginScreen();
        assertTrue(AppStart.idleUntil(Collector::isConnected));
        login.findViewById(R.id.login_by_rfid).performClick();
        AppStart.enter(login);
        // The read's TID is adam's, so with the default setting the TID picks the user.
        assertEquals("adam", UserContext.getUser().getLogin());
    }

    @Test
    public void triggerKeyReadsTheEpcWhenTheSettingSaysSoAndAnUnknownTagIsRefused() throws Exception {
        AppStart.useDevice("12");
        // With param.tid.or.epc set to 1, the trigger login looks up the user by EPC instead of
        // TID.
        PwskUtils.getPreference(app).edit().putInt("param.tid.or.epc", 1).apply();
        final LoginActivity login = loginScreen();
        assertTrue(AppStart.idleUntil(Collector::isConnected));

        // Neither code belongs to a user in this mode. The screen must refuse with a message and
        // start no activity.
        AppStart.standInInput("stub.rfid.tags", "E2000017221101441890AFFF,E2000017221101441890A001");
        pressTrigger(login, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_MC51);
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(app.getString(R.string.login_not_permitted),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // EPC of ewa's tag, TID of adam's
        AppStart.standInInput("stub.rfid.tags", "E2000017221101441890A002,E2000017221101441890A001");
        pressTrigger(login, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_MC51);
        AppStart.enter(login);
        assertEquals("ewa", UserContext.getUser().getLogin());
    }

    @Test
    public void hardwareScannerBarcodeAndPasswordLogIn() throws Exception {
        AppStart.useDevice("11");
        AppStart.standInInput("stub.barcodes", "U0002");
        final LoginActivity login = loginScreen();
        login.findViewById(R.id.login_by_barcode).performClick();
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("U0002", ((TextView) dialog.findViewById(R.id.login_barcode_input)).getText().toString());
        ((TextView) dialog.findViewById(R.id.login_password_input)).setText("ewa123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.enter(login);
        assertEquals("ewa", UserContext.getUser().getLogin());
    }

    @Test
    public void cameraScannerCodeAndPasswordLogIn() throws Exception {
        AppStart.useDevice("0");
        // Permission is granted before the scanner screen starts, so it builds a camera provider
        // and preview instead of finishing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final LoginActivity login = loginScreen();
        login.findViewById(R.id.login_by_barcode).performClick();
        final CameraCodeScannerActivity scanner = startCameraScanner(login);
        assertFalse(scanner.isFinishing());
        assertNotNull(scanner.cameraProvider);
        assertNotNull(scanner.findViewById(pl.com.rennemex.android.pwsk.R.id.pwsk_camera_preview));
        // a frame without a picture is passed over
        scanner.analyze(frame());
        assertFalse(scanner.isFinishing());
        // what ML Kit's success listener hands back for a decoded frame (ML Kit decodes on a device only)
        scanner.finishWithCameraResult(Activity.RESULT_OK,
                new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT, "U0001"));
        // Delivering the result to the login screen is what opens the dialog with the code already
        // filled in.
        AppStart.returnResult(login, scanner);

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("U0001", ((TextView) dialog.findViewById(R.id.login_barcode_input)).getText().toString());
        ((TextView) dialog.findViewById(R.id.login_password_input)).setText("adam123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.enter(login);
        assertEquals("adam", UserContext.getUser().getLogin());
    }

    @Test
    public void cameraScannerWithoutPermissionOpensTheAppSettings() throws Exception {
        AppStart.useDevice("0");
        // Without camera permission the scanner must finish as cancelled, open this app's details
        // page in Settings and never build a camera provider.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        final LoginActivity login = loginScreen();
        login.findViewById(R.id.login_by_barcode).performClick();
        final CameraCodeScannerActivity scanner = startCameraScanner(login);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scanner).getNextStartedActivity().getAction());
        assertNull(scanner.cameraProvider);
    }

    @Test
    public void nfcCardLogsInTheUserWithItsId() throws Exception {
        AppStart.useDevice("0");
        // NFC hardware, the system feature and the enabled adapter are all switched on before
        // launch, since the NFC button is shown only when all are present.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        final LoginActivity login = loginScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_by_nfc).getVisibility());
        login.findViewById(R.id.login_by_nfc).performClick();
        final PWSKNFCManager nfc = PWSKNFCManager.getInstance(app);
        final NfcAdapter adapter = nfc.getAdapter();
        // The NFC button puts the adapter into reader mode; discovered cards arrive only in that
        // mode.
        assertTrue(shadowOf(adapter).isInReaderMode());
        shadowOf(adapter).dispatchTagDiscovered(card(new byte[] {0x04, (byte) 0xE5, (byte) 0xF6, (byte) 0xA7, (byte) 0xB8}));
        // the app logs in once the card is taken away: Android's NFC service then calls the listener that ignore() set
        assertTrue(AppStart.idleUntil(() -> ReflectionHelpers.getField(adapter, "mTagRemovedListener") != null));
        // The test calls onTagRemoved itself, through reflection on the adapter's private field.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(adapter, "mTagRemovedListener"), "onTagRemoved");
        try {
            AppStart.enter(login);
            assertEquals("ewa", UserContext.getUser().getLogin());
        } finally {
            // the app keeps its NFC adapter for the life of its process: not for later tests
            ReflectionHelpers.setField(nfc, "adapter", null);
        }
    }

    /**
     * Waits for the login layout as well, since the buttons are not usable before it shows.
     */
    private static LoginActivity loginScreen() throws Exception {
        final LoginActivity login = (LoginActivity) AppStart.launch().get();
        assertTrue(AppStart.idleUntil(() -> login.findViewById(R.id.main_login_layout).getVisibility() == View.VISIBLE));
        return login;
    }

    /**
     * Sends a full key press, down then up, with the same code.
     */
    private static void pressTrigger(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The scanner screen as the login screen started it. Activities made with their own display context, as on a device (CameraX asks for the display). */
    private static CameraCodeScannerActivity startCameraScanner(Activity from) {
        // The property affects only the activity built here. Clearing it in finally keeps other
        // activities on Robolectric's default context even if creation throws.
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            return AppStart.next(from, CameraCodeScannerActivity.class).get();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
    }

    /** A camera frame that carries no picture. */
    private static ImageProxy frame() {
        // getImage returns null and there are no planes, so the frame holds no picture for the
        // analyzer to decode.
        return new ImageProxy() {
            @Override public void close() { }
            @Override public int getFormat() { return 35; }
            @Override public int getWidth() { return 640; }
            @Override public int getHeight() { return 480; }
            @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[0]; }
            @Override public ImageInfo getImageInfo() { return null; }
            @Override public Image getImage() { return null; }
        };
    }

    /** An NDEF card with the id. */
    private static Tag card(byte[] id) {
        // The extras that an NDEF tag carries: one text record, a maximum length, read-only state
        // and type 2.
        final Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", "card")));
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // Tag.createMockTag is a hidden static factory, so it is called by reflection with the id,
        // the NDEF technology, its extras and a zero service handle.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[] {TagTechnology.NDEF}),
                ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ClassParameter.from(long.class, 0L));
    }
}
