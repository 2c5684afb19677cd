/*
 * Lets the user pick one tool from a list that is filtered by barcode. The barcode can come from
 * typing, from the barcode of a chosen location, from the device scanner through the main-thread
 * handler, or from the camera scanner activity. Every barcode change goes through actionOnBarcode,
 * which re-filters the list. A single match, or a swipe on a row, passes that article to done.
 * done replaces DocumentContext's tools list with that article and finishes with RESULT_OK. Back
 * and up clear the list and finish with RESULT_CANCELED.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ToolsSelectionByLocationAdapter;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemChooserBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;

/**
 * Lets the user pick a single tool by location or barcode.
 */
public class ToolSelectionByLocationActivity extends PwskBaseActivity {

    /**
     * Kept so the barcode icon listener can look up the device type.
     */
    private Context context;
    private DocumentItemChooserBinding binding;
    /**
     * Created in onCreate before setupContentView, which attaches it to the location input.
     */
    private LocationCursorAdapter locationAdapter = null;

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private ToolsSelectionByLocationAdapter getListAdapter() {
        return (ToolsSelectionByLocationAdapter) getListView().getAdapter();
    }

    /**
     * Bound to the main looper, so the scanner's messages can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // barcode read by the device scanner
                case PwskConstant.HANDLER_MESSAGE_BARCODE: {
                    // Only String payloads are treated as barcodes. Anything else is ignored, but
                    // the scanner keeps running.
                    if (msg.obj instanceof String) {
                        String barcode = (String) msg.obj;

                        // The scanner is stopped after a read, so that one button press yields one
                        // barcode. Setting the text also fires the barcode text watcher, which
                        // filters the list again.
                        DeviceBarcodeScanner.getInstance().stopScan();
                        binding.barcodeInput.requestFocus();
                        binding.barcodeInput.setText(barcode);
                        actionOnBarcode(barcode);
                    }

                    break;
                }
                case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE: {
                    DeviceBarcodeScanner.getInstance().stopScan();

                    break;
                }
                default: {
                    super.handleMessage(msg);

                    break;
                }
            }
        }
    };

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires. A camera result is used only when it carries data and RESULT_OK.
     */
    private final ActivityResultLauncher<Intent> barcodeScannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                    binding.barcodeInput.requestFocus();
                    String barcode = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT);
                    binding.barcodeInput.setText(barcode);
                    actionOnBarcode(barcode);
                }
            });

    /**
     * Picks the location variant for both adapters. It is true for exactly three document type
     * values.
     */
    public static boolean isLocationOfUserType() {
        int type = DocumentContext.getDocumentType();
        return type == -4 || type == 4 ||
                type == 23;
    }

    /**
     * Clears the shared tools list so a canceled pick returns no stale selection.
     */
    public void onMyBackPressed() {
        DocumentContext.getToolsList().clear();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().
                addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onMyBackPressed();
                    }
                });
        // The location adapter must exist before setupContentView attaches it to the input.
        context = this;
        locationAdapter = new LocationCursorAdapter(this, isLocationOfUserType());
        binding = DocumentItemChooserBinding.inflate(getLayoutInflater());
        setupContentView();
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this,
                LinearLayoutManager.VERTICAL,
                12));
        // A swipe in either direction selects the swiped row. No drag directions are enabled.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Draws only while the finger is down and the item has moved sideways. The colored
                // strip covers the area the item has uncovered, and a check icon sits on it.
                if (isCurrentlyActive) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
                        View itemView = viewHolder.itemView;
                        PwskTouchSwipeDraw swipeDraw = new PwskTouchSwipeDraw(itemView.getContext(),
                                null,
                                R.drawable.pwsk_ic_check,
                                R.drawable.pwsk_ic_check);
                        float top = itemView.getTop();
                        float bottom = itemView.getBottom();
                        float left = itemView.getLeft();
                        float right = itemView.getRight();
                        // Centers the icon vertically. Example: top 100, bottom 220 and icon
                        // height 40 give 100 + (120 − 40) × 0.5 = 140.
                        float h = top + (bottom - top - swipeDraw.getLeftSwipeIndicator().getHeight()) * 0.5f;
                        // A right swipe (dX > 0) fills from the left edge by dX and puts the icon
                        // at left + shift. A left swipe fills back from the right edge and aligns
                        // the icon shift pixels in from the right. Both sides draw the left
                        // indicator bitmap.
                        if (dX > 0.0) {
                            c.drawRect(left, top, left + dX, bottom, swipeDraw.getPaint());
                            c.drawBitmap(swipeDraw.getLeftSwipeIndicator(), left + swipeDraw.getShift(), h, swipeDraw.getPaint());
                        } else {
                            c.drawRect(right + dX, top, right, bottom, swipeDraw.getPaint());
                            c.drawBitmap(swipeDraw.getLeftSwipeIndicator(), right - swipeDraw.getShift() - swipeDraw.getLeftSwipeIndicator().getWidth(), h, swipeDraw.getPaint());
                        }
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, final int direction) {
                // Passes the row's adapter position to done through actionOnSwipe.
                actionOnSwipe(viewHolder.getAbsoluteAdapterPosition());
            }
        }).attachToRecyclerView(getListView());
        // The unfiltered list is loaded first. actionOnBarcode(null) then sets the empty view and
        // focuses the barcode field, and it finishes at once if exactly one tool is listed.
        getListView().setAdapter(new ToolsSelectionByLocationAdapter(isLocationOfUserType()));
        getListAdapter().filter(null);
        actionOnBarcode(null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires both text fields. The barcode field drives filtering, and the location field only
     * feeds barcodes into it.
     */
    private void setupContentView() {
        binding.locationLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            binding.locationLayout.requestFocus();
            binding.locationInput.showDropDown();
        });
        // Clears both fields. Clearing the barcode fires its watcher, which re-filters the list
        // with empty text.
        binding.locationLayout.setEndIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            binding.locationInput.setText(null, false);
            binding.barcodeInput.setText(null);
        });
        binding.locationInput.setAdapter(locationAdapter);
        // Moves the adapter's cursor to the clicked row and reads that location. Putting its
        // barcode into the barcode field filters the tool list through the barcode watcher.
        binding.locationInput.setOnItemClickListener((adapterView, view, position, id) -> {
            if (locationAdapter.getCursor().moveToPosition(position)) {
                binding.locationInput.dismissDropDown();
                LocationModel location = new LocationModel(locationAdapter.getCursor());
                binding.barcodeInput.setText(location.getBarcode());
            }
        });
        binding.locationInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                // When filtering leaves exactly one location, it is chosen without a tap. Passing
                // false to setText keeps that text from starting another autocomplete filter.
                locationAdapter.getFilter().filter(s, count -> {
                    // a single match is selected automatically
                    if (count == 1) {
                        if (locationAdapter.getCursor().moveToFirst()) {
                            PwskUtils.hideSoftKeyboard(binding.locationInput);
                            binding.locationInput.dismissDropDown();
                            LocationModel location = new LocationModel(locationAdapter.getCursor());
                            binding.locationInput.setText(location.toString(), false);
                            binding.barcodeInput.setText(location.getBarcode());
                        }
                    }
                });
            }
        });
        binding.barcodeLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            // Devices with a built-in scanner report their reads to the handler. Other devices
            // open the camera scanner activity.
            if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(context))) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else {
                barcodeScannerLauncher.launch(new Intent(this, CameraCodeScannerActivity.class));
            }
        });
        binding.barcodeLayout.setEndIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            binding.barcodeInput.setText(null);
            binding.locationInput.setText(null, false);
        });
        // Every change in the barcode text re-filters the list, whether the change comes from
        // typing, a scanner or a chosen location.
        binding.barcodeInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                PwskUtils.hideSoftKeyboard(binding.barcodeInput);
                if (s == null) {
                    binding.locationInput.setText(null, false);
                }
                actionOnBarcode(PwskUtils.toText(s));
            }
        });
        binding.barcodeInput.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts Done from a soft keyboard, which sends no key event. It also accepts the
            // first key-down of a hardware Enter, so a held key is not handled repeatedly.
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0)) {
                PwskUtils.hideSoftKeyboard(v);
                actionOnBarcode(PwskUtils.toText(binding.barcodeInput.getText()));

                return true;
            }

            return false;
        });
    }

    /**
     * Only an article whose card master has a nonzero pwsk ref is accepted. Otherwise nothing
     * happens and the screen stays open. The tools list is cleared first, so it holds exactly this
     * one article.
     */
    private void done(ArticleCardModel article) {
        if (article != null && article.getCardMaster() != null && article.getCardMaster().getPwskRef() != 0) {
            DocumentContext.getToolsList().clear();
            DocumentContext.getToolsList().add(article);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void actionOnSwipe(int position) {
        done(getListAdapter().getItemData(position));
    }

    /**
     * Filters the list, then shows the empty view when nothing matches. Focusing the barcode field
     * and selecting all its text lets the next scan or entry replace it. Example: zero matches
     * show the empty view, one match finishes at once, and three matches wait for a swipe.
     */
    private void actionOnBarcode(String barcode) {
        getListAdapter().filter(barcode);
        binding.empty.setVisibility(getListAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        binding.barcodeInput.requestFocus();
        binding.barcodeInput.selectAll();
        if (getListAdapter().getItemCount() == 1) {
            done(getListAdapter().getItemData(0));
        }
    }

}
