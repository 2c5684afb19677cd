/*
 * Edits the header and details of one article held in ArticleContext, then saves them. dataSetup
 * fills the form and dictionary dropdowns from the context models and the database, and
 * dataLogicSetup then attaches listeners that keep field visibility, error marks and the save
 * button in step with the input. A tap on save runs onSaveClick, which validates the fields in
 * order and then calls onSave. onSave builds new models from the views and writes them in one
 * transaction on a worker thread. The main-looper handler receives UHF tags, barcode scans, device
 * errors and the save result; a successful save finishes the activity with RESULT_OK.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ManufacturerCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.StatusCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ToolGroupCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ToolTypeCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.WHSGroupCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.WHSSizeCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardEditBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;

public class ArticleEditActivity extends PwskBaseActivity {
    /**
     * Holds the WHS warning dialog while it is open, so that onPause can dismiss it. onPause then
     * sets the field to null.
     */
    private AlertDialog dialog;
    private ToolCardEditBinding binding;
    /**
     * Set to this in onCreate. The handler, the click lambdas and the adapters use it where the
     * activity itself is not in scope.
     */
    private Context context;

    /**
     * Every way out of the screen passes through here, so both the UHF reader and the barcode
     * scanner are stopped before finish. The handler passes RESULT_OK after a save; system back
     * and the home button pass RESULT_CANCELED.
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
        // Sends system back through onMyBackPressed as a cancel, so the scanners are stopped on
        // that path too.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                ArticleEditActivity.this.onMyBackPressed(RESULT_CANCELED);
            }
        });
        context = this;
        binding = ToolCardEditBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        // An article with a non-null ref already exists and gets its name as the title. A new
        // article keeps the default title.
        if (ArticleContext.getArticleHeader().isNullPwskRef() == false) {
            setTitle(ArticleContext.getArticleHeader().getName());
        }
        // The views are filled before any listener exists, so the setChecked calls in dataSetup do
        // not run the attribute listeners. If they did, those listeners could clear inventory and
        // RFID values that had just been loaded.
        dataSetup();
        dataLogicSetup();
        // Computes the first enabled state of the save button from the loaded values, because the
        // text watchers only react to later edits.
        setActionSaveEnabled();
        binding.save.setOnClickListener(save -> {
            onSaveClick();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The collector is set up only on UHF device types. Existing handlers are cleared first,
        // and then this activity's handler is registered. The reader power comes from the finder
        // power preference.
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(this,
                    ToolroomUtils.getDeviceType(this),
                    ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key),
                    false,
                    false,
                    handler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both scanners and drops any open WHS dialog whenever the activity leaves the
        // foreground, so nothing is read into a screen that is not visible.
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed(RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int deviceType = ToolroomUtils.getDeviceTypeInt(this);
        // The barcode key is tested first. A key code that counts for both scanners therefore
        // starts a barcode scan. Either match returns true, so the key is consumed.
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        } else {
            if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
                toggleUHFScanner();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void stopUHFScanner() {
        Collector.stopReadingMode();
        Collector.stopScanner();
    }

    private void startUHFScanner() {
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    private void toggleUHFScanner() {
        // The collector's running flag decides the action, so a single key or icon both starts and
        // stops reading.
        if (Collector.isScannerRunning()) {
            stopUHFScanner();
        } else {
            startUHFScanner();
        }
    }

    /**
     * Clears both WHS errors, then checks only when the warehouse is a WHS one. A field fails when
     * its text is empty or no dropdown row was picked (lastClickedId -1). Example: typing a group
     * name without choosing it from the list leaves -1, so the group is marked. On any failure it
     * shows a non-cancelable dialog whose OK calls onSave directly and skips this check, while
     * Cancel only re-enables save. The method then returns false, so onSaveClick stops and the
     * dialog decides.
     */
    private boolean isWHSCorrect() {
        binding.data.whsGroupLayout.setError(null);
        binding.data.whsSizeLayout.setError(null);
        if (UserContext.getWarehouse().isWorkplaceHealthAndSafety()) {
            String error = getString(R.string.tool_card_whs_error);
            String valueText = PwskUtils.toText(binding.data.whsGroup.getText());
            PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) binding.data.whsGroup.getAdapter();
            if (valueText.isEmpty() || (adapter == null || adapter.getLastClickedId() == -1L)) {
                binding.data.whsGroupLayout.setError(error);
            }
            valueText = PwskUtils.toText(binding.data.whsSize.getText());
            adapter = (PwskViewBindingCursorAdapter) binding.data.whsSize.getAdapter();
            if (valueText.isEmpty() || (adapter == null || adapter.getLastClickedId() == -1L)) {
                binding.data.whsSizeLayout.setError(error);
            }
            if (binding.data.whsGroupLayout.getError() != null ||
                    binding.data.whsSizeLayout.getError() != null) {
                dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                        .setMessage(error + System.lineSeparator() + getString(R.string.question_continue))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            onSave();
                        })
                        .setNeutralButton(android.R.string.cancel, (dialog, which) -> {
                            setActionSaveEnabled();
                        })
                        .show();
            }
        }
        // For a non-WHS warehouse both errors were cleared above, so the result is always true.
        return (binding.data.whsGroupLayout.getError() == null &&
                binding.data.whsSizeLayout.getError() == null);
    }

    /**
     * Save stays off while the name is empty. Otherwise it is off only when the serial attribute
     * is checked and all four identifier fields are empty. Example: serial checked and only a
     * barcode filled means enabled; serial unchecked means enabled even with all identifiers
     * empty.
     */
    private void setActionSaveEnabled() {
        if (PwskUtils.toText(binding.data.name.getText()).isEmpty()) {
            binding.save.setEnabled(false);
            return;
        }
        binding.save.setEnabled(((binding.data.attribute.attrSerial.isChecked() == false) ||
                PwskUtils.isEmpty(binding.data.serialNo) == false ||
                PwskUtils.isEmpty(binding.data.inventoryId) == false ||
                PwskUtils.isEmpty(binding.data.barcode) == false ||
                PwskUtils.isEmpty(binding.data.rfid) == false
        ));
    }

    private void onSaveClick() {
        String error;
        // The button is disabled at once to stop a second tap from starting another save. It stays
        // disabled after a failed check until a text watcher or the WHS dialog's Cancel calls
        // setActionSaveEnabled again.
        binding.save.setEnabled(false);
        PwskUtils.hideSoftKeyboard(binding.data.name);
        if (PwskUtils.toText(binding.data.name.getText()).isEmpty()) {
            // The error sits on the name layout and is cleared by the name field's focus listener.
            binding.data.nameLayout.setError(getString(R.string.data_value_missing));
            return;
        }
        // The ArticleContext checks run in this fixed order: index, RFID, barcode, inventory
        // number, serial number. Each one receives the layout, the field and the message, and the
        // first false result ends the save attempt.
        error = getString(R.string.tool_index_error);
        if (ArticleContext.isIndexCorrect(binding.data.indexLayout, binding.data.index, error) == false) {
            return;
        }
        error = getString(R.string.tool_rfid_error);
        if (ArticleContext.isRfidCorrect(binding.data.rfidLayout, binding.data.rfid, error) == false) {
            return;
        }
        error = getString(R.string.tool_barcode_error);
        if (ArticleContext.isBarcodeCorrect(binding.data.barcodeLayout, binding.data.barcode, error) == false) {
            return;
        }
        error = getString(R.string.tool_inventory_error);
        if (ArticleContext.isInventoryNumberCorrect(binding.data.inventoryIdLayout, binding.data.inventoryId, error) == false) {
            return;
        }
        error = getString(R.string.tool_serial_no_error);
        if (ArticleContext.isSerialNumberCorrect(binding.data.serialNoLayout, binding.data.serialNo, error) == false) {
            return;
        }
        // Comes last because it may open a dialog that saves on its own. A false result here does
        // not always mean the save is abandoned.
        if (isWHSCorrect() == false) {
            return;
        }
        onSave();
    }

    /**
     * Bound to the main looper, so every case may touch views directly. Scanner drivers, the
     * barcode scanner and the save worker thread all post here, and SAVE_FINISHED and SAVE_FAILURE
     * are the only way the worker reports back.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            View view;
            switch (msg.what) {
                case CollectorDeviceInterface.STATE_SCANNER_TAG: { // UHF tag read
                    if (msg.obj instanceof CollectorTagModel) {
                        CollectorTagModel tag = (CollectorTagModel) msg.obj;
                        // RFID mode 0 stores the tag's TID; any other mode stores the EPC. Setting
                        // the text runs the RFID watcher, which clears the error and recomputes
                        // the save button.
                        binding.data.rfid.setText(ToolroomUtils.getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC());
                    }
                    break;
                }

                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START: { // barcode scanning started, so UHF scanning stops
                    // Starting a barcode scan stops UHF reading, so the two scanners never fill
                    // fields at the same time.
                    stopUHFScanner();
                    break;
                }

                case PwskConstant.HANDLER_MESSAGE_BARCODE: { // barcode read
                    String barcode;
                    if (msg.obj instanceof String) {
                        barcode = (String) msg.obj;
                        // The scanner is stopped after every scan. The code is written only when
                        // the barcode field has focus; scans made while another field is focused
                        // are dropped.
                        DeviceBarcodeScanner.getInstance().stopScan();
                        view = binding.getRoot().findFocus();
                        if (view != null && view.getId() == binding.data.barcode.getId()) {
                            binding.data.barcode.setText(barcode);
                        }
                    }
                    break;
                }

                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE: { // barcode scanner failure
                    DeviceBarcodeScanner.getInstance().stopScan();
                    break;
                }

                case SAVE_FINISHED: {
                    // Sent by the worker after the transaction is marked successful and the
                    // context models are updated, so returning RESULT_OK tells the caller that
                    // ArticleContext holds the saved data.
                    onMyBackPressed(RESULT_OK);
                    break;
                }

                case SAVE_FAILURE: {
                    // The handler already runs on the main thread, so runOnUiThread runs this at
                    // once. Re-enabling save lets the user try again after the transaction was
                    // rolled back.
                    runOnUiThread(() -> binding.save.setEnabled(true));
                    break;
                }

                case CollectorDeviceInterface.STATE_DEVICE_FAILURE: { // result message to show
                    String error;
                    if ((msg.obj instanceof String)) {
                        error = (String) msg.obj;
                        // Empty messages are ignored, so a device can report a failure without
                        // showing a toast.
                        if (error.isEmpty() == false) {
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }

                default:
                    // Message codes not handled above go to the base Handler.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * These codes share the switch with the collector and barcode constants. A value equal to one
     * of them would give duplicate case labels and would not compile.
     */
    static final private int SAVE_FINISHED = 1541;
    static final private int SAVE_FAILURE = 1540;

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, as the
     * activity result API requires. Only RESULT_OK with data writes the barcode; a cancelled
     * camera scan leaves the field as it was.
     */
    private final ActivityResultLauncher<Intent> launchBarcodeActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result != null) {
                            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                                binding.data.barcode.setText(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                            }
                        }
                    });

    /**
     * Recomputes the save button, then applies the visibility rules. Serial number shows for
     * unique or serial articles, and inventory number shows only for unique ones. RFID needs three
     * things together: the unique attribute, the RFID input permission and a UHF device. Hidden
     * fields keep their text here; the checkbox listeners do the clearing.
     */
    private void onAfterAttributeChange() {
        boolean attrUnique = binding.data.attribute.attrUnique.isChecked();
        boolean attrSerial = binding.data.attribute.attrSerial.isChecked();
        setActionSaveEnabled();
        binding.data.serialNoLayout.setVisibility((((attrUnique || attrSerial) == false) ? View.GONE : View.VISIBLE));
        binding.data.inventoryIdLayout.setVisibility(((attrUnique == false) ? View.GONE : View.VISIBLE));
        binding.data.rfidLayout.setVisibility(((attrUnique == false || UserContext.getPermission().isInputRfid() == false || PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this)) == false) ? View.GONE : View.VISIBLE));
    }

    private void dataLogicSetup() {

        // --------------------------------------------------------------------------------------------------
        binding.data.name.setOnFocusChangeListener((v, hasFocus) -> {
            binding.data.nameLayout.setError(null);
        });
        binding.data.name.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                setActionSaveEnabled();
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.index.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.data.indexLayout.setError(null);
                setActionSaveEnabled();
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.attribute.attrUnique.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onAfterAttributeChange();
            binding.data.attribute.attrDestroyable.setEnabled((isChecked == false));
            if (isChecked) {
                binding.data.attribute.attrDestroyable.setChecked(false);
            } else {
                binding.data.inventoryId.setText(null);
                binding.data.rfid.setText(null);
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.attribute.attrSerial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onAfterAttributeChange();
            // The serial number is cleared only when neither serial nor unique remains, which is
            // exactly when its layout is hidden.
            if ((isChecked == false) && (binding.data.attribute.attrUnique.isChecked() == false)) {
                binding.data.serialNo.setText(null);
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.attribute.attrDestroyable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the checked state acts. Unchecking unique here also runs the unique listener
            // when that box was checked, which clears the same fields and re-enables destroyable;
            // clearing again here covers the case where unique was already off.
            if (isChecked) {
                binding.data.attribute.attrUnique.setChecked(false);
                this.onAfterAttributeChange();
                binding.data.inventoryId.setText(null);
                binding.data.rfid.setText(null);
            }
        });
        // The checkboxes were set before these listeners existed, so visibility for the loaded
        // attributes is applied once by hand.
        this.onAfterAttributeChange();

        // --------------------------------------------------------------------------------------------------
        binding.data.serialNo.setOnFocusChangeListener((v, hasFocus) -> {
            binding.data.serialNoLayout.setError(null);
        });
        binding.data.serialNo.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.data.serialNoLayout.setError(null);
                setActionSaveEnabled();
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.inventoryId.setOnFocusChangeListener((v, hasFocus) -> {
            binding.data.inventoryIdLayout.setError(null);
        });
        binding.data.inventoryId.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.data.inventoryIdLayout.setError(null);
                setActionSaveEnabled();
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.barcodeLayout.setVisibility(((UserContext.getPermission().isInputBarcode() == false) ? View.GONE : View.VISIBLE));
        binding.data.barcodeLayout.setStartIconOnClickListener(click -> {
                    int deviceType = ToolroomUtils.getDeviceTypeInt(context);
                    // A device with a hardware scanner uses it, and the result arrives through the
                    // handler. Only otherwise does a camera device open the camera screen. A
                    // device that is neither does nothing.
                    if (PwskUtils.isBarcodeDevice(deviceType)) {
                        DeviceBarcodeScanner.getInstance().startScan(handler);
                        return;
                    }
                    if (PwskUtils.isCameraDevice(deviceType)) {
                        launchBarcodeActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
                        return;
                    }
                }
        );
        binding.data.barcode.setOnFocusChangeListener((v, hasFocus) -> {
            binding.data.barcodeLayout.setError(null);
        });
        binding.data.barcode.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.data.barcodeLayout.setError(null);
                setActionSaveEnabled();
            }
        });

        // --------------------------------------------------------------------------------------------------
        binding.data.rfidLayout.setStartIconOnClickListener(click -> {
            PwskUtils.hideSoftKeyboard(click);
            // A scan starts or stops only while the RFID field is empty, so a filled value is not
            // overwritten by a new read. Focus moves to the field in either case.
            if (PwskUtils.toText(binding.data.rfid.getText()).isEmpty()) {
                toggleUHFScanner();
            }
            binding.data.rfidLayout.setError(null);
            binding.data.rfid.requestFocus();
        });
        binding.data.rfid.setOnFocusChangeListener((v, hasFocus) -> {
            binding.data.rfidLayout.setError(null);
        });
        binding.data.rfid.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.data.rfidLayout.setError(null);
                setActionSaveEnabled();
            }
        });

    }

    private void dataSetup() {
        // Reads the current context models. Each dictionary dropdown is hidden when its table has
        // no rows. A stored ref of 0 means "none", so nothing is preselected in that case.
        SQLiteDatabase sqLiteDatabase = Database.getReadable();
        ArticleHeaderModel header = ArticleContext.getArticleHeader();
        ArticleDetailsModel details = ArticleContext.getArticleDetails();
        binding.data.name.setText(header.getName());
        binding.data.description.setText(header.getDescription());
        binding.data.index.setText(header.getIndex());
        binding.data.indexExtra.setText(header.getIndexExtra());
        binding.data.catalog.setText(header.getCatalog());
        binding.data.unitMeasure.setText(header.getUnitMeasure());
        // --------------------------------------------------------------------------------------------------
        if ((new SQLAccess(sqLiteDatabase)).isQueryEmpty("select * from tool_groups order by tg_description", null)) {
            binding.data.groupLayout.setVisibility(View.GONE);
        } else {
            ToolroomUtils.setupDictionaryView(new ToolGroupCursorAdapter(context), binding.data.groupLayout, binding.data.group);
            if (header.getGroupRef() != 0L) {
                ToolroomUtils.setupDictionaryInput(new ToolGroupModel(header.getGroupRef()), binding.data.group);
            }
        }
        // --------------------------------------------------------------------------------------------------
        if ((new SQLAccess(sqLiteDatabase)).isQueryEmpty("select * from tool_types order by tt_description", null)) {
            binding.data.typeLayout.setVisibility(View.GONE);
        } else {
            ToolroomUtils.setupDictionaryView(new ToolTypeCursorAdapter(context), binding.data.typeLayout, binding.data.type);
            if (header.getTypeRef() != 0L) {
                ToolroomUtils.setupDictionaryInput(new ToolTypeModel(header.getTypeRef()), binding.data.type);
            }
        }
        // --------------------------------------------------------------------------------------------------
        if ((new SQLAccess(sqLiteDatabase)).isQueryEmpty("select * from tool_manufactures order by tm_description", null)) {
            binding.data.manufacturerLayout.setVisibility(View.GONE);
        } else {
            ToolroomUtils.setupDictionaryView(new ManufacturerCursorAdapter(context), binding.data.manufacturerLayout, binding.data.manufacturer);
            if (header.getManufacturerRef() != 0L) {
                ToolroomUtils.setupDictionaryInput(new ToolManufacturerModel(header.getManufacturerRef()), binding.data.manufacturer);
            }
        }
        // --------------------------------------------------------------------------------------------------
        binding.data.attribute.attrUnique.setEnabled(header.isNullPwskRef());
        binding.data.attribute.attrSerial.setEnabled(header.isNullPwskRef());
        binding.data.attribute.attrDestroyable.setEnabled(header.isNullPwskRef());
        binding.data.attribute.attrUnique.setChecked(header.isUnique());
        binding.data.attribute.attrSerial.setChecked(header.isSerial());
        binding.data.attribute.attrDestroyable.setChecked(header.isDestroyable());
        // A new article shows a kit or tool label. An existing one shows the card type from
        // ArticleContext instead of the checkboxes, and a null card type hides the whole attribute
        // block.
        if (header.isNullPwskRef()) {
            binding.data.attribute.goodsMasterTypeLabel.setText(context.getString(((header.isToolKit()) ? R.string.tool_card_attr_kit_label : R.string.tool_card_attr_label)));
        } else {
            SpannableStringBuilder cardType;
            cardType = ArticleContext.getCardType(context, header);
            if (cardType == null) {
                binding.data.attribute.getRoot().setVisibility(View.GONE);
            } else {
                binding.data.attribute.attrLayout.setVisibility(View.GONE);
                binding.data.attribute.goodsMasterTypeLabel.setText(cardType, TextView.BufferType.SPANNABLE);
            }
        }
        // --------------------------------------------------------------------------------------------------
        binding.data.whsGroupLayout.setVisibility((UserContext.getWarehouse().isWorkplaceHealthAndSafety() &&
                (new SQLAccess(sqLiteDatabase)).isQueryEmpty("select * from whs_groups order by whsg_description", null) == false ? View.VISIBLE : View.GONE));
        if (binding.data.whsGroupLayout.getVisibility() == View.VISIBLE) {
            ToolroomUtils.setupDictionaryView(new WHSGroupCursorAdapter(context), binding.data.whsGroupLayout, binding.data.whsGroup);
            if (header.getWhsGroupRef() != 0L) {
                ToolroomUtils.setupDictionaryInput(new WHSGroupModel(header.getWhsGroupRef()), binding.data.whsGroup);
            }
        }
        // --------------------------------------------------------------------------------------------------
        binding.data.whsSizeLayout.setVisibility((UserContext.getWarehouse().isWorkplaceHealthAndSafety() &&
                (new SQLAccess(sqLiteDatabase)).isQueryEmpty("select * from whs_sizes order by whss_description", null) == false ? View.VISIBLE : View.GONE));
        if (binding.data.whsSizeLayout.getVisibility() == View.VISIBLE) {
            ToolroomUtils.setupDictionaryView(new WHSSizeCursorAdapter(context), binding.data.whsSizeLayout, binding.data.whsSize);
            if (header.getWhsSizeRef() != 0L) {
                ToolroomUtils.setupDictionaryInput(new WHSSizeModel(header.getWhsSizeRef()), binding.data.whsSize);
            }
        }
        // --------------------------------------------------------------------------------------------------
        binding.data.notes.setText(details.getNotes());
        binding.data.serialNo.setText(details.getSerialNumber());
        binding.data.inventoryId.setText(details.getInventoryNumber());
        binding.data.barcode.setText(details.getBarcode());
        binding.data.rfid.setText(details.getUhfCode());
        // --------------------------------------------------------------------------------------------------
        if ((new SQLAccess(sqLiteDatabase)).isQueryEmpty("select * from status order by st_description", null)) {
            binding.data.statusLayout.setVisibility(View.GONE);
        } else {
            ToolroomUtils.setupDictionaryView(new StatusCursorAdapter(context), binding.data.statusLayout, binding.data.status);
            if (details.getStatusPwskRef() != 0L) {
                ToolroomUtils.setupDictionaryInput(new StatusModel(details.getStatusPwskRef()), binding.data.status);
            }
        }
    }

    /**
     * Starts from a copy of the context header, so fields with no view, such as the ref, carry
     * over. Each dictionary ref is reset to 0 and set again only when the text is non-empty and a
     * row was picked. The picked row's _id is then looked up and its ref stored. Example: picking
     * the group row with _id 7 queries with "7" and stores that row's ref, while clearing the text
     * stores 0. onSave's worker thread calls this method.
     */
    private ArticleHeaderModel headerPartAssembly() {
        ArticleHeaderModel header = new ArticleHeaderModel();
        PwskViewBindingCursorAdapter adapter;
        header.copyFields(ArticleContext.getArticleHeader());
        header.setName(PwskUtils.toText(binding.data.name.getText()));
        header.setDescription(PwskUtils.toText(binding.data.description.getText()));
        header.setUnique(binding.data.attribute.attrUnique.isChecked());
        header.setSerial(binding.data.attribute.attrSerial.isChecked());
        header.setDestroyable(binding.data.attribute.attrDestroyable.isChecked());
        header.setIndex(PwskUtils.toText(binding.data.index.getText()));
        header.setIndexExtra(PwskUtils.toText(binding.data.indexExtra.getText()));
        header.setCatalog(PwskUtils.toText(binding.data.catalog.getText()));
        header.setUnitMeasure(PwskUtils.toText(binding.data.unitMeasure.getText()));
        // --------------------------------------------------------------------------------------------------
        String text = PwskUtils.toText(binding.data.group.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.data.group.getAdapter();
        header.setGroupRef(0L);
        if (text.isEmpty() == false && adapter != null && adapter.getLastClickedId() != -1L) {
            header.setGroupRef(new ToolGroupModel("select * from tool_groups where _id=?",
                    new String[]{Long.toString(adapter.getLastClickedId())})
                    .getPwskRef());
        }
        // --------------------------------------------------------------------------------------------------
        text = PwskUtils.toText(binding.data.type.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.data.type.getAdapter();
        header.setTypeRef(0L);
        if (text.isEmpty() == false && adapter != null && adapter.getLastClickedId() != -1L) {
            header.setTypeRef(new ToolTypeModel("select * from tool_types where _id=?",
                    new String[]{Long.toString(adapter.getLastClickedId())})
                    .getPwskRef());
        }
        // --------------------------------------------------------------------------------------------------
        text = PwskUtils.toText(binding.data.manufacturer.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.data.manufacturer.getAdapter();
        header.setManufacturerRef(0L);
        if (text.isEmpty() == false && adapter != null && adapter.getLastClickedId() != -1L) {
            header.setManufacturerRef(new ToolManufacturerModel("select * from tool_manufactures where _id=?",
                    new String[]{Long.toString(adapter.getLastClickedId())})
                    .getPwskRef());
        }
        // --------------------------------------------------------------------------------------------------
        text = PwskUtils.toText(binding.data.whsGroup.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.data.whsGroup.getAdapter();
        header.setWhsGroupRef(0L);
        if (text.isEmpty() == false && adapter != null && adapter.getLastClickedId() != -1L) {
            header.setWhsGroupRef(new WHSGroupModel("select * from whs_groups where _id=?",
                    new String[]{Long.toString(adapter.getLastClickedId())})
                    .getPwskRef());
        }
        // --------------------------------------------------------------------------------------------------
        text = PwskUtils.toText(binding.data.whsSize.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.data.whsSize.getAdapter();
        header.setWhsSizeRef(0L);
        if (text.isEmpty() == false && adapter != null && adapter.getLastClickedId() != -1L) {
            header.setWhsSizeRef(new WHSSizeModel("select * from whs_sizes where _id=?",
                    new String[]{Long.toString(adapter.getLastClickedId())})
                    .getPwskRef());
        }
        return header;
    }

    /**
     * Built like the header from a copy of the context details. Status differs: it is overwritten
     * only when a row was picked, so empty status text keeps the copied ref rather than resetting
     * it to 0.
     */
    private ArticleDetailsModel detailsPartAssembly() {
        ArticleDetailsModel details = new ArticleDetailsModel();
        PwskViewBindingCursorAdapter statusAdapter;
        details.copyFields(ArticleContext.getArticleDetails());
        details.setNotes(PwskUtils.toText(binding.data.notes.getText()));
        details.setSerialNumber(PwskUtils.toText(binding.data.serialNo.getText()));
        details.setInventoryNumber(PwskUtils.toText(binding.data.inventoryId.getText()));
        details.setBarcode(PwskUtils.toText(binding.data.barcode.getText()));
        details.setUhfCode(PwskUtils.toText(binding.data.rfid.getText()));
        statusAdapter = (PwskViewBindingCursorAdapter) binding.data.status.getAdapter();
        if (statusAdapter != null && statusAdapter.getLastClickedId() != -1L) {
            details.setStatusPwskRef(new StatusModel("select * from status where _id=?",
                    new String[]{Long.toString(statusAdapter.getLastClickedId())})
                    .getPwskRef());
        }
        return details;
    }

    private void onSave() {
        // Each save runs on a new single-thread executor, away from the main thread. Results come
        // back only as handler messages.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                SQLiteDatabase sqLiteDatabase = Database.getWritable();
                // Header and details commit or roll back together. endTransaction in the finally
                // block runs on success and on every exception.
                sqLiteDatabase.beginTransaction();
                try {
                    ArticleHeaderModel header = headerPartAssembly();
                    ArticleDetailsModel details = detailsPartAssembly();
                    // A null header ref means a new article, and an insert result of -1 counts as
                    // failure. An existing header has its problem flag and description cleared,
                    // and an update touching fewer than one row counts as failure.
                    if (header.isNullPwskRef()) {
                        if (header.insert(sqLiteDatabase, true) == -1L) {
                            throw new Exception(ArticleEditActivity.this.getString(R.string.tool_card_creation_failure));
                        }
                    } else {
                        header.setProblem(false);
                        header.setProblemDescription(null);
                        if (header.update(sqLiteDatabase, true) < 1) {
                            throw new Exception(ArticleEditActivity.this.getString(R.string.tool_card_edit_failure));
                        }
                    }
                    // The header is written first because the details are linked to the header ref
                    // read after that insert or update.
                    details.setHeaderPwskRef(header.getPwskRef());
                    if (details.isNullPwskRef()) {
                        // A new item of a unique article is marked as accepted on goods receipt
                        // before ArticleContext.insertToolItem writes it with the creation failure
                        // message.
                        if (header.isUnique()) {
                            details.setGoodsReceiptAcceptance(true);
                        }
                        ArticleContext.insertToolItem(sqLiteDatabase, details, ArticleEditActivity.this.getString(R.string.tool_card_creation_failure));
                    } else {
                        details.setProblem(false);
                        details.setProblemDescription(null);
                        if ((details.update(sqLiteDatabase, true) < 1)) {
                            throw new Exception(ArticleEditActivity.this.getString(R.string.tool_card_edit_failure));
                        }
                    }
                    // Marked successful before the context models are updated, so ArticleContext
                    // receives the new values only when every write succeeded.
                    sqLiteDatabase.setTransactionSuccessful();
                    ArticleContext.getArticleHeader().copyFields(header);
                    ArticleContext.getArticleDetails().copyFields(details);
                    sendMessage(SAVE_FINISHED);
                } catch (Exception e) {
                    // Any exception, including the failure messages thrown above, becomes
                    // SAVE_FAILURE carrying its message. The finally block then rolls the
                    // transaction back.
                    sendMessage(SAVE_FAILURE, PwskUtils.getExceptionMessage(e));
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        });
    }
}
