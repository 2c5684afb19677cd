/*
 * Lists tool cards from the local database and lets the user filter them by typed text, a barcode
 * from the hardware scanner or the camera, or a UHF tag read by the collector. Every search goes
 * through refresh, which stores the filter in ArticleContext, puts the screen into a loading state
 * and runs the query on a background thread. The rows come back to the main-looper handler, which
 * swaps them into the adapter and re-enables the buttons. The same handler also takes scanner
 * events, and each scanner event ends in refresh. Swiping a row copies its header and details into
 * the shared ArticleContext objects and opens a preview, serial list or edit screen, and a
 * RESULT_OK from that screen reruns the stored filter.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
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
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ArticlesListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleModel;

public class ArticlesListActivity extends PwskBaseActivity {

    private static final String TAG = ArticlesListActivity.class.getSimpleName();
    private ArticlesListBinding binding;
    /**
     * Set to this activity in onCreate, so it is null before then; the background runnable and the
     * lambdas read it to reach ArticleContext preferences and show toasts.
     */
    private Context context;

    private RecyclerView getListView() {
        return this.binding.recycler;
    }

    /**
     * Returns null until the first refresh installs an ArticlesListAdapter. Callers such as the
     * build handler and onSwipe run only after refresh has been called from onCreate.
     */
    private ArticlesListAdapter getListAdapter() {
        return (ArticlesListAdapter) getListView().getAdapter();
    }

    /**
     * The rows currently shown. Only the main-thread handler changes it, and it is cleared and
     * refilled in place rather than replaced, because the same instance is handed to the adapter
     * on every build.
     */
    private final List<ArticleModel> list = new ArrayList<>();
    /**
     * Bound to the main looper, so all cases run on the UI thread: messages from the UHF
     * collector, the hardware barcode scanner and the background query all end up here. For that
     * reason the runOnUiThread calls below execute immediately.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            // Only String payloads are kept here: the failure toast and the progress label use
            // them, and for list, tag or other payloads the value is null.
            final String data = message.obj instanceof String ? (String) message.obj : null;

            switch (message.what) {

                // A collector failure stops UHF reading and restores the buttons; a toast is shown
                // only when the device sent a non-empty message.
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                    stopUHFScanner();
                    if (data != null && !data.isEmpty()) {
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case ToolroomConstant.TOOL_CARDS_LIST_BUILT:
                    // If the payload is not a List, the previous rows are kept, but the adapter is
                    // still swapped and the buttons re-enabled, so the loading state ends either
                    // way.
                    if (message.obj instanceof List) {
                        list.clear();
                        list.addAll((List<ArticleModel>) message.obj);
                    }
                    runOnUiThread(() -> {
                        getListAdapter().swapList(list);
                        // The title carries the row count, for example three rows give "[3] "
                        // followed by the tool cards label.
                        setTitle("[" + list.size() + "] " + getString(pl.com.rennemex.android.pwsk.toolroom.R.string.action_menu_tool_cards));
                        binding.empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        // The empty label has to be reset here because progress messages overwrite
                        // its text while the list is being built.
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        setButtonsEnableState(true);
                    });
                    break;

                // The progress text is "name.count" from the query loop, for example "Hammer.15",
                // and it is shown in the empty label while loading.
                case ToolroomConstant.TOOL_CARDS_LIST_BUILD_PROGRESS:
                    runOnUiThread(() -> binding.empty.setText(data));
                    break;

                // The collector reported that scanning ended, so only the buttons and the UHF
                // label are restored; the collector is not told to stop again.
                case CollectorDeviceInterface.STATE_SCANNER_TERMINATED:
                    setButtonsEnableState(true);
                    binding.filterByScanner.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_UHF_label);
                    break;

                case CollectorDeviceInterface.STATE_SCANNER_TAG:
                    if (message.obj instanceof CollectorTagModel) {
                        final CollectorTagModel collectorTagModel = (CollectorTagModel) message.obj;
                        // RFID mode 0 searches by the tag's TID; any other mode uses the EPC.
                        // Either value goes to FIND_BY_UHF, an exact uppercase match, and the
                        // spinner selection is left unchanged.
                        refresh(ToolroomConstant.FIND_BY_UHF, ToolroomUtils.getRfidMode(context) == 0 ? collectorTagModel.getTID() : collectorTagModel.getEPC());
                    }
                    break;

                // Starting the barcode scanner stops UHF reading, so the two readers never run
                // together from this screen.
                case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START:
                    stopUHFScanner();
                    break;

                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    break;

                // A barcode stops the scanner, switches the spinner to the barcode filter, puts
                // the code into the input and runs the same search path as the filter button.
                case PwskConstant.HANDLER_MESSAGE_BARCODE:
                    if (message.obj instanceof String) {
                        final String barcode = (String) message.obj;
                        DeviceBarcodeScanner.getInstance().stopScan();
                        binding.spinner.setSelection(ToolroomConstant.FIND_BY_BARCODE);
                        binding.input.requestFocus();
                        binding.input.setText(barcode);
                        onFilterByInputAction();
                    }
                    break;
                default:
                    // Codes not handled above fall to Handler's default handleMessage, which does
                    // nothing.
                    super.handleMessage(message);
                    break;
            }
        }
    };

    /**
     * Shared by the preview, serial list and edit screens. On RESULT_OK the last stored filter is
     * run again so changes made there appear; any other result leaves the list as it is.
     */
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    refresh(ArticleContext.getArticleFilterCode(this), ArticleContext.getArticleFilter(this));
                }
            });

    /**
     * The camera scanner's answer needs a data Intent: with it, OK fills the input with the code
     * and searches, and any other result shows the exception text as the input error. With no
     * data, nothing happens.
     */
    private final ActivityResultLauncher<Intent> barcodeScannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getData() != null) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        binding.spinner.setSelection(ToolroomConstant.FIND_BY_BARCODE);
                        binding.input.requestFocus();
                        binding.input.setText(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                        onFilterByInputAction();
                    } else {
                        binding.inputLayout.setError(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION));
                    }
                }
            });

    /**
     * Both readers are stopped before finishing so neither keeps running after the screen closes.
     * The caller always gets RESULT_OK.
     */
    private void onMyBackPressed() {
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the system back gesture to the same path as the toolbar home button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });
        this.context = this;

        this.binding = ArticlesListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(this.binding.getRoot());
        setContentView(this.binding.getRoot());

        this.getListView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));
        // Drag directions are 0 and onMove returns false, so rows can only be swiped left or
        // right, never reordered.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder, @NonNull final RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {
                // The absolute adapter position selects the row; onSwipe returns early if the
                // adapter has no header or details for it.
                onSwipe(direction, viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public void onChildDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The coloured background and icon are painted only while the finger is down and
                // the row has moved. Otherwise only the default swipe translation is drawn.
                if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {

                    final View view = viewHolder.itemView;
                    final PwskTouchSwipeDraw draw = PwskTouchSwipeDraw.create(view.getContext());
                    final float top = view.getTop();
                    final float bottom = view.getBottom();
                    final float left = view.getLeft();
                    final float right = view.getRight();
                    // Centres the icon vertically using the left icon's height on both sides. For
                    // example, a 120 px row with a 48 px icon gives off = 36, so the icon top sits
                    // 36 px below the row top.
                    final float off = (bottom - top - draw.getLeftSwipeIndicator().getHeight()) * 0.5f;

                    // A positive dX is a right swipe, so the band runs from the left edge to left
                    // + dX and the left icon sits shift pixels in. A negative dX fills from right
                    // + dX to the right edge, and the right icon is drawn only if one exists.
                    if (dX > 0) {
                        canvas.drawRect(left, top, left + dX, bottom, draw.getPaint());
                        canvas.drawBitmap(draw.getLeftSwipeIndicator(), left + draw.getShift(), top + off, draw.getPaint());
                    } else {
                        canvas.drawRect(right + dX, top, right, bottom, draw.getPaint());
                        if (draw.getRightSwipeIndicator() != null) {
                            canvas.drawBitmap(draw.getRightSwipeIndicator(), right - draw.getShift() - draw.getRightSwipeIndicator().getWidth(), top + off, draw.getPaint());
                        }
                    }
                }
                // The superclass applies the actual translation of the item view by dX and dY;
                // without it the row would not follow the finger.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });
        itemTouchHelper.attachToRecyclerView(getListView());

        // The create button appears only when the user's article header permission level is above
        // 0.
        this.binding.create.setVisibility(UserContext.getPermission().getArticleHeaderLevel() > 0 ? View.VISIBLE : View.GONE);
        this.binding.create.setOnClickListener(view -> onCreateNewCard());

        // Shown only on UHF-capable device types; onResume sets this visibility again each time
        // the screen comes back.
        this.binding.filterByScanner.setVisibility(PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this)) ? View.VISIBLE : View.GONE);
        this.binding.filterByScanner.setOnClickListener(view -> toggleUHFScanner());

        this.binding.filterByInput.setVisibility(View.VISIBLE);
        this.binding.filterByInput.setOnClickListener(view -> onFilterByInputAction());

        // Barcode devices start the built-in scanner, which reports to the handler. Other devices
        // open the camera scanner, whose result arrives in barcodeScannerLauncher.
        this.binding.inputLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            this.binding.inputLayout.setError(null);
            if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(this.context))) {
                DeviceBarcodeScanner.getInstance().startScan(this.handler);
            } else {
                this.barcodeScannerLauncher.launch(new Intent(this.context, CameraCodeScannerActivity.class));
            }
        });
        // Clearing the input and searching makes refresh see an empty filter, which turns the
        // search into the default full listing.
        binding.inputLayout.setEndIconOnClickListener(view -> {
            this.binding.input.setText(null);
            onFilterByInputAction();
        });
        this.binding.input.setOnFocusChangeListener((view, hasFocus) -> {
            // Losing focus runs the search only when the spinner is at position 3. For the other
            // positions, the user has to press the filter button.
            if (!hasFocus && this.binding.spinner.getSelectedItemPosition() == 3) {
                onFilterByInputAction();
            }
        });

        // Single-warehouse mode is forced on each time the screen is created. Checking
        // allWarehouses turns it off, and every toggle reruns the stored filter.
        ArticleContext.setSingleWarehouseMode(true);
        this.binding.allWarehouses.setOnClickListener(view -> {
            ArticleContext.setSingleWarehouseMode(!this.binding.allWarehouses.isChecked());
            refresh(ArticleContext.getArticleFilterCode(this.context), ArticleContext.getArticleFilter(this.context));
        });

        // Restores the filter saved by an earlier refresh. Only the listed kinds restore the
        // spinner and input text; any other code, such as a UHF search or the default, resets to
        // -1 and an empty string. refresh then turns these into FIND_BY_DEFAULT.
        int filterIndex = ArticleContext.getArticleFilterCode(this);
        String filter = ArticleContext.getArticleFilter(this);

        switch (filterIndex) {

            case ToolroomConstant.FIND_BY_NAME:
            case ToolroomConstant.FIND_BY_INDEX:
            case ToolroomConstant.FIND_BY_CATALOG_NUMBER:
            case ToolroomConstant.FIND_BY_BARCODE:
            case ToolroomConstant.FIND_BY_SERIAL_NUMBER:
            case ToolroomConstant.FIND_BY_INVENTORY_NUMBER:

            case ToolroomConstant.FIND_BY_STATUS:
            case ToolroomConstant.FIND_BY_GROUP:
            case ToolroomConstant.FIND_BY_TYPE:

                this.binding.spinner.setSelection(filterIndex);
                this.binding.input.requestFocus();
                this.binding.input.setText(filter);
                break;

            default:
                filterIndex = -1;
                filter = "";
        }
        refresh(filterIndex, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both readers are stopped while the screen is not in front, so they do not keep scanning
        // in the background.
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            // Clears the collector's handlers before binding it to this screen's handler with the
            // finder power preference, so its tag and state messages reach this screen.
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, pl.com.rennemex.android.pwsk.toolroom.R.string.pref_uhf_power_finder_key), false, false, this.handler);
            this.binding.filterByScanner.setVisibility(View.VISIBLE);
        } else {
            this.binding.filterByScanner.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Hardware trigger keys are consumed here: the barcode key starts a scan and the UHF key
        // toggles reading, and both return true so the key goes no further.
        final int deviceType = ToolroomUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(this.handler);
            return true;
        }
        if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            toggleUHFScanner();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Safe to call when nothing is running: the buttons and the label are restored first, then
     * reading mode and the scanner are stopped.
     */
    private void stopUHFScanner() {
        setButtonsEnableState(true);
        this.binding.filterByScanner.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_UHF_label);
        Collector.stopReadingMode();
        Collector.stopScanner();
    }

    private void startUHFScanner() {
        // If the collector is not ready, the call does nothing and the label and buttons stay as
        // they are.
        if (!Collector.isDeviceReady()) {
            return;
        }
        setButtonsEnableState(false);
        // The input is cleared because tag reads, not typed text, now drive the search.
        this.binding.input.setText(null);
        this.binding.inputLayout.setError(null);
        this.binding.filterByScanner.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_UHF_stop_scanning);
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    private void toggleUHFScanner() {
        if (Collector.isScannerRunning()) {
            stopUHFScanner();
        } else {
            startUHFScanner();
        }
    }

    /**
     * Marks the swiped row in the adapter and copies its header and details into ArticleContext's
     * shared objects, which the opened screens read. A left swipe opens the header side of the
     * preview. A right swipe opens the serial list for serial cards, with its filter flag set, and
     * the details side of the preview for all other cards.
     */
    private void onSwipe(final int direction, final int position) {
        getListAdapter().setPosition(position);
        final ArticleHeaderModel header = getListAdapter().getArticleHeader(position);
        final ArticleDetailsModel details = getListAdapter().getArticleDetails(position);
        if (header == null || details == null) {
            return;
        }
        // The fields are copied into the existing shared objects rather than replacing them.
        ArticleContext.getArticleHeader().copyFields(header);
        ArticleContext.getArticleDetails().copyFields(details);
        if (direction == ItemTouchHelper.LEFT) {
            this.activityLauncher.launch(new Intent(this, ArticlePreviewActivity.class).putExtra(ArticleContext.tagOnHeaderSide, true));
        } else if (header.isSerial()) {
            ArticleContext.setArticleSerialListWithFilter(this, true);
            this.activityLauncher.launch(new Intent(this, ArticlesListSerialActivity.class));
        } else {
            this.activityLauncher.launch(new Intent(this, ArticlePreviewActivity.class).putExtra(ArticleContext.tagOnHeaderSide, false));
        }
    }

    private void onFilterByInputAction() {
        PwskUtils.hideSoftKeyboard(this.binding.input);
        // The spinner position is passed straight on as the filter code, so the spinner's item
        // order must match the FIND_BY constants.
        refresh(this.binding.spinner.getSelectedItemPosition(), PwskUtils.toText(this.binding.input.getText()));
    }

    private void onCreateNewCard() {
        // The shared header and details are emptied so the edit screen opens for a new, blank
        // card.
        ArticleContext.getArticleHeader().clear();
        ArticleContext.getArticleDetails().clear();
        this.activityLauncher.launch(new Intent(this, ArticleEditActivity.class));
    }

    /**
     * Disabling blocks new searches and card creation while a list is loading or UHF is reading.
     * Enabling focuses the input and selects its text, so the next scan or typing replaces it.
     */
    private void setButtonsEnableState(final boolean enableState) {
        this.binding.create.setEnabled(enableState);
        this.binding.filterByInput.setEnabled(enableState);
        if (enableState) {
            this.binding.input.requestFocus();
            this.binding.input.selectAll();
        }
    }

    /**
     * Stores the filter first, because the background task reads it back from ArticleContext
     * rather than from the parameters. The adapter is created on the first call, and each call
     * starts its own single-thread executor.
     */
    private void refresh(final int filterCode, final String filter) {
        ArticleContext.setArticleFilterCode(this.context, filterCode);
        ArticleContext.setArticleFilter(this.context, filter);
        if (getListView().getAdapter() == null) {
            getListView().setAdapter(new ArticlesListAdapter());
        }
        setButtonsEnableState(false);
        this.binding.inputLayout.setError(null);
        this.binding.empty.setVisibility(View.VISIBLE);
        this.binding.empty.setText(pl.com.rennemex.android.pwsk.toolroom.R.string.tool_cards_list_building);

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                String sql;
                String[] args = null;

                // A blank or whitespace-only filter becomes FIND_BY_DEFAULT with an empty value,
                // and the normalised pair is written back so later reruns use it. For example,
                // FIND_BY_NAME with "  " becomes the default listing.
                int filterKind = ArticleContext.getArticleFilterCode(context);
                String filterValue = ArticleContext.getArticleFilter(context).trim();

                if (filterValue.isEmpty()) {
                    filterKind = ToolroomConstant.FIND_BY_DEFAULT;
                    filterValue = "";
                }
                ArticleContext.setArticleFilterCode(context, filterKind);
                ArticleContext.setArticleFilter(context, filterValue);

                // prefix match for codes, substring match for names and descriptions
                switch (filterKind) {

                    case ToolroomConstant.FIND_BY_INDEX:
                    case ToolroomConstant.FIND_BY_CATALOG_NUMBER:
                    case ToolroomConstant.FIND_BY_SERIAL_NUMBER:
                    case ToolroomConstant.FIND_BY_INVENTORY_NUMBER:
                        filterValue = filterValue + "%";
                        break;
                    case ToolroomConstant.FIND_BY_NAME:
                    case ToolroomConstant.FIND_BY_STATUS:
                    case ToolroomConstant.FIND_BY_GROUP:
                    case ToolroomConstant.FIND_BY_TYPE:
                        filterValue = "%" + filterValue + "%";
                        break;
                }

                // After the wildcards above, "AB" searched by index becomes "AB%", and "drill"
                // searched by name becomes "%drill%". Barcode and UHF values keep no wildcard and
                // are matched exactly.
                switch (filterKind) {

                    case ToolroomConstant.FIND_BY_NAME:
                        args = new String[]{filterValue};
                        // The warehouse condition in the WHERE clause keeps only cards with
                        // quantity rows in the working warehouses, and grouping by tch_pwsk gives
                        // one row per card. The user's text is always bound as a ? argument.
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tch_name like ?) " +
                                "group by tch_pwsk " +
                                "order by tch_name";
                        break;
                    case ToolroomConstant.FIND_BY_INDEX:
                        args = new String[]{filterValue};
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tch_index like ?) " +
                                "group by tch_pwsk " +
                                "order by tch_index";
                        break;
                    case ToolroomConstant.FIND_BY_CATALOG_NUMBER:
                        args = new String[]{filterValue};
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tch_catalog like ?) " +
                                "group by tch_pwsk " +
                                "order by tch_catalog";
                        break;
                    case ToolroomConstant.FIND_BY_BARCODE:
                        // Both sides are uppercased, so the barcode matches regardless of letter
                        // case. There is no grouping, so each matching detail row is returned.
                        args = new String[]{filterValue.toUpperCase()};
                        sql = "select * from tool_card_details " +
                                "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(upper(tcd_barcode)=?)";
                        break;
                    case ToolroomConstant.FIND_BY_UHF:
                        args = new String[]{filterValue.toUpperCase()};
                        sql = "select * from tool_card_details " +
                                "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(upper(tcd_uhf_code)=?)";
                        break;
                    case ToolroomConstant.FIND_BY_SERIAL_NUMBER:
                        args = new String[]{filterValue};
                        sql = "select * from tool_card_details " +
                                "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tcd_serial_no like ?) " +
                                "group by tch_pwsk " +
                                "order by tcd_serial_no";
                        break;
                    case ToolroomConstant.FIND_BY_INVENTORY_NUMBER:
                        args = new String[]{filterValue};
                        sql = "select * from tool_card_details " +
                                "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tcd_inventory_id like ?) " +
                                "group by tch_pwsk " +
                                "order by tcd_inventory_id";
                        break;
                    case ToolroomConstant.FIND_BY_STATUS:
                        args = new String[]{filterValue};
                        // Status, group and type searches join their lookup table and match its
                        // description, and the results are ordered by card name.
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "left join status on (st_pwsk_ref=tcd_status) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(st_description like ?) " +
                                "group by tch_pwsk " +
                                "order by tch_name";
                        break;
                    case ToolroomConstant.FIND_BY_GROUP:
                        args = new String[]{filterValue};
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "left join tool_groups on (tg_pwsk_ref=tch_group) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tg_description like ?) " +
                                "group by tch_pwsk " +
                                "order by tch_name";
                        break;
                    case ToolroomConstant.FIND_BY_TYPE:
                        args = new String[]{filterValue};
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "left join tool_types on (tt_pwsk_ref=tch_type) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) and " +
                                "(tt_description like ?) " +
                                "group by tch_pwsk " +
                                "order by tch_name";
                        break;

                    // FIND_BY_DEFAULT and any unlisted code land here. args stays null because
                    // this query has no placeholder.
                    default:
                        sql = "select * from tool_card_headers " +
                                "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                                "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                                "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                                "group by tch_pwsk " +
                                "order by tch_name";
                        break;
                }
                // The warehouse list is spliced in after the switch, so every query shares the
                // same scope: the single working warehouse or all of them, depending on the
                // checkbox.
                sql = sql.replace("WAREHOUSE_REFS", UserContext.buildWorkingWarehousesRefsList(ArticleContext.isSingleWarehouseMode()));
                // A new list is built so it holds only this refresh's rows, and the main thread
                // copies it into the shown list. On an empty result it stays empty.
                final List<ArticleModel> rows = new ArrayList<>();

                // The cursor is closed by try-with-resources. Each row becomes an ArticleModel
                // read from the cursor's current position, and a progress message of name plus
                // total row count is posted for it.
                try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, args)) {
                    if (cursor.moveToFirst()) {
                        do {
                            final ArticleModel article = new ArticleModel(cursor);
                            rows.add(article);
                            sendMessage(ToolroomConstant.TOOL_CARDS_LIST_BUILD_PROGRESS, article.getHeader().getName() + "." + cursor.getCount());
                        } while (cursor.moveToNext());
                    }
                }
                // The finished list, possibly empty, is posted to the main-thread handler, which
                // copies it into the shown list and ends the loading state.
                handler.obtainMessage(ToolroomConstant.TOOL_CARDS_LIST_BUILT, rows).sendToTarget();
            }
        });
    }
}
