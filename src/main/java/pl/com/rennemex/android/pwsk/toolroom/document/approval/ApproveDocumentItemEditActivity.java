/*
 * Edits one buffered approval item: its quantity, destination location and notes. onCreate loads
 * the item named by ApproveDocumentContext and closes at once if that reference is null, then
 * setupItemDataView fills the form. On save, isItemDataCorrect validates the input on the main
 * thread. The row is then updated inside a transaction on a background executor. The outcome
 * returns through handler messages: success sets RESULT_OK and finishes, while failure shows a
 * toast and leaves the form open.
 */
package pl.com.rennemex.android.pwsk.toolroom.document.approval;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskDecimalInputFilter;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentApprovalItemEditBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;

public class ApproveDocumentItemEditActivity extends PwskBaseActivity {
    private DocumentApprovalItemEditBinding binding;
    private Context                         context;

    private DocumentBufferItemModel sourceItem;

    /**
     * Bound to the main looper, so messages sent from the background save touch UI and activity
     * state on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case ToolroomConstant.DOCUMENT_APPROVE_ITEM_EDIT_SUCCESSFUL:
                    // The result is set before finish so the caller receives RESULT_OK rather than
                    // the default cancelled result.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case ToolroomConstant.DOCUMENT_APPROVE_ITEM_EDIT_FAILURE: {
                    // The failure message travels in obj; a non-string or empty value shows
                    // nothing, but the screen stays open either way.
                    final String message = msg.obj instanceof String ? ((String) msg.obj) : "";
                    if (!message.isEmpty()) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                             .show();
                    }
                }
                break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Cancelled is the default, so leaving by the cancel button, by back or because no item
        // exists reports no change.
        setResult(RESULT_CANCELED);

        sourceItem = new DocumentBufferItemModel(ApproveDocumentContext.getItemPwskRef());
        // A null reference means nothing was selected, so the activity closes before any view is
        // inflated.
        if (sourceItem.isNullPwskRef()) {
            finish();
            return;
        }

        binding = DocumentApprovalItemEditBinding.inflate(getLayoutInflater());
        binding.save.setOnClickListener(v -> onSave());
        binding.cancel.setOnClickListener(v -> finish());

        setupItemDataView();
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
    }

    private void setupItemDataView() {
        final BigDecimal quantity = sourceItem.getQuantity();
        // The quantity is shown in plain notation with a comma separator, so 12.500 appears as
        // "12,500".
        binding.quantityInput.setText(quantity.toPlainString()
                                              .replace(".", ","));
        binding.quantityInput.setFilters(new InputFilter[]{new PwskDecimalInputFilter(3)});
        // Focusing the field clears the error left by the last validation.
        binding.quantityInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                binding.quantityLayout.setError(null);
            }
        });

        binding.sourceLocationLayout.setHint(getString(DocumentContext.defaultSourceLocationLabel()));
        binding.sourceLocationInput.setText(new LocationModel(sourceItem.getSourceLocationRef()).toString());
        // The source location is only displayed and is never written back by onSave; it is hidden
        // when the location module is absent.
        binding.sourceLocationLayout.setVisibility(DocumentContext.isModuleLocationInstalled() ? View.VISIBLE : View.GONE);

        binding.destinationLocationLayout.setHint(getString(DocumentContext.defaultDestinationLocationLabel()));
        binding.destinationLocationInput.setText(new LocationModel(sourceItem.getTargetLocationRef()).toString());
        if (DocumentContext.isModuleLocationInstalled()) {
            binding.destinationLocationLayout.setVisibility(View.VISIBLE);
            // The start icon hides the keyboard and opens the full location dropdown.
            binding.destinationLocationLayout.setStartIconOnClickListener(v -> {
                PwskUtils.hideSoftKeyboard(binding.destinationLocationInput.getRootView());
                binding.destinationLocationInput.setError(null);
                binding.destinationLocationLayout.requestFocus();
                binding.destinationLocationInput.showDropDown();
            });
            binding.destinationLocationInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    binding.destinationLocationLayout.setError(null);
                }
            });

            final LocationCursorAdapter adapter = new LocationCursorAdapter(this, false);
            binding.destinationLocationInput.setAdapter(adapter);
            binding.destinationLocationInput.setOnItemClickListener(adapter);

            final LocationModel model = new LocationModel(sourceItem.getTargetLocationRef());
            adapter.getFilter()
                   .filter(model.toString(), count -> binding.destinationLocationInput.setText(count == 1 ? model.toString() : null));
        }
        else {
            binding.destinationLocationLayout.setVisibility(View.GONE);
        }

        binding.notesInput.setText(sourceItem.getNotes());
        // Quantity gets focus because it is the field most often changed.
        binding.quantityInput.requestFocus();
    }

    private void onSave() {
        // Validation runs before any background work, so invalid input never opens a transaction.
        if (!isItemDataCorrect()) {
            return;
        }

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                final SQLiteDatabase database = Database.getWritable();
                // The update commits only if setTransactionSuccessful is reached; endTransaction
                // in finally rolls back after any exception.
                database.beginTransaction();

                try {
                    // The item is reloaded by its reference instead of reusing sourceItem, and
                    // only the edited fields are replaced.
                    final DocumentBufferItemModel model = new DocumentBufferItemModel(ApproveDocumentContext.getItemPwskRef());
                    model.setQuantity(PwskUtils.toBigDecimal(PwskUtils.toText(binding.quantityInput.getText())));

                    final String desc = PwskUtils.toText(binding.destinationLocationInput.getText());
                    // This is the same case-insensitive description lookup used in validation, so
                    // text that passed the check resolves here to a location reference.
                    final LocationModel location = new LocationModel("select * from locations where (upper(loc_description)=upper(?)) or (upper(loc_description)=?)",
                                                                     new String[]{desc, desc.toUpperCase()});
                    model.setTargetLocationRef(location.getPwskRef());
                    model.setNotes(PwskUtils.toText(binding.notesInput.getText()));

                    // The update returns the affected row count. Zero rows is treated as failure
                    // so the caller is not told the save succeeded.
                    if (model.update(database, false) < 1) {
                        throw new Exception(getString(R.string.database_update_failure));
                    }

                    database.setTransactionSuccessful();
                    sendMessage(ToolroomConstant.DOCUMENT_APPROVE_ITEM_EDIT_SUCCESSFUL);
                }
                catch (final Exception e) {
                    // Any exception, including the row-count failure above, becomes a failure
                    // message carrying its text.
                    sendMessage(ToolroomConstant.DOCUMENT_APPROVE_ITEM_EDIT_FAILURE, PwskUtils.getExceptionMessage(e));
                }
                finally {
                    database.endTransaction();
                }
            }
        });
    }

    private boolean isItemDataCorrect() {
        // Each check writes its error onto the layout. When both quantity checks fail, the later
        // message replaces the earlier one.
        binding.quantityLayout.setError(null);
        final BigDecimal quantity = PwskUtils.toBigDecimal(PwskUtils.toText(binding.quantityInput.getText()));
        // Zero is accepted; only negative values are rejected.
        if (quantity.compareTo(BigDecimal.ZERO) < 0) {
            binding.quantityLayout.setError(getString(R.string.data_value_issue));
        }
        // The quantity may not exceed the original quantity: with an origin of 10, entering 12
        // fails and entering 10 passes.
        if (sourceItem.getQuantityOrigin()
                      .compareTo(quantity) < 0) {
            binding.quantityLayout.setError(getString(R.string.document_item_quantity_too_big));
        }

        binding.destinationLocationLayout.setError(null);
        final String desc = PwskUtils.toText(binding.destinationLocationInput.getText());
        // The text must name an existing location, matched ignoring case.
        if (new LocationModel("select * from locations where (upper(loc_description)=upper(?)) or (upper(loc_description)=?)", new String[]{desc, desc.toUpperCase()}).isNullPwskRef()) {
            binding.destinationLocationLayout.setError(getString(R.string.document_item_location_error));
        }

        // Input is valid only when neither layout holds an error.
        return (binding.quantityLayout.getError() == null) && (binding.destinationLocationLayout.getError() == null);
    }
}
