/*
 * Lists the documents of the user's current warehouse, newest number first, and lets the user
 * create, open or delete one. The list comes from a cursor loader restarted by refresh(), which
 * runs at start, after any DocumentActivity returns and after a deletion completes.
 * DocumentContext is shared state: it is cleared before each action and filled with the chosen
 * document before editing or deleting. Deletion runs as a DocumentItemsBatchTask on a worker
 * thread, and its progress and outcome come back through the main-looper handler. Creating is
 * allowed only while no document item, and no document that has items, is marked as a problem.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskCursorAdapter;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.sqlite.DatabaseCursorLoader;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.DocumentsCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentsListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;

/**
 * Documents list
 */
public class DocumentsListActivity extends PwskBaseActivity {

    private final static String TAG = DocumentsListActivity.class.getSimpleName();

    private Context context;
    private DocumentsListBinding binding;
    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started; every result, whether OK or cancelled, reloads the list.
     */
    private final ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
            refresh());
    /**
     * Receives the batch task's messages on the main thread; a completed deletion simply reloads
     * the list, which also clears DocumentContext and resets the buttons.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_COMPLETED:
                    refresh();
                    break;
                case ToolroomConstant.DOCUMENT_ITEMS_BATCH_FAILURE:
                    // The handler already runs on the main thread, so runOnUiThread executes this
                    // block at once.
                    runOnUiThread(() -> {
                        // Create is re-enabled only when the problem query returns no row; edit
                        // and delete stay disabled from the confirmation until a list row is
                        // chosen again.
                        binding.create.setEnabled(new SQLAccess(Database.getReadable())
                                .isQueryEmpty("select * from document_items" +
                                                " left join documents on (doc_pwsk_ref=di_document)" +
                                                " where (di_problem=1)" +
                                                " or (doc_problem=1)",
                                        null));
                        binding.delete.setText(R.string.action_document_deletion);
                        DocumentContext.clear();
                        // A String payload becomes the toast text; anything else shows the generic
                        // deletion failure text.
                        Toast.makeText(context, (message.obj instanceof String) ? (String) message.obj : getString(R.string.document_deletion_failed), Toast.LENGTH_SHORT).show();
                    });
                    break;
                case ToolroomConstant.DOCUMENT_DELETION_COUNT_DOWN:
                    runOnUiThread(() -> {
                        // The payload is the number of items still to be read, so for three items
                        // the button shows "2" and then the wait text for 1 and 0.
                        int value = message.obj instanceof Integer ? (int) message.obj : 0;
                        if (value <= 1) {
                            binding.delete.setText(getString(R.string.info_wait));
                        } else {
                            binding.delete.setText(Integer.toString(value));
                        }
                    });
                    break;
                default:
                    // Other codes fall through to the default Handler behaviour.
                    super.handleMessage(message);
                    break;
            }
        }
    };
    /**
     * Kept so onPause can dismiss the confirmation that is showing.
     */
    private AlertDialog dialog;

    private ListView getListView() {
        return binding.list;
    }

    private PwskCursorAdapter getCursorAdapter() {
        return (PwskCursorAdapter) getListView().getAdapter();
    }

    /**
     * Both the back gesture and the home button end here and always report RESULT_OK.
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        context = this;

        // Title.
        setTitle(UserContext.getWarehouse().getDescription());

        binding = DocumentsListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        binding.create.setOnClickListener(this::onActionNew);
        binding.edit.setOnClickListener(this::onActionEdit);
        binding.delete.setOnClickListener(this::onActionDelete);

        // Adapter (list)
        getListView().setAdapter(new DocumentsCursorAdapter(this));
        // Selecting a row stores its position in the adapter, where edit and delete read it back.
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            // Adapter
            PwskCursorAdapter adapter = getCursorAdapter();
            if (adapter != null) {
                adapter.setPosition(position);
                boolean activated = (position >= 0);
                // Document
                Cursor cursor = adapter.getCursor();
                if (cursor != null && cursor.moveToPosition(position)) {
                    DocumentModel document = new DocumentModel(cursor);
                    // Edit and delete are enabled only for the user's own documents, unless the
                    // permission allows editing foreign ones; if the row cannot be read, any
                    // non-negative position enables them.
                    activated = position >= 0 && (document.getUserRef() == UserContext.getUser().getPwskRef() || UserContext.getPermission().isEditForeignDocuments());
                }
                binding.edit.setEnabled(activated);
                binding.delete.setEnabled(activated);
                // Recomputed on every click because the problem flags in the database may have
                // changed since the list was loaded.
                binding.create.setEnabled(new SQLAccess(Database.getReadable())
                        .isQueryEmpty("select * from document_items" +
                                " left join documents on (doc_pwsk_ref=di_document)" +
                                " where (di_problem=1)" +
                                " or (doc_problem=1)",
                        null));
            }
        });

        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dropped when the activity pauses and is not restored when it resumes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onActionNew(View view) {
        // DocumentContext is emptied so DocumentActivity starts with no document or contractor
        // left from a previous action.
        DocumentContext.clear();
        startActivityForResult.launch(new Intent(DocumentsListActivity.this, DocumentActivity.class));
    }

    private void onActionEdit(View view) {
        DocumentContext.clear();
        // Adapter
        PwskCursorAdapter adapter = getCursorAdapter();
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            // With no row selected the position is -1, so moveToPosition returns false and nothing
            // is opened.
            if (cursor != null && cursor.moveToPosition(adapter.getPosition())) {
                DocumentModel document = new DocumentModel(cursor);
                DocumentContext.getDocument().copyFields(document);
                // A contractor reference of 0 means the document has none, so the context
                // contractor stays unset.
                if (document.getContractorRef() != 0L) {
                    DocumentContext.setContractor(new ContractorModel(document.getContractorRef()));
                }
                startActivityForResult.launch(new Intent(DocumentsListActivity.this, DocumentActivity.class));
            }
        }
    }

    private void onActionDelete(View view) {
        DocumentContext.clear();
        // Adapter
        PwskCursorAdapter adapter = getCursorAdapter();
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.moveToPosition(adapter.getPosition())) {
                DocumentModel document = new DocumentModel(cursor);
                // The selected document is copied into DocumentContext because the deletion
                // callbacks read its reference from there on the worker thread.
                DocumentContext.getDocument().copyFields(document);
                dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                        .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_warning_title)
                        .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                        .setMessage(R.string.document_selected_deletion_warning)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // All buttons are locked while the batch task runs; a failure
                            // re-enables only create, and completion reloads the list.
                            binding.create.setEnabled(false);
                            binding.edit.setEnabled(false);
                            binding.delete.setEnabled(false);
                            Executors.newSingleThreadExecutor().execute(
                                    new DocumentItemsBatchTask(
                                            handler,
                                            -1,
                                            new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {

                                                @Override
                                                public List<DocumentItemPair> getItemPairsList(SQLiteDatabase db, Handler handler) {
                                                    final List<DocumentItemPair> documentItemPairList = new ArrayList<>();
                                                    try (Cursor cursor = new SQLAccess(db).rawQuery(TAG,
                                                            "select * from document_items where di_document=?",
                                                            new String[]{
                                                                    DocumentContext.getDocument().getPwskRefString()
                                                            }
                                                    )) {
                                                        // The count starts at the number of rows and drops
                                                        // before each message, so the handler receives the
                                                        // number of items still unread, ending at 0.
                                                        int n = cursor.getCount();
                                                        if (cursor.moveToFirst()) {
                                                            do {
                                                                --n;
                                                                // Each item is paired with null as its second
                                                                // element.
                                                                documentItemPairList.add(new DocumentItemPair(new DocumentItemModel(cursor), null));
                                                                if (handler != null) {
                                                                    handler.obtainMessage(ToolroomConstant.DOCUMENT_DELETION_COUNT_DOWN, n).sendToTarget();
                                                                }
                                                            } while (cursor.moveToNext());
                                                        }
                                                    }
                                                    return documentItemPairList;
                                                }

                                                @Override
                                                public void finalizeTransaction(SQLiteDatabase db, Handler handler) {
                                                    // Removes the document row itself through the
                                                    // database the batch task passes in.
                                                    DocumentContext.getDocument().delete(db);
                                                }

                                                @Override
                                                public String getExceptionMessage(Handler handler) {
                                                    return getString(R.string.document_deletion_failed);
                                                }
                                            }
                                    )
                            );
                        })
                        .setNeutralButton(android.R.string.cancel, (dialog, which) -> DocumentContext.clear())
                        .show();
            }
        }
    }

    private void refresh() {
        // Clearing here means every reload, including after a completed deletion or a returning
        // DocumentActivity, starts from an empty DocumentContext.
        DocumentContext.clear();
        // restartLoader with id 1 discards the previous load and queries again, so each call to
        // refresh() re-reads the table.
        LoaderManager.getInstance(this).restartLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return DatabaseCursorLoader.getInstance(
                        context,
                        () -> {
                            // Documents
                            return new SQLAccess(Database.getReadable()).rawQuery(TAG,
                                    "select * from documents" +
                                            " where doc_warehouse=?" +
                                            " order by doc_number desc",
                                    new String[]{
                                            UserContext.getWarehouse().getPwskRefString()
                                    }
                            );
                        }
                );
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                PwskCursorAdapter adapter = getCursorAdapter();
                if (adapter != null) {
                    adapter.swapCursor(data);
                    // The selection is reset to -1 after each load, so edit and delete, disabled
                    // below, need a new row click.
                    adapter.setPosition(-1);
                }
                // A missing adapter counts as empty and shows the empty view.
                boolean isAdapterEmpty = (adapter == null || adapter.getCount() < 1);
                binding.empty.setVisibility(isAdapterEmpty ? View.VISIBLE : View.GONE);
                // Create is enabled only when no document item has di_problem=1 and no item
                // belongs to a document with doc_problem=1; the left join starts from
                // document_items, so a problem document without items does not block it.
                binding.create.setEnabled(new SQLAccess(Database.getReadable())
                                .isQueryEmpty("select * from document_items" +
                                        " left join documents on (doc_pwsk_ref=di_document)" +
                                        " where (di_problem=1)" +
                                        " or (doc_problem=1)",
                                null));
                binding.edit.setEnabled(false);
                // Restores the delete label that the countdown overwrote.
                binding.delete.setText(R.string.action_document_deletion);
                binding.delete.setEnabled(false);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                PwskCursorAdapter adapter = getCursorAdapter();
                if (adapter != null) {
                    // The adapter lets go of the cursor that the loader is about to release.
                    adapter.swapCursor(null);
                }
            }
        });
    }
}
