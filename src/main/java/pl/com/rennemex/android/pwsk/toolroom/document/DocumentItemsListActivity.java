/*
 * Lists the items of the current document and lets the user add tools by typed code, hardware or
 * camera barcode, UHF tag reads or selection screens, change quantities by swiping, edit, delete
 * and resolve blocked items. Each database change runs as a task on a new single-thread executor,
 * and results come back as messages to the main-looper handler, whose switch on msg.what updates
 * statistics, shows errors, reopens selection screens or rebuilds the list. refresh() installs a
 * fresh adapter built with the same handler, and the DOCUMENT_ITEMS_LIST_BUILT case then sets the
 * title, the empty label and the button states. Document state lives in the static
 * DocumentContext, and counters in the static DocumentItemsStatistics. The adapter's selected
 * position ties swipes, drags and the edit and delete buttons to one row. Leaving goes through
 * onMyBackPressed, which checks the item flags before the activity may finish.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.DocumentItemsRecyclerViewAdapter;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesToDocumentItemsTask;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemBlockedBinding;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemsListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolGroupsSelectionActivity;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolSelectionByLocationActivity;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsSelectionActivity;

/**
 * Runs on top of PwskBaseActivity and keeps at most one dialog reference, so that onPause can
 * dismiss whatever dialog is currently shown.
 */
public class DocumentItemsListActivity extends PwskBaseActivity {
    private static final String TAG = "DocumentItemsListActivity";
    /**
     * Intent extra key under which a selection screen returns how many items it accepted;
     * articleSelectionLauncher reads it with a default of 0 and adds it to the accepted counter.
     */
    public static final String numberOfSelectedItems = TAG + ".number.of.items";
    /**
     * Intent extra key for an error text returned by a selection screen; when it is absent and the
     * accepted count is not positive, the generic missing-tool error is shown instead.
     */
    public static final String exceptionOnSelection = TAG + ".exception.message";
    /**
     * Intent extra key for the filter code passed to ToolsSelectionActivity; this class sends the
     * spinner position, -1 for an unfiltered pick, or 3 when several tools matched one code.
     */
    public static final String selectionFilterCode = TAG + ".selection.filter.code";
    /**
     * Intent extra key for the filter text passed alongside selectionFilterCode; it is empty for
     * unfiltered picks and carries the message text for the multiplication case.
     */
    public static final String selectionFilter = TAG + ".selection.filter";
    private DocumentItemsListBinding binding;
    /**
     * Holds this activity, assigned in onCreate, so lambdas and anonymous classes can build toasts
     * and intents without qualifying the outer instance.
     */
    private Context context;
    /**
     * Last dialog shown by this activity; each new dialog overwrites it, and onPause dismisses it
     * and clears it to null.
     */
    private AlertDialog dialog;
    /**
     * Bound to the main looper, so messages posted by background tasks and device callbacks are
     * handled on the UI thread; there, runOnUiThread runs its block at once, in order with the
     * rest of the case.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only one of these three views of msg.obj is meaningful for a given message type; the
            // others fall back to 0, "" or null. For example, an Integer 5 gives index 5, input ""
            // and docItem null.
            int index = msg.obj instanceof Integer ? (int) msg.obj : 0;
            String input = msg.obj instanceof String ? (String) msg.obj : "";
            DocumentItemModel docItem = msg.obj instanceof DocumentItemModel ? (DocumentItemModel) msg.obj : null;

            switch (msg.what) {
                // The reader is ready, so the scan toggle becomes visible, but reading mode is
                // switched off until the user starts scanning.
                case CollectorDeviceInterface.STATE_DEVICE_READY:
                    runOnUiThread(() -> binding.scanner.setVisibility(View.VISIBLE));
                    Collector.stopReadingMode();
                    break;
                // Device failures show their text only when the message carries a non-empty
                // string; otherwise nothing is shown.
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                    if (!input.isEmpty()) {
                        Toast.makeText(context, input, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case CollectorDeviceInterface.STATE_SCANNER_TAG:
                    // UHF tag read
                    if (msg.obj instanceof CollectorTagModel) {
                        CollectorTagModel collectorTag = (CollectorTagModel) msg.obj;
                        // RFID mode 0 identifies tools by the tag's TID; any other mode uses the
                        // EPC. The chosen code then goes through the same lookup as a typed UHF
                        // code.
                        actionOnUHFCode(ToolroomUtils.getRfidMode(context) == 0 ? collectorTag.getTID() : collectorTag.getEPC());
                    }
                    break;

                case PwskConstant.HANDLER_MESSAGE_BARCODE:
                    // Barcode read
                    if (msg.obj instanceof String) {
                        // A hardware barcode read stops the scanner, puts the code into the input
                        // field so the user sees it, and then runs the same lookup as typed input.
                        String barcode = (String) msg.obj;
                        DeviceBarcodeScanner.getInstance().stopScan();
                        binding.codeInput.setText(barcode);
                        actionOnBarcode(barcode);
                    }
                    break;
                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START:
                    // When the barcode scanner starts, UHF reading is stopped, which also restores
                    // the buttons and rebuilds the list.
                    stopScanner();
                    break;
                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    break;

                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_FAILURE:
                    // Batch task failure; tasks that supply no message fall back to the generic
                    // database update failure text.
                    Toast.makeText(context, input.isEmpty() ? getString(R.string.database_update_failure) : input, Toast.LENGTH_SHORT).show();
                    break;
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_COMPLETED:
                    // A finished batch task changed the database, so the list is rebuilt from a
                    // new adapter.
                    refresh();
                    break;

                case ToolroomConstant.STATISTICS_REJECTED:
                    // A rejected tool is logged with the task's text, or with the missing-tool
                    // text when none was sent.
                    DocumentItemsStatistics.incArticleRejected(input.isEmpty() ? getString(R.string.tool_missing_error) : input);
                    refreshViewStatistics();
                    break;
                case ToolroomConstant.STATISTICS_DUPLICATED:
                    // Duplicates are counted only when the message carries the item, because the
                    // log line uses its card master name.
                    if (docItem != null) {
                        DocumentItemsStatistics.incArticleDuplicated(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_uhf_tag_repeated) + ": " + docItem.getDocItemCardMaster().getName());
                        refreshViewStatistics();
                    }
                    break;
                case ToolroomConstant.STATISTICS_ACCEPTED:
                    // The integer payload is the number accepted; for example, obj 3 adds 3 to the
                    // accepted counter and logs the accepted label followed by ": 3".
                    DocumentItemsStatistics.incArticleAccepted(index, getString(R.string.doc_item_stat_report_accepted) + ": " + index);
                    refreshViewStatistics();
                    break;

                case ToolroomConstant.DOCUMENT_ITEMS_LIST_BUILT:
                    // In batch mode an empty list means there is nothing to fill, so the screen
                    // closes with RESULT_CANCELED instead of the default RESULT_OK.
                    if (isListEmpty() && isItemsBatchMode()) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    }

                    // index is reused as the row count. With 10 rows, 2 of them at zero quantity,
                    // the title becomes "[8/10] " followed by the document type text.
                    index = getListAdapter().getItemCount();
                    setTitle("[" + (index - getListAdapter().getZeroQuantityCount()) + "/" + index + "] " + DocumentContext.documentTypeToString());

                    // Restores the idle state that refresh() and startScanner() changed:
                    // statistics text, scan label, empty label and buttons, and clears any input
                    // error.
                    runOnUiThread(() -> {
                        binding.statistics.setText(DocumentItemsStatistics.getStatistics());
                        getListAdapter().notifyDataSetChanged();
                        binding.scanner.setText(R.string.action_uhf_scan);
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        binding.empty.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
                        refreshButtons();
                        setContentViewInputError(null);
                    });
                    break;
                case ToolroomConstant.DOCUMENT_ITEM_WHS_EXCHANGE_REASON_CORRECT:
                    // Every over-schedule item has a reason, so zero-quantity cleanup and exit
                    // proceed.
                    deleteZeroQuantityItemsAndExit();
                    break;
                case ToolroomConstant.DOCUMENT_ITEM_WHS_EXCHANGE_REASON_ISSUE:
                    // Some items were flagged for a missing reason; the toast explains why leaving
                    // stopped, and the refresh shows the flagged rows.
                    if (!input.isEmpty()) {
                        Toast.makeText(context, input, Toast.LENGTH_SHORT).show();
                    }
                    refresh();
                    break;
                case ToolroomConstant.DOCUMENT_ITEM_DUPLICATION_DETECTED:
                    // A scanned code matched an item already in the document; onItemDuplication
                    // decides between a resolution dialog and a quantity increase.
                    onItemDuplication(docItem);
                    break;

                case ToolroomConstant.TOOLS_MULTIPLICATION_DETECTED:
                    // A code matched several tools. Warehouse-sourced documents choose by location
                    // through singleItemSelectionLauncher; all others open the tool list filtered
                    // with code 3 and the message text.
                    if (DocumentContext.isDocumentSourceLocationWarehouse()) {
                        singleItemSelectionLauncher.launch(new Intent(context, ToolSelectionByLocationActivity.class));
                    } else {
                        articleSelectionLauncher.launch(new Intent(context, ToolsSelectionActivity.class)
                                .putExtra(selectionFilterCode, 3)
                                .putExtra(selectionFilter, input));
                    }
                    break;
                case ToolroomConstant.TOOLS_PRE_SELECTION_FAILED:
                    // Preselection found nothing: the list state is restored and the missing-tool
                    // error is put on the input field.
                    runOnUiThread(() -> {
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        binding.empty.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
                        refreshButtons();
                        setContentViewInputError(getString(R.string.tool_missing_error));
                    });
                    break;

                default:
                    // Any other code goes to Handler's default handleMessage, which ignores it.
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * The edit screen returns RESULT_OK only after a change, and only then is the list rebuilt.
     */
    private final ActivityResultLauncher<Intent> itemUpdateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            refresh();
        }
    });
    /**
     * Runs for every result code, including back. For example, no data gives count 0 and a null
     * message, so the missing-tool error is shown; count 2 with no message clears the error. The
     * list is always rebuilt.
     */
    private final ActivityResultLauncher<Intent> articleSelectionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        String message = result.getData() == null ? null : result.getData().getStringExtra(exceptionOnSelection);
        int selectedQuantity = result.getData() == null ? 0 : result.getData().getIntExtra(numberOfSelectedItems, 0);
        DocumentItemsStatistics.incArticleAccepted(selectedQuantity, null);
        refreshViewStatistics();
        setContentViewInputError(message == null && selectedQuantity <= 0 ? getString(R.string.tool_missing_error) : message);
        refresh();
    });
    /**
     * After a tool group is chosen, the full tool list opens unfiltered (code -1, empty text); any
     * other result does nothing.
     */
    private final ActivityResultLauncher<Intent> articlePreselectionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            articleSelectionLauncher.launch(new Intent(this, ToolsSelectionActivity.class)
                    .putExtra(selectionFilterCode, -1)
                    .putExtra(selectionFilter, ""));
        }
    });
    /**
     * On RESULT_OK the tools stored in DocumentContext are turned into document items by a
     * background task that reports to the handler. Simple-return documents skip the immediate
     * refresh here.
     */
    private final ActivityResultLauncher<Intent> singleItemSelectionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, handler, true, DocumentContext.getToolsList()));
        }
        if (!DocumentContext.isToolsSimpleReturn()) {
            refresh();
        }
    });
    /**
     * A result without data, for example when the camera screen is left with back, is ignored
     * without setting any error.
     */
    private final ActivityResultLauncher<Intent> barcodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getData() == null) {
            return;
        }

        if (result.getResultCode() == Activity.RESULT_OK) {
            // A camera read is handled like a hardware read: shown in the input, then looked up; a
            // failed read shows the camera's exception text as the input error.
            String barcode = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT);
            binding.codeInput.setText(barcode);
            actionOnBarcode(barcode);
        } else
            setContentViewInputError(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION));
    });

    private RecyclerView getListView() {
        return binding.recycler;
    }

    /**
     * Returns null until refresh() installs the first adapter; callers check for null or go
     * through isListEmpty.
     */
    private DocumentItemsRecyclerViewAdapter getListAdapter() {
        return (DocumentItemsRecyclerViewAdapter) getListView().getAdapter();
    }

    private boolean isListEmpty() {
        // A missing adapter counts as an empty list, so buttons stay disabled before the first
        // build.
        return getListAdapter() == null || getListAdapter().getItemCount() < 1;
    }

    private boolean isItemsBatchMode() {
        // Batch mode means a simple return whose document has no rows yet in document_items; this
        // query runs on the calling thread, and once rows exist it is false.
        return DocumentContext.isToolsSimpleReturn()
                && new SQLAccess(Database.getReadable()).isQueryEmpty("select * from document_items where di_document=?",
                new String[]{DocumentContext.getDocumentPwskRef()});
    }

    private void resetContentViewInput() {
        // Clears the error and the text and refocuses the field, so the next scan or keystroke
        // starts from empty input.
        binding.codeInputLayout.setError(null);
        binding.codeInput.requestFocus();
        binding.codeInput.setText(null);
    }

    /**
     * Passing null clears the error. Selecting all text means the next scan or typing replaces the
     * rejected code instead of appending to it.
     */
    private void setContentViewInputError(String message) {
        binding.codeInputLayout.setError(message);
        binding.codeInput.requestFocus();
        binding.codeInput.selectAll();
    }

    private void resetViewStatistics() {
        // Counters are reset at once, but the label change is posted through runOnUiThread like
        // every other statistics update.
        DocumentItemsStatistics.reset();
        runOnUiThread(() -> binding.statistics.setText(R.string.doc_item_stat_report));
    }

    private void refreshViewStatistics() {
        runOnUiThread(() -> binding.statistics.setText(DocumentItemsStatistics.getStatistics()));
    }

    private void buttonOneSetEnable() {
        // Add is enabled for simple returns, when text is entered, or when the spinner is not on
        // position 3, the barcode lookup. For example, position 3 with empty text on a normal
        // document disables it.
        binding.buttonOne.setEnabled(DocumentContext.isToolsSimpleReturn()
                || !PwskUtils.toText(binding.codeInput.getText()).isEmpty()
                || binding.findBySpinner.getSelectedItemPosition() != 3);
    }

    private void refreshButtons() {
        // Delete needs a row, and is also disabled for a simple return made to another warehouse;
        // edit needs only a row.
        binding.buttonOne.setEnabled(true);
        binding.buttonTwo.setEnabled(!isListEmpty() && (!DocumentContext.isToolsSimpleReturn() || !UserContext.isReturnToAnotherWarehouse()));
        binding.buttonThree.setEnabled(!isListEmpty());
    }

    private void refresh() {
        // Add stays disabled and a building label shows until the new adapter finishes and the
        // DOCUMENT_ITEMS_LIST_BUILT case calls refreshButtons.
        binding.buttonOne.setEnabled(false);
        binding.empty.setVisibility(View.VISIBLE);
        binding.empty.setText(R.string.tool_cards_list_building);
        getListView().setAdapter(new DocumentItemsRecyclerViewAdapter(this, handler));
        binding.codeInput.requestFocus();
    }

    private void startScanner() {
        // Without a ready reader this does nothing, so the toggle only works after
        // STATE_DEVICE_READY.
        if (!Collector.isDeviceReady()) {
            return;
        }

        // A running barcode scan is stopped first, so the two readers do not report at the same
        // time.
        if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(this))) {
            DeviceBarcodeScanner.getInstance().stopScan();
        }
        resetViewStatistics();

        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_UHF_scanning);
        binding.empty.setVisibility(View.VISIBLE);
        // Buttons and the search panel are hidden while UHF reading runs, so only the scan toggle
        // and statistics remain usable.
        binding.buttons.setVisibility(View.GONE);
        binding.find.setVisibility(View.GONE);
        binding.scanner.setText(R.string.collector_scanner_idle);
        Collector.startReadingMode();
        Collector.startScanner(true);
    }

    private void stopScanner() {
        // Undoes startScanner and rebuilds the list. Swipe, edit and back all call this, so each
        // of them also ends with a rebuild even when no scan was running.
        Collector.stopReadingMode();
        Collector.stopScanner();
        binding.scanner.setText(R.string.action_uhf_scan);
        binding.find.setVisibility(View.VISIBLE);
        binding.buttons.setVisibility(View.VISIBLE);
        refreshViewStatistics();
        refreshButtons();
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses are routed to onMyBackPressed, so leaving always passes the blockade and
        // zero-quantity checks.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        context = this;
        // RESULT_OK is the default outcome; only an empty batch-mode list changes it to
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK);

        binding = DocumentItemsListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));
        // The drag flag only makes a long press select a row, because onMove refuses any reorder;
        // swiping left or right changes the row's quantity.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The absolute adapter position is used, so the row in the adapter's data is found
                // even while layout changes are pending.
                actionOnSwipe(viewHolder.getAbsoluteAdapterPosition(), direction);
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Starting a drag marks that row as the adapter's selected position, which the
                // edit and delete buttons act on.
                if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    getListAdapter().setPosition(viewHolder.getAbsoluteAdapterPosition());
                    getListAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Swipe backgrounds are drawn only while the finger moves a row horizontally; the
                // coloured rectangle grows with dX.
                if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
                    View itemView = viewHolder.itemView;
                    PwskTouchSwipeDraw draw = new PwskTouchSwipeDraw(itemView.getContext(), null,
                            pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_plus_1, pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_minus_1);

                    float upperY = itemView.getTop();
                    float bottomY = itemView.getBottom();
                    float leftX = itemView.getLeft();
                    float rightX = itemView.getRight();
                    // Centres the icon vertically: a row from 100 to 200 with a 40-pixel icon
                    // gives 100 + (100 - 40) * 0.5 = 130.
                    float iconY = upperY + ((bottomY - upperY) - draw.getLeftSwipeIndicator().getHeight()) * 0.5F;

                    // A positive dX is a swipe to the right, so the rectangle and icon start at
                    // the left edge; a negative dX mirrors them from the right edge.
                    if (dX > 0) {
                        canvas.drawRect(leftX, upperY, leftX + dX, bottomY, draw.getPaint());
                        canvas.drawBitmap(draw.getLeftSwipeIndicator(), leftX + draw.getShift(), iconY, draw.getPaint());
                    } else {
                        canvas.drawRect(rightX + dX, upperY, rightX, bottomY, draw.getPaint());
                        if (draw.getRightSwipeIndicator() != null) {
                            canvas.drawBitmap(draw.getRightSwipeIndicator(), rightX - draw.getShift() - draw.getRightSwipeIndicator().getWidth(), iconY, draw.getPaint());
                        }
                    }
                }
                // The superclass call still translates the row itself, so the drawn background
                // shows in the space it leaves.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }).attachToRecyclerView(getListView());

        binding.scanner.setVisibility(View.GONE);
        binding.scanner.setOnClickListener(view -> {
            // The same toggle logic is used for the UHF hardware key in onKeyUp.
            if (Collector.isScannerRunning()) {
                stopScanner();
            } else {
                startScanner();
            }
        });

        binding.statistics.setOnClickListener(view -> {
            List<String> items = new ArrayList<>();
            // The first dialog entry is a multi-line summary of all counters, followed by each
            // line of the selection log.
            items.add(getString(R.string.doc_item_stat_report_title) + " " + DocumentItemsStatistics.getStatistics() +
                    System.lineSeparator() + getString(R.string.doc_item_stat_report_accepted) + ": " + DocumentItemsStatistics.getArticleAccepted() +
                    System.lineSeparator() + getString(R.string.doc_item_stat_report_duplicated) + ": " + DocumentItemsStatistics.getArticleDuplicated() +
                    System.lineSeparator() + getString(R.string.doc_item_stat_report_rejected) + ": " + DocumentItemsStatistics.getArticleRejected() +
                    System.lineSeparator() + getString(R.string.doc_item_stat_report_unknown) + ": " + DocumentItemsStatistics.getArticleUnknown());
            items.addAll(DocumentItemsStatistics.getSelectionLog());

            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setIcon(R.mipmap.uhf_read_blue)
                    .setItems(items.toArray(new String[0]), null)
                    .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_log_title)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });

        // Single-warehouse document types hide the checkbox; elsewhere an unchecked box turns
        // single-warehouse mode on.
        binding.allWarehouses.setVisibility(DocumentContext.isSingleWarehouseDocumentType() ? View.GONE : View.VISIBLE);
        binding.allWarehouses.setOnClickListener(view -> DocumentContext.setSingleWarehouseMode(!binding.allWarehouses.isChecked()));

        // Position 3 is the mode that onButtonAdd sends to the direct barcode lookup.
        binding.findBySpinner.setSelection(3);
        binding.findBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Changing the search mode clears input and error, since the old text belonged to
                // the previous mode.
                resetContentViewInput();
                buttonOneSetEnable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });
        binding.codeInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                // An error is cleared only once the text drops below 2 characters; editing a
                // longer rejected code keeps the message visible.
                if (PwskUtils.toText(editable).length() < 2) {
                    binding.codeInputLayout.setError(null);
                }
                buttonOneSetEnable();
            }
        });
        binding.codeInputLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            resetContentViewInput();

            // Devices with a built-in barcode reader scan through it and report to the handler;
            // all others open the camera screen.
            if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(context))) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else {
                barcodeLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
            }
        });
        binding.codeInput.setOnEditorActionListener((view, actionId, event) -> {
            // Accepts the soft-keyboard Done action, or the first Enter key-down with a repeat
            // count of 0, so holding Enter adds only once.
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)) {
                PwskUtils.hideSoftKeyboard(view);
                onButtonAdd(view);
                return true;
            }

            return false;
        });

        binding.buttonOne.setOnClickListener(this::onButtonAdd);
        binding.buttonTwo.setOnClickListener(this::onButtonDelete);
        binding.buttonThree.setOnClickListener(this::onButtonEdit);

        // Starts with empty counters, so the statistics label shows the report prompt before any
        // scan.
        resetViewStatistics();

        // Batch mode: quantities of all items can be filled up at once
        if (isItemsBatchMode()) {
            // In batch mode the first two buttons fill every item at once, the second also marking
            // items for liquidation, and its enabled state follows whether a liquidation check is
            // required.
            binding.buttonOne.setText(R.string.action_document_item_addAll);
            binding.buttonOne.setOnClickListener(view -> maximizeItemsQuantity(false));
            binding.buttonTwo.setText(R.string.action_document_item_addAllLiquidate);
            binding.buttonTwo.setOnClickListener(view -> maximizeItemsQuantity(true));
            binding.buttonTwo.setEnabled(DocumentContext.isLiquidationCheckRequired());

            // The spinner is hidden and fixed at position 3, so typed input still goes to the
            // barcode lookup.
            binding.findBySpinnerLayout.setVisibility(View.GONE);
            binding.findBySpinner.setSelection(3);

            // The tool list opens at once, unfiltered; its result handler rebuilds the list, and
            // an empty result closes the screen through the DOCUMENT_ITEMS_LIST_BUILT case.
            articleSelectionLauncher.launch(new Intent(context, ToolsSelectionActivity.class)
                    .putExtra(selectionFilterCode, -1)
                    .putExtra(selectionFilter, ""));
        } else
            refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only UHF devices register the reader. Handlers are cleared first, so after returning
        // from another screen the reader's messages reach only this activity's handler.
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_key), true, false, handler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reading stops while the activity is not visible; the dialog is dismissed and the
        // reference dropped, so none is shown over a paused screen.
        Collector.stopReadingMode();
        Collector.stopScanner();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow goes through the same checks as the back key.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        PwskTracer.logDebug(TAG, "Key code: " + keyCode);
        int deviceType = ToolroomUtils.getDeviceTypeInt(this);

        // The key codes checked depend on the configured device type; the barcode key starts a
        // scan and the UHF key toggles reading.
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        }

        if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            if (Collector.isScannerRunning()) {
                stopScanner();
            } else {
                startScanner();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void actionOnBarcode(String barcode) {
        // Empty or null codes are ignored without touching the statistics.
        if (barcode == null || barcode.isEmpty()) {
            return;
        }

        resetViewStatistics();

        // Codes with no matching tool_card_details barcode are counted as unknown and flagged on
        // the input; known codes are handed to a background task that reports through the handler.
        // The lookup query runs on the UI thread.
        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_details where tcd_barcode=?",
                new String[]{barcode})) {
            DocumentItemsStatistics.incArticleUnknown(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_uhf_tag_unknown) + ": " + barcode);
            refreshViewStatistics();
            setContentViewInputError(getString(R.string.tool_missing_error));
        } else {
            Executors.newSingleThreadExecutor().execute(new DocumentItemsByBarcodeTask(this, handler, barcode));
        }
    }

    private void actionOnUHFCode(String uhfCode) {
        if (uhfCode == null || uhfCode.isEmpty()) {
            return;
        }

        // The last read code is shown on the scan toggle. Unknown tags are counted but set no
        // input error, so continuous reading is not interrupted.
        binding.scanner.setText(uhfCode);
        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_details where tcd_uhf_code=?",
                new String[]{uhfCode})) {
            DocumentItemsStatistics.incArticleUnknown(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_uhf_tag_unknown) + ": " + uhfCode);
            refreshViewStatistics();
        } else {
            Executors.newSingleThreadExecutor().execute(new DocumentItemsByUHFTask(this, handler, uhfCode));
        }
    }

    private void actionOnSwipe(int position, int direction) {
        // Marks the swiped row as selected, and notifyItemChanged redraws it, because
        // ItemTouchHelper otherwise leaves a swiped row off screen.
        getListAdapter().setPosition(position);
        getListAdapter().notifyItemChanged(position);

        DocumentItemModel docItem = getListAdapter().getDocumentItem(position);
        if (docItem != null) {
            // Scanning stops before any change; the item object was already read, so rebuilding
            // the adapter does not affect it.
            stopScanner();
            if (DocumentContext.isNotBlockedByOtherDocument(docItem)) {
                if (direction == ItemTouchHelper.RIGHT) {
                    // Swipe to right. Increase quantity or resolution
                    if (docItem.isResolutionPending()) {
                        resolveDocumentItem(docItem);
                    } else {
                        increaseItemQuantity(docItem);
                    }
                } else {
                    // Swipe to left. Decrease or delete item
                    if (!DocumentContext.isToolsSimpleReturn() && (docItem.getQuantity().compareTo(BigDecimal.ONE) <= 0)) {
                        dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                                .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                                .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                                .setMessage(R.string.document_item_delete_confirmation)
                                .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, id) -> itemDeletion(docItem))
                                .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                                .show();
                    } else {
                        decreaseItemQuantity(docItem);
                    }
                }
            } else {
                // Items blocked by another document cannot be changed from here; only an
                // explanation is shown.
                blockedByOtherDocumentDialog();
            }
        }
    }

    private void onItemDuplication(DocumentItemModel docItem) {
        if (docItem != null) {
            // While UHF reading runs, a pending item gets no dialog, so reading is not
            // interrupted; an item without pending resolution gains one more unit either way.
            if (!Collector.isScannerRunning() && docItem.isResolutionPending()) {
                resolveDocumentItem(docItem);
            } else if (!docItem.isResolutionPending()) {
                increaseItemQuantity(docItem);
            }
        }
    }

    private void onButtonAdd(View view) {
        PwskUtils.hideSoftKeyboard(view);
        resetViewStatistics();
        binding.codeInputLayout.setError(null);

        // Position 3 looks up the typed barcode directly. A group return with empty text first
        // asks for a tool group. Every other case opens the tool list filtered by spinner position
        // and text.
        int selectionCode = binding.findBySpinner.getSelectedItemPosition();
        String filterValue = PwskUtils.toText(binding.codeInput.getText());
        if (selectionCode == 3) {
            actionOnBarcode(filterValue);
        } else if (DocumentContext.isToolsGroupReturn() && filterValue.isEmpty()) {
            articlePreselectionLauncher.launch(new Intent(this, ToolGroupsSelectionActivity.class));
        } else {
            articleSelectionLauncher.launch(new Intent(this, ToolsSelectionActivity.class)
                    .putExtra(selectionFilterCode, selectionCode)
                    .putExtra(selectionFilter, filterValue));
        }
    }

    private void onButtonEdit(View view) {
        resetContentViewInput();

        if (getListAdapter() != null) {
            // Acts on the row last selected by drag or swipe. Pending items open the resolution
            // dialog, while others open the edit screen with the item as a JSON string.
            DocumentItemModel docItem = getListAdapter().getDocumentItem(getListAdapter().getPosition());
            if (docItem != null) {
                if (DocumentContext.isNotBlockedByOtherDocument(docItem)) {
                    stopScanner();
                    if (docItem.isResolutionPending()) {
                        resolveDocumentItem(docItem);
                    } else {
                        itemUpdateLauncher.launch(new Intent(context, DocumentItemEditActivity.class).putExtra(DocumentItemEditActivity.DOC_JSON, docItem.toString()));
                    }
                } else {
                    blockedByOtherDocumentDialog();
                }
            }
        }
    }

    private void onButtonDelete(View view) {
        resetContentViewInput();

        if (getListAdapter() != null) {
            // Deletion always asks for confirmation and goes through itemDeletion, so the card
            // counter is restored in the same transaction.
            DocumentItemModel docItem = getListAdapter().getDocumentItem(getListAdapter().getPosition());
            if (docItem != null) {
                if (DocumentContext.isNotBlockedByOtherDocument(docItem)) {
                    dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                            .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                            .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                            .setMessage(R.string.document_item_delete_confirmation)
                            .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, id) -> itemDeletion(docItem))
                            .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                            .show();
                } else {
                    blockedByOtherDocumentDialog();
                }
            }
        }
    }

    private void deleteZeroQuantityItemsAndExit() {
        // With no zero-quantity rows left the screen closes at once; otherwise the user must
        // confirm that those rows will be removed.
        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from document_items where (di_document=?) and (di_quantity<=0)",
                new String[]{DocumentContext.getDocumentPwskRef()})) {
            finish();
        } else {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                    .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                    .setMessage(R.string.document_zero_quantity_items_warning)
                    .setPositiveButton(R.string.action_continue, (dialogInterface, i) -> {
                        // Pairs each zero-quantity row with a null target, the same shape
                        // itemDeletion uses, and reads the rows inside the task with its writable
                        // database.
                        Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, -1, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                            @Override
                            public List<DocumentItemPair> getItemPairsList(SQLiteDatabase writable, Handler handler) {
                                List<DocumentItemPair> itemsList = new ArrayList<>();
                                try (Cursor cursor = new SQLAccess(writable).rawQuery(TAG, "select * from document_items where (di_document=?) and (di_quantity<=0)",
                                        new String[]{DocumentContext.getDocumentPwskRef()})) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            DocumentItemModel baseItem = new DocumentItemModel(cursor);
                                            itemsList.add(new DocumentItemPair(baseItem, null));
                                        } while (cursor.moveToNext());
                                    }
                                }

                                return itemsList;
                            }

                            @Override
                            public String getExceptionMessage(Handler handler) {
                                return "";
                            }

                            @Override
                            public void finalizeTransaction(SQLiteDatabase writable, Handler handler) {
                                // Do nothing
                            }
                        }));
                        // finish() runs right after the task is submitted and does not wait for it
                        // to complete; cancel keeps the screen open.
                        finish();
                    })
                    .setNeutralButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private void itemDeletion(DocumentItemModel docItem) {
        // Builds a single pair with a null target; the failure text is reported as a database
        // deletion failure.
        Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, -1, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
            @Override
            public List<DocumentItemPair> getItemPairsList(SQLiteDatabase writable, Handler handler) {
                return Collections.singletonList(new DocumentItemPair(docItem, null));
            }

            @Override
            public void finalizeTransaction(SQLiteDatabase writable, Handler handler) {
                // Restores the card item's counter to the item's base counter on the same writable
                // database, inside the task's transaction.
                docItem.getDocItemCardItem().updateCounter(writable, docItem.getBaseCounter());
            }

            @Override
            public String getExceptionMessage(Handler handler) {
                return DocumentItemsListActivity.this.getString(R.string.database_deletion_failure);
            }
        }));
    }

    private void maximizeItemsQuantity(boolean liquidationRequired) {
        // Items with pending resolution are skipped. Every other row gets a copy set to its
        // available quantity, marked for liquidation only when requested and allowed for that
        // item.
        Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, 0, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
            @Override
            public List<DocumentItemPair> getItemPairsList(SQLiteDatabase writable, Handler handler) {
                List<DocumentItemPair> itemsList = new ArrayList<>();
                try (Cursor cursor = new SQLAccess(writable).rawQuery(TAG, "select * from document_items where di_document=?",
                        new String[]{DocumentContext.getDocumentPwskRef()})) {
                    if (cursor.moveToFirst()) {
                        do {
                            DocumentItemModel baseItem = new DocumentItemModel(cursor);
                            if (!baseItem.isResolutionPending()) {
                                DocumentItemModel trgItem = new DocumentItemModel();
                                trgItem.copyFields(baseItem);
                                trgItem.setQuantity(QuantityContext.getDocumentItemAvailableQuantity(baseItem));
                                trgItem.setLiquidate(liquidationRequired && trgItem.isLiquidationAllowed());
                                itemsList.add(new DocumentItemPair(baseItem, trgItem));
                            }
                        } while (cursor.moveToNext());
                    }
                }
                return itemsList;
            }

            @Override
            public String getExceptionMessage(Handler handler) {
                return "";
            }

            @Override
            public void finalizeTransaction(SQLiteDatabase writable, Handler handler) {
                // Do nothing
            }
        }));
    }

    private void increaseItemQuantity(DocumentItemModel docItem) {
        // Nothing is submitted when the quantity cannot grow or a resolution is pending.
        if (QuantityContext.canIncreaseQuantity(docItem) && !docItem.isResolutionPending()) {
            Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, 0, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                @Override
                public List<DocumentItemPair> getItemPairsList(SQLiteDatabase writable, Handler handler) {
                    // The step is at most one unit. For example, quantity 2 with 0.5 remaining
                    // becomes 2.5, and 0 remaining returns a null list instead of a pair.
                    BigDecimal remainingQty = QuantityContext.getDocumentItemRemainingQuantity(docItem);

                    if (remainingQty.compareTo(BigDecimal.ZERO) > 0) {
                        DocumentItemModel trgItem = new DocumentItemModel();
                        trgItem.copyFields(docItem);
                        trgItem.setQuantity(trgItem.getQuantity().add(BigDecimal.ONE.min(remainingQty)));
                        return Collections.singletonList(new DocumentItemPair(docItem, trgItem));
                    } else {
                        return null;
                    }
                }

                @Override
                public String getExceptionMessage(Handler handler) {
                    return "";
                }

                @Override
                public void finalizeTransaction(SQLiteDatabase writable, Handler handler) {
                    // Do nothing
                }
            }));
        }
    }

    private void decreaseItemQuantity(DocumentItemModel docItem) {
        if (docItem != null) {
            Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, 0, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                @Override
                public List<DocumentItemPair> getItemPairsList(SQLiteDatabase writable, Handler handler) {
                    DocumentItemModel trgItem = new DocumentItemModel();
                    trgItem.copyFields(docItem);
                    // One unit is taken off, but the result never goes below zero: 3 becomes 2 and
                    // 0.5 becomes 0.
                    trgItem.setQuantity(trgItem.getQuantity().subtract(BigDecimal.ONE).max(BigDecimal.ZERO));
                    return Collections.singletonList(new DocumentItemPair(docItem, trgItem));
                }

                @Override
                public String getExceptionMessage(Handler handler) {
                    return "";
                }

                @Override
                public void finalizeTransaction(SQLiteDatabase writable, Handler handler) {
                    // Do nothing
                }
            }));
        }
    }

    private void resolveDocumentItem(DocumentItemModel docItem) {
        if (docItem != null) {
            // Flags are checked in a fixed order: status blockade, access denied, term blockade,
            // term warning. Only the first match shows a dialog, and an item with none of them
            // gets no dialog.
            DocumentItemBlockedBinding blockedBinding = DocumentItemBlockedBinding.inflate(getLayoutInflater());
            blockedBinding.blockageDescription.setMovementMethod(new ScrollingMovementMethod());
            // For all three blockade kinds, confirming deletes the item; choosing no leaves it in
            // the list.
            if (docItem.isStatusBlockade()) {
                blockedBinding.blockageDescription.setText(docItem.getStatusBlockadeDescription());
                dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(R.string.blockade_label)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_error)
                        .setMessage(R.string.document_item_delete_confirmation)
                        .setView(blockedBinding.getRoot())
                        .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, id) -> itemDeletion(docItem))
                        .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                        .show();
            } else if (docItem.isAccessDenied()) {
                int numberOfLines = docItem.getAccessDeniedDescription().split(System.lineSeparator()).length;
                blockedBinding.blockageDescription.setText(docItem.getAccessDeniedDescription());
                dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(R.string.access_denied_label)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_error)
                        .setMessage(R.string.document_item_delete_confirmation)
                        .setView(blockedBinding.getRoot())
                        .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, id) -> itemDeletion(docItem))
                        .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                        .show();
            } else if (docItem.isTermBlockade()) {
                int numberOfLines = docItem.getTermBlockadeDescription().split(System.lineSeparator()).length;
                blockedBinding.blockageDescription.setText(docItem.getTermBlockadeDescription());
                // A description of one line gets the singular title and more lines get the plural;
                // for example, two term entries separated by line separators split into 2.
                dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(numberOfLines == 1 ? R.string.document_item_term_blockage_title : R.string.document_item_terms_blockage_title)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_error)
                        .setMessage(R.string.document_item_delete_confirmation)
                        .setView(blockedBinding.getRoot())
                        .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, id) -> itemDeletion(docItem))
                        .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                        .show();
            } else if (docItem.isTermWarning()) {
                int numberOfLines = docItem.getTermWarningDescription().split(System.lineSeparator()).length;
                blockedBinding.blockageDescription.setText(docItem.getTermWarningDescription());
                dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(numberOfLines == 1 ? R.string.document_item_term_overrun_title : R.string.document_item_terms_overrun_title)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                        .setMessage(R.string.document_item_term_overrun_approve)
                        .setView(blockedBinding.getRoot())
                        .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, id) -> {
                            // Approving the overrun clears the warning flag on this in-memory item
                            // and then adds one unit through the normal increase path.
                            docItem.setTermWarning(false);
                            increaseItemQuantity(docItem);
                        })
                        .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                        .show();
            }
        }
    }

    private void blockedByOtherDocumentDialog() {
        // Shown whenever an item is blocked by another document; it gives only an OK button, so
        // the action is simply dropped.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(R.string.error_title)
                .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_error)
                .setMessage(getString(R.string.action_not_allowed) + System.lineSeparator() + getString(R.string.document_item_edition_error))
                .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_ok, null)
                .show();
    }

    public void onMyBackPressed() {
        // Scanning stops first, which also rebuilds the list, before deciding whether the screen
        // may close.
        stopScanner();

        //  Sprawdzenie czy istnieje pozycja dokumentu z wystąpieniem warunków Blokady Dostępu, Blokady Statusu, Blokady Terminu lub Problemu Terminu
        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from document_items where (di_document=?) and ((di_status_blockade=1) or(di_access_denied=1) or(di_term_blockade=1) or(di_term_problem=1))",
                new String[]{DocumentContext.getDocumentPwskRef()})) {
            // WHS documents with over-schedule permission need a reason for each over-schedule
            // item, checked in the background; other documents go straight to zero-quantity
            // cleanup.
            if (DocumentContext.isWHSDocument() && UserContext.getPermission().isWHSOverSchedule()) {
                // Dla dokumentu WHS z uprawnieniem do przekroczenia harmonogramu pozycje z przekroczeniem wymagają podania przyczyny
                Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                    @Override
                    public void run() {
                        super.run();
                        boolean documentActionAllowed = true;
                        SQLiteDatabase writable = Database.getWritable();
                        // Rows are read through the readable database while flags are written
                        // inside a transaction on the writable one.
                        writable.beginTransaction();
                        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from document_items where di_document=?",
                                new String[]{DocumentContext.getDocumentPwskRef()})) {
                            if (cursor.moveToFirst()) {
                                do {
                                    DocumentItemModel docItem = new DocumentItemModel(cursor);
                                    // Pozycja z przekroczeniem harmonogramu bez podanej przyczyny jest oznaczana jako problem
                                    if (WHSContext.isQuantityOverSchedule(docItem.getDocItemCardMaster())) {
                                        // A liquidate reason reference of 0 means no reason was
                                        // given; the item is marked as a problem with the
                                        // missing-reason text and saved.
                                        if (docItem.getLiquidateReasonRef() == 0L) {
                                            docItem.setProblem(true);
                                            docItem.setProblemDescription(DocumentItemsListActivity.this.getString(R.string.document_item_exchange_reason_missing));
                                            docItem.update(writable, true);
                                            documentActionAllowed = false;
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                            // The transaction is committed even when items were flagged, so the
                            // problem marks persist and appear after the refresh.
                            writable.setTransactionSuccessful();
                        } finally {
                            writable.endTransaction();
                        }

                        // The result is posted to the handler, which finishes the work on the UI
                        // thread: cleanup and exit when every reason is present, or a toast and a
                        // refresh otherwise.
                        if (documentActionAllowed) {
                            sendMessage(ToolroomConstant.DOCUMENT_ITEM_WHS_EXCHANGE_REASON_CORRECT);
                        } else {
                            sendMessage(ToolroomConstant.DOCUMENT_ITEM_WHS_EXCHANGE_REASON_ISSUE,
                                    DocumentItemsListActivity.this.getString(R.string.document_item_exchange_reason_missing));
                        }
                    }
                });
            } else
                deleteZeroQuantityItemsAndExit();
        } else {
            // Leaving is refused while any item of this document carries a blockade or term problem flag.
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(R.string.error_title)
                    .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_error)
                    .setMessage(getString(R.string.action_not_allowed) + System.lineSeparator() + getString(R.string.document_item_blocked_existence))
                    .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_ok, null)
                    .show();
        }
    }
}
