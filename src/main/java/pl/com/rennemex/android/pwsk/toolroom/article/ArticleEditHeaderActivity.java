/*
 * Lets the user edit the header fields of the article held in ArticleContext and save them.
 * onCreate fills the form from that shared header and wires the dictionary pickers. A save click
 * checks the name, index and WHS fields, then writes an edited copy in a background database
 * transaction. The worker reports back through the main-looper handler, which either closes the
 * screen with RESULT_OK or re-enables the save button and shows the error text. The shared
 * in-memory header is overwritten only after the update reports at least one affected row.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ManufacturerCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ToolGroupCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ToolTypeCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.WHSGroupCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.adapter.WHSSizeCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardEditHeaderBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;

public class ArticleEditHeaderActivity extends PwskBaseActivity
{
    private ToolCardEditHeaderBinding binding;
    private Context                   context;
    /**
     * Holds the WHS warning dialog built in isWHSCorrect so onPause can dismiss it.
     */
    private AlertDialog               dialog;

    /**
     * Receives the result codes that the background save posts through PwskHandlerRunnable;
     * because it is bound to the main looper, its bodies may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
	{
		 @Override
		 public void handleMessage(Message message)
		 {
             // Only a String payload is used as toast text; any other payload leaves messageText
             // null, so no toast appears.
             String messageText = message.obj instanceof String ? (String) message.obj : null;

	         switch (message.what)
			 {
		         // Edit successful
		         case ToolroomConstant.TOOL_CARD_HEADER_SAVE_SUCCESSFUL:
		             onMyBackPressed(RESULT_OK);
		             return;

			     // Edit failure
			     case ToolroomConstant.TOOL_CARD_HEADER_SAVE_FAILURE:
			         if (messageText != null && ! messageText.isEmpty())
			             Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();

		             // Re-enables the button that onSaveClick disabled, so the user can correct
		             // the input and retry.
		             runOnUiThread(() -> binding.save.setEnabled(true));
		             return;

				default:
					break;
			 }

			// Codes other than the two save results get the default Handler handling.
			super.handleMessage(message);
	 	 }
	};

    /**
     * Single exit path shared by back, home, a missing article and a successful save; the caller
     * receives resultCode.
     */
    public void onMyBackPressed(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Back navigation always reports RESULT_CANCELED; only the save handler reports RESULT_OK.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                onMyBackPressed(RESULT_CANCELED);
            }
        });

        context = this;
        ArticleHeaderModel articleHeader = ArticleContext.getArticleHeader();

        // Without a referenced article there is nothing to edit, so the screen closes before any
        // view is inflated.
        if (articleHeader.isNullPwskRef())
        {
            onMyBackPressed(RESULT_CANCELED);
            return;
        }

		setTitle(articleHeader.getName());

        binding = ToolCardEditHeaderBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
		setContentView(binding.getRoot());

        // Initial texts are set before dataLogicSetup attaches the text watchers, so filling the
        // form does not fire them.
        dataSetup();
        dataLogicSetup();

        binding.save.setOnClickListener((View v) ->
		{
			onSaveClick();
		});
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Drops the dialog when the screen leaves the foreground, so it is not left attached to a
        // paused activity.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = null;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
         // The toolbar home arrow behaves like back and cancels.
         if (item.getItemId() == android.R.id.home)
         {
			 onMyBackPressed(RESULT_CANCELED);
			 return true;
		 }
		 else
			 return super.onOptionsItemSelected(item);
    }

	/**
	 * Returns true when WHS is off for the warehouse. Otherwise each WHS field needs non-empty
	 * text and a row actually picked from its adapter (last clicked id not -1); typed text that
	 * matches no picked row still fails. On any failure a dialog is shown and false is returned,
	 * so the OK button can still call onSave directly.
	 */
	@SuppressWarnings("unchecked")
	private boolean isWHSCorrect()
	{
	    // Clears earlier errors first, so the final return reflects only this check.
	    binding.whsGroupLayout.setError(null);
	    binding.whsSizeLayout.setError(null);

        if (UserContext.getWarehouse().isWorkplaceHealthAndSafety())
        {
	        String message = getString(R.string.tool_card_whs_error);
    
	        String text = PwskUtils.toText(binding.whsGroup.getText());
	        PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) binding.whsGroup.getAdapter();

	        if (text.isEmpty() || adapter == null || adapter.getLastClickedId() == -1L)
	            binding.whsGroupLayout.setError(message);
    
	        text = PwskUtils.toText(binding.whsSize.getText());
	        adapter = (PwskViewBindingCursorAdapter) binding.whsSize.getAdapter();

	        if (text.isEmpty() || adapter == null || adapter.getLastClickedId() == -1L)
	            binding.whsSizeLayout.setError(message);

	        // The dialog lets the user save anyway; Cancel or dismissing it re-enables the save
	        // button, which onSaveClick had disabled.
	        if (binding.whsGroupLayout.getError() != null || binding.whsSizeLayout.getError() != null)
	        {
	            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
	            
	            dialog = dialogBuilder
				             .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
				             .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
				             .setMessage(message + System.lineSeparator() + getString(R.string.question_continue))
				             .setPositiveButton (android.R.string.ok, (arg0, arg1) -> onSave())
				             .setNeutralButton  (android.R.string.cancel, (arg0, arg1) -> binding.save.setEnabled(true))
				             .setOnCancelListener(arg0 -> binding.save.setEnabled(true))
				             .show();
	        }
        }

		return binding.whsGroupLayout.getError() == null && binding.whsSizeLayout.getError() == null;
	}

    private void onSaveClick()
	{
        // Disabled at once to block repeated clicks. On an early return it stays disabled until a
        // text watcher or the WHS dialog turns it back on.
        binding.save.setEnabled(false);
        PwskUtils.hideSoftKeyboard(binding.name);

        // Required control
        if (PwskUtils.toText(binding.name.getText()).isEmpty())
		{
            // The name watcher re-enables save as soon as the name is non-empty, and a focus
            // change clears this error.
            binding.nameLayout.setError(getString(R.string.data_value_missing));
            return;
		}

		// Check some fields value
		if (! ArticleContext.isIndexCorrect(binding.indexLayout, binding.index, getString(R.string.tool_index_error))) return;
		// When this fails, a WHS dialog may be open and the save then continues only through its
		// OK button.
		if (! isWHSCorrect()) return;

		onSave();
    }

    private void onSave()
	{
        // Each save runs on a new single-thread executor; PwskHandlerRunnable carries the handler
        // that sendMessage posts to.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler)
		{
		    @Override
		    public void run()
		    {
	            super.run();

		        SQLiteDatabase db = Database.getWritable();
		        db.beginTransaction();
	
		        try
				{
			        // Built from a copy of the shared header, so a failed save leaves
			        // ArticleContext untouched.
			        ArticleHeaderModel header = headerPartAssembly();
			        // A successful manual edit clears any problem flag and its description stored
			        // on the header.
			        header.setProblem(false);
			        header.setProblemDescription(null);
			        int no = header.update(db, true);

			        // Zero updated rows counts as a failure. The exception skips
			        // setTransactionSuccessful, so endTransaction rolls back.
			        if (no < 1)
			            throw new Exception(getString(R.string.tool_card_edit_failure));

			        db.setTransactionSuccessful();

			        // The shared header is changed only after the transaction is marked
			        // successful, so the screens that read ArticleContext see the saved values.
			        ArticleHeaderModel articleHeader = ArticleContext.getArticleHeader();
			        articleHeader.copyFields(header);

                    sendMessage(ToolroomConstant.TOOL_CARD_HEADER_SAVE_SUCCESSFUL);
				}
				catch (Exception e1)
				{
                    // Any exception, including one raised while reading the form or loading
                    // dictionary rows, becomes a failure message carrying its text.
                    sendMessage(ToolroomConstant.TOOL_CARD_HEADER_SAVE_FAILURE, PwskUtils.getExceptionMessage(e1));
				}
				finally
				{
		            // Commits only if setTransactionSuccessful was reached, and ends the
		            // transaction on every path.
		            db.endTransaction();
				}
		    }
		});
    }

	/**
	 * Attaches the validation watchers and sets up one picker per dictionary table. A picker with
	 * an empty table is hidden, and a picker is prefilled only when the header holds a non-zero
	 * reference for it.
	 */
	private void dataLogicSetup()
	{
        SQLiteDatabase db = Database.getReadable();
		ArticleHeaderModel articleHeader = ArticleContext.getArticleHeader();

        binding.name.setOnFocusChangeListener((v, hasFocus) -> binding.nameLayout.setError(null));
        binding.name.addTextChangedListener(new PwskTextWatcher()
		{
			@Override
			public void onAfterTextChanged(Editable s)
			{
				// The save button tracks whether the name is non-empty, so clearing the name
				// disables saving.
				runOnUiThread(() -> binding.save.setEnabled(! PwskUtils.toText(binding.name.getText()).isEmpty()));
			}
		});

        binding.index.addTextChangedListener(new PwskTextWatcher()
		{
			@Override
			public void onAfterTextChanged(Editable s)
			{
				// Editing the index removes its error, and saving is re-enabled only when a name
				// is present.
				binding.indexLayout.setError(null);
				binding.save.setEnabled(! PwskUtils.toText(binding.name.getText()).isEmpty());
			}
		});

		// Groups
        SQLAccess access = new SQLAccess(db);
		
		// The query is used only to test for rows; an empty table hides the field, so no group can
		// be chosen.
		if (access.isQueryEmpty("select * from tool_groups order by tg_description", null))
            binding.groupLayout.setVisibility(View.GONE);
		else
		{
			PwskViewBindingCursorAdapter adapter = new ToolGroupCursorAdapter(this.context);
			ToolroomUtils.setupDictionaryView(adapter, binding.groupLayout, binding.group);
			
			// A reference of 0 means no group is assigned, so the input is left blank.
			if (articleHeader.getGroupRef() != 0L)
				ToolroomUtils.setupDictionaryInput(new ToolGroupModel(articleHeader.getGroupRef()), binding.group);
		}

		// Types
        if (new SQLAccess(db).isQueryEmpty("select * from tool_types order by tt_description", null))
            binding.typeLayout.setVisibility(View.GONE);
        else
        {
            PwskViewBindingCursorAdapter adapter = new ToolTypeCursorAdapter(this.context);
            ToolroomUtils.setupDictionaryView(adapter, binding.typeLayout, binding.type);

            if (articleHeader.getTypeRef() != 0L)
                ToolroomUtils.setupDictionaryInput(new ToolTypeModel(articleHeader.getTypeRef()), binding.type);
        }

		// Manufacturers
        if (new SQLAccess(db).isQueryEmpty("select * from tool_manufactures order by tm_description", null))
            binding.manufacturerLayout.setVisibility(View.GONE);
        else
        {
            PwskViewBindingCursorAdapter adapter = new ManufacturerCursorAdapter(this.context);
            ToolroomUtils.setupDictionaryView(adapter, binding.manufacturerLayout, binding.manufacturer);

            if (articleHeader.getManufacturerRef() != 0L)
                ToolroomUtils.setupDictionaryInput(new ToolManufacturerModel(articleHeader.getManufacturerRef()), binding.manufacturer);
        }

        //WHS
        binding.whsGroupLayout.setVisibility(UserContext.getWarehouse().isWorkplaceHealthAndSafety() && ! new SQLAccess(db).isQueryEmpty("select * from whs_groups order by whsg_description", null) ? View.VISIBLE : View.GONE);
        if (binding.whsGroupLayout.getVisibility() == View.VISIBLE)
        {
            PwskViewBindingCursorAdapter adapter = new WHSGroupCursorAdapter(this.context);
            ToolroomUtils.setupDictionaryView(adapter, binding.whsGroupLayout, binding.whsGroup);

            if (articleHeader.getWhsGroupRef() != 0L)
                ToolroomUtils.setupDictionaryInput(new WHSGroupModel(articleHeader.getWhsGroupRef()), binding.whsGroup);
        }
        
        binding.whsSizeLayout.setVisibility(UserContext.getWarehouse().isWorkplaceHealthAndSafety() && ! new SQLAccess(db).isQueryEmpty("select * from whs_sizes order by whss_description", null) ? View.VISIBLE : View.GONE);
        if (binding.whsSizeLayout.getVisibility() == View.VISIBLE)
        {
            PwskViewBindingCursorAdapter adapter = new WHSSizeCursorAdapter(this.context);
            ToolroomUtils.setupDictionaryView(adapter, binding.whsSizeLayout, binding.whsSize);
            
            if (articleHeader.getWhsSizeRef() != 0L)
                ToolroomUtils.setupDictionaryInput(new WHSSizeModel(articleHeader.getWhsSizeRef()), binding.whsSize);
        }
	}

	/**
	 * Copies the plain text fields; the dictionary fields are filled later in dataLogicSetup.
	 */
	private void dataSetup()
	{
		ArticleHeaderModel articleHeader = ArticleContext.getArticleHeader();

		binding.name.setText(articleHeader.getName());
		binding.description.setText(articleHeader.getDescription());
		binding.index.setText(articleHeader.getIndex());
		binding.indexExtra.setText(articleHeader.getIndexExtra());
		binding.catalog.setText(articleHeader.getCatalog());
		binding.unitMeasure.setText(articleHeader.getUnitMeasure());
	}

	/**
	 * Builds the record to save. It copies every field of the shared header, then overwrites the
	 * text fields and each dictionary reference from the views.
	 */
	@SuppressWarnings("unchecked")
    private ArticleHeaderModel headerPartAssembly()
	{
		ArticleHeaderModel result = new ArticleHeaderModel();
		result.copyFields(ArticleContext.getArticleHeader());

        result.setName(PwskUtils.toText(binding.name.getText()));
		result.setDescription(PwskUtils.toText(binding.description.getText()));
        result.setIndex(PwskUtils.toText(binding.index.getText()));
        result.setIndexExtra(PwskUtils.toText(binding.indexExtra.getText()));
        result.setCatalog(PwskUtils.toText(binding.catalog.getText()));
        result.setUnitMeasure(PwskUtils.toText(binding.unitMeasure.getText()));
		
		String text = PwskUtils.toText(binding.group.getText());
        PwskViewBindingCursorAdapter adapter = (PwskViewBindingCursorAdapter) binding.group.getAdapter();

		// Reset to 0 first, so clearing the field, or typing text without picking a row, saves no
		// group. For example, empty text leaves groupRef at 0 even if the article had a group
		// before.
		result.setGroupRef(0L);
		if (! text.isEmpty() && adapter != null && adapter.getLastClickedId() != -1L)
		{
			// The model is reloaded by the adapter's row _id and its pwsk reference is stored, not
			// the local row id.
			ToolGroupModel dictionary = new ToolGroupModel("select * from tool_groups where _id=?", new String[]{Long.toString(adapter.getLastClickedId())});
			result.setGroupRef(dictionary.getPwskRef());
		}

		text = PwskUtils.toText(binding.type.getText());
		adapter = (PwskViewBindingCursorAdapter) binding.type.getAdapter();

		result.setTypeRef(0L);
		if (! text.isEmpty() && adapter != null && adapter.getLastClickedId() != -1L)
		{
			ToolTypeModel dictionary = new ToolTypeModel("select * from tool_types where _id=?", new String[]{Long.toString(adapter.getLastClickedId())});
			result.setTypeRef(dictionary.getPwskRef());
		}

		text = PwskUtils.toText(binding.manufacturer.getText());
		adapter = (PwskViewBindingCursorAdapter) binding.manufacturer.getAdapter();

		result.setManufacturerRef(0L);
		if (! text.isEmpty() && adapter != null && adapter.getLastClickedId() != -1L)
		{
			ToolManufacturerModel dictionary = new ToolManufacturerModel("select * from tool_manufactures where _id=?", new String[]{Long.toString(adapter.getLastClickedId())});
			result.setManufacturerRef(dictionary.getPwskRef());
		}

        text = PwskUtils.toText(binding.whsGroup.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.whsGroup.getAdapter();

        // The same reset applies to both WHS references, so when the WHS fields are hidden or not
        // picked they are saved as 0.
        result.setWhsGroupRef(0L);
        if (! text.isEmpty() && adapter != null && adapter.getLastClickedId() != -1L)
        {
            WHSGroupModel dictionary = new WHSGroupModel("select * from whs_groups where _id=?", new String[]{Long.toString(adapter.getLastClickedId())});
            result.setWhsGroupRef(dictionary.getPwskRef());
        }

        text = PwskUtils.toText(binding.whsSize.getText());
        adapter = (PwskViewBindingCursorAdapter) binding.whsSize.getAdapter();

        result.setWhsSizeRef(0L);
        if (! text.isEmpty() && adapter != null && adapter.getLastClickedId() != -1L)
        {
            WHSSizeModel dictionary = new WHSSizeModel("select * from whs_sizes where _id=?", new String[]{Long.toString(adapter.getLastClickedId())});
            result.setWhsSizeRef(dictionary.getPwskRef());
        }

		return result;
    }
}
