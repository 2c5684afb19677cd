/*
 * Shows four autocomplete dictionary fields (contractor, place, order and cost center) and stores
 * the chosen records' refs as the grouping refs in DocumentContext. onCreate attaches a cursor
 * adapter to each field, then pre-fills any field whose stored ref is nonzero. OK resolves each
 * field to a ref through getRef, stores all four, and closes with RESULT_OK only when isVerified
 * passes. The result is set to RESULT_CANCELED at the start, so back, up, Cancel and any other
 * exit report a cancel.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ContractorCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.CostCenterCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.OrderCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.PlaceCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolGroupingBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.BaseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.toolroom.model.OrderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.PlaceModel;

/**
 * Lets the user choose the contractor, place, order and cost center used for grouping tools.
 */
public class ToolGroupsSelectionActivity extends PwskBaseActivity {

    /**
     * View binding inflated in onCreate. Every listener and helper reaches the four layouts and
     * inputs through it.
     */
    private ToolGroupingBinding binding;

    /**
     * Single exit path shared by back, up, Cancel and a successful OK. It sets the given result
     * code, then finishes.
     */
    private void onMyBackPressed(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the system back gesture to a cancel exit instead of the default finish.
        getOnBackPressedDispatcher().
                addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onMyBackPressed(Activity.RESULT_CANCELED);
                    }
                });
        // The default result, so that the activity reports a cancel unless OK succeeds.
        setResult(Activity.RESULT_CANCELED);
        binding = ToolGroupingBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        // All four refs are stored before verification runs, because isVerified reads the stored
        // contractor ref. A field that was never picked, or was cleared, stores 0. When
        // verification fails, the stored refs stay in DocumentContext and the screen stays open.
        binding.ok.setOnClickListener(view -> {
            DocumentContext.setGroupingContractorRef(getRef(binding.contractorInput));
            DocumentContext.setGroupingPlaceRef(getRef(binding.placeInput));
            DocumentContext.setGroupingOrderRef(getRef(binding.orderInput));
            DocumentContext.setGroupingCostCenterRefs(getRef(binding.costCenterInput));
            if (isVerified()) {
                onMyBackPressed(Activity.RESULT_OK);
            }
        });
        binding.cancel.setOnClickListener(view -> onMyBackPressed(Activity.RESULT_CANCELED));
        // The adapters must be attached before the pre-fill below. setupDictionaryInput reads the
        // adapter from the input to restore the last-clicked id; without an adapter, the restored
        // record would resolve to 0 on OK.
        setupDictionaryView(new ContractorCursorAdapter(this),
                binding.contractorLayout, binding.contractorInput);
        setupDictionaryView(new PlaceCursorAdapter(this),
                binding.placeLayout, binding.placeInput);
        setupDictionaryView(new OrderCursorAdapter(this),
                binding.orderLayout, binding.orderInput);
        setupDictionaryView(new CostCenterCursorAdapter(this),
                binding.costCenterLayout, binding.costCenterInput);
        // A ref of 0 means no grouping value, so the field is left empty.
        if (DocumentContext.getGroupingContractorRef() != 0L) {
            setupDictionaryInput(new ContractorModel(DocumentContext.getGroupingContractorRef()), binding.contractorInput);
        }
        if (DocumentContext.getGroupingPlaceRef() != 0L) {
            setupDictionaryInput(new PlaceModel(DocumentContext.getGroupingPlaceRef()), binding.placeInput);
        }
        if (DocumentContext.getGroupingOrderRef() != 0L) {
            setupDictionaryInput(new OrderModel(DocumentContext.getGroupingOrderRef()), binding.orderInput);
        }
        if (DocumentContext.getGroupingCostCenterRefs() != 0L) {
            setupDictionaryInput(new CostCenterModel(DocumentContext.getGroupingCostCenterRefs()), binding.costCenterInput);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed(Activity.RESULT_CANCELED);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any earlier contractor error first, so a second OK press doesn't show a stale
     * message. Refs are compared as plain long values.
     */
    private boolean isVerified() {
        binding.contractorLayout.setError(null);
        // document type 23 must not group by the document's own contractor
        if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_PRZ) {
            if (DocumentContext.getDocument().getContractorRef() == DocumentContext.getGroupingContractorRef()) {
                binding.contractorLayout.setError(getString(R.string.document_contractor_not_allowed));
                return false;
            }
        }

        return true;
    }

    /**
     * Resolves a field to a pwsk ref. It returns 0 when the field has no adapter, when nothing was
     * clicked (-1), when the text is empty, or when the view is none of the four inputs. Otherwise
     * it loads the row by its _id and returns that row's ref. Example: the user picks contractor
     * row _id 7, so the contractors row 7 is queried and its ref is returned. If the user then
     * clears the text, the result is 0.
     */
    private long getRef(AppCompatAutoCompleteTextView view) {
        PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) view.getAdapter();
        long id = adapter == null ? -1L : adapter.getLastClickedId();
        if (id != -1L && !PwskUtils.toText(view.getText()).isEmpty()) {
            if (view.getId() == R.id.contractor_input) {
                return new ContractorModel("select * from contractors where _id=?",
                        new String[]{Long.toString(id)}).getPwskRef();
            }
            if (view.getId() == R.id.place_input) {
                return new PlaceModel("select * from places where _id=?",
                        new String[]{Long.toString(id)}).getPwskRef();
            }
            if (view.getId() == R.id.order_input) {
                return new OrderModel("select * from orders where _id=?",
                        new String[]{Long.toString(id)}).getPwskRef();
            }
            if (view.getId() == R.id.cost_center_input) {
                return new CostCenterModel("select * from cost_centers where _id=?",
                        new String[]{Long.toString(id)}).getPwskRef();
            }
        }
        return 0L;
    }

    /**
     * Shows the stored record's description. It also sets the adapter's last-clicked id to the
     * record's id, so getRef resolves the same record on OK without the user picking it again.
     */
    private void setupDictionaryInput(BaseModel model, AppCompatAutoCompleteTextView input) {
        input.setText(model.getDescription());
        PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) input.getAdapter();
        if (adapter != null) {
            adapter.setLastClickedId(model.getRecordId());
        }
    }

    /**
     * Wires one dictionary field. The end icon clears the text, which makes getRef return 0. The
     * start icon hides the keyboard and opens the full drop-down. Gaining focus clears the field's
     * error. The adapter also serves as the item click listener, and getRef later reads its
     * last-clicked id.
     */
    private void setupDictionaryView(PwskViewBindingCursorAdapter adapter,
                                     TextInputLayout inputLayout,
                                     AppCompatAutoCompleteTextView input) {
        inputLayout.setVisibility(View.VISIBLE);
        inputLayout.setEndIconOnClickListener(view -> {
            inputLayout.setError(null);
            input.setText(null);
        });
        inputLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(input.getRootView());
            inputLayout.setError(null);
            input.requestFocus();
            input.showDropDown();
        });
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                inputLayout.setError(null);
            }
        });
        input.setAdapter(adapter);
        input.setOnItemClickListener(adapter);
    }

}
