/*
 * Dashboard screen for the logged-in user. It shows menu buttons whose enabled state, icons and
 * texts reflect local database and preference state, and it sends clicks to other activities,
 * dialogs or logout. onCreate builds the view and ends the screen if there is no warehouse.
 * onResume rebuilds the button states each time the screen comes back. onMenuButtonClick
 * dispatches by view id. Logout can delete the user's documents in a background batch task. When
 * SyncActivity returns, the user is checked again and the activity is recreated.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.toolroom.adapter.WarehousesWithProblemsArrayAdapter;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesListActivity;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DashboardBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentActivity;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemPair;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemsBatchTask;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentsListActivity;
import pl.com.rennemex.android.pwsk.toolroom.document.approval.ApproveDocumentsListActivity;
import pl.com.rennemex.android.pwsk.toolroom.employee.EmployeesListActivity;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

/**
 * Main activity showing different possibilities for current user.
 */
public class MainActivity extends PwskBaseActivity {

    //------------------------------------
    // member fields
    //------------------------------------

    /** Tag for logging */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds whichever dialog is currently shown, so onPause can dismiss it; a new dialog replaces
     * the reference.
     */
    private AlertDialog dialog;
    /**
     * Keeps the activity as a Context for the posted lambdas that build the synchronization
     * button.
     */
    private Context context;
    private DashboardBinding binding;

    //------------------------------------
    // private methods
    //------------------------------------

    /********************************************************************/
    private void userCheck() {
        // If the user data held by UserContext has changed, for example after a synchronization,
        // the dashboard forces a logout by finishing.
        if (!UserContext.isUserDataUnchanged()) {
            Toast.makeText(this, R.string.logout_forced, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /********************************************************************/

    //------------------------------------
    // protected methods
    //------------------------------------

    /********************************************************************/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Stored in the static DocumentContext so document screens can use the localized text
        // without a Context; it is set before any of them can be opened from here.
        DocumentContext.destinationLocationUnknown = getString(R.string.document_item_destination_location_unknown);
        binding = DashboardBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        // RESULT_OK is set from the start, so any later finish, including a forced one, reports OK
        // to the caller.
        setResult(AppCompatActivity.RESULT_OK);
        binding.actionBarTitle.setText(ToolroomUtils.getAppTitle(this));
        binding.actionBarSettings.setOnClickListener( (o) ->
            startActivity(new Intent(this, SettingsActivity.class))
        );
        // Without a warehouse the screen closes at once; finish called from onCreate skips
        // onResume, so the queries there do not run.
        if (UserContext.getWarehouse().isNullPwskRef()) {
            Toast.makeText(this, R.string.no_warehouse_access, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /********************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // setting warehouse
        binding.appMenuWarehouse.setEnabled(UserContext.getWorkingWarehousesList().size() > 1);
        binding.appMenuWarehouse.setText(UserContext.getWarehouse().getDescription());
        // setting others menu states
        binding.appMenuDocument.post( () -> {
            SQLiteDatabase dbRO = Database.getReadable();
            SQLAccess sql = new SQLAccess(dbRO);
            // A flagged item or a flagged document gives a non-empty result; the left join also
            // catches items whose document row is missing.
            boolean problemsFound = !sql.isQueryEmpty("select * from document_items left join documents on (doc_pwsk_ref=di_document) where (di_problem=1) or (doc_problem=1)", null);
            // if there are problems don't allow user to insert into documents
            if (problemsFound) {
                // New documents are blocked while any document problem exists, and the list button
                // shows the error icon instead.
                binding.appMenuDocument.setEnabled(false);
                // change icons for document list
                binding.appMenuDocumentsList.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.sync_error, 0, 0, 0);
            } else {
                binding.appMenuDocument.setEnabled(true);
                // change icons for document list
                binding.appMenuDocumentsList.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.documents, 0, 0, 0);
            }
        });
        // Hidden when DocumentContext reports that approval is not available for the current
        // warehouse.
        binding.appMenuDocumentsApprovalList.setVisibility(!DocumentContext.isDocumentsApprovalVisible() ? View.GONE : View.VISIBLE);
        binding.appMenuGoodCards.post( () -> {
            SQLiteDatabase dbRO = Database.getReadable();
            SQLAccess sql = new SQLAccess(dbRO);
            // Any flagged tool card header or detail switches the cards button to the error icon;
            // the button stays enabled.
            boolean problemsFound = !sql.isQueryEmpty("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) where (tch_problem=1) or (tcd_problem=1)", null);
            // if there are problems mark the tool cards button
            if (problemsFound) {
                // change icons for tool cards list
                binding.appMenuGoodCards.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.sync_error, 0, 0, 0);
            } else {
                // change icons for tool cards list
                binding.appMenuGoodCards.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.tool_cards_list, 0, 0, 0);
            }
        });
        binding.appMenuSynchronization.post( () -> {
            // The problems button is hidden first and shown again only in the multi-warehouse
            // sync-problem case below.
            binding.appMenuSynchronizationProblems.setVisibility(View.GONE);
            // The text is the label, a line break, then the last sync date in a smaller font; the
            // span size comes from getDimension in pixels, which is why its dip flag is false.
            binding.appMenuSynchronization.setText(
                    (new SpannableStringBuilder())
                            .append(getString(R.string.action_menu_synchronization))
                            .append(System.lineSeparator())
                            .append(PwskUtils.millisecondsToDateTimeString(ToolroomUtils.getLastSyncDate(context)),
                                    new AbsoluteSizeSpan((int) getResources().getDimension(pl.com.rennemex.android.pwsk.R.dimen.pwsk_main_button_text_size_small), false),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE),
                                    TextView.BufferType.SPANNABLE);
            // The warning background marks a device whose last sync lies outside the allowed
            // period.
            binding.appMenuSynchronization.setBackground(ContextCompat.getDrawable(context, ToolroomUtils.isOutsideSyncPeriod(context) ? R.drawable.dashboard_button_warning : R.drawable.dashboard_button_selector));
            // Set elsewhere when the last synchronization failed; the default is false.
            boolean synchProblem = PwskUtils.getPreference(this).getBoolean("sync.problem", false);
            if (synchProblem) {
                // With more than one warehouse row, a separate button lists the warehouses with
                // problems; with one or none, only an error icon is added at the end of the sync
                // button.
                int count = new SQLAccess(Database.getReadable()).countQueryRows(TAG,"select * from warehouses order by wh_description", null);
                if (count > 1) {
                    binding.appMenuSynchronizationProblems.setVisibility(View.VISIBLE);
                } else {
                    // change icons for synchronization
                    binding.appMenuSynchronization.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.synchronization, 0, R.mipmap.sync_error, 0);
                }
            } else {
                // Any local data waiting to be sent (a document, an accepted buffered document, a
                // card header or detail with an insert or edit date, or a photo) shows the pending
                // icon; all four empty means fully synced.
                boolean docEmpty = new SQLAccess(Database.getReadable()).isQueryEmpty("select * from documents", null);
                boolean docBufEmpty = new SQLAccess(Database.getReadable()).isQueryEmpty("select * from documents_buffer where dbuf_accepted=1", null);
                boolean cardsEmpty = new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master) where (tch_insert_date>0) or (tch_edit_date>0) or (tcd_insert_date>0) or (tcd_edit_date>0)", null);
                boolean picsEmpty = new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_photos", null);
                // everything synced correctly (includes clear state)
                if (docEmpty && docBufEmpty && cardsEmpty && picsEmpty) {
                    // change icons for synchronization
                    binding.appMenuSynchronization.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.synchronization, 0, 0, 0);
                } else {
                    // change icons for synchronization
                    binding.appMenuSynchronization.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.synchronization, 0, R.mipmap.sync_pending, 0);
                }
            }
        });
        // Shows which login will be logged out, for example "user: Logout".
        String login = UserContext.getUser().getLogin() + ": " + getText(R.string.action_menu_logout);
        binding.appMenuLogout.setText(login);
        // Stops a scanner that another screen left running, so scans do not reach stale handlers
        // while the dashboard is shown.
        if (Collector.isDeviceReady()) {
            // disable device in case it was enabled
            Collector.clearHandlers();
            Collector.stopScanner();
        }
    }
    /********************************************************************/
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here avoids leaving a window attached to a paused activity; the reference is
        // cleared in both cases.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
    /********************************************************************/

    //------------------------------------
    // public methods
    //------------------------------------

    /********************************************************************/
    private void onLogoutClick() {
        // if there are documents - ask what to do
        StringBuilder warehouses = DocumentContext.warehousesListWithDocuments();
        // A non-empty list names the warehouses that still hold documents, and the user has to
        // choose how to log out.
        if (warehouses.length() > 0) {
            // Positive deletes the user's documents, neutral keeps them, and cancel stays logged
            // in.
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                    .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                    .setMessage(getString(R.string.warning_logout)
                            .replace("_LIST_", System.lineSeparator() + warehouses + System.lineSeparator()))
                    .setPositiveButton(R.string.action_logout_documents_delete, (dialog, which) -> {
                        // The deletion runs off the main thread; the activity does not wait for
                        // it.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // The anonymous task gathers the items to process, supplies the failure
                        // text and deletes the document rows in finalizeTransaction.
                        executor.execute(new DocumentItemsBatchTask(null, -1, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                            // all documents of the user, deleted with their items
                            private final List<DocumentModel> documents = new ArrayList<>();

                            // Documents are read through a readable connection, while their items
                            // are read through the database passed in by the task.
                            @Override
                            public List<DocumentItemPair> getItemPairsList(SQLiteDatabase db, Handler handler) {
                                // get all documents for user
                                SQLAccess sql = new SQLAccess(Database.getReadable());
                                // Only the current user's documents are selected, by the user's
                                // PWSK reference.
                                try (Cursor cursor = sql.rawQuery(TAG, "select * from documents where doc_user=?", new String[] { UserContext.getUser().getPwskRefString() })) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            // This list is shared with finalizeTransaction, which
                                            // deletes nothing until it has been filled here.
                                            documents.add(new DocumentModel(cursor));
                                        } while (cursor.moveToNext());
                                    }
                                }
                                // get all items for each document
                                List<DocumentItemPair> items = new ArrayList<>();
                                for (DocumentModel doc : documents) {
                                    sql = new SQLAccess(db);
                                    try (Cursor cursor = sql.rawQuery(TAG,"select * from document_items where di_document=?", new String[] { doc.getPwskRefString() })) {
                                        if (cursor.moveToFirst()) {
                                            do {
                                                // Each item is wrapped in a pair whose second part
                                                // is null.
                                                items.add(new DocumentItemPair(new DocumentItemModel(cursor), null));
                                            } while (cursor.moveToNext());
                                        }
                                    }
                                }
                                return items;
                            }

                            @Override
                            public String getExceptionMessage(Handler handler) {
                                // Text the task uses when the deletion fails.
                                return getString(R.string.document_deletion_failed);
                            }

                            @Override
                            public void finalizeTransaction(SQLiteDatabase db, Handler handler) {
                                for (DocumentModel doc : documents) {
                                    // Each gathered document is deleted through the task's
                                    // database.
                                    doc.delete(db);
                                }
                            }
                        }));
                        // Finishes right away, while the deletion may still be running in the
                        // background.
                        setResult(AppCompatActivity.RESULT_OK);
                        finish();
                    })
                    .setNeutralButton(R.string.action_logout_documents_stay, (dialog, which) -> {
                        // Logs out and keeps the documents on the device.
                        setResult(AppCompatActivity.RESULT_OK);
                        finish();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // if no documents to delete, continue with logout
        } else {
            // No warehouse has documents, so logout needs no confirmation.
            setResult(AppCompatActivity.RESULT_OK);
            finish();
        }
    }
    /********************************************************************/
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home button in the action bar logs out, with the same document check as the logout
        // button.
        if (item.getItemId() == android.R.id.home) {
            onLogoutClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /********************************************************************/
    public void onMenuButtonClick(final View v) {
        // Document state is cleared before every dashboard action, including logout and warehouse
        // selection.
        DocumentContext.clear();
        Intent intent;
        int id = v.getId();
        if (id == R.id.app_menu_logout) {
            onLogoutClick();
        } else if (id == R.id.app_menu_warehouse) {
            // Single-choice list of working warehouses with no item preselected (-1); picking one
            // switches warehouse and permissions at once.
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setSingleChoiceItems(new ArrayAdapter<>(this, pl.com.rennemex.android.pwsk.R.layout.pwsk_popup_item, UserContext.getWorkingWarehousesList()), -1, (dialog, which) -> {
                        // get warehouse from selection
                        WarehouseModel warehouse = ((WarehouseModel) ((AlertDialog)dialog).getListView().getAdapter().getItem(which));
                        // The title is updated before UserContext changes, and the approval button
                        // is then refreshed for the new warehouse's permissions.
                        binding.appMenuWarehouse.setText(warehouse.getDescription());
                        // get back to normal state and continue to other actions
                        UserContext.setWarehouseAndPermissions(warehouse);
                        // change approval list visibility
                        binding.appMenuDocumentsApprovalList.setVisibility(DocumentContext.isDocumentsApprovalVisible() ? View.VISIBLE : View.GONE);
                        // close dialog
                        dialog.dismiss();
                    })
                    .setTitle(R.string.action_menu_warehouse_selection)
                    .setIcon(R.mipmap.home)
                    .setCancelable(true)
                    .setNeutralButton(android.R.string.cancel, null)
                    .show();
        } else if (id == R.id.app_menu_document) {
            intent = new Intent(this, DocumentActivity.class);
            startActivity(intent);
        } else if (id == R.id.app_menu_documents_list) {
            intent = new Intent(this, DocumentsListActivity.class);
            startActivity(intent);
        } else if (id == R.id.app_menu_documents_approval_list) {
            intent = new Intent(this, ApproveDocumentsListActivity.class);
            startActivity(intent);
        } else if (id == R.id.app_menu_employees) {
            intent = new Intent(this, EmployeesListActivity.class);
            startActivity(intent);
        } else if (id == R.id.app_menu_good_cards) {
            intent = new Intent(this, ArticlesListActivity.class);
            startActivity(intent);
        } else if (id == R.id.app_menu_synchronization) {
            // wait for result check
            intent = new Intent(this, SyncActivity.class);
            // Started through the result launcher, so the user check and recreate run when
            // synchronization returns.
            launchSyncActivity.launch(intent);
        } else if (id == R.id.app_menu_synchronization_problems) {
            // The adapter lists warehouses with sync problems; with a null click listener the list
            // is read-only.
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setAdapter(new WarehousesWithProblemsArrayAdapter(this), null)
                    .setTitle(R.string.warehouses_with_problems)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

        }
    }
    /********************************************************************/

    //------------------------------------
    // activity launcher
    //------------------------------------

    /********************************************************************/
    /**
     * Launch another activity and wait for result.
     * @noinspection CodeBlock2Expr
     */
    private final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            }
    );
    /********************************************************************/
    /**
     * Launch synchronization and wait for result.
     * @noinspection CodeBlock2Expr
     */
    private final ActivityResultLauncher<Intent> launchSyncActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // re-check user permissions and status, it may be changed
                MainActivity.this.userCheck();
                // Recreating rebuilds every button state after sync; if userCheck already finished
                // the activity, the screen closes instead.
                recreate();
            }
    );
    /********************************************************************/

}
