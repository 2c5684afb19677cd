/*
 * Lets a user count a document's buffered items for approval, one code or one swipe at a time. A
 * code can come from the camera screen, the device barcode reader, typed input or a UHF tag read.
 * Each code, swipe or reset writes quantities on its own background thread inside a database
 * transaction. The outcome goes back as a message to the main-looper handler, which rebuilds the
 * list, reselects the input after a miss, or shows a toast after a failure. The document being
 * approved is read from ApproveDocumentContext, and the item to edit is handed to the edit screen
 * through that same context.
 */
package pl.com.rennemex.android.pwsk.toolroom.document.approval;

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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ApproveDocumentItemsListAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentApprovalItemsListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;

public class ApproveDocumentItemsListActivity extends PwskBaseActivity {

    /**
     * Inflated in onCreate before any listener is attached; the launcher callbacks and the handler
     * all reach views through it.
     */
    private DocumentApprovalItemsListBinding binding;

    private static final String TAG = "ApproveDocumentItemsListActivity";

    /**
     * Always this activity; it is kept so lambdas, anonymous classes and the handler can use it as
     * a Context.
     */
    private Context context;

    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started. The list is rebuilt whatever result the edit screen returns.
     */
    private final ActivityResultLauncher<Intent> startEditActivityRequest = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> refresh()
    );

    private final ActivityResultLauncher<Intent> barcodeScannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A result with no intent, such as a plain cancel, changes nothing on screen.
                if (result.getData() != null) {
                    if (result.getResultCode() == RESULT_OK) {
                        // The code is shown in the field and then processed exactly as if it had
                        // been typed and confirmed.
                        binding.barcodeInput.requestFocus();
                        String pwskCode = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT);
                        binding.barcodeInput.setText(pwskCode);
                        actionOnCode(pwskCode);
                    } else {
                        // On failure the camera screen's exception text is shown as the field
                        // error instead of being processed.
                        String error = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION);
                        binding.barcodeInputLayout.setError(error);
                    }
                }
            }
    );

    private RecyclerView getListView() {
        return binding.recycler;
    }

    /**
     * Not cached, because refresh() replaces the adapter each time and a stored reference would go
     * stale.
     */
    private ApproveDocumentItemsListAdapter getListAdapter() {
        return (ApproveDocumentItemsListAdapter) getListView().getAdapter();
    }

    /**
     * Back, the system back gesture and the toolbar home button all leave with RESULT_OK.
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is created enabled, so it handles every back press for as long as this
        // activity lives.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        context = this;
        binding = DocumentApprovalItemsListBinding.inflate(getLayoutInflater());

        // Reset sets every item of the current document to zero in one transaction. If any row
        // fails to update, the exception skips setTransactionSuccessful, and endTransaction then
        // rolls back the rows already zeroed.
        binding.buttonReset.setOnClickListener(v -> {
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();

                    SQLiteDatabase db = Database.getWritable();
                    db.beginTransaction();

                    try {
                        String query = "select * from documents_buffer_items where dbufi_document_ref=?";
                        String[] args = new String[]{Long.toString(ApproveDocumentContext.getDocumentPwskRef())};

                        // try-with-resources closes the cursor even when an update throws part-way
                        // through the rows.
                        try (Cursor itemsCursor = new SQLAccess(db).rawQuery(TAG, query, args)) {
                            // A document with no rows skips the loop but still commits and
                            // requests a refresh.
                            if (itemsCursor.moveToFirst()) {
                                do {
                                    DocumentBufferItemModel documentBufferItem = new DocumentBufferItemModel(itemsCursor);
                                    documentBufferItem.setQuantity(BigDecimal.ZERO);
                                    // update returns the number of rows written; zero means this
                                    // item was not saved, which aborts the whole reset.
                                    if (documentBufferItem.update(db, false) < 1) {
                                        throw new Exception(ApproveDocumentItemsListActivity.this.getString(pl.com.rennemex.android.pwsk.toolroom.R.string.database_update_failure));
                                    }
                                } while (itemsCursor.moveToNext());
                            }
                            db.setTransactionSuccessful();
                            sendMessage(ToolroomConstant.DOCUMENTS_APPROVE_LIST_REFRESH_REQUEST);
                        }
                    } catch (Exception e) {
                        sendMessage(ToolroomConstant.DOCUMENT_APPROVE_ITEM_FAILURE, PwskUtils.getExceptionMessage(e));
                    } finally {
                        // In finally, so the transaction always ends: it commits only if
                        // setTransactionSuccessful was reached and rolls back otherwise.
                        db.endTransaction();
                    }
                }
            });
        });

        binding.buttonEdit.setOnClickListener(v -> actionOnEdit());
        // Buttons start enabled; startScanner disables them while UHF reading runs and stopScanner
        // enables them again.
        setButtonEnable(true);

        binding.barcodeInputLayout.setStartIconOnClickListener(v -> {
            PwskUtils.hideSoftKeyboard(v);
            binding.barcodeInputLayout.setError(null);
            // The configured device type chooses between the built-in barcode reader, whose result
            // arrives as a handler message, and the camera screen.
            if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(context))) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else {
                barcodeScannerLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
            }
        });
        binding.barcodeInput.addTextChangedListener(new PwskTextWatcher() {

            @Override
            public void onAfterTextChanged(final Editable source) {
                String value = PwskUtils.toText(source);
                // Once the field is cleared or down to one character, the previous error is
                // removed.
                if (value.length() < 2) {
                    binding.barcodeInputLayout.setError(null);
                }
            }
        });
        binding.barcodeInput.setOnEditorActionListener((v, actionId, event) -> {
            // This accepts the soft keyboard's Done action, which comes with no KeyEvent, or the
            // first key-down of a hardware Enter. Key-up events and auto-repeats are ignored so
            // one press counts one code.
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) ||
                    ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                            (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))) {

                PwskUtils.hideSoftKeyboard(v);
                actionOnCode(PwskUtils.toText(binding.barcodeInput.getText()));
                return true;
            }
            return false;
        });
        // Applied before setContentView, on the same root view that becomes the content.
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));

        // Swipes in either direction change the quantity. Drag toward START is allowed but onMove
        // always returns false, so rows never move. A long-press drag serves only to select a row
        // for Edit.
        ItemTouchHelper swipe = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.START,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
                // The absolute adapter position is used because the same index is then looked up
                // in the adapter.
                int position = viewHolder.getAbsoluteAdapterPosition();
                actionOnSwipe(position, direction);
            }

            @Override
            public boolean onMove(final @NonNull RecyclerView recyclerView,
                                  final @NonNull RecyclerView.ViewHolder viewHolder,
                                  final @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSelectedChanged(final @Nullable RecyclerView.ViewHolder viewHolder, final int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Only the drag state marks a selection; swipe selection happens in actionOnSwipe
                // instead.
                if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    getListAdapter().setPosition(viewHolder.getAbsoluteAdapterPosition());
                    getListAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onChildDraw(
                    final Canvas c,
                    final RecyclerView recyclerView,
                    final RecyclerView.ViewHolder viewHolder,
                    final float dX,
                    final float dY,
                    final int actionState,
                    final boolean isCurrentlyActive) {
                // The background is drawn only while the finger is down and the row has moved.
                // Settling and idle frames fall through to the default drawing.
                if (isCurrentlyActive && (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) && (dX != 0)) {
                    View itemView = viewHolder.itemView;

                    PwskTouchSwipeDraw swipeDraw = new PwskTouchSwipeDraw(itemView.getContext(), null,
                            R.drawable.pwsk_ic_plus_1,
                            R.drawable.pwsk_ic_minus_1);

                    float itemViewTop = itemView.getTop();
                    float itemViewBottom = itemView.getBottom();
                    float itemViewLeft = itemView.getLeft();
                    float itemViewRight = itemView.getRight();
                    float itemViewHeight = itemViewBottom - itemViewTop;
                    // This centres the icon vertically: for a row 100 px high and an icon 40 px
                    // high, the icon's top is 30 px below the row's top.
                    float iconTopCoordinate = itemViewTop + (itemViewHeight - swipeDraw.getLeftSwipeIndicator().getHeight()) * 0.5f;

                    // A rightward swipe (dX > 0) shows the plus icon at the left edge and adds one
                    // in actionOnSwipe. A leftward swipe shows the minus icon at the right edge
                    // and subtracts one.
                    if (dX > 0) {
                        c.drawRect(itemViewLeft, itemViewTop, itemViewLeft + dX, itemViewBottom, swipeDraw.getPaint());
                        c.drawBitmap(swipeDraw.getLeftSwipeIndicator(), itemViewLeft + swipeDraw.getShift(), iconTopCoordinate, swipeDraw.getPaint());
                    } else {
                        c.drawRect(itemViewRight + dX, itemViewTop, itemViewRight, itemViewBottom, swipeDraw.getPaint());
                        if (swipeDraw.getRightSwipeIndicator() != null) {
                            float iconLeft = itemViewRight - swipeDraw.getShift() - swipeDraw.getRightSwipeIndicator().getWidth();
                            c.drawBitmap(swipeDraw.getRightSwipeIndicator(), iconLeft, iconTopCoordinate, swipeDraw.getPaint());
                        }
                    }
                }
                // Called after the background is painted, so the default drawing of the moved row
                // lands on top of it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });
        swipe.attachToRecyclerView(getListView());

        // First build of the list; later builds come from refresh requests sent to the handler.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only on UHF devices: existing handlers are cleared and the collector is obtained with
        // this screen's handler. Tag reads and device states then arrive in handleMessage here.
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(
                    getApplicationContext(),
                    ToolroomUtils.getDeviceType(this),
                    ToolroomUtils.getDevicePower(this, pl.com.rennemex.android.pwsk.toolroom.R.string.pref_uhf_power_key),
                    true,
                    false,
                    handler);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        int deviceType = ToolroomUtils.getDeviceTypeInt(this);

        // Hardware trigger keys are consumed on key-up. The barcode key starts one barcode scan,
        // and the UHF key toggles tag reading on and off.
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        } else if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            if (Collector.isScannerRunning()) {
                stopScanner();
            } else {
                startScanner();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void setButtonEnable(boolean enable) {
        binding.buttonReset.setEnabled(enable);
        binding.buttonEdit.setEnabled(enable);
    }

    private void startScanner() {
        // If the collector is not ready, the key press does nothing and the screen stays as it
        // was.
        if (!Collector.isDeviceReady()) {
            return;
        }

        Collector.startReadingMode();
        Collector.startScanner(true);

        // While UHF reading runs, the barcode field is hidden and Reset and Edit are disabled;
        // stopScanner reverses all three.
        binding.barcodeInputLayout.setVisibility(View.GONE);

        setButtonEnable(false);
    }

    private void stopScanner() {
        Collector.stopScanner();

        binding.barcodeInputLayout.setVisibility(View.VISIBLE);

        setButtonEnable(true);
    }

    private void actionOnEdit() {
        // Edits the row the adapter marks as selected, set by a swipe or a long-press drag. With
        // no valid selection the buffer is null and nothing is launched.
        DocumentBufferItemModel buffer = getListAdapter().getDocumentBufferItem(getListAdapter().getPosition());
        if (buffer != null) {
            // The item reference travels through ApproveDocumentContext rather than through the
            // intent.
            ApproveDocumentContext.setItemPwskRef(buffer.getPwskRef());

            startEditActivityRequest.launch(new Intent(context, ApproveDocumentItemEditActivity.class));
        }
    }

    private void actionOnCode(final String pwskCode) {
        // Empty or null codes are ignored, so pressing Enter on a blank field starts no database
        // work.
        if ((pwskCode == null) || pwskCode.isEmpty()) {
            return;
        }

        // Each code gets a new single-thread executor, so every scan runs on its own thread with
        // its own transaction.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();

                SQLiteDatabase db = Database.getWritable();
                db.beginTransaction();

                try {
                    // One scanned value is tried against both the barcode and the UHF column, so
                    // the code is bound twice. Rows still below what was sent come first, in list
                    // order.
                    String query = "select * from documents_buffer_items where (dbufi_document_ref=?) and ((dbufi_barcode=?) or (dbufi_uhf=?))" +
                            " order by (dbufi_quantity>=dbufi_quantity_origin),_id";
                    // The order must match the placeholders: document reference, then the same
                    // code for both the barcode and the UHF columns.
                    String[] args = new String[]{
                            Long.toString(ApproveDocumentContext.getDocumentPwskRef()),
                            pwskCode,
                            pwskCode
                    };
                    try (Cursor itemsCursor = new SQLAccess(db).rawQuery(TAG, query, args)) {
                        // Only the first matching row is counted: of several items that share a
                        // code, the first one not yet at its original quantity.
                        if (itemsCursor.moveToFirst()) {
                            DocumentBufferItemModel documentBufferItem = new DocumentBufferItemModel(itemsCursor);

                            // Adds one but never goes past the original quantity: 4 of 5 becomes
                            // 5, and 5 of 5 stays 5. A row at the cap is picked only when every
                            // row with the code is.
                            documentBufferItem.setQuantity(documentBufferItem.getQuantity().add(BigDecimal.ONE).min(documentBufferItem.getQuantityOrigin()));

                            // A failed update throws, which sends the failure message and leaves
                            // the transaction uncommitted.
                            if (documentBufferItem.update(db, false) < 1) {
                                throw new Exception(ApproveDocumentItemsListActivity.this.getString(pl.com.rennemex.android.pwsk.toolroom.R.string.database_update_failure));
                            }

                            db.setTransactionSuccessful();
                            // A successful count triggers a full list rebuild through the handler
                            // rather than an in-place row change.
                            sendMessage(ToolroomConstant.DOCUMENTS_APPROVE_LIST_REFRESH_REQUEST);
                        } else {
                            // no matching item: select the entered code again
                            sendMessage(ToolroomConstant.DOCUMENT_APPROVE_ITEM_MISSED);
                        }
                    }
                } catch (Exception e) {
                    sendMessage(ToolroomConstant.DOCUMENT_APPROVE_ITEM_FAILURE, PwskUtils.getExceptionMessage(e));
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * The swiped row becomes the selected one before its quantity changes.
     */
    private void actionOnSwipe(final int position, final int direction) {
        getListAdapter().setPosition(position);

        // The item is taken from the adapter in memory, changed there and then written. The
        // rebuild after the commit reloads it from the database.
        DocumentBufferItemModel item = getListAdapter().getDocumentBufferItem(position);
        if (item != null) {
            Collector.stopReadingMode();

            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();

                    SQLiteDatabase db = Database.getWritable();
                    db.beginTransaction();

                    try {
                        // A RIGHT swipe adds one, capped at the original quantity, so 5 of 5 stays
                        // 5. Any other direction subtracts one, floored at zero: 3 becomes 2 and 0
                        // stays 0.
                        if (direction == ItemTouchHelper.RIGHT) {
                            item.setQuantity(item.getQuantity().add(BigDecimal.ONE).min(item.getQuantityOrigin()));
                        } else {
                            item.setQuantity(item.getQuantity().subtract(BigDecimal.ONE).max(BigDecimal.ZERO));
                        }
                        // If no row is written, the rollback keeps the database unchanged, but the
                        // in-memory item keeps its new quantity until the next rebuild.
                        if (item.update(db, false) < 1) {
                            throw new Exception(ApproveDocumentItemsListActivity.this.getString(pl.com.rennemex.android.pwsk.toolroom.R.string.database_update_failure));
                        }

                        db.setTransactionSuccessful();
                        sendMessage(ToolroomConstant.DOCUMENTS_APPROVE_LIST_REFRESH_REQUEST);
                    } catch (Exception e) {
                        sendMessage(ToolroomConstant.DOCUMENT_APPROVE_ITEM_FAILURE, PwskUtils.getExceptionMessage(e));
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * The building text is shown at once; the list-built message later swaps it for the empty-list
     * text or hides it. A new adapter is created with the handler every time.
     */
    private void refresh() {
        binding.empty.setVisibility(View.VISIBLE);
        binding.empty.setText(pl.com.rennemex.android.pwsk.toolroom.R.string.tool_cards_list_building);

        getListView().setAdapter(new ApproveDocumentItemsListAdapter(this, handler));
    }

    /**
     * Bound to the main looper, so every message is handled on the UI thread. This covers results
     * from worker threads, the barcode reader, the UHF collector and the list build.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull android.os.Message msg) {
            // Only String payloads count as text; any other payload becomes empty, which
            // suppresses the toast and the custom progress text.
            String info = msg.obj instanceof String ? (String) msg.obj : "";

            switch (msg.what) {
                // When the collector reports ready, reading mode is switched off straight away; it
                // is switched on only in startScanner.
                case CollectorDeviceInterface.STATE_DEVICE_READY: {
                    Collector.stopReadingMode();
                    break;
                }
                case CollectorDeviceInterface.STATE_SCANNER_TAG: {
                    // UHF tag read
                    if (msg.obj instanceof CollectorTagModel) {
                        CollectorTagModel collectorTag = (CollectorTagModel) msg.obj;
                        // The RFID mode setting chooses the identifier: mode 0 uses the tag's TID,
                        // and any other value uses its EPC. The chosen value is matched like any
                        // other code.
                        actionOnCode(ToolroomUtils.getRfidMode(context) == 0 ? collectorTag.getTID() : collectorTag.getEPC());
                    }
                    break;
                }
                case PwskConstant.HANDLER_MESSAGE_BARCODE: {
                    // barcode read
                    if (msg.obj instanceof String) {
                        String barcode = (String) msg.obj;
                        // The reader is stopped after each read, so one trigger yields one code.
                        DeviceBarcodeScanner.getInstance().stopScan();
                        binding.barcodeInput.setText(barcode);
                        actionOnCode(barcode);
                    }
                    break;
                }
                // When the barcode scanner starts, UHF reading is stopped and the input field and
                // buttons come back.
                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START: {
                    stopScanner();
                    break;
                }
                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE: {
                    DeviceBarcodeScanner.getInstance().stopScan();
                    break;
                }
                case ToolroomConstant.DOCUMENTS_APPROVE_LIST_REFRESH_REQUEST: {
                    refresh();
                    break;
                }
                case ToolroomConstant.DOCUMENT_APPROVE_ITEM_MISSED: {
                    // The handler already runs on the main thread, so runOnUiThread executes this
                    // immediately. The whole field is selected so the next scan or typing replaces
                    // the code that was not found.
                    runOnUiThread(() -> {
                        binding.barcodeInput.selectAll();
                        binding.barcodeInput.requestFocus();
                    });
                    break;
                }
                case ToolroomConstant.DOCUMENTS_APPROVE_LIST_BUILT: {
                    // list build finished
                    runOnUiThread(() -> {
                        binding.empty.setText(R.string.pwsk_empty_list);
                        // The empty label stays visible only when the rebuilt list has no rows.
                        binding.empty.setVisibility(getListAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);

                        getListAdapter().notifyDataSetChanged();

                        // The field is cleared and focused after every rebuild, ready for the next
                        // typed or scanned code.
                        binding.barcodeInput.setText(null);
                        binding.barcodeInput.requestFocus();
                    });
                    break;
                }
                case ToolroomConstant.DOCUMENTS_APPROVE_LIST_PROGRESS: {
                    // list build progress
                    runOnUiThread(() -> binding.empty.setText(info.isEmpty() ? context.getString(R.string.pwsk_wait) : info));
                    break;
                }
                // Database failures from this screen and collector device failures share one path:
                // a short toast, shown only when there is text.
                case ToolroomConstant.DOCUMENT_APPROVE_ITEM_FAILURE:
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE: {
                    if (!info.isEmpty()) {
                        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    // Any other message goes to the default Handler handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
