/*
 * Provides the screen for editing one item's details of the article held in ArticleContext: notes,
 * serial number, inventory number, barcode, RFID tag and status. On create it fills the fields
 * from the shared header and details models, and it shows or hides each field by the header's
 * unique and serial flags, the user's permissions and the device type. A main-looper Handler
 * receives hardware barcode results, UHF tag reads and save outcomes, and writes scanned values
 * into the barcode or RFID field. Saving validates the fields and then, on a background thread
 * inside one transaction, inserts a new item or updates the existing one. The worker posts success
 * or failure back to the same Handler, which on success refreshes the serial list and finishes
 * with RESULT_OK.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import static pl.com.rennemex.android.pwsk.PwskTracer.logDebug;
import static pl.com.rennemex.android.pwsk.PwskUtils.getExceptionMessage;
import static pl.com.rennemex.android.pwsk.PwskUtils.hideSoftKeyboard;
import static pl.com.rennemex.android.pwsk.PwskUtils.isBarcodeDevice;
import static pl.com.rennemex.android.pwsk.PwskUtils.isCameraDevice;
import static pl.com.rennemex.android.pwsk.PwskUtils.isEmpty;
import static pl.com.rennemex.android.pwsk.device.PwskDeviceUtils.isBarcodeKeyCode;
import static pl.com.rennemex.android.pwsk.device.PwskDeviceUtils.isDeviceUHF;
import static pl.com.rennemex.android.pwsk.device.PwskDeviceUtils.isUHFKeyCode;
import static pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils.getRfidMode;
import static pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils.setupDictionaryView;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext.insertToolItem;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext.isBarcodeCorrect;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext.isInventoryNumberCorrect;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext.isRfidCorrect;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext.isSerialNumberCorrect;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext.setArticleSerialListWithFilter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.StatusCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardEditDetailsBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;

public class ArticleEditDetailsActivity extends PwskBaseActivity {

    /**
     * Log tag passed to logDebug when a save throws.
     */
    public static final String TAG = ArticleEditDetailsActivity.class.getSimpleName();
    private ToolCardEditDetailsBinding binding;

    /**
     * Set to this in onCreate. The handler and the click lambdas use it for toasts, preference
     * lookups and intents.
     */
    private Context context;

    /**
     * Every exit path comes through here: RESULT_CANCELED for back, home or a missing header,
     * RESULT_OK after a successful save. Both readers are stopped before finishing, so neither
     * keeps delivering messages to the handler of a finished activity.
     */
    public void onMyBackPressed(int resultCode) {
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the system back gesture through onMyBackPressed, so the scanners are stopped and
        // RESULT_CANCELED is set.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(RESULT_CANCELED);
            }
        });

        context = this;

        // The header comes from the static ArticleContext. If it has no reference, the activity
        // finishes before the binding is inflated, so no other setup runs.
        final ArticleHeaderModel item = ArticleContext.getArticleHeader();

        if (item.isNullPwskRef()) {
            onMyBackPressed(RESULT_CANCELED);
            return;
        }

        setTitle(item.getName());

        binding = ToolCardEditDetailsBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        // dataSetup fills the fields before dataLogicSetup attaches the text watchers, so the
        // initial values do not trigger them. setActionSaveEnabled is then called explicitly to
        // set the starting state of Save.
        dataSetup();
        dataLogicSetup();

        setActionSaveEnabled();

        binding.save.setOnClickListener(v -> onSaveClick());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops both readers while the screen is not in front. onResume reattaches the UHF
        // collector.
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only on UHF devices: handlers registered earlier are cleared, then the collector is
        // obtained with the finder power preference and this activity's handler, so tag reads
        // arrive here.
        if (isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(this, ToolroomUtils.getDeviceType(this),
                    ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), false,
                    false, handler);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed(RESULT_CANCELED);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hardware trigger keys are consumed. The barcode key starts a scan, which the handler stops
     * after the first result or failure, and the UHF key toggles continuous reading. Other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final int deviceTypeInt = ToolroomUtils.getDeviceTypeInt(this);

        if (isBarcodeKeyCode(deviceTypeInt, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        } else if (isUHFKeyCode(deviceTypeInt, keyCode)) {
            toggleUHFScanner();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reading mode is stopped before the scanner; startUHFScanner uses the reverse order.
     */
    private void stopUHFScanner() {
        Collector.stopReadingMode();
        Collector.stopScanner();
    }

    private void startUHFScanner() {
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    /**
     * Decides from the collector's own running state, so the icon and the trigger key act as one
     * shared on/off switch.
     */
    private void toggleUHFScanner() {
        if (Collector.isScannerRunning()) {
            stopUHFScanner();
        } else {
            startUHFScanner();
        }
    }

    /**
     * Runs on the main thread and serves three sources: the barcode scanner, the UHF collector and
     * the save worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                    if (msg.obj instanceof String) {
                        message = (String) msg.obj;
                        // Empty failure texts produce no toast.
                        if (!message.isEmpty()) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case PwskConstant.HANDLER_MESSAGE_BARCODE:
                    if (msg.obj instanceof String) {
                        message = (String) msg.obj;

                        // The scan is stopped after each result, so one press yields one code.
                        DeviceBarcodeScanner.getInstance().stopScan();

                        // A scanned code is written only when the barcode field has focus. With
                        // focus elsewhere, or none, the value is dropped.
                        final View target = binding.getRoot().findFocus();

                        if (target != null) {
                            if (target.getId() == binding.barcode.getId()) {
                                binding.barcode.setText(message);
                            }
                        }
                    }
                    break;

                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    break;

                case CollectorDeviceInterface.STATE_SCANNER_TAG:
                    if (msg.obj instanceof CollectorTagModel) {
                        CollectorTagModel tag = (CollectorTagModel) msg.obj;
                        // RFID mode 0 stores the tag's TID, any other mode its EPC. Each read
                        // overwrites the field, so the last tag read wins.
                        binding.rfid.setText(getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC());
                    }
                    break;

                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START:
                    // Starting a barcode scan stops the UHF reader.
                    stopUHFScanner();
                    break;

                case ToolroomConstant.TOOL_CARD_DETAILS_SAVE_FAILURE:
                    // Save was disabled in onSaveClick; a failure makes it clickable again so the
                    // user can retry.
                    runOnUiThread(() -> binding.save.setEnabled(true));
                    break;

                case ToolroomConstant.TOOL_CARD_DETAILS_SAVE_SUCCESSFUL:
                    // Rebuilds the article's serial list in ArticleContext before returning
                    // RESULT_OK to the caller.
                    setArticleSerialListWithFilter(context, false);
                    onMyBackPressed(RESULT_OK);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Enabled when at least one of the four identifier fields has text. Notes or status alone do
     * not enable it: with only notes filled, Save stays disabled.
     */
    private void setActionSaveEnabled() {
        binding.save.setEnabled(!isEmpty(binding.rfid) || !isEmpty(binding.barcode)
                || !isEmpty(binding.inventoryId) || !isEmpty(binding.serialNo));
    }

    private void onSaveClick() {
        // Save stays disabled until a failure message arrives, a field edit re-evaluates it, or
        // the activity finishes.
        binding.save.setEnabled(false);

        hideSoftKeyboard(binding.notes);

        // The && chain stops at the first check that fails, so the later validators are not called
        // and no save starts.
        if (isRfidCorrect(binding.rfidLayout, binding.rfid, getString(R.string.tool_rfid_error))
                && isBarcodeCorrect(binding.barcodeLayout, binding.barcode, getString(R.string.tool_barcode_error))
                && isInventoryNumberCorrect(binding.inventoryIdLayout, binding.inventoryId, getString(R.string.tool_inventory_error))
                && isSerialNumberCorrect(binding.serialNoLayout, binding.serialNo, getString(R.string.tool_serial_no_error))) {
            // PwskHandlerRunnable supplies the sendMessage calls, which post to the handler on the
            // main looper.
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();

                    final SQLiteDatabase db = Database.getWritable();

                    // Changes are committed only if setTransactionSuccessful is reached.
                    // endTransaction in finally ends it either way, so an insert or update error
                    // is rolled back.
                    db.beginTransaction();

                    try {
                        ArticleDetailsModel model = detailsPartAssembly();

                        // No reference means the item does not exist yet: it is linked to the
                        // current header and inserted. Otherwise the problem flag and description
                        // are cleared and the row is updated.
                        if (model.isNullPwskRef()) {
                            model.setHeaderPwskRef(ArticleContext.getArticleHeader().getPwskRef());
                            insertToolItem(db, model, getString(R.string.tool_card_item_creation_failure));
                        } else {
                            model.setProblem(false);
                            model.setProblemDescription(null);

                            // Zero affected rows counts as failure. The exception skips
                            // setTransactionSuccessful, so the transaction rolls back and the
                            // failure message is sent.
                            if (model.update(db, true) < 1) {
                                throw new Exception(getString(R.string.tool_card_edit_failure));
                            }
                        }

                        db.setTransactionSuccessful();

                        // The shared details model takes the saved values only on the success
                        // path, so a failed save leaves it unchanged.
                        ArticleContext.getArticleDetails().copyFields(model);

                        sendMessage(ToolroomConstant.TOOL_CARD_DETAILS_SAVE_SUCCESSFUL);
                    } catch (Exception ex) {
                        // Any exception from assembly, insert or update lands here and is reported
                        // to the handler with its message.
                        logDebug(TAG, getExceptionMessage(ex));
                        sendMessage(ToolroomConstant.TOOL_CARD_DETAILS_SAVE_FAILURE, getExceptionMessage(ex));
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Visibility rules: serial number for unique or serial articles, inventory number only for
     * unique ones, barcode by permission, RFID only for unique articles on a UHF device with RFID
     * permission. For example, a serial, non-unique article shows serial number but hides
     * inventory number and RFID.
     */
    private void dataLogicSetup() {
        final ArticleHeaderModel headerModel = ArticleContext.getArticleHeader();

        // Field "Serial number".

        binding.serialNoLayout.setVisibility((headerModel.isUnique() || headerModel.isSerial()) ? View.VISIBLE : View.GONE);

        // Focusing a field clears its validation error; the same pattern repeats for each field.
        binding.serialNo.setOnFocusChangeListener((v, hasFocus) -> binding.serialNoLayout.setError(null));

        binding.serialNo.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                setActionSaveEnabled();
            }
        });

        // Field "Inventory number".

        binding.inventoryIdLayout.setVisibility(headerModel.isUnique() ? View.VISIBLE : View.GONE);

        binding.inventoryId.setOnFocusChangeListener((v, hasFocus) -> binding.inventoryIdLayout.setError(null));

        binding.inventoryId.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                setActionSaveEnabled();
            }
        });

        // Field "Barcode".

        binding.barcodeLayout.setVisibility(UserContext.getPermission().isInputBarcode() ? View.VISIBLE : View.GONE);

        // A hardware barcode device scans directly into the handler, and a camera device opens the
        // camera scanner activity. Any other device type does nothing.
        binding.barcodeLayout.setStartIconOnClickListener(v -> {
            final int deviceTypeInt = ToolroomUtils.getDeviceTypeInt(context);

            if (isBarcodeDevice(deviceTypeInt)) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else if (isCameraDevice(deviceTypeInt)) {
                launchBarcodeActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
            }
        });

        binding.barcode.setOnFocusChangeListener((v, hasFocus) -> binding.barcodeLayout.setError(null));

        binding.barcode.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                // Text arriving from a scan also clears the previous error.
                binding.barcodeLayout.setError(null);
                setActionSaveEnabled();
            }
        });

        // Field "RFID tag".

        binding.rfidLayout.setVisibility((headerModel.isUnique() && isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))
                && UserContext.getPermission().isInputRfid()) ? View.VISIBLE : View.GONE);

        // Hides the keyboard, toggles the UHF reader and focuses the RFID field so the next tag
        // read is shown there.
        binding.rfidLayout.setStartIconOnClickListener(v -> {
            hideSoftKeyboard(v);
            toggleUHFScanner();
            binding.rfidLayout.setError(null);
            binding.rfid.requestFocus();
        });

        binding.rfid.setOnFocusChangeListener((v, hasFocus) -> binding.rfidLayout.setError(null));

        binding.rfid.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                binding.rfidLayout.setError(null);
                setActionSaveEnabled();
            }
        });

        // Field "Status".

        final SQLAccess SQLa = new SQLAccess(Database.getReadable());

        // With no rows in the status table the status field is hidden. Otherwise it becomes a
        // dictionary picker backed by StatusCursorAdapter.
        if (SQLa.isQueryEmpty("select * from status order by st_description", null)) {
            binding.statusLayout.setVisibility(View.GONE);
        } else {
            setupDictionaryView(new StatusCursorAdapter(this), binding.statusLayout, binding.status);
        }
    }

    /**
     * Copies the shared header name and details values into the views. The status shows the text
     * of a StatusModel built from the stored status reference.
     */
    private void dataSetup() {
        final ArticleHeaderModel headerModel = ArticleContext.getArticleHeader();

        binding.goodsCardLabel.name.setText(headerModel.getName());

        final ArticleDetailsModel detailsModel = ArticleContext.getArticleDetails();

        binding.notes.setText(detailsModel.getNotes());
        binding.serialNo.setText(detailsModel.getSerialNumber());
        binding.inventoryId.setText(detailsModel.getInventoryNumber());
        binding.barcode.setText(detailsModel.getBarcode());
        binding.rfid.setText(detailsModel.getUhfCode());
        binding.status.setText(new StatusModel(detailsModel.getStatusPwskRef()).toString());
    }

    /**
     * Called on the save worker thread. The current details are copied first so any field not on
     * this screen keeps its value, then the edited texts overwrite theirs and goods receipt
     * acceptance is set to true.
     */
    private ArticleDetailsModel detailsPartAssembly() {
        final ArticleDetailsModel model = new ArticleDetailsModel();

        model.copyFields(ArticleContext.getArticleDetails());

        model.setNotes(PwskUtils.toText(binding.notes.getText()));
        model.setSerialNumber(PwskUtils.toText(binding.serialNo.getText()));
        model.setInventoryNumber(PwskUtils.toText(binding.inventoryId.getText()));
        model.setBarcode(PwskUtils.toText(binding.barcode.getText()));
        model.setUhfCode(PwskUtils.toText(binding.rfid.getText()));
        model.setGoodsReceiptAcceptance(true);

        final PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) binding.status.getAdapter();

        // The status changes only if the user picked an entry. With no adapter, or a last clicked
        // id of -1, the copied status reference stays.
        if (adapter != null && adapter.getLastClickedId() != -1) {
            model.setStatusPwskRef(new StatusModel("select * from status where _id=?",
                    new String[]{Long.toString(adapter.getLastClickedId())}).getPwskRef());
        }

        return model;
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the activity
     * result API requires. Only RESULT_OK with data writes the scanned code into the barcode
     * field; a cancelled scan leaves it unchanged.
     */
    private final ActivityResultLauncher<Intent> launchBarcodeActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result != null) {
                    final Intent data = result.getData();

                    if ((result.getResultCode() == RESULT_OK) && (data != null)) {
                        binding.barcode.setText(data.getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                    }
                }
            });
}
