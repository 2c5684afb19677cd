/*
 * Edits one document item and saves it through a background batch task. onCreate reads the item as
 * a JSON string from the intent, and setupItemDataView fills the form, showing or hiding each
 * field according to DocumentContext. Save runs isItemDataCorrect and, if every check passes,
 * builds an edited copy of the item and runs DocumentItemsBatchTask on a separate thread with the
 * old/new pair. The task reports back through a Handler on the main looper, whose completion
 * message closes the screen. The shared date field keeps its value as milliseconds in the input
 * view's tag, with -1 meaning no date.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskDecimalInputFilter;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ExchangeReasonCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.StatusCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemEditBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ExchangeReasonModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;

public class DocumentItemEditActivity extends PwskBaseActivity {

    private static final String TAG = DocumentItemEditActivity.class.getSimpleName();

    /**
     * Intent extra key whose value is the item's JSON text; it is built from the class's simple
     * name.
     */
    public static final String DOC_JSON = TAG + ".document.json";

    private DocumentItemEditBinding binding;
    /**
     * The item as received. Saving never changes it but builds a copy, so it serves as the "old"
     * half of the pair given to the batch task.
     */
    private DocumentItemModel sourceDocumentItem;
    /**
     * The activity itself, kept for the Handler's Toast.
     */
    private Context context;

    /**
     * Sets RESULT_OK before finishing, so every close that passes through here (system back, home,
     * cancel button, batch completion) reports OK to the caller.
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Default result, which stays in place only if the activity finishes without going through
        // onMyBackPressed.
        setResult(RESULT_CANCELED);
        context = this;

        // Replaces the default back handling so that system back also goes through
        // onMyBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        // An empty model stays in place if parsing throws, so the rest of onCreate still has an
        // item to work with.
        sourceDocumentItem = new DocumentItemModel();

        try {
            // A missing intent or extra becomes an empty JSONObject rather than a null.
            String documentItemJson = getIntent() == null ? null : getIntent().getStringExtra(DOC_JSON);
            sourceDocumentItem = new DocumentItemModel(documentItemJson == null ? new JSONObject() : new JSONObject(documentItemJson));
        }
        catch (JSONException e) {
            // Parse errors are only logged at debug level, and the screen continues with the empty
            // model.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }

        //noinspection ConstantConditions
        setTitle(sourceDocumentItem.getDocItemCardMaster().getName());

        binding = DocumentItemEditBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        // Save validates first and writes only on success; cancel closes without writing anything.
        binding.save.setOnClickListener(_v -> onSave());
        binding.cancel.setOnClickListener(_v -> onMyBackPressed());

        // Must run after setContentView, because it reads and configures the bound views.
        setupItemDataView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is handled the same way as back.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Handler messages

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Because the Handler is bound to the main looper, messages from the background task are
        // handled on the UI thread, where a Toast and finish are allowed.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_FAILURE: { // task exception message
                    // A missing or non-String obj is treated as empty, and an empty message shows
                    // no toast.
                    String msg = message.obj instanceof String ? (String)message.obj : "";
                    if (!msg.isEmpty()) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_COMPLETED: { // close request
                    // Completion closes the screen with RESULT_OK.
                    setResult(RESULT_OK);
                    onMyBackPressed();
                    break;
                }
                // Other message codes fall through to the base Handler.
                default: super.handleMessage(message);
            }
        }
    };

    // Screen data management

    private long getMaturityOrReturnDate() {
        //noinspection ConstantConditions
        return binding.maturityOrReturnDateInput.getTag() == null ? -1 : (Long) binding.maturityOrReturnDateInput.getTag();
    }

    /**
     * Looks up the location whose description equals the typed text. The first condition
     * upper-cases both sides in SQLite; the second compares the upper-cased column against text
     * that Java has upper-cased. Validation treats a returned ref of 0 as no match.
     */
    private long getDestinationLocationRef() {
        String locationName = PwskUtils.toText(binding.destinationLocationInput.getText());
        LocationModel location = new LocationModel("select * from locations where (upper(loc_description)=upper(?)) or (upper(loc_description)=?)", new String[]{locationName, locationName.toUpperCase()});
        return location.getPwskRef();
    }

    /**
     * Case-insensitive match done by lower-casing in Java and applying lower() to er_description.
     * Validation treats 0 as no matching reason.
     */
    private long getExchangeReasonRef() {
        String exchangeReasonName = PwskUtils.toText(binding.liquidationReason.getText()).toLowerCase();
        ExchangeReasonModel reason = new ExchangeReasonModel("select * from exchange_reasons where lower(er_description)=?", new String[]{exchangeReasonName});
        return reason.getPwskRef();
    }

    /**
     * Case-insensitive match on st_description, with the typed text upper-cased in Java.
     */
    private long getStatusRef() {
        String statusName = PwskUtils.toText(binding.status.getText()).toUpperCase();
        StatusModel status = new StatusModel("select * from status where upper(st_description)=?", new String[]{statusName});
        return status.getPwskRef();
    }

    // Save

    private boolean isItemDataCorrect() {
        // Each check first clears its own layout error and may then set it again. The result at
        // the end is read back from those errors, so validity comes from the UI state. Two checks
        // can write to the same layout, and the later message wins.
        binding.quantityLayout.setError(null);
        BigDecimal quantity = PwskUtils.toBigDecimal(PwskUtils.toText(binding.quantityInput.getText()));
        // Quantity checks are skipped for unique cards, whose quantity field setupItemDataView
        // disables.
        if (!sourceDocumentItem.getDocItemCardMaster().isUnique()) {
            if (quantity.compareTo(BigDecimal.ZERO) < 0) binding.quantityLayout.setError(getString(R.string.data_value_issue));
            if (DocumentContext.getDocumentType() != ToolroomConstant.DOCUMENT_TYPE_PZ) {
                // On non-PZ documents the new quantity may not exceed the item's current quantity
                // plus the remaining quantity. Example: current 2 and remaining 3 allow up to 5,
                // so entering 6 sets the too-big error.
                if (sourceDocumentItem.getQuantity().add(QuantityContext.getDocumentItemRemainingQuantity(sourceDocumentItem)).compareTo(quantity) < 0) {
                    binding.quantityLayout.setError(getString(R.string.document_item_quantity_too_big));
                }
            }
        }

        binding.priceLayout.setError(null);
        // Minus one is passed as the second argument. Any negative parsed value fails the check
        // below, but only while the price is editable.
        BigDecimal price = PwskUtils.toBigDecimal(PwskUtils.toText(binding.priceInput.getText()), BigDecimal.ONE.negate());
        if (DocumentContext.isPriceEditable()) {
            if (price.compareTo(BigDecimal.ZERO) < 0) binding.priceLayout.setError(getString(R.string.data_value_issue));
        }

        binding.maturityOrReturnDateLayout.setError(null);
        // Only a set date (not -1) on a document that needs a return or maturity date is checked.
        // Year, month and day are compared in turn, so only days before today fail. Example: today
        // 10 March, choosing 9 March is an error, while 10 March at any hour passes.
        if (getMaturityOrReturnDate() != -1 && (DocumentContext.isReturnDateRequired(sourceDocumentItem.getDocItemCardMaster()) || DocumentContext.isMaturityDateRequired())) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(getMaturityOrReturnDate());
            Calendar todayDate = Calendar.getInstance();
            if (selectedDate.get(Calendar.YEAR) < todayDate.get(Calendar.YEAR)) {
                binding.maturityOrReturnDateLayout.setError(getString(R.string.document_item_date_error));
            }
            else if (selectedDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR)) {
                if (selectedDate.get(Calendar.MONTH) < todayDate.get(Calendar.MONTH)) {
                    binding.maturityOrReturnDateLayout.setError(getString(R.string.document_item_date_error));
                }
                else if (selectedDate.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH)) {
                    if (selectedDate.get(Calendar.DAY_OF_MONTH) < todayDate.get(Calendar.DAY_OF_MONTH)) {
                        binding.maturityOrReturnDateLayout.setError(getString(R.string.document_item_date_error));
                    }
                }
            }
        }

        binding.destinationLocationLayout.setError(null);
        // On ML documents the destination must resolve to a known location (not 0) and must differ
        // from the item's source location.
        if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML) {
            if (getDestinationLocationRef() == 0 || getDestinationLocationRef() == sourceDocumentItem.getSourceLocationRef()) {
                binding.destinationLocationLayout.setError(getString(R.string.document_item_location_error));
            }
        }

        binding.liquidationReasonLayout.setError(null);
        // On WHS documents whose card quantity is over schedule, the reason text must resolve to a
        // known reason. This holds whether or not the liquidation box is checked.
        if (DocumentContext.isWHSDocument() && WHSContext.isQuantityOverSchedule(sourceDocumentItem.getDocItemCardMaster())) {
            if (getExchangeReasonRef() == 0) {
                binding.liquidationReasonLayout.setError(getString(R.string.data_value_issue));
            }
        }

        binding.counterLayout.setError(null);
        int counter = PwskUtils.toInteger(PwskUtils.toText(binding.counterInput.getText()));
        // The counter may not be set below the item's base counter.
        if (counter < sourceDocumentItem.getBaseCounter()) {
            binding.counterLayout.setError(getString(R.string.data_value_issue));
        }

        // The item is valid only when all six layouts end with no error.
        return binding.quantityLayout.getError() == null
                && binding.liquidationReasonLayout.getError() == null
                && binding.priceLayout.getError() == null
                && binding.maturityOrReturnDateLayout.getError() == null
                && binding.destinationLocationLayout.getError() == null
                && binding.counterLayout.getError() == null;
    }

    private void onSave() {
        if (isItemDataCorrect()) {
            // Starts from a copy of every field of the source and then overwrites only the
            // editable ones, so the source keeps the before-edit state.
            final DocumentItemModel documentItem = new DocumentItemModel();
            documentItem.copyFields(sourceDocumentItem);
            documentItem.setQuantity(PwskUtils.toBigDecimal(PwskUtils.toText(binding.quantityInput.getText())));
            documentItem.setPrice(PwskUtils.toBigDecimal(PwskUtils.toText(binding.priceInput.getText())));
            documentItem.setNotes(PwskUtils.toText(binding.notesInput.getText()));
            // Both dates are read from the one shared field but kept only when the document
            // requires them, and otherwise set to -1. If both are required, both get the same
            // value.
            documentItem.setReturnDate(DocumentContext.isReturnDateRequired(sourceDocumentItem.getDocItemCardMaster())? getMaturityOrReturnDate() : -1);
            documentItem.setMaturityDate(DocumentContext.isMaturityDateRequired() ? getMaturityOrReturnDate() : -1);
            documentItem.setDestinationLocationRef(getDestinationLocationRef());
            documentItem.setStatusRef(getStatusRef());
            // Liquidation needs both the checked box and the item allowing it. The reason ref is 0
            // whenever the item is not liquidated.
            documentItem.setLiquidate(binding.liquidationCheckbox.isChecked() && documentItem.isLiquidationAllowed());
            documentItem.setLiquidateReasonRef(documentItem.isLiquidate() ? getExchangeReasonRef() : 0);
            documentItem.setCounter(PwskUtils.toInteger(PwskUtils.toText(binding.counterInput.getText())));
            // Each save makes a new single-thread executor and runs the batch task on it, away
            // from the UI thread. Results come back through the handler.
            Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, 0, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                @Override
                public List<DocumentItemPair> getItemPairsList(SQLiteDatabase db, Handler handler) {
                    // The only pair: the unmodified source item and its edited copy.
                    return Collections.singletonList(new DocumentItemPair(sourceDocumentItem, documentItem));
                }
                @Override
                public void finalizeTransaction(SQLiteDatabase db, Handler handler){
                    // Called with the task's database handle. It remembers the chosen destination
                    // in DocumentContext and writes the new counter through the card item using
                    // that same db.
                    DocumentContext.setLocationDestinationRef(documentItem.getDestinationLocationRef());
                    documentItem.getDocItemCardItem().updateCounter(db, documentItem.getCounter());
                }
                @Override
                public String getExceptionMessage(Handler handler) {
                    return "";
                }
            }));
        }
    }

    /**
     * Loads each field from sourceDocumentItem, sets visibility and enabled state from
     * DocumentContext, and attaches focus listeners that clear a field's error once the user
     * returns to it.
     */
    private void setupItemDataView() {
        BigDecimal itemQuantity = sourceDocumentItem.getQuantity();
        String quantity = itemQuantity.toPlainString();
        binding.quantityInput.setText(quantity);
        // Unique cards get a disabled quantity field. The input filter and focus listener are
        // attached only when the field is editable.
        binding.quantityLayout.setEnabled(!sourceDocumentItem.getDocItemCardMaster().isUnique());
        if (binding.quantityLayout.isEnabled()) {
            binding.quantityInput.setFilters(new InputFilter[]{new PwskDecimalInputFilter(3)});
            binding.quantityInput.setOnFocusChangeListener((button, hasFocus) -> {
                if (hasFocus) {
                    binding.quantityLayout.setError(null);
                }
            });
        }

        binding.sourceLocationLayout.setHint(getString(DocumentContext.defaultSourceLocationLabel()));
        binding.sourceLocationLayout.setVisibility(DocumentContext.isSourceLocationVisible() ? View.VISIBLE : View.GONE);
        LocationModel sourceLocation = new LocationModel(sourceDocumentItem.getSourceLocationRef());
        // The source location text is filled in even when its layout is hidden.
        binding.sourceLocationInput.setText(sourceLocation.toString());

        binding.destinationLocationLayout.setHint(getString(DocumentContext.defaultDestinationLocationLabel()));
        LocationModel destinationLocation = new LocationModel(sourceDocumentItem.getDestinationLocationRef());
        binding.destinationLocationInput.setText(destinationLocation.toString());

        if (DocumentContext.isDestinationLocationVisible()) {
            binding.destinationLocationLayout.setVisibility(View.VISIBLE);
            binding.destinationLocationLayout.setStartIconOnClickListener(_v -> {
                PwskUtils.hideSoftKeyboard(binding.destinationLocationInput.getRootView());
                binding.destinationLocationInput.setError(null);
                binding.destinationLocationLayout.requestFocus();
                binding.destinationLocationInput.showDropDown();
            });
            binding.destinationLocationInput.setOnFocusChangeListener((button, hasFocus) -> {
                if (hasFocus) {
                    binding.destinationLocationLayout.setError(null);
                }
            });

            LocationCursorAdapter locationsAdapter = new LocationCursorAdapter(this, sourceDocumentItem.getSourceLocationRef());
            binding.destinationLocationInput.setAdapter(locationsAdapter);
            binding.destinationLocationInput.setOnItemClickListener(locationsAdapter);
            LocationModel defaultLocation = new LocationModel(sourceDocumentItem.getDestinationLocationRef());
            // The filter runs asynchronously. When it finishes, the default location's text is
            // kept only if exactly one entry matches; otherwise the field is cleared. This
            // overrides the text set a few lines earlier.
            locationsAdapter.getFilter().filter(defaultLocation.toString(), count -> binding.destinationLocationInput.setText(count == 1 ? defaultLocation.toString() : null));
        }
        else {
            binding.destinationLocationLayout.setVisibility(View.GONE);
        }

        if (DocumentContext.isGoodsStatusVisible()) {
            binding.statusLayout.setVisibility(View.VISIBLE);
            binding.statusLayout.setStartIconOnClickListener(_v -> {
                PwskUtils.hideSoftKeyboard(binding.status.getRootView());
                binding.statusLayout.setError(null);
                binding.status.requestFocus();
                binding.status.showDropDown();
            });
            binding.status.setOnFocusChangeListener((button, hasFocus) -> {
                if (hasFocus) {
                    binding.statusLayout.setError(null);
                }
            });

            StatusCursorAdapter statusAdapter = new StatusCursorAdapter(this);
            binding.status.setAdapter(statusAdapter);
            binding.status.setOnItemClickListener(statusAdapter);
            StatusModel defaultStatus = new StatusModel(sourceDocumentItem.getStatusRef());
            statusAdapter.setLastClickedId(defaultStatus.getRecordId());
            // Same pattern as the destination: the default status stays only when the filter finds
            // exactly one match.
            statusAdapter.getFilter().filter(defaultStatus.toString(), count -> binding.status.setText(count == 1 ? defaultStatus.toString() : null));
        }
        else {
            binding.statusLayout.setVisibility(View.GONE);
        }

        // The box is shown only when the document requires a liquidation check and the item allows
        // liquidation. Its checked state is loaded either way.
        binding.liquidationCheckbox.setVisibility(DocumentContext.isLiquidationCheckRequired() && sourceDocumentItem.isLiquidationAllowed() ? View.VISIBLE : View.GONE);
        binding.liquidationCheckbox.setChecked(sourceDocumentItem.isLiquidate());
        // Toggling the box shows the reason field only when reasons are editable. The listener is
        // attached after setChecked, so loading the initial state does not trigger it.
        binding.liquidationCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> binding.liquidationReasonLayout.setVisibility(isChecked && DocumentContext.isLiquidationReasonEditable() ? View.VISIBLE : View.GONE));

        if (DocumentContext.isLiquidationReasonEditable() && sourceDocumentItem.isLiquidationAllowed()) {
            // The hint depends on the user's warehouse: exchange wording for workplace health and
            // safety, disposal wording otherwise.
            binding.liquidationReasonLayout.setHint(UserContext.getWarehouse().isWorkplaceHealthAndSafety() ? R.string.document_item_exchange_reason_label : R.string.document_item_disposal_reason_label);
            binding.liquidationReasonLayout.setVisibility(binding.liquidationCheckbox.isChecked() ? View.VISIBLE : View.GONE);
            binding.liquidationReasonLayout.setStartIconOnClickListener(_v -> {
                PwskUtils.hideSoftKeyboard(binding.liquidationReason.getRootView());
                binding.liquidationReasonLayout.setError(null);
                binding.liquidationReason.requestFocus();
                binding.liquidationReason.showDropDown();
            });
            binding.liquidationReason.setOnFocusChangeListener((button, hasFocus) -> {
                if (hasFocus) {
                    binding.liquidationReasonLayout.setError(null);
                }
            });

            ExchangeReasonCursorAdapter exchangeReasonsAdapter = new ExchangeReasonCursorAdapter(this);
            binding.liquidationReason.setAdapter(exchangeReasonsAdapter);
            binding.liquidationReason.setOnItemClickListener(exchangeReasonsAdapter);
            ExchangeReasonModel defaultReason = new ExchangeReasonModel(sourceDocumentItem.getLiquidateReasonRef());
            exchangeReasonsAdapter.setLastClickedId(defaultReason.getRecordId());
            // The default reason stays only when the filter finds exactly one match; otherwise the
            // field is cleared.
            exchangeReasonsAdapter.getFilter().filter(defaultReason.toString(), count -> binding.liquidationReason.setText(count == 1 ? defaultReason.toString() : null));
        }
        else {
            binding.liquidationReasonLayout.setVisibility(View.GONE);
        }

        // Cleared first, so a hidden price stays empty; onSave still reads the price from this
        // text.
        binding.priceInput.setText(null);
        if (DocumentContext.isPriceEditable()) {
            binding.priceLayout.setVisibility(View.VISIBLE);
            binding.priceInput.setFilters(new InputFilter[]{new PwskDecimalInputFilter(2)});
            binding.priceInput.setOnFocusChangeListener((button, hasFocus) -> {
                if (hasFocus) {
                    binding.priceLayout.setError(null);
                }
            });
            binding.priceInput.setText(sourceDocumentItem.getPrice().toPlainString());
        }
        else {
            binding.priceLayout.setVisibility(View.GONE);
        }

        // -1 by default means no date. It is set before the visibility check so the getter returns
        // -1 when the field is hidden.
        binding.maturityOrReturnDateInput.setTag(-1L);
        binding.maturityOrReturnDateLayout.setVisibility(DocumentContext.isReturnDateRequired(sourceDocumentItem.getDocItemCardMaster()) || DocumentContext.isMaturityDateRequired() ? View.VISIBLE : View.GONE);
        if (binding.maturityOrReturnDateLayout.getVisibility() == View.VISIBLE) {
            // Starts with the maturity hint and switches to the return hint when the card requires
            // a return date.
            binding.maturityOrReturnDateLayout.setHint(R.string.document_item_maturity_date_label);
            if (DocumentContext.isReturnDateRequired(sourceDocumentItem.getDocItemCardMaster())) {
                binding.maturityOrReturnDateLayout.setHint(R.string.document_item_return_date_label);
                // A positive days-for-return value on the card disables the layout, so the user
                // cannot change the loaded date.
                if (sourceDocumentItem.getDocItemCardMaster().getDaysForReturn() > 0) {
                    binding.maturityOrReturnDateLayout.setEnabled(false);
                }
            }

            // The shared field is loaded from the return date or the maturity date, whichever the
            // document requires.
            long date = DocumentContext.isReturnDateRequired(sourceDocumentItem.getDocItemCardMaster()) ? sourceDocumentItem.getReturnDate() : sourceDocumentItem.getMaturityDate();
            // A stored date is moved to 23:59:59 of its day, matching what the picker produces.
            if (date != -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                calendar.set(Calendar.HOUR_OF_DAY, 23); // end of the day
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                date = calendar.getTimeInMillis();
            }
            // The tag holds the milliseconds the rest of the class uses; the text is only for
            // display.
            binding.maturityOrReturnDateInput.setTag(date);
            binding.maturityOrReturnDateInput.setText(PwskUtils.millisecondsToDateString(date));
            binding.maturityOrReturnDateInput.setOnFocusChangeListener((button, hasFocus) -> {
                if (hasFocus) {
                    binding.maturityOrReturnDateLayout.setError(null);
                }
            });
            // The end icon clears the date back to the -1 no-date state.
            binding.maturityOrReturnDateLayout.setEndIconOnClickListener(_v -> {
                binding.maturityOrReturnDateInput.setTag(-1L);
                binding.maturityOrReturnDateInput.setText(null);
                binding.maturityOrReturnDateLayout.setError(null);
            });

            // The picker opens on the current field date, or on today when none is set.
            binding.maturityOrReturnDateLayout.setStartIconOnClickListener(_v -> {
                final Calendar c = Calendar.getInstance();
                long dateForPicker = getMaturityOrReturnDate();
                if (dateForPicker != -1) {
                    c.setTimeInMillis(dateForPicker);
                }
                // DatePickerDialog months are zero-based like Calendar, so they are passed through
                // unchanged.
                DatePickerDialog dialog = new DatePickerDialog(this, (_datePicker, year, month, dayOfMonth) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(Calendar.YEAR, year);
                    selectedDate.set(Calendar.MONTH, month);
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    selectedDate.set(Calendar.HOUR_OF_DAY, 23); // end of the day
                    selectedDate.set(Calendar.MINUTE, 59);
                    selectedDate.set(Calendar.SECOND, 59);
                    long newReturnDate = selectedDate.getTimeInMillis();
                    binding.maturityOrReturnDateInput.setTag(newReturnDate);
                    binding.maturityOrReturnDateInput.setText(PwskUtils.millisecondsToDateString(newReturnDate));
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            });
        }

        binding.counterInput.setText(Integer.toString(sourceDocumentItem.getCounter()));
        // The counter is shown only for card items with a counter-type term whose current counter
        // still equals the base counter.
        if (sourceDocumentItem.getDocItemCardItem().hasTermOfCounterType() && sourceDocumentItem.getCounter() == sourceDocumentItem.getBaseCounter()) {
            binding.counterLayout.setVisibility(View.VISIBLE);
        }
        else {
            binding.counterLayout.setVisibility(View.GONE);
        }

        binding.notesInput.setText(sourceDocumentItem.getNotes());

        // Quantity gets the initial focus.
        binding.quantityInput.requestFocus();
    }
}
