/*
 * Runs the editing screen for the header of one stock document, which is held in DocumentContext.
 * On start it either creates a new document, choosing from the user's permitted types and
 * inserting the row on a worker thread, or shows the existing one. All device and worker results
 * arrive at one main-looper handler, which routes each message code to a UI update, a save step or
 * finish. This includes barcode scans, UHF collector tags and results of background tasks. Saving
 * runs buildAndVerifyDocument and an optional UHF or NFC sign-off through onSignOff, then onSave
 * writes in a transaction. Back offers deleting the document with its items.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.device.nfc.PWSKNFCManager;
import pl.com.rennemex.android.pwsk.device.nfc.PwskNfcUtils;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ContractorCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.CostCenterCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.OrderCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.PlaceCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.WarehouseCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentMainBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.BaseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.OrderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.PlaceModel;
import pl.com.rennemex.android.pwsk.toolroom.model.TermModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public class DocumentActivity extends PwskBaseActivity {
    private static final String TAG = DocumentActivity.class.getSimpleName();
    private Context context;
    private DocumentMainBinding binding;
    private SearchView searchView;
    /**
     * Id of the input that had focus when the search action expanded. A value of 0 means none of
     * the four dictionary inputs had focus, so no scan starts and a submitted query goes nowhere.
     */
    private int focused = 0;
    /**
     * Last dialog shown. It is kept so that onPause can dismiss it while it is still showing.
     */
    private AlertDialog dialog;
    /**
     * Set to null when PWSKNFCManager.getInstance throws in onCreate. Each use in
     * startDocumentActivity and onPause checks for null first.
     */
    private PWSKNFCManager nfc;
    /**
     * While true, a UHF or NFC tag is treated as a signature and goes to onSignOff instead of
     * selecting a contractor. The setter also disables the toggle, save and items buttons.
     */
    private boolean isInSavingMode = false;
    /**
     * Cleared by verifyDataModel around its own setText, so the text watchers skip the text it
     * writes instead of running a barcode lookup on it.
     */
    private boolean isTextWatching = true;
    /**
     * Info text of an overdue term that does not block, set by buildAndVerifyDocument. When it is
     * non-null, the items button asks for confirmation before opening the items list.
     */
    private String termWarning;
    /**
     * Bound to the main looper, so each case below runs on the UI thread. Messages come from the
     * barcode scanner, from the Collector registered in onResume and from worker runnables through
     * PwskHandlerRunnable.sendMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            CollectorTagModel collectorTagModel;
            // A missing or non-string payload becomes an empty string, which the toast cases check
            // before showing anything.
            String message = (msg.obj instanceof String) ? (String) msg.obj : "";
            switch (msg.what) {
                // When the barcode scanner reports that it has started, the UHF collector scan is
                // stopped.
                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START -> Collector.stopScanner();
                // A decoded barcode stops scanning and is submitted as the search query.
                // onQueryTextSubmit then writes it into the field that had focus.
                case PwskConstant.HANDLER_MESSAGE_BARCODE -> {
                    if (msg.obj instanceof String) {
                        DeviceBarcodeScanner.getInstance().stopScan();
                        searchView.setQuery((String) msg.obj, true);
                    }
                }
                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE -> {
                    DeviceBarcodeScanner.getInstance().stopScan();
                    searchView.setQuery(null, true);
                }
                // The collector stopping leaves saving mode, which re-enables the buttons.
                case CollectorDeviceInterface.STATE_SCANNER_TERMINATED -> setInSavingMode(false);
                case CollectorDeviceInterface.STATE_SCANNER_TAG -> {
                    collectorTagModel = (msg.obj instanceof CollectorTagModel) ? (CollectorTagModel) msg.obj : null;
                    if (collectorTagModel != null) {
                        // An RFID mode preference of 0 takes the tag's TID as the code, and any
                        // other value takes the EPC.
                        String code = (ToolroomUtils.getRfidMode(context) == 0) ?
                                collectorTagModel.getTID() : collectorTagModel.getEPC();
                        // During authorization the tag signs the document. Otherwise the tag is
                        // looked up as a contractor's UHF code and shown in the contractor field.
                        if (isInSavingMode) {
                            onSignOff(true, code);
                        } else {
                            runOnUiThread(() -> verifyDataModel(new ContractorModel("select * from contractors where upper(ctr_uhf_code)=?",
                                            new String[]{code}), binding.contractorLayout, binding.contractorInput,
                                            getString(R.string.document_no_contractor_error)));
                        }
                    }
                }
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE -> {
                    if (!message.isEmpty()) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog cannot be cancelled because it has a listener, so the only way out is
                // OK, which finishes the activity.
                case ToolroomConstant.DOCUMENT_CREATION_FAILURE -> info(message, ((dialog, which) -> finish()));
                // The new document row exists, so the form can now be filled and shown.
                case ToolroomConstant.DOCUMENT_CREATION_SUCCESSFUL -> startDocumentActivity();
                // Sent by the save button when the toggle is in UHF mode. The next tag read comes
                // back as STATE_SCANNER_TAG while isInSavingMode is true.
                case ToolroomConstant.DOCUMENT_SAVE_UHF -> {
                    Collector.startReadingMode();
                    Collector.startScanner(false);
                }
                // Buttons are re-enabled so the user can try saving again after reading the
                // message.
                case ToolroomConstant.DOCUMENT_SAVE_FAILURE -> {
                    setInSavingMode(false);
                    info(message, null);
                }
                // The wording depends on whether the save needed authorization. Confirming
                // finishes the activity.
                case ToolroomConstant.DOCUMENT_SAVE_SUCCESSFUL -> info(getString((isAuthorizationRequested()) ? R.string.document_save_authorization_successful :
                                R.string.document_data_changed),
                        ((dialog, which) -> finish()));
                // The deletion batch from onMyBackPressed has finished. finish also clears
                // DocumentContext.
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_COMPLETED -> finish();
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_FAILURE -> {
                    if (!message.isEmpty()) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    runOnUiThread(() -> binding.buttonItems.setText(getString(R.string.action_document_items)));
                    finish();
                }
                // The payload is the number of items still left to collect, and a value of 1 or
                // less shows the wait text instead. For example, with 3 items the values 2, 1 and
                // 0 arrive, so the button shows "2", then the wait text twice.
                case ToolroomConstant.DOCUMENT_DELETION_COUNT_DOWN -> runOnUiThread(() -> {
                    int recordsCount = msg.obj instanceof Integer ? (Integer) msg.obj : 0;
                    if (recordsCount <= 1) {
                        binding.buttonItems.setText(getString(R.string.info_wait));
                    } else {
                        binding.buttonItems.setText(Integer.toString(recordsCount));
                    }
                });
                default -> super.handleMessage(msg);
            }
        }
    };
    /**
     * Result of the camera scanner. RESULT_OK submits the scanned text as the query, and any other
     * code clears the query. A result with no data is ignored.
     */
    private final ActivityResultLauncher<Intent> barcodeScannerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (result.getData() != null) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                searchView.setQuery(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT), true);
                            } else {
                                searchView.setQuery(null, true);
                            }
                        }
                    }
            );
    /**
     * The item count may have changed, so the button label and field locking are recomputed. A
     * result other than RESULT_OK puts a message under the contractor field.
     */
    private final ActivityResultLauncher<Intent> itemsListActivityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        refreshContentView();
                        if (result.getResultCode() != Activity.RESULT_OK) {
                            binding.contractorLayout.setError(context.getString(R.string.document_nothing_to_select_message));
                        }
                    }
            );

    /**
     * It is synchronized because worker threads and the handler call it as well as the UI. The
     * widget changes are posted to the UI thread.
     */
    public synchronized void setInSavingMode(boolean inSavingMode) {
        isInSavingMode = inSavingMode;
        runOnUiThread(() -> {
            binding.uhfNfcToggle.setEnabled(!inSavingMode);
            binding.authorizeAndSave.setEnabled(!inSavingMode);
            binding.buttonItems.setEnabled(!inSavingMode);
        });
    }

    private void setTextWatching(boolean enabled) {
        isTextWatching = enabled;
    }

    /**
     * True only when the document type needs authorization and the current warehouse's
     * authorizationRequired is non-zero. onSave additionally treats a value of 1 as requiring the
     * signatory to be the document's contractor.
     */
    public boolean isAuthorizationRequested() {
        return ((DocumentContext.isSubjectToAuthorization()) && UserContext.getWarehouse().getAuthorizationRequired() != 0);
    }

    /**
     * The dialog can be cancelled only when there is no listener. A dialog whose OK carries an
     * action, such as finish, cannot be dismissed in a way that skips that action.
     */
    private void info(String message, DialogInterface.OnClickListener listener) {
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(R.string.info_title)
                .setIcon(R.drawable.ic_info)
                .setMessage(message)
                .setCancelable(listener == null)
                .setNeutralButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Asks before deleting. On yes, a DocumentItemsBatchTask with -1 collects the document's items
     * and deletes the document. Its completion or failure message finishes the activity.
     */
    public void onMyBackPressed() {
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                .setMessage(R.string.document_deletion_warning)
                .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (btnDialog, i) ->
                        Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, -1, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                            @Override
                            public List<DocumentItemPair> getItemPairsList(@NonNull final SQLiteDatabase database, final Handler handler) {
                                List<DocumentItemPair> pairs = new ArrayList<>();
                                // All rows of the current document are read, including those with
                                // zero quantity.
                                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select * from document_items where di_document=?", new String[]{DocumentContext.getDocument().getPwskRefString()})) {
                                    int counter = cursor.getCount();
                                    if (cursor.moveToFirst()) {
                                        do {
                                            // The counter is decremented before each send, so the
                                            // count shown falls to 0 on the last row.
                                            --counter;
                                            pairs.add(new DocumentItemPair(new DocumentItemModel(cursor), null));
                                            if (handler != null) {
                                                handler.obtainMessage(ToolroomConstant.DOCUMENT_DELETION_COUNT_DOWN, counter).sendToTarget();
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                }
                                return pairs;
                            }

                            @Override
                            public void finalizeTransaction(@NonNull final SQLiteDatabase database, final Handler handler) {
                                // Runs after the items are handled and removes the document header
                                // itself.
                                DocumentContext.getDocument().delete(database);
                            }

                            @Override
                            public String getExceptionMessage(Handler handler) {
                                return getString(R.string.document_deletion_failed);
                            }
                        })))
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System back is routed to the same delete confirmation as the home button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.action_search_menu, menu);
                final MenuItem searchItem = menu.findItem(R.id.action_search);
                searchView = (SearchView) searchItem.getActionView();
                MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        // Remembers which input had focus when the search action was opened,
                        // because submitted or scanned text goes into that field.
                        focused = 0;
                        if (getCurrentFocus() != null) {
                            focused = getCurrentFocus().getId();
                        }
                        if (focused == R.id.contractor_input) {
                            searchView.setQueryHint(binding.contractorLayout.getHint());
                        } else if (focused == R.id.place_input) {
                            searchView.setQueryHint(binding.placeLayout.getHint());
                        } else if (focused == R.id.order_input) {
                            searchView.setQueryHint(binding.orderLayout.getHint());
                        } else if (focused == R.id.cost_center_input) {
                            searchView.setQueryHint(binding.costCenterLayout.getHint());
                        } else {
                            searchView.setQueryHint(getString(R.string.action_search_barcode_title));
                            // Any other focused view counts as no target.
                            focused = 0;
                        }
                        // A scan starts only for one of the four dictionary inputs. Barcode
                        // devices use the hardware scanner, and other devices open the camera
                        // scanner activity.
                        if (focused != 0) {
                            if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(context))) {
                                DeviceBarcodeScanner.getInstance().startScan(handler);
                            } else {
                                barcodeScannerLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
                            }
                        }
                        // Returning false keeps the action view collapsed when no dictionary input
                        // had focus.
                        return (focused != 0);
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        return true;
                    }
                };
                searchItem.setOnActionExpandListener(onActionExpandListener);
                searchView.setQueryHint(getString(R.string.action_search_barcode_title));
                searchView.setSubmitButtonEnabled(true);
                // The search box takes digits only.
                searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // An empty query is ignored. Either way the search view collapses
                        // afterwards.
                        if (!query.isEmpty()) {
                            if (focused == R.id.contractor_input) {
                                // Setting the text fires that field's text watcher, which looks
                                // the value up as a barcode.
                                runOnUiThread(() -> binding.contractorInput.setText(query));
                            } else if (focused == R.id.place_input) {
                                runOnUiThread(() -> binding.placeInput.setText(query));
                            } else if (focused == R.id.order_input) {
                                runOnUiThread(() -> binding.orderInput.setText(query));
                            } else if (focused == R.id.cost_center_input) {
                                runOnUiThread(() -> binding.costCenterInput.setText(query));
                            }
                        }
                        searchItem.collapseActionView();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // Typing is not handled here. Only submit acts.
                        return false;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        });
        // Kept as a field because lambdas, inner listeners and the handler need a Context.
        context = this;
        binding = DocumentMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        // The form stays hidden until startDocumentActivity fills it, so nothing shows while a new
        // document is still being chosen or created.
        binding.getRoot().setVisibility(View.GONE);
        try {
            nfc = PWSKNFCManager.getInstance(this);
        } catch (Exception e) {
            nfc = null;
        }
        // A null reference means the document is not created yet. If other warehouses still have
        // documents waiting to sync, the user is warned first. "_LIST_" in the warning is replaced
        // by that list on its own lines.
        if (DocumentContext.getDocument().isNullPwskRef()) {
            StringBuilder warehousesWithDocuments = DocumentContext.warehousesListWithDocuments();
            if (warehousesWithDocuments.length() > 0) {
                dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                        .setMessage(getString(R.string.warning_sync_pending).replace("_LIST_", System.lineSeparator() + warehousesWithDocuments + System.lineSeparator()))
                        .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (warningDialog, i) -> chooseTypeCreateDocumentStartActivity())
                        .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, (warningDialog, i) -> finish())
                        .show();
            } else {
                chooseTypeCreateDocumentStartActivity();
            }
        } else {
            // An existing document is shown directly.
            startDocumentActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On UHF devices, earlier collector handlers are cleared and this handler is registered
        // with the finder power preference. Doing this on each resume brings the activity back to
        // receiving tags after another screen used the collector.
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), ToolroomUtils.getDeviceType(this),
                    ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), false, false, handler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // NFC reader mode is switched off while the activity is not in front, and the dialog is
        // dismissed and dropped.
        if (nfc != null) {
            nfc.disableReaderMode(this);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Every exit clears DocumentContext and reports RESULT_OK, whether the document was saved,
     * deleted or never created.
     */
    @Override
    public void finish() {
        DocumentContext.clear();
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through the same delete confirmation as back.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The UHF trigger key toggles the collector between stopped and reading. On barcode devices it
     * also stops a running barcode scan. The key is consumed, so super is not called for it.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        int deviceTypeInt = ToolroomUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isUHFKeyCode(deviceTypeInt, keyCode)) {
            if (PwskUtils.isBarcodeDevice(deviceTypeInt)) {
                DeviceBarcodeScanner.getInstance().stopScan();
            }
            if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
                if (Collector.isScannerRunning()) {
                    Collector.stopScanner();
                } else {
                    Collector.startReadingMode();
                    Collector.startScanner(false);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With no permitted types, the user is told and the activity finishes. With one type, it is
     * created at once. With more, a dialog that cannot be cancelled offers a choice, and its
     * cancel button finishes.
     */
    private void chooseTypeCreateDocumentStartActivity() {
        List<DocumentTypeModel> permittedTypes = UserContext.getPermittedDocumentTypesList();
        int permittedTypesListSize = permittedTypes.size();
        if (permittedTypesListSize == 0) {
            info(getString(R.string.no_permission_for_document_given), (dialog, i) -> finish());
        } else if (permittedTypesListSize == 1) {
            createDocumentAndStartActivity(permittedTypes.get(0));
        } else {
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setSingleChoiceItems(new ArrayAdapter<>(this, pl.com.rennemex.android.pwsk.R.layout.pwsk_popup_item, permittedTypes), -1, (builder, i) -> {
                        AlertDialog alert = (AlertDialog) builder;
                        // The chosen type is read back from the dialog's list adapter at the
                        // tapped position.
                        DocumentTypeModel documentTypeRecord = (DocumentTypeModel) alert.getListView().getAdapter().getItem(i);
                        createDocumentAndStartActivity(documentTypeRecord);
                        builder.dismiss();
                    })
                    .setTitle(R.string.action_document_creation_title)
                    .setIcon(R.mipmap.new_document)
                    .setCancelable(false)
                    .setNeutralButton(android.R.string.cancel, (builder, i) -> finish())
                    .show();
        }
    }

    /**
     * The cost center starts from the warehouse default. For RW, RWZ and PRZ documents, when that
     * default is 0 and the warehouse takes it from the customer, the contractor's cost center is
     * used. This can run on a worker thread, so the widgets are changed through runOnUiThread.
     */
    private void refreshCostCenterInput() {
        long documentCostCenterRef = UserContext.getWarehouse().getCostCenterDefaultRef();
        int documentType = DocumentContext.getDocumentType();
        if ((documentType == ToolroomConstant.DOCUMENT_TYPE_RW || documentType == ToolroomConstant.DOCUMENT_TYPE_RWZ || documentType == ToolroomConstant.DOCUMENT_TYPE_PRZ)
                && documentCostCenterRef == 0 && UserContext.getWarehouse().isCostCenterDefaultFromCustomer()) {
            documentCostCenterRef = DocumentContext.getContractor().getCostCenterRef();
        }
        // Copied into a final variable so the lambda can capture it.
        final long costCenterRef = documentCostCenterRef;
        runOnUiThread(() -> {
            binding.costCenterInput.setText(null);
            ToolroomUtils.setupDictionaryInput(new CostCenterModel(costCenterRef), binding.costCenterInput);
        });
    }

    /**
     * Builds and inserts the new document on a single-thread executor. The contractor preset by
     * the document type becomes the context contractor, or null when its reference is 0.
     */
    private void createDocumentAndStartActivity(final DocumentTypeModel documentTypeRecord) {
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                SQLiteDatabase database = Database.getWritable();
                try {
                    DocumentModel newRecord = new DocumentModel(documentTypeRecord);
                    long contractorRef = newRecord.getContractorRef();
                    if (contractorRef == 0) {
                        DocumentContext.setContractor(null);
                    } else {
                        DocumentContext.setContractor(new ContractorModel(contractorRef));
                    }
                    // An insert result of -1 is turned into an exception, so it takes the same
                    // failure path as any other error.
                    if (newRecord.insert(database, true) != -1) {
                        // The inserted record's fields, including its new reference, go into the
                        // shared context document before the success message shows the form.
                        DocumentContext.getDocument().copyFields(newRecord);
                        refreshCostCenterInput();
                        sendMessage(ToolroomConstant.DOCUMENT_CREATION_SUCCESSFUL);
                    } else {
                        throw new Exception(context.getString(R.string.document_creation_failure));
                    }
                } catch (Exception exc) {
                    PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(exc));
                    sendMessage(ToolroomConstant.DOCUMENT_CREATION_FAILURE, PwskUtils.getExceptionMessage(exc));
                }
            }
        });
    }

    private PwskViewBindingCursorAdapter getCursorAdapter(AppCompatAutoCompleteTextView view) {
        return (PwskViewBindingCursorAdapter) view.getAdapter();
    }

    /**
     * Shows a found dictionary record in its input. With no adapter nothing happens. A reference
     * of 0 only sets the error. Otherwise the adapter is filtered by the record's text, and the
     * callback receives the match count.
     */
    private void verifyDataModel(BaseModel dataModel, TextInputLayout layout, AppCompatAutoCompleteTextView view, String emptyErrorMsg) {
        layout.setError(null);

        PwskViewBindingCursorAdapter adapter = getCursorAdapter(view);
        if (adapter != null) {
            if (dataModel.getPwskRef() == 0) {
                layout.setError(emptyErrorMsg);
            } else {
                adapter.getFilter().filter(dataModel.toString(), (count -> {
                    // Text watching is off around setText, so this text is not looked up again as
                    // a barcode.
                    setTextWatching(false);
                    view.setText(dataModel.toString());
                    // No match clears the adapter's remembered choice and shows the error. Exactly
                    // one match remembers the record id and moves focus to the next field. More
                    // than one match shows the text with no choice made.
                    if (count == 0) {
                        adapter.setLastClickedId(0);
                        layout.setError(emptyErrorMsg);
                    } else if (count == 1) {
                        adapter.setLastClickedId(dataModel.getRecordId());
                        view.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                    }
                    setTextWatching(true);
                }));
            }
        }
    }

    /**
     * Only non-zero references are written back. A field whose reference is 0 keeps whatever text
     * it has.
     */
    private void refreshDictionaryInput(final DocumentModel dataModel) {
        if (dataModel.getContractorRef() != 0) {
            ToolroomUtils.setupDictionaryInput(new ContractorModel(dataModel.getContractorRef()), binding.contractorInput);
        }
        if (dataModel.getPlaceRef() != 0) {
            ToolroomUtils.setupDictionaryInput(new PlaceModel(dataModel.getPlaceRef()), binding.placeInput);
        }
        if (dataModel.getOrderRef() != 0) {
            ToolroomUtils.setupDictionaryInput(new OrderModel(dataModel.getOrderRef()), binding.orderInput);
        }
        if (dataModel.getCostCenterRef() != 0) {
            ToolroomUtils.setupDictionaryInput(new CostCenterModel(dataModel.getCostCenterRef()), binding.costCenterInput);
        }
        if (dataModel.getWarehouseToRef() != 0) {
            ToolroomUtils.setupDictionaryInput(new WarehouseModel(dataModel.getWarehouseToRef()), binding.warehouseToInput);
        }
    }

    /**
     * Stores the contractor now typed, or null when it does not resolve. The cost center is
     * refreshed only when the reference changed, for example from 5 to 7, and not when it stays 5.
     */
    private void onContractorDependency() {
        long formerContractorRef = DocumentContext.getContractor().getPwskRef();
        ContractorModel currentContractor = buildContractorModel();
        DocumentContext.setContractor(currentContractor.isNullPwskRef() ? null : currentContractor);
        if (formerContractorRef != currentContractor.getPwskRef()) {
            refreshCostCenterInput();
        }
    }

    /**
     * Called from the NFC removal callback, so the work is posted to the UI thread. The tag id is
     * upper-cased to match upper(ctr_rfid_code).
     */
    private void onTagNFC(String tagId) {
        runOnUiThread(() -> {
            if (isInSavingMode) {
                onSignOff(false, tagId);
            } else {
                verifyDataModel(new ContractorModel("select * from contractors where upper(ctr_rfid_code)=?", new String[]{tagId.toUpperCase()}),
                        binding.contractorLayout, binding.contractorInput, getString(R.string.document_no_contractor_error));
                onContractorDependency();
            }
        });
    }

    private void onNFCReader() {
        try {
            nfc = PWSKNFCManager.getInstance(this);
            // With NFC turned off saving mode is left. A null nfc or a throwing getInstance lands
            // in the catch below.
            if (nfc.getAdapter().isEnabled()) {
                Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_hold_hint, Toast.LENGTH_SHORT).show();
                nfc.enableReaderMode(this, tag -> {
                    // Notice: Cannot show Toast messages from OnTagDiscovered thread.
                    String nfcTagId = PwskNfcUtils.isNDEFCompatible(tag) ? PwskNfcUtils.readNdefTagId(tag) :
                            PwskNfcUtils.readMifareTagId(tag);
                    if (nfcTagId == null) {
                        runOnUiThread(() -> Toast.makeText(context,
                                getString(pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_tag_ndef_data_issue), Toast.LENGTH_SHORT).show());
                    } else {
                        runOnUiThread(() -> Toast.makeText(context, pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_slide_away_hint, Toast.LENGTH_SHORT).show());
                        // The tag is ignored until it has been out of range for 250 ms. Only then
                        // does onTagNFC run, which matches the slide-away hint shown just before.
                        nfc.getAdapter().ignore(tag, 250, () -> onTagNFC(nfcTagId), null);
                    }
                });
            } else {
                // NFC is off on the device.
                setInSavingMode(false);
            }
        } catch (Exception e) {
            setInSavingMode(false);
            Toast.makeText(context, PwskUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills and shows the form for the document in DocumentContext, wires the buttons and the date
     * pickers, attaches the dictionary adapters and text watchers, and clears fields that the
     * document type does not use.
     */
    private void startDocumentActivity() {
        DocumentModel document = DocumentContext.getDocument();
        int documentTypeRef = (int) document.getDocumentTypeRef();
        setTitle(DocumentContext.documentTypeToString());
        binding.getRoot().setVisibility(View.VISIBLE);
        refreshContentView();
        // The toggle's tag holds the sign-off mode, where true means UHF. It starts true on UHF
        // devices and false otherwise. The toggle is visible only when authorization is needed on
        // a UHF device with NFC also enabled.
        binding.uhfNfcToggle.setVisibility(View.GONE);
        boolean uhf = PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this));
        binding.uhfNfcToggle.setTag(Boolean.valueOf(uhf));
        if (isAuthorizationRequested() && (uhf || (nfc != null && nfc.getAdapter().isEnabled()))) {
            if (uhf) {
                if (nfc != null && nfc.getAdapter().isEnabled()) {
                    binding.uhfNfcToggle.setVisibility(View.VISIBLE);
                    binding.uhfNfcToggle.setText((uhf) ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_operating_mode_uhf) :
                            getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_operating_mode_nfc));
                    binding.uhfNfcToggle.setOnClickListener(v -> {
                        // Each click flips the mode. For example, tag true is read as flag true,
                        // then the tag becomes false and the text shows NFC mode.
                        boolean flag = (Boolean) binding.uhfNfcToggle.getTag();
                        binding.uhfNfcToggle.setTag(!flag);
                        binding.uhfNfcToggle.setText((flag) ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_operating_mode_nfc) :
                                getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_operating_mode_uhf));
                    });
                }
            }
        }
        binding.authorizeAndSave.setText((isAuthorizationRequested()) ? R.string.action_authorize : R.string.action_save);
        // The first check only requires a mandatory contractor. With authorization, the document
        // must have items, and an ML document needs destinations. Then saving mode starts a UHF
        // scan or NFC reading, and the tag later reaches onSave through onSignOff. Without
        // authorization, onSave runs directly.
        binding.authorizeAndSave.setOnClickListener(v -> {
            if (buildAndVerifyDocument(false)) {
                if (isAuthorizationRequested()) {
                    String warning = getPostVerificationWarning();
                    if (warning == null) {
                        setInSavingMode(true);
                        binding.authorizeAndSave.setEnabled(false);
                        if ((Boolean) binding.uhfNfcToggle.getTag()) {
                            handler.obtainMessage(ToolroomConstant.DOCUMENT_SAVE_UHF).sendToTarget();
                        } else {
                            onNFCReader();
                        }
                    } else {
                        info(warning, null);
                    }
                } else {
                    setInSavingMode(true);
                    runOnUiThread(this::onSave);
                }
            }
        });
        binding.buttonItems.setOnClickListener(v -> {
            // The full check runs here only when the document type requires validation before
            // items.
            if (buildAndVerifyDocument(DocumentContext.isBeforeItemsValidationRequired())) {
                DocumentContext.setGroupingOn();
                binding.authorizeAndSave.setEnabled(true);
                // The collector is stopped before the items list opens.
                Collector.stopScanner();
                if (termWarning == null) {
                    itemsListActivityLauncher.launch(new Intent(context, DocumentItemsListActivity.class));
                } else {
                    dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                            .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                            .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                            .setMessage(System.lineSeparator() + getString(R.string.warning_term_overdue) + System.lineSeparator() + termWarning +
                                    System.lineSeparator() + getString(R.string.customer_approval) + System.lineSeparator())
                            .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (builder, i) -> {
                                // After the user accepts the overdue term, the warning is dropped
                                // so the next press does not ask again.
                                termWarning = null;
                                binding.contractorLayout.setError(null);
                                itemsListActivityLauncher.launch(new Intent(context, DocumentItemsListActivity.class));
                            })
                            .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                            .show();
                }
            }
        });

        // The header shows the type mnemonic and the document number.
        String tempString = new DocumentTypeModel(document.getDocumentTypeRef()).getMnemonic() + " " + document.getNumber();
        binding.docNumber.setText(tempString);
        binding.docNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(DocumentContext.getIconFor(document), 0, 0, 0);

        binding.notesInput.setText(document.getNote());
        binding.sourceIdInput.setText(document.getSourceId());
        // Both optional date sections start hidden. PZ documents show the source section. Other
        // types show the extra date and time only when the warehouse enables it.
        binding.sourceLayout.setVisibility(View.GONE);
        binding.extraDateTimeLayout.setVisibility(View.GONE);
        if (documentTypeRef == ToolroomConstant.DOCUMENT_TYPE_PZ) {
            binding.sourceLayout.setVisibility(View.VISIBLE);
            // The input's tag holds the date in milliseconds, and -1 means no date.
            // buildAndVerifyDocument reads it back from the tag.
            binding.sourceDateInput.setTag(-1L);
            binding.sourceDateInput.setText(null);
            if (document.getSourceDate() != -1) {
                binding.sourceDateInput.setTag(document.getSourceDate());
                binding.sourceDateInput.setText(PwskUtils.millisecondsToDateString(document.getSourceDate()));
            }
            binding.sourceDateLayout.setEndIconOnClickListener(v -> {
                binding.sourceDateInput.setTag(-1L);
                binding.sourceDateInput.setText(null);
            });
            binding.sourceDateLayout.setStartIconOnClickListener(v -> {
                // The picker opens on the stored date, or on today when none is stored.
                final Calendar calendar = Calendar.getInstance();
                final Long contractDateMillis = (Long) binding.sourceDateInput.getTag();
                if (contractDateMillis != null && contractDateMillis != -1L) {
                    calendar.setTimeInMillis(contractDateMillis);
                }
                new DatePickerDialog(this, (view, yearPickedDate, monthPickedDate, dayPickedDate) -> {
                    // Only year, month and day are set, so the time of day comes from the moment
                    // of picking.
                    final Calendar calendarPicked = Calendar.getInstance();
                    calendarPicked.set(Calendar.YEAR, yearPickedDate);
                    calendarPicked.set(Calendar.MONTH, monthPickedDate);
                    calendarPicked.set(Calendar.DATE, dayPickedDate);
                    binding.sourceDateInput.setTag(calendarPicked.getTimeInMillis());
                    binding.sourceDateInput.setText(PwskUtils.millisecondsToDateString(calendarPicked.getTimeInMillis()));
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
            });
        } else if (UserContext.getWarehouse().isDocumentExtraDateTime()) {
            binding.extraDateTimeLayout.setVisibility(View.VISIBLE);
            binding.extraDateTimeInput.setText(null);
            binding.extraDateTimeInput.setTag(-1L);
            if (document.getExtraDateTime() != -1L) {
                binding.extraDateTimeInput.setTag(document.getExtraDateTime());
                binding.extraDateTimeInput.setText(PwskUtils.millisecondsToDateTimeString(document.getExtraDateTime(), "dd.MM.yyyy HH:mm"));
            }
            binding.extraDateTimeLayout.setEndIconOnClickListener(v -> {
                binding.extraDateTimeInput.setText(null);
                binding.extraDateTimeInput.setTag(-1L);
            });
            // The date picker opens first and then a 24-hour time picker. Each step re-reads the
            // tag so earlier parts survive. For example, stored 05.03 10:15, picking 07.03 gives
            // 07.03 10:15, and then picking 14:30 gives 07.03 14:30.
            binding.extraDateTimeLayout.setStartIconOnClickListener(v -> {
                final Calendar calendar = Calendar.getInstance();
                final Long inputMillis = (Long) binding.extraDateTimeInput.getTag();
                if (inputMillis != null && inputMillis != -1L) {
                    calendar.setTimeInMillis(inputMillis);
                }
                new DatePickerDialog(this, (view, yearPickedDate, monthPickedDate, dayPickedDate) -> {
                    final Calendar calendarPicked = Calendar.getInstance();
                    final Long pickedMillis = (Long) binding.extraDateTimeInput.getTag();
                    if (pickedMillis != null && pickedMillis != -1L) {
                        calendarPicked.setTimeInMillis(pickedMillis);
                    }
                    calendarPicked.set(Calendar.YEAR, yearPickedDate);
                    calendarPicked.set(Calendar.MONTH, monthPickedDate);
                    calendarPicked.set(Calendar.DATE, dayPickedDate);
                    binding.extraDateTimeInput.setTag(calendarPicked.getTimeInMillis());
                    binding.extraDateTimeInput.setText(PwskUtils.millisecondsToDateTimeString(calendarPicked.getTimeInMillis(),
                            "dd.MM.yyyy HH:mm"));
                    new TimePickerDialog(this, (view1, hoursPickedTime, minutesPickedTime) -> {
                        Calendar calendarPickedTime = Calendar.getInstance();
                        final Long timeInMillis = (Long) binding.extraDateTimeInput.getTag();
                        if (timeInMillis != null && timeInMillis != -1L) {
                            calendarPickedTime.setTimeInMillis(timeInMillis);
                        }
                        calendarPickedTime.set(Calendar.HOUR_OF_DAY, hoursPickedTime);
                        calendarPickedTime.set(Calendar.MINUTE, minutesPickedTime);
                        binding.extraDateTimeInput.setTag(calendarPickedTime.getTimeInMillis());
                        binding.extraDateTimeInput.setText(PwskUtils.millisecondsToDateTimeString(calendarPickedTime.getTimeInMillis(),
                                "dd.MM.yyyy HH:mm"));
                    }, calendarPicked.get(Calendar.HOUR_OF_DAY), calendarPicked.get(Calendar.MINUTE), true).show();
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
            });
        }

        // Each field is shown or hidden by document type and gets its cursor adapter.
        // getCursorAdapter and verifyDataModel later rely on these adapters.
        ToolroomUtils.setupDictionaryView(DocumentContext.isContractorVisible(documentTypeRef),
                new ContractorCursorAdapter(this), binding.contractorLayout, binding.contractorInput);
        ToolroomUtils.setupDictionaryView(DocumentContext.isPlaceVisible(documentTypeRef),
                new PlaceCursorAdapter(this), binding.placeLayout, binding.placeInput);
        ToolroomUtils.setupDictionaryView(DocumentContext.isOrderVisible(documentTypeRef),
                new OrderCursorAdapter(this), binding.orderLayout, binding.orderInput);
        ToolroomUtils.setupDictionaryView(DocumentContext.isCostCenterVisible(documentTypeRef),
                new CostCenterCursorAdapter(this), binding.costCenterLayout, binding.costCenterInput);
        ToolroomUtils.setupDictionaryView(DocumentContext.isWarehouseToVisible(documentTypeRef),
                new WarehouseCursorAdapter(this), binding.warehouseToLayout, binding.warehouseToInput);
        refreshDictionaryInput(document);

        // A tap on the end icon of an empty contractor field starts NFC reading.
        binding.contractorInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                EditText edt = (EditText) v;
                // The touch counts only when its raw X lies within the right padding area, where
                // the end icon is drawn.
                if (PwskUtils.toText(edt.getText()).isEmpty() && (event.getRawX() >= (v.getRight() - edt.getTotalPaddingRight()))) {
                    onNFCReader();
                    return true;
                }
            }
            return false;
        });

        // Gaining focus clears the field's error. Both gaining and losing focus update the context
        // contractor and the dependent cost center.
        binding.contractorInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.contractorLayout.setError(null);
            }
            onContractorDependency();
        });

        // Text in the contractor field is first tried as a barcode, compared without regard to
        // case. A hit is shown through verifyDataModel. The context contractor is updated whether
        // or not the barcode matched.
        binding.contractorInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable textViewName) {
                final String barcode = PwskUtils.toText(textViewName);
                if (isTextWatching && !barcode.isEmpty()) {
                    ContractorModel contractorRecord = new ContractorModel("select * from contractors where upper(ctr_barcode)=?", new String[]{barcode.toUpperCase()});
                    if (contractorRecord.getPwskRef() != 0) {
                        verifyDataModel(contractorRecord, binding.contractorLayout, binding.contractorInput,
                                getString(R.string.document_no_contractor_error));
                    }
                    onContractorDependency();
                }
            }
        });

        // Place, order and cost center use the same pattern, but compare the barcode exactly as
        // typed.
        binding.placeInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable textViewName) {
                final String barcode = PwskUtils.toText(textViewName);
                if (isTextWatching && !barcode.isEmpty()) {
                    PlaceModel placeRecord = new PlaceModel("select * from places where pl_barcode=?", new String[]{barcode});
                    if (placeRecord.getPwskRef() != 0) {
                        verifyDataModel(placeRecord, binding.placeLayout, binding.placeInput,
                                getString(R.string.document_no_place_error));
                    }
                }
            }
        });

        binding.orderInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable textViewName) {
                final String barcode = PwskUtils.toText(textViewName);
                if (isTextWatching && !barcode.isEmpty()) {
                    OrderModel orderRecord = new OrderModel("select * from orders where ord_barcode=?", new String[]{barcode});
                    if (orderRecord.getPwskRef() != 0) {
                        verifyDataModel(orderRecord, binding.orderLayout, binding.orderInput,
                                getString(R.string.document_no_order_error));
                    }
                }
            }
        });

        binding.costCenterInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable textViewName) {
                final String barcode = PwskUtils.toText(textViewName);
                if (isTextWatching && !barcode.isEmpty()) {
                    CostCenterModel costCenterRecord = new CostCenterModel("select * from cost_centers where cc_barcode=?", new String[]{barcode});
                    if (costCenterRecord.getPwskRef() != 0) {
                        verifyDataModel(costCenterRecord, binding.costCenterLayout, binding.costCenterInput,
                                getString(R.string.document_no_cost_center_error));
                    }
                }
            }
        });
        // Fields that the document type does not use are emptied. MMM empties all four, LT and PZ
        // empty place, and ML empties place, order and cost center. An empty text is skipped by
        // the watchers.
        switch (documentTypeRef) {
            case ToolroomConstant.DOCUMENT_TYPE_MMM -> {
                binding.contractorInput.setText(null);
                binding.placeInput.setText(null);
                binding.orderInput.setText(null);
                binding.costCenterInput.setText(null);
            }
            case ToolroomConstant.DOCUMENT_TYPE_LT, ToolroomConstant.DOCUMENT_TYPE_PZ -> binding.placeInput.setText(null);
            case ToolroomConstant.DOCUMENT_TYPE_ML -> {
                binding.placeInput.setText(null);
                binding.orderInput.setText(null);
                binding.costCenterInput.setText(null);
            }
        }
        if (!DocumentContext.isWarehouseToVisible(documentTypeRef)) {
            binding.warehouseToInput.setText(null);
        }
        // Focus goes to the contractor only while the fields are unlocked, which is while there
        // are no items.
        if (binding.contractorLayout.isEnabled()) {
            binding.contractorInput.requestFocus();
        }
    }

    /**
     * ML documents always use the fixed inter-location contractor. An empty field gives reference
     * 0. Otherwise the contractor is looked up by description, ignoring case.
     */
    private ContractorModel buildContractorModel() {
        if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML) {
            return new ContractorModel(ToolroomConstant.INTER_LOCATION_SHIFT_CONTRACTOR_DEFAULT_PWSK_REF);
        }
        final String contractorDescription = PwskUtils.toText(binding.contractorInput.getText()).toLowerCase();
        if (contractorDescription.isEmpty()) {
            return new ContractorModel(0L);
        }
        return new ContractorModel("select * from contractors where lower(ctr_description)=?", new String[]{contractorDescription});
    }

    private PlaceModel buildPlaceModel() {
        final String placeDescription = PwskUtils.toText(binding.placeInput.getText());
        if (placeDescription.isEmpty()) {
            return new PlaceModel(0L);
        }
        return new PlaceModel("select * from places where lower(pl_description)=?", new String[]{placeDescription.toLowerCase()});
    }

    /**
     * Walks every order in mnemonic and then description order and takes the first one whose
     * display text equals the field, ignoring case. No text or no match gives reference 0.
     */
    private OrderModel buildOrderModel() {
        final String orderDescription = PwskUtils.toText(binding.orderInput.getText());
        OrderModel orderRecordResult = null;
        if (!orderDescription.isEmpty()) {
            try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from orders order by ord_mnemonic,ord_description", null)) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderModel orderRecord = new OrderModel(cursor);
                        if (orderRecord.toString().equalsIgnoreCase(orderDescription)) {
                            orderRecordResult = new OrderModel(cursor);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        if (orderRecordResult == null) {
            return new OrderModel(0L);
        } else {
            return orderRecordResult;
        }
    }

    /**
     * Same scan as buildOrderModel, over cost centers.
     */
    private CostCenterModel buildCostCenterModel() {
        final String costCenterDescription = PwskUtils.toText(binding.costCenterInput.getText());
        CostCenterModel costCenterRecordResult = null;
        if (!costCenterDescription.isEmpty()) {
            try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from cost_centers order by cc_mnemonic,cc_description", null)) {
                if (cursor.moveToFirst()) {
                    do {
                        CostCenterModel costCenterRecord = new CostCenterModel(cursor);
                        if (costCenterRecord.toString().equalsIgnoreCase(costCenterDescription)) {
                            costCenterRecordResult = new CostCenterModel(cursor);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        if (costCenterRecordResult == null) {
            return new CostCenterModel(0L);
        } else {
            return costCenterRecordResult;
        }
    }

    /**
     * Resolves only a warehouse picked from the list. The adapter's remembered id of -1 means
     * nothing was picked. The field text must equal the record's display text exactly, so text
     * typed by hand that matches no choice gives null.
     */
    private WarehouseModel buildWarehouseToModel() {
        long clickedId = -1;
        PwskViewBindingCursorAdapter adapter = getCursorAdapter(binding.warehouseToInput);
        if (adapter != null) {
            clickedId = adapter.getLastClickedId();
        }
        if (clickedId != -1) {
            WarehouseModel warehouseRecord = new WarehouseModel("select * from warehouses where _id=?",
                    new String[]{Long.toString(clickedId)});
            if (warehouseRecord.getRecordId() != -1) {
                final String warehouseToDescription = PwskUtils.toText(binding.warehouseToInput.getText());
                if (warehouseToDescription.equals(warehouseRecord.toString())) {
                    return warehouseRecord;
                }
            }
        }
        return null;
    }

    /**
     * Resolves every field into a copy of the document, sets field errors and copies the result
     * back into DocumentContext. Place, order, cost center and warehouse errors apply only when
     * completeDataRequired is true. A missing mandatory contractor is always flagged.
     */
    private boolean buildAndVerifyDocument(boolean completeDataRequired) {
        termWarning = null;
        binding.contractorLayout.setError(null);
        binding.placeLayout.setError(null);
        binding.orderLayout.setError(null);
        binding.costCenterLayout.setError(null);
        binding.warehouseToLayout.setError(null);

        DocumentModel documentCopy = new DocumentModel();
        // Changes go into a copy first, so the context document is updated in one copyFields call
        // after all fields are resolved.
        documentCopy.copyFields(DocumentContext.getDocument());

        ContractorModel contractorRecord = buildContractorModel();
        if (contractorRecord.isNullPwskRef() && DocumentContext.isContractorMandatory()) {
            binding.contractorInput.requestFocus();
            binding.contractorLayout.setError(getString(R.string.dictionary_unknown_value));
        }
        onContractorDependency();

        PlaceModel placeRecord = buildPlaceModel();
        if (placeRecord.isNullPwskRef() && DocumentContext.isPlaceMandatory() && completeDataRequired) {
            binding.placeLayout.setError(getString(R.string.dictionary_unknown_value));
        }

        OrderModel orderRecord = buildOrderModel();
        if (orderRecord.isNullPwskRef() && DocumentContext.isOrderMandatory() && completeDataRequired) {
            binding.orderLayout.setError(getString(R.string.dictionary_unknown_value));
        }

        CostCenterModel costCenterRecord = buildCostCenterModel();
        if (costCenterRecord.isNullPwskRef() && DocumentContext.isCostCenterMandatory() && completeDataRequired) {
            binding.costCenterLayout.setError(getString(R.string.dictionary_unknown_value));
        }

        WarehouseModel warehouseToRecord = buildWarehouseToModel();
        // A destination warehouse is wrong when it is mandatory, or when text was entered, but it
        // did not resolve to a picked record.
        if (warehouseToRecord == null && (DocumentContext.isWarehouseToMandatory() ||
                !(PwskUtils.toText(binding.warehouseToInput.getText()).isEmpty()))
                && completeDataRequired) {
            binding.warehouseToLayout.setError(getString(R.string.dictionary_unknown_value));
        }
        documentCopy.setContractorRef(contractorRecord.getPwskRef());
        documentCopy.setPlaceRef(placeRecord.getPwskRef());
        documentCopy.setOrderRef(orderRecord.getPwskRef());
        documentCopy.setCostCenterRef(costCenterRecord.getPwskRef());
        documentCopy.setWarehouseToRef((warehouseToRecord == null) ? 0 : warehouseToRecord.getPwskRef());
        documentCopy.setNote(PwskUtils.toText(binding.notesInput.getText()));
        documentCopy.setSourceId(PwskUtils.toText(binding.sourceIdInput.getText()));
        final Long workingMillis = (Long) binding.sourceDateInput.getTag();
        // Without a chosen source date, -1 is stored.
        documentCopy.setSourceDate((workingMillis == null || workingMillis == -1L) ? -1 : workingMillis);
        final Long modifiedMillis = (Long) binding.extraDateTimeInput.getTag();
        // Without a chosen extra date and time, the current time is stored.
        documentCopy.setExtraDateTime((modifiedMillis == null || modifiedMillis == -1L) ?
                Calendar.getInstance().getTimeInMillis() : modifiedMillis);
        DocumentContext.getDocument().copyFields(documentCopy);

        if (completeDataRequired) {
            // Only global, date-based terms that have expired count. A term with UI type 2 blocks
            // and returns false. Other types leave termWarning set, and the last such term wins.
            if (contractorRecord.getPwskRef() != 0 && DocumentContext.isContractorTermCheckRequired()) {
                JSONArray termsArray = contractorRecord.getTerms();
                if (termsArray.length() > 0) {
                    for (int index = 0; index < termsArray.length(); index++) {
                        try {
                            JSONObject term = termsArray.getJSONObject(index);
                            // Each term entry carries a TERMIN_PK reference, defaulting to 0, and
                            // a TERMIN_DATA date string for this contractor.
                            long termRef = term.optLong("TERMIN_PK", 0);
                            String contractorDate = term.optString("TERMIN_DATA");
                            TermModel termRecord = new TermModel(termRef);
                            if (!termRecord.isNullPwskRef() && termRecord.isGlobal() && termRecord.isUnitDate() &&
                                    termRecord.hasExpired(true, contractorDate)) {
                                binding.contractorLayout.setError(
                                        termRecord.getInfo(contractorDate, getString(R.string.term_empty_title)));
                                if (termRecord.getUiType() == 2) {
                                    return false;
                                } else {
                                    termWarning = termRecord.getInfo(contractorDate, getString(R.string.term_empty_title));
                                }
                            }
                        } catch (Exception exc) {
                            // A broken entry is logged and skipped, so the remaining terms are
                            // still checked.
                            PwskTracer.logDebug(TAG, exc.toString());
                        }
                    }
                }
            }
            return DocumentContext.isDocumentDataCorrect();
        } else {
            // The light check only requires a mandatory contractor to resolve.
            return !(contractorRecord.isNullPwskRef() && DocumentContext.isContractorMandatory());
        }
    }

    /**
     * Returns a warning when the document has no items, or when it is an ML document with any item
     * whose destination location is 0. A null result means no warning.
     */
    private String getPostVerificationWarning() {
        final String[] pwskRef = new String[]{DocumentContext.getDocumentPwskRef()};
        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from document_items where di_document=?", pwskRef)) {
            return getString(R.string.document_no_item_warning);
        }
        if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML) {
            try (Cursor c = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from document_items where (di_document=?) and (di_destination_location=0)", pwskRef)) {
                if (c.moveToFirst()) {
                    return getString(R.string.document_item_destination_location_unknown);
                }
            }
        }
        return null;
    }

    private void refreshContentView() {
        // Only items with a positive quantity are counted.
        int itemsCount = new SQLAccess(Database.getReadable()).countQueryRows(TAG, "select * from document_items where (di_document=?) and (di_quantity>0)",
                new String[]{DocumentContext.getDocumentPwskRef()});
        final String buttonName = "[" + itemsCount + "] " + getString(R.string.action_document_items);
        binding.buttonItems.setText(buttonName);
        boolean enable = (itemsCount == 0) ? true : false;
        // The header fields lock once items exist and are refilled from the document. For example,
        // 3 items give "[3] " in front of the label and disabled fields. The destination warehouse
        // is not locked here.
        binding.contractorLayout.setEnabled(enable);
        binding.placeLayout.setEnabled(enable);
        binding.orderLayout.setEnabled(enable);
        binding.costCenterLayout.setEnabled(enable);
        if (!enable) {
            refreshDictionaryInput(DocumentContext.getDocument());
        }
    }

    private void onSignOff(boolean uhf, String code) {
        PwskTracer.logDebug(TAG, "onSignOff: " + (uhf ? "UHF" : "NFC"));
        // The code is upper-cased before it is compared with the contractor's UHF or RFID code.
        ContractorModel contractor = new ContractorModel((uhf) ? "select * from contractors where upper(ctr_uhf_code)=?" :
                "select * from contractors where upper(ctr_rfid_code)=?", new String[]{code.toUpperCase()});
        // With no matching contractor, the code counts as the signature only if it equals the
        // current user's own code, ignoring case. Otherwise the signature is null. The signatory
        // is 0 in both cases.
        if (contractor.isNullPwskRef()) {
            String tempString = (uhf) ? UserContext.getUser().getUhfCode() : UserContext.getUser().getRfidCode();
            DocumentContext.getDocument().setSignature((tempString.equalsIgnoreCase(code)) ? code : null);
            DocumentContext.getDocument().setSignatoryRef(0);
        } else {
            DocumentContext.getDocument().setSignature(code);
            DocumentContext.getDocument().setSignatoryRef(contractor.getPwskRef());
        }
        runOnUiThread(this::onSave);
    }

    /**
     * Runs the full check and then the post-check warnings. When authorization is needed, a
     * missing signature fails. When the warehouse value is 1, a signatory who is not the
     * document's contractor also fails. A passing document is written on a worker thread.
     */
    private void onSave() {
        if (buildAndVerifyDocument(true)) {
            String warning = getPostVerificationWarning();
            if (warning == null && isAuthorizationRequested()) {
                final DocumentModel document = DocumentContext.getDocument();
                if (document.getSignature().isEmpty()) {
                    warning = getString(R.string.document_save_authorization_failed);
                } else if (document.getSignatoryRef() != 0 && UserContext.getWarehouse().getAuthorizationRequired() == 1
                        && (document.getContractorRef() != document.getSignatoryRef())) {
                    warning = getString(R.string.document_save_authorization_failed);
                }
            }
            if (warning == null) {
                Toast.makeText(context, R.string.document_data_updating, Toast.LENGTH_SHORT).show();
                Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                    @Override
                    public void run() {
                        super.run();
                        // The update runs in one transaction. endTransaction in finally rolls it
                        // back unless setTransactionSuccessful was reached.
                        final SQLiteDatabase database = Database.getWritable();
                        database.beginTransaction();
                        try {
                            DocumentContext.documentUpdate(context, database);
                            database.setTransactionSuccessful();
                            sendMessage(ToolroomConstant.DOCUMENT_SAVE_SUCCESSFUL);
                        } catch (Exception e) {
                            sendMessage(ToolroomConstant.DOCUMENT_SAVE_FAILURE, PwskUtils.getExceptionMessage(e));
                        } finally {
                            database.endTransaction();
                        }
                    }
                });
            } else {
                info(warning, ((dialog, which) -> setInSavingMode(false)));
            }
        }
        // Saving mode ends as soon as the save is queued or rejected, not when the worker
        // finishes.
        setInSavingMode(false);
    }

}
