/*
 * Runs the login screen of the toolroom app: it takes a user identity from a UHF tag, an NFC tag,
 * a barcode (hardware scanner, camera or typed in) or a login and password, and saves it to
 * preferences. It then fetches the user list over the configured sync channel on a worker thread.
 * Workers report back through the main-looper handler by message codes, and the handler updates
 * the UI. The same handler drives the update check, the APK download and the install prompt. After
 * login, it either opens SyncActivity or MainActivity, depending on the stored import version and
 * any unsynced local data. The login layout stays hidden until the update check finishes or fails.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.device.nfc.PWSKNFCManager;
import pl.com.rennemex.android.pwsk.device.nfc.PwskNfcUtils;
import pl.com.rennemex.android.pwsk.toolroom.channel.ChannelService;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.LoginBarcodeBinding;
import pl.com.rennemex.android.pwsk.toolroom.databinding.LoginBinding;
import pl.com.rennemex.android.pwsk.toolroom.databinding.LoginUserBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.WHSContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.UserModel;

public final class LoginActivity extends PwskBaseActivity {

    /**
     * Intent extra key; when the extra is true, onCreate removes the stored sync stamps and
     * versions before the screen is built.
     */
    public static final String REQUEST_DATA_RESET = LoginActivity.class.getSimpleName() + ".data.reset.request";
    /**
     * Preference flag that asks for an update check. onCreate and the zero-argument
     * startMainActivity set it, onResume reads it, and only a finished check (UPDATE_CHECKED)
     * removes it, so a failed check runs again on the next resume.
     */
    private static final String checkUpdate = "check.update";
    private static final String TAG = LoginActivity.class.getSimpleName();
    private LoginBinding binding;
    private LoginBarcodeBinding loginBarcode;
    private LoginUserBinding loginUser;
    private Context context;
    private PWSKNFCManager nfc;
    /**
     * The dialog currently shown, if any; onPause dismisses it and sets it back to null.
     */
    private AlertDialog dialog;
    /**
     * Bound to the main looper, so every case runs on the UI thread, and the runOnUiThread calls
     * inside it run at once. Scanners, the NFC callback and the PwskHandlerRunnable workers all
     * post here, keyed by message code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message inputMessage) {

            // Text carried by the message for the toast cases; any non-String payload gives an
            // empty string, which suppresses the toast.
            final String messageText = inputMessage.obj instanceof String ? (String) inputMessage.obj : "";

            switch (inputMessage.what) {
                // plain text toast
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                    if (!messageText.isEmpty()) Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    break;
                // UHF tag read
                case CollectorDeviceInterface.STATE_SCANNER_TAG:
                    if (inputMessage.obj instanceof CollectorTagModel) {
                        final CollectorTagModel tag = (CollectorTagModel) inputMessage.obj;
                        // RFID mode 0 logs in with the tag TID; any other mode uses the EPC. A tag
                        // login always sends an empty password.
                        onLoginAction(ToolroomUtils.getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC(), "");
                    }
                    break;
                case CollectorDeviceInterface.STATE_SCANNER_PAUSED:
                    Collector.stopScanner();
                    break;
                case CollectorDeviceInterface.STATE_SCANNER_TERMINATED:
                    resetButtons();
                    break;
                // The device barcode scanner is starting, so the UHF scanner is stopped and any
                // stored user keys are cleared before a new identity arrives.
                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START:
                    Collector.stopScanner();
                    UserContext.resetContextUserKeys(context);
                    break;
                // barcode scanned by the device scanner
                case PwskConstant.HANDLER_MESSAGE_BARCODE:
                    if (inputMessage.obj instanceof String) {
                        final String barcode = (String) inputMessage.obj;
                        DeviceBarcodeScanner.getInstance().stopScan();
                        onBarcodeResult(barcode);
                    }
                    break;
                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    // A failed hardware scan still opens the barcode dialog, with an empty code
                    // field, so the user can type the code in.
                    onBarcodeResult(null);
                    break;
                // update check started
                case ToolroomConstant.UPDATE_CHECKING:
                    runOnUiThread(() -> {
                        binding.updateLayout.setVisibility(View.VISIBLE);
                        binding.updateButton.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_update_checking);
                        binding.updateButton.setVisibility(View.VISIBLE);
                        binding.updateProgressLoop.setVisibility(View.VISIBLE);
                        binding.updateProgressBelt.setVisibility(View.GONE);
                    });
                    break;
                // update check failed
                case ToolroomConstant.UPDATE_CHECKING_FAILURE:
                    // A failed check hides the update panel but shows the login layout, so the
                    // login screen is never left hidden.
                    if (!messageText.isEmpty()) Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> {
                        binding.updateLayout.setVisibility(View.GONE);
                        binding.mainLoginLayout.setVisibility(View.VISIBLE);
                        resetButtons();
                    });
                    break;
                // update check finished
                case ToolroomConstant.UPDATE_CHECKED:
                    runOnUiThread(() -> {
                        try {
                            // Clearing the flag here means onResume won't check again when the
                            // user comes back from another activity.
                            PwskUtils.getPreference(context).edit().remove(checkUpdate).apply();
                            JSONObject updateContent;
                            // Without a JSON payload, a fallback object is used whose link is
                            // empty, so the update panel is simply hidden.
                            if (inputMessage.obj instanceof JSONObject) updateContent = (JSONObject) inputMessage.obj;
                            else updateContent = new JSONObject().put("ver", "1.0").put("api", "1").put("link", "");
                            // The keys are read in upper case ("VER", "API", "LINK"); a missing
                            // key falls back to version "1.0", API "1" and an empty link.
                            final String newVer = updateContent.optString("ver".toUpperCase(), "1.0");
                            final String apiLevel = updateContent.optString("api".toUpperCase(), "1");
                            final String link = updateContent.optString("link".toUpperCase(), "");
                            // A non-empty link means an update is offered; the button then starts
                            // the download from that link.
                            if (!link.isEmpty()) {
                                runOnUiThread(() -> {
                                    final String updateCaption = getString(pl.com.rennemex.android.pwsk.R.string.pwsk_update);
                                    // Builds a two-line button label: the update caption, then the
                                    // current version name (the text before the first ':')
                                    // followed by an arrow to the new version and its API level,
                                    // shown in the smaller text size.
                                    final SpannableStringBuilder caption = new SpannableStringBuilder().append(updateCaption)
                                            .append(System.lineSeparator())
                                            .append(PwskUtils.getVersionName(context).split(":")[0] + " [ 10 ] ----> " + newVer + " [ " + apiLevel + " ]",
                                                    new AbsoluteSizeSpan((int) getResources().getDimension(pl.com.rennemex.android.pwsk.R.dimen.pwsk_main_button_text_size_small), false),
                                                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Colours everything after the caption and the one-character
                                    // separator in the default text colour.
                                    caption.setSpan(new ForegroundColorSpan(getColor(pl.com.rennemex.android.pwsk.R.color.pwsk_color_text_default)),
                                            updateCaption.length() + 1, caption.length(),
                                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    binding.updateLayout.setVisibility(View.VISIBLE);
                                    binding.updateProgressLoop.setVisibility(View.GONE);
                                    binding.updateProgressBelt.setVisibility(View.GONE);
                                    binding.updateButton.setVisibility(View.VISIBLE);
                                    binding.updateButton.setText(caption, TextView.BufferType.SPANNABLE);
                                    binding.updateButton.setOnClickListener(view -> onUpdateButtonClick(link));
                                });
                            } else
                                runOnUiThread(() -> binding.updateLayout.setVisibility(View.GONE));
                        } catch (Exception ignore) {
                            // the login layout is shown in any case below
                        } finally {
                            // Runs whether parsing succeeded or threw, so the login layout always
                            // appears after a finished check.
                            runOnUiThread(() -> binding.mainLoginLayout.setVisibility(View.VISIBLE));
                        }
                    });
                    break;
                // update download started
                case ToolroomConstant.UPDATE_DOWNLOADING:
                    runOnUiThread(() -> {
                        binding.updateButton.setVisibility(View.VISIBLE);
                        binding.updateProgressLoop.setVisibility(View.GONE);
                        binding.updateProgressBelt.setVisibility(View.VISIBLE);
                    });
                    break;
                // update download progress
                case ToolroomConstant.UPDATE_DOWNLOADING_PROGRESS:
                    // The payload is a percentage from 0 to 100; any non-Integer payload resets
                    // the progress bar to 0.
                    runOnUiThread(() -> binding.updateProgressBelt.setProgress(inputMessage.obj instanceof Integer
                            ? (Integer) inputMessage.obj : 0));
                    break;
                // update download failed
                case ToolroomConstant.UPDATE_DOWNLOADING_FAILURE:
                    // After a failed download, the update button stays visible so the user can try
                    // the same link again.
                    if (!messageText.isEmpty()) Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> {
                        resetButtons();
                        binding.updateButton.setVisibility(View.VISIBLE);
                        binding.updateProgressLoop.setVisibility(View.GONE);
                        binding.updateProgressBelt.setVisibility(View.GONE);
                    });
                    break;
                // update downloaded
                case ToolroomConstant.UPDATE_DOWNLOADED:
                    runOnUiThread(() -> {
                        binding.updateLayout.setVisibility(View.GONE);
                        resetButtons();
                        // The payload is the downloaded file's name inside the app's external
                        // files directory.
                        launchAndroidUpdater(messageText);
                    });
                    break;
                // login request failed
                case ToolroomConstant.LOGIN_ONLINE_ISSUE:
                    if (!messageText.isEmpty()) Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> {
                        // Offline fallback: when the online login fails, the credentials saved by
                        // onLoginAction are matched against the local users table. With no match,
                        // login is refused; with a match, the flow continues with the stored
                        // import version.
                        if (retrieveLoggedUser().isNullPwskRef()) loginFailure(getString(R.string.login_not_permitted));
                        else startMainActivity(true, ToolroomUtils.getSyncImportVersion(context));
                    });
                    break;
                // login request succeeded
                case ToolroomConstant.LOGIN_ACCEPTED:
                    // The payload is the server's data version. When it is missing, the stored
                    // import version is used, which makes startMainActivity skip the out-of-date
                    // sync.
                    startMainActivity(true, inputMessage.obj instanceof Long
                            ? (Long) inputMessage.obj : ToolroomUtils.getSyncImportVersion(context));
                    break;
                default:
                    super.handleMessage(inputMessage);
                    break;
            }
        }
    };

    /**
     * Looks up the current user in the local users table from the identity and MD5 password kept
     * by ToolroomUtils. The identity is matched on its own against the UHF and RFID code columns,
     * but against the login or barcode column only together with the password. The same identity
     * fills the first four parameters.
     */
    private UserModel retrieveLoggedUser() {
        final String login = ToolroomUtils.getUserIdentity(context);
        final String password = ToolroomUtils.getUserPasswordMd5(context);
        return new UserModel("select * from users where (lower(usr_uhf_code)=?) or (lower(usr_rfid_code)=?) " +
                "or (((lower(usr_login)=?) or (lower(usr_barcode)=?)) and (usr_password=?))",
                new String[] { login, login, login, login, password });
    }

    /**
     * Launchers are registered as field initialisers, so they exist before the activity starts, as
     * the Activity Result API requires. Returning from MainActivity only re-enables the buttons.
     */
    private final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> resetButtons());

    /**
     * Coming back from settings recreates the activity, so device type, channel and other
     * preferences are read again from scratch.
     */
    private final ActivityResultLauncher<Intent> launchSettingsActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> recreate());

    /**
     * After a successful sync, goes on to MainActivity without the pending-data prompt. Passing
     * the stored version as the server version means a second sync starts only if the stored
     * version is still 0.
     */
    private final ActivityResultLauncher<Intent> launchSyncActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                resetButtons();
                if (result.getResultCode() == RESULT_OK) startMainActivity(false, ToolroomUtils.getSyncImportVersion(this));
            });

    /**
     * Blocks every action while a login, scan or download is in progress; resetButtons is the only
     * way back.
     */
    private void disableButtons() {
        binding.actionBarSettings.setEnabled(false);
        binding.updateButton.setEnabled(false);
        binding.updateProgressLoop.setEnabled(false);
        binding.updateProgressBelt.setEnabled(false);
        binding.loginButton.setEnabled(false);
        binding.loginByBarcode.setEnabled(false);
        binding.loginByNfc.setEnabled(false);
        binding.loginByRfid.setEnabled(false);
    }

    private final ActivityResultLauncher<Intent> launchBarcodeActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                resetButtons();
                // A camera result with no data intent only re-enables the buttons. Otherwise,
                // RESULT_OK opens the barcode dialog prefilled with the scanned code, and any
                // other result shows the camera error text.
                if (result.getData() != null) {
                    if (result.getResultCode() == RESULT_OK)
                        onBarcodeResult(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                    else
                        loginFailure(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION));
                }
            });

    /**
     * Re-enables everything disableButtons turned off. The RFID button is also shown, enabled and
     * coloured only on UHF devices, so this call refreshes its visibility from the stored device
     * type.
     */
    private synchronized void resetButtons() {
        binding.actionBarSettings.setEnabled(true);
        binding.updateButton.setEnabled(true);
        binding.updateProgressLoop.setEnabled(true);
        binding.updateProgressBelt.setEnabled(true);
        binding.loginButton.setEnabled(true);
        binding.loginByBarcode.setEnabled(true);
        binding.loginByNfc.setEnabled(true);
        final boolean isUhfDevice = PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this));
        binding.loginByRfid.setVisibility(isUhfDevice ? View.VISIBLE : View.GONE);
        binding.loginByRfid.setEnabled(isUhfDevice);
        binding.loginByRfid.setTextColor(ContextCompat.getColor(context,
                isUhfDevice ? pl.com.rennemex.android.pwsk.R.color.pwsk_color_main_button_text
                        : pl.com.rennemex.android.pwsk.R.color.pwsk_color_main_button_text_disabled));
    }

    private void onMyBackPressed() {

        // Ends the activity and removes its task from recents instead of going back to an earlier
        // screen.
        finishAndRemoveTask();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = LoginActivity.this;

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        // Requests an update check every time the activity is created; onResume performs it.
        PwskUtils.getPreference(this).edit().putBoolean(checkUpdate, true).apply();

        // The sync stamps and versions are cleared when a data reset is requested. With the import
        // version gone, the next login goes through SyncActivity.
        if (getIntent() != null) if (getIntent().getBooleanExtra(REQUEST_DATA_RESET, false))
            PwskUtils.getPreference(this).edit()
                    .remove("sync stamp data")
                    .remove("sync.export.version")
                    .remove(ChannelService.SYNC_importVersionKey)
                    .remove("sync.cancelled")
                    .apply();

        binding = LoginBinding.inflate(getLayoutInflater());

        binding.updateButton.setVisibility(View.GONE);
        binding.updateProgressLoop.setVisibility(View.GONE);
        binding.updateProgressBelt.setVisibility(View.GONE);

        binding.actionBarTitle.setText(ToolroomUtils.getAppTitle(this));
        binding.actionBarSettings.setOnClickListener(view -> launchSettingsActivity.launch(new Intent(context, SettingsActivity.class)));
        binding.loginButton.setOnClickListener(this::onUserButtonClick);
        binding.loginByBarcode.setOnClickListener(this::onBarcodeButtonClick);
        binding.loginByNfc.setOnClickListener(this::onNFCButtonClick);
        binding.loginByRfid.setOnClickListener(view -> onRFIDButtonClick());
        // Stays hidden until the update check reports back, either UPDATE_CHECKED or
        // UPDATE_CHECKING_FAILURE.
        binding.mainLoginLayout.setVisibility(View.GONE);

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // The database must be initialised before any login path reaches retrieveLoggedUser,
        // recreateUsersTable or startMainActivity.
        Database.initialize(getApplicationContext());

        UserContext.resetContextUserKeys(this);

        // Hardware scanners are opened once, with the UI handler as their message target;
        // onDestroy closes them.
        if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(this)))
            DeviceBarcodeScanner.getInstance().open(this, handler);

        resetButtons();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The NFC button is shown only when the adapter is enabled. If getting the manager or
        // adapter throws, the exception is ignored and the button keeps its current visibility.
        try {
            nfc = PWSKNFCManager.getInstance(this);
            binding.loginByNfc.setVisibility(nfc.getAdapter().isEnabled() ? View.VISIBLE : View.GONE);
        } catch (Exception ignore) {
        }

        if (PwskUtils.getPreference(this).getBoolean(checkUpdate, false)) onUpdateCheck();

        // Old handlers are cleared first so collector messages reach only this activity's handler.
        // The collector is set up with the finder power setting.
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(this, ToolroomUtils.getDeviceType(this),
                    ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), false, false, handler);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Reader mode is tied to the foreground activity, so it is turned off on every pause.
        if (nfc != null) nfc.disableReaderMode(this);

        // A dialog left open would leave the buttons disabled, so dismissing it also re-enables
        // them.
        if (dialog != null) if (dialog.isShowing()) {
            dialog.dismiss();
            resetButtons();
        }

        dialog = null;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        DeviceBarcodeScanner.getInstance().close();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        final int deviceType = ToolroomUtils.getDeviceTypeInt(this);

        // On a barcode trigger key, a hardware scan starts. On a UHF trigger key, the collector
        // switches to reading mode if its scanner is running, or else starts a tag login. Any
        // other key goes to the default handling, and the handled keys return true.
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode))
            DeviceBarcodeScanner.getInstance().startScan(handler);
        else if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode))
            if (Collector.isScannerRunning()) Collector.switchInReadingMode();
            else onRFIDButtonClick();
        else return super.onKeyUp(keyCode, event);
        return true;
    }

    private void onUpdateCheck() {

        // Each call starts a new single-thread executor. The worker always sends UPDATE_CHECKING
        // first, then exactly one of UPDATE_CHECKED or UPDATE_CHECKING_FAILURE.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                sendMessage(ToolroomConstant.UPDATE_CHECKING);
                try {
                    // An invalid web service host, a null response and a non-zero result code each
                    // become an exception, so all three end in UPDATE_CHECKING_FAILURE with a
                    // readable message.
                    if (URLUtil.isValidUrl(ToolroomUtils.getWebServiceHost(context))) {
                        // Passes 3000 to the HTTP helper for the update request built by
                        // ChannelService.
                        final PwskHttpResponse httpContent = PwskHttpHelper.getHttpContent(3000, ChannelService.buildUpdateRequest(context));
                        if (httpContent != null) {
                            if (httpContent.getResult() == 0)
                                sendMessage(ToolroomConstant.UPDATE_CHECKED, httpContent.getContent());
                            else throw new Exception(httpContent.getMessage());
                        } else throw new Exception(context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_web_service_response_missing));
                    } else throw new Exception(context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_web_service_host_error));
                } catch (Exception e) {
                    sendMessage(ToolroomConstant.UPDATE_CHECKING_FAILURE, PwskUtils.getExceptionMessage(e));
                }
            }
        });
    }

    /**
     * Downloads the APK at the given link with the system DownloadManager on a worker thread and
     * reports progress through the handler. On success, UPDATE_DOWNLOADED leads to the install
     * prompt.
     */
    private void onUpdateButtonClick(final String source) {

        disableButtons();

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                sendMessage(ToolroomConstant.UPDATE_DOWNLOADING);
                try {
                    final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    final Uri downloadUri = Uri.parse(source);
                    // Any earlier file with the same name is deleted first, so the download keeps
                    // the plain name; launchAndroidUpdater later opens that exact name.
                    PwskUtils.ignore(new File(getExternalFilesDir(null) + "/" + downloadUri.getLastPathSegment()).delete());
                    final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    request.setDestinationInExternalFilesDir(context, null, downloadUri.getLastPathSegment());
                    final long downloadID = downloadManager.enqueue(request);
                    int downloadStatus;
                    // poll the download until it succeeds or fails
                    do {
                        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadID);
                        try (final Cursor cursor = downloadManager.query(query)) {
                            // Starts as failed, so a missing cursor or row (for example, a removed
                            // download) ends the loop as a failure.
                            downloadStatus = DownloadManager.STATUS_FAILED;
                            if (cursor != null && cursor.moveToFirst()) {
                                downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                                if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                                    final double total = cursor.getDouble(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    final double size = cursor.getDouble(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    // Progress is bytes so far divided by total size, times 100;
                                    // for example, 2,500,000 of 10,000,000 bytes gives 25. While
                                    // the total size is not yet known (zero or less), no progress
                                    // is sent.
                                    if (size > 0.0f) sendMessage(ToolroomConstant.UPDATE_DOWNLOADING_PROGRESS, (int) (total / size * 100));
                                } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL)
                                    sendMessage(ToolroomConstant.UPDATE_DOWNLOADING_PROGRESS, 100);
                            }
                        }
                    } while (downloadStatus != DownloadManager.STATUS_SUCCESSFUL && downloadStatus != DownloadManager.STATUS_FAILED);
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL)
                        sendMessage(ToolroomConstant.UPDATE_DOWNLOADED, downloadUri.getLastPathSegment());
                    else
                        sendMessage(ToolroomConstant.UPDATE_DOWNLOADING_FAILURE, getString(pl.com.rennemex.android.pwsk.R.string.pwsk_update_download_issue));
                } catch (Exception e) {
                    sendMessage(ToolroomConstant.UPDATE_DOWNLOADING_FAILURE, PwskUtils.getExceptionMessage(e));
                }
            }
        });
    }

    /**
     * Opens the system package installer for the downloaded APK in the app's external files
     * directory, using a FileProvider content URI with read permission granted. If this fails, the
     * buttons are re-enabled.
     */
    private void launchAndroidUpdater(final String source) {

        try {
            final String path = getExternalFilesDir(null) + "/" + source;
            final Uri uri = FileProvider.getUriForFile(context, "pl.com.rennemex.android.pwsk.toolroom.file.provider", new File(path));
            final Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
            // The task is finished before the installer starts, so the login screen is not left
            // behind the install prompt.
            finishAndRemoveTask();
            startActivity(promptInstall);
        } catch (Exception e) {
            runOnUiThread(this::resetButtons);
        }
    }

    private void onRFIDButtonClick() {

        // Does nothing until the UHF collector is ready. Tags then arrive as STATE_SCANNER_TAG,
        // and scanner termination re-enables the buttons.
        if (!Collector.isDeviceReady()) return;

        disableButtons();

        UserContext.resetContextUserKeys(this);
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    /**
     * Shows the barcode login dialog with the code prefilled; null leaves the field empty for
     * manual entry. Both code and password are required.
     */
    private void onBarcodeResult(final String barcode) {

        disableButtons();

        loginBarcode = LoginBarcodeBinding.inflate(getLayoutInflater());
        loginBarcode.loginBarcodeInput.setText(barcode);

        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setIcon(R.mipmap.barcode)
                .setView(loginBarcode.getRoot())
                .setCancelable(false)
                .setPositiveButton(R.string.action_login, null)
                .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_cancel, (dialog, which) -> resetButtons())
                .create();

        // The login button's listener is attached after show() and replaces the builder's null
        // one, so a validation error keeps the dialog open instead of closing it.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (PwskUtils.toText(loginBarcode.loginBarcodeInput.getText()).isEmpty())
                loginBarcode.loginBarcodeInputLayout.setError(getString(R.string.data_value_missing));
            else if (PwskUtils.toText(loginBarcode.loginPasswordInput.getText()).isEmpty())
                loginBarcode.loginPassword.setError(getString(R.string.data_value_missing));
            else {
                PwskUtils.hideSoftKeyboard(view);
                onLoginAction(PwskUtils.toText(loginBarcode.loginBarcodeInput.getText()),
                        PwskUtils.toText(loginBarcode.loginPasswordInput.getText()));
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks the barcode source by device type: a hardware scanner first, then the camera scanner,
     * and otherwise an empty dialog for typing the code.
     */
    private void onBarcodeButtonClick(final View view) {

        UserContext.resetContextUserKeys(this);

        if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(this))) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return;
        }
        if (PwskUtils.isCameraDevice(ToolroomUtils.getDeviceTypeInt(this))) {
            launchBarcodeActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
            return;
        }

        onBarcodeResult(null);
    }

    /**
     * Listens for one NFC tag in reader mode. The tag id is read as NDEF when the tag supports it,
     * or as MIFARE otherwise, and becomes the login identity with an empty password.
     */
    private void onNFCButtonClick(final View view) {

        try {
            nfc = PWSKNFCManager.getInstance(this);
            if (nfc.getAdapter().isEnabled()) {
                UserContext.resetContextUserKeys(this);
                disableButtons();
                Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_hold_hint, Toast.LENGTH_SHORT).show();
                nfc.enableReaderMode(this, (rfcTag) -> {
                    final String rfcRawID = (PwskNfcUtils.isNDEFCompatible(rfcTag) ? PwskNfcUtils.readNdefTagId(rfcTag) : PwskNfcUtils.readMifareTagId(rfcTag));
                    if (rfcRawID != null) {
                        runOnUiThread(() -> Toast.makeText(context, pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_slide_away_hint, Toast.LENGTH_SHORT).show());
                        // The same tag is ignored for 250 ms before the login runs, so a tag still
                        // near the reader doesn't fire the callback again. The user is told to
                        // move the tag away.
                        nfc.getAdapter().ignore(rfcTag, 250, () -> onLoginAction(rfcRawID, ""), null);
                    } else runOnUiThread(() -> {
                        resetButtons();
                        Toast.makeText(context, getString(pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_tag_ndef_data_issue), Toast.LENGTH_SHORT).show();
                    });
                });
            }
        } catch (Exception e) {
            Toast.makeText(this, PwskUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the login and password dialog. Only the login is required, so an empty password is
     * passed to onLoginAction as an empty string.
     */
    private void onUserButtonClick(final View view) {

        disableButtons();

        UserContext.resetContextUserKeys(this);

        loginUser = LoginUserBinding.inflate(getLayoutInflater());
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setIcon(R.mipmap.user)
                .setView(loginUser.getRoot())
                .setCancelable(false)
                .setPositiveButton(R.string.action_login, null)
                .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_cancel, (dialog, which) -> resetButtons())
                .create();

        dialog.show();

        // As with the barcode dialog, the listener is set after show() so a missing login keeps
        // the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
            PwskUtils.hideSoftKeyboard(view1);
            if (PwskUtils.toText(loginUser.loginUserInput.getText()).isEmpty())
                loginUser.loginUserLayout.setError(getString(R.string.data_value_missing));
            else {
                onLoginAction(PwskUtils.toText(loginUser.loginUserInput.getText()),
                        PwskUtils.toText(loginUser.loginPasswordInput.getText()));
                dialog.dismiss();
            }
        });
    }

    /**
     * Always re-enables the buttons and clears the user keys on the UI thread. The info dialog is
     * shown only for a non-null, non-empty message.
     */
    private void loginFailure(final String message) {

        runOnUiThread(() -> {
            resetButtons();
            UserContext.resetContextUserKeys(context);
            if (message != null) if (!message.isEmpty()) {
                dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(R.string.info_title)
                        .setIcon(R.drawable.ic_info)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .create();
                dialog.show();
            }
        });
    }

    /**
     * Sets the logged user from the local table, requests an update check for the next return
     * here, and opens MainActivity. The contractor warehouse setup runs on a separate thread and
     * is not awaited before MainActivity starts.
     */
    private void startMainActivity() {

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(null) {
            @Override
            public void run() {
                super.run();

                final SQLiteDatabase db = Database.getWritable();
                final SQLAccess permission = new SQLAccess(db);
                // Runs WHSContext.initContractorWHS once for each row of the contractors table; an
                // empty table does nothing.
                try (final Cursor contractors = permission.rawQuery(TAG, "select * from contractors", null)) {
                    if (contractors.moveToFirst())
                        do {
                            final ContractorModel contractor = new ContractorModel(contractors);
                            WHSContext.initContractorWHS(db, contractor);
                        }
                        while (contractors.moveToNext());
                }
            }
        });

        UserContext.setUser(retrieveLoggedUser());
        PwskUtils.getPreference(this).edit().putBoolean(checkUpdate, true).apply();
        launchActivity.launch(new Intent(context, MainActivity.class));
    }

    /**
     * Chooses where to go after login from the stored import version (version) and the server
     * version (sync).
     */
    private void startMainActivity(final boolean checkSync, final long sync) {

        final long version = ToolroomUtils.getSyncImportVersion(context);
        // The prompt appears only when data was synced before (version > 0), checkSync is set, and
        // there is unsynced local data: any document row, or a tool card header or detail with a
        // non-zero insert or edit date. The user can then sync or log in anyway.
        if (version > 0 && checkSync && (!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from documents", null) ||
                !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_headers " +
                        "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                        "where (tch_insert_date>0) or (tch_edit_date>0) or (tcd_insert_date>0) or (tcd_edit_date>0)", null)))
        {

            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                    .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                    .setMessage(R.string.data_sync_is_pending)
                    .setNeutralButton(R.string.action_login_sync, (dialog, which) -> launchSyncActivity.launch(new Intent(context, SyncActivity.class)))
                    .setPositiveButton(R.string.action_login, (dialog, which) -> startMainActivity())
                    .create();
            dialog.show();
        } else if (version == 0 || version < sync)
            launchSyncActivity.launch(new Intent(context, SyncActivity.class));
        else startMainActivity();
    }

    /**
     * Saves the identity and password to preferences first, so the offline fallback in the handler
     * can check them against the local users table if the online request fails.
     */
    private void onLoginAction(final String usr, final String pwd) {

        PwskUtils.getPreference(this).edit().putString(ToolroomConstant.PARAM_LOGGED_USER_KEY, usr).putString(ToolroomConstant.PARAM_LOGGED_PASSWORD_KEY, pwd).apply();
        // Channel "2" reads from local storage, so without the storage read permission the login
        // stops: a toast is shown and the app settings screen opens instead.
        if (ToolroomUtils.getSyncChannel(this).equals("2") &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            runOnUiThread(() -> Toast.makeText(context, pl.com.rennemex.android.pwsk.R.string.pwsk_sdcard_permission_missing, Toast.LENGTH_SHORT).show());
            startActivity(ToolroomUtils.appSettingsIntent(getApplicationContext()));
        } else {
            runOnUiThread(() -> Toast.makeText(context, R.string.info_wait, Toast.LENGTH_SHORT).show());
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();
                    try {
                        // FTP and local storage read the fixed request name; only the web service
                        // channel replaces it with a request built by ChannelService.
                        String request = "login.0.json";
                        if (ToolroomUtils.getSyncChannel(context).equals("0")) request = ChannelService.buildLoginRequest(context);
                        PwskHttpResponse content = null;
                        // "0" web service, "1" FTP, "2" local storage
                        switch(ToolroomUtils.getSyncChannel(context)) {
                            case "0":
                                if (!URLUtil.isValidUrl(ToolroomUtils.getWebServiceHost(context)))
                                    throw new Exception(context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_web_service_host_error));
                                content = PwskHttpHelper.getHttpContent(3000, request);
                                break;
                            case "1":
                                content = ChannelService.importFTPTextContent(context, request);
                                break;
                            case "2":
                                content = ChannelService.importHDTextContent(context, request);
                                break;
                        }
                        // A channel value outside "0", "1" and "2" leaves content null, and it is
                        // reported like a missing response.
                        if (content == null)
                            throw new Exception(context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_web_service_response_missing));
                        if (content.getResult() == 0) {
                            // The "OPER" array replaces the local users. If it is missing, the
                            // table is left unchanged and the login is still accepted.
                            recreateUsersTable(content.getContent().optJSONArray("OPER"));
                            sendMessage(ToolroomConstant.LOGIN_ACCEPTED, content.getVersion(ToolroomUtils.getSyncImportVersion(context)));
                        } else throw new Exception(content.getMessage());
                    } catch (Exception e) {
                        PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
                        sendMessage(ToolroomConstant.LOGIN_ONLINE_ISSUE, PwskUtils.getExceptionMessage(e));
                    }
                }
            });
        }
    }

    /**
     * Replaces all users and user permissions in one transaction. If any row's init returns -1 or
     * the JSON throws, the transaction ends without being marked successful, so the old rows stay.
     * An empty array leaves both tables empty, and a null array changes nothing.
     */
    private void recreateUsersTable(final JSONArray array) throws Exception {

        final SQLiteDatabase db;
        if (array != null) {
            db = Database.getWritable();
            db.beginTransaction();
            try {
                try (final SQLiteStatement delete1 = db.compileStatement("delete from users")) {
                    delete1.executeUpdateDelete();
                }
                try (final SQLiteStatement delete2 = db.compileStatement("delete from user_permissions")) {
                    delete2.executeUpdateDelete();
                }
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject jsonObject = array.getJSONObject(i);
                    // Null entries are skipped rather than treated as failures.
                    if (jsonObject != null) {
                        final UserModel user = new UserModel(jsonObject);
                        if (user.init(db) == -1L)
                            throw new Exception(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_database_failure));
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
