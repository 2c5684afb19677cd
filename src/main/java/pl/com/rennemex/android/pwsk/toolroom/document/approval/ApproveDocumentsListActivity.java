/*
 * Shows the documents_buffer rows whose target warehouse is the user's current warehouse, and lets
 * the user select one and either toggle its accepted flag or open its items. A cursor loader fills
 * the list, and refresh restarts it. The selected row is kept both in the adapter and in
 * ApproveDocumentContext, so a reload can restore it. Toggling runs in a write transaction on a
 * worker thread and reports back through the main-thread handler, which reloads the list or shows
 * a toast. The items screen is opened through a result launcher whose callback also reloads the
 * list, so changes made there show on return.
 */
package pl.com.rennemex.android.pwsk.toolroom.document.approval;

import android.annotation.SuppressLint;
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
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.math.BigDecimal;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.sqlite.DatabaseCursorLoader;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.DocumentsApprovalCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentsApprovalListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferModel;

/**
 * Lista dokumentow mozliwych do zatwierdzenia
 */
public class ApproveDocumentsListActivity extends PwskBaseActivity {
    /**
     * Passed as the first argument of every SQLAccess.rawQuery call in this class.
     */
    final private static String TAG = "ApproveDocumentsListActivity";

    /**
     * Komunikat bledu z watku roboczego
     */
    private static final int MESSAGE_ERROR = 1450;
    /**
     * Komunikat o zmianie danych wymagajacej odswiezenia listy
     */
    private static final int MESSAGE_REFRESH = 1451;

    /**
     * Set in onCreate; used by the loader factory and by the toasts, including those shown from
     * the handler.
     */
    private Context context;

    /**
     * Assigned in onCreate before any list access; getListView and the handler dereference it, so
     * nothing here may run before inflate.
     */
    private DocumentsApprovalListBinding binding;

    /**
     * Uruchomienie aktywnosci obsugi pozycji dokumentu
     */
    private final ActivityResultLauncher<Intent> startItemsList = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> refresh());

    /**
     * Obsluga listy do zatwierdzenia
     *
     * @return Lista do wyboru
     */
    private ListView getListView() {
        return binding.list;
    }

    /**
     * Adapter listy dokumentow z bufora
     *
     * @return Adapter listy dokumentow
     */
    private DocumentsApprovalCursorAdapter getListAdapter() {
        // The cast relies on the adapter installed in onCreate; callers still null-check the
        // result.
        return (DocumentsApprovalCursorAdapter) getListView().getAdapter();
    }

    /**
     * Ustawie napisu przycisku osuwajcego w zaleznosci od stanu zatwierdzenia rekordu
     */
    private void setButtonApproveText() {
        // Defaults: hint text and a hidden items button. They remain when there is no adapter or
        // when the current cursor row has a null ref.
        binding.buttonApprove.setText(R.string.document_approve_hint);
        binding.buttonItems.setVisibility(View.GONE);

        DocumentsApprovalCursorAdapter a = getListAdapter();
        if (a != null) {
            // The model is read from whatever row the adapter's cursor is on, so callers move the
            // cursor first, as the click listener and onLoadFinished do.
            DocumentBufferModel m = new DocumentBufferModel(a.getCursor());
            if (!m.isNullPwskRef()) {
                // An accepted document offers withdrawal and keeps the items button hidden,
                // matching onButtonItems, which refuses accepted documents. An unaccepted one
                // offers approval and shows the items button.
                if (m.isAccepted()) {
                    binding.buttonApprove.setText(R.string.document_approve_off);
                } else {
                    binding.buttonApprove.setText(R.string.document_approve_on);
                    binding.buttonItems.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Obsluga strzalki nawigacji wstecz
     */
    private void onMyBackPressed() {
        // Both the system back action and the toolbar home arrow end here with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routing back through the dispatcher makes a back gesture behave the same as the home
        // arrow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ApproveDocumentsListActivity.this.onMyBackPressed();
            }
        });

        context = this;

        binding = DocumentsApprovalListBinding.inflate(getLayoutInflater());

        binding.buttonApprove.setOnClickListener(this::onToggleApprove);
        binding.buttonItems.setOnClickListener(this::onButtonItems);

        // The adapter starts without a cursor; refresh's loader supplies one in onLoadFinished.
        getListView().setAdapter(new DocumentsApprovalCursorAdapter(this));

        getListView().setOnItemClickListener((parent, view, position, id) -> {
            DocumentsApprovalCursorAdapter a = getListAdapter();
            if (a != null) {
                // The position goes to the adapter, read by both buttons, and to
                // ApproveDocumentContext, read after a reload. The context copy changes only if
                // the cursor can actually move to that row.
                a.setPosition(position);
                if (a.getCursor().moveToPosition(position)) {
                    ApproveDocumentContext.setPosition(position);
                    setButtonApproveText();
                }
            }
        });

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        // Clears the shared selection to -1. moveToPosition(-1) returns false, so the first
        // onLoadFinished leaves the buttons in their default state.
        ApproveDocumentContext.setPosition(-1);
        setButtonApproveText();

        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Odswiezenie listy
     */
    private void refresh() {
        // restartLoader with id 1 drops any earlier load and reruns the query, so the list
        // reflects the latest toggle and the current warehouse.
        LoaderManager.getInstance(this).restartLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                // Runs on the loader's thread. The only parameter is the current warehouse ref as
                // a string, and rows come in document-number order.
                return DatabaseCursorLoader.getInstance(context, () -> new SQLAccess(
                        Database.getReadable()).rawQuery(
                        TAG,
                        "select * from documents_buffer where dbuf_target_warehouse_ref=? order by dbuf_number",
                        new String[]{UserContext.getWarehouse().getPwskRefString()}
                ));
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                DocumentsApprovalCursorAdapter a = getListAdapter();
                if (a != null) {
                    a.swapCursor(data);
                    // Restores the saved selection. With p = -1, or p beyond the new row count,
                    // moveToPosition fails and the button texts are left as they were.
                    int p = ApproveDocumentContext.getPosition();
                    a.setPosition(p);
                    if (a.getCursor().moveToPosition(p)) {
                        setButtonApproveText();
                    }
                }
                // The empty label shows when there is no adapter or zero rows, e.g. a warehouse
                // with no buffered documents.
                binding.empty.setVisibility((a == null || a.getCount() < 1) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                DocumentsApprovalCursorAdapter a = getListAdapter();
                if (a != null) {
                    // Detaches the loader's cursor from the adapter when the loader is reset.
                    a.swapCursor(null);
                }
            }
        });
    }

    /**
     * Obsluga przycisku pozycji
     */
    private void onButtonItems(View view) {
        DocumentsApprovalCursorAdapter a = getListAdapter();
        if (a != null) {
            // Uses the adapter's stored position. Before any click it is whatever the adapter
            // defaults to, and a failed move means nothing happens.
            if (a.getCursor().moveToPosition(getListAdapter().getPosition())) {
                DocumentBufferModel m = new DocumentBufferModel(a.getCursor());
                if (!m.isAccepted()) {
                    // The Intent carries no extras, so the document ref set here in
                    // ApproveDocumentContext is how the items screen is told which document to
                    // open.
                    ApproveDocumentContext.setDocumentPwskRef(m.getPwskRef());
                    Intent intent = new Intent(this, ApproveDocumentItemsListActivity.class);
                    startItemsList.launch(intent);
                } else {
                    // Accepted documents cannot be edited from here; the user gets a short toast
                    // instead.
                    Toast.makeText(context, R.string.document_buffer_accepted_issue, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Obsluga przycisku zatwierdzenia/wycofania dokumentu z bufora
     */
    private void onToggleApprove(View view) {
        DocumentsApprovalCursorAdapter a = getListAdapter();
        if (a != null) {
            // The cursor is null until the first load finishes, so a press before then does
            // nothing.
            if (a.getCursor() != null && a.getCursor().moveToPosition(a.getPosition())) {
                // The model is built on the main thread before the worker starts, so the worker
                // uses the row's values from the moment of the click even if the cursor is swapped
                // meanwhile.
                DocumentBufferModel m = new DocumentBufferModel(a.getCursor());
                Executors.newSingleThreadExecutor().execute(
                        new PwskHandlerRunnable(handler) {
                            @Override
                            public void run() {
                                super.run();
                                // endTransaction in finally commits only when
                                // setTransactionSuccessful was reached; any exception rolls the
                                // update back.
                                SQLiteDatabase d = Database.getWritable();
                                d.beginTransaction();
                                try (Cursor c = new SQLAccess(d).rawQuery(
                                             TAG,
                                             "select * from documents_buffer_items where dbufi_document_ref=?",
                                             new String[]{m.getPwskRefString()}
                                     )) {

                                    // Sums the quantities of all items of the document. Items of 2
                                    // and -2 sum to 0, so the toggle is refused with the quantity
                                    // message, both when approving and when withdrawing.
                                    BigDecimal s = BigDecimal.ZERO;
                                    if (c.moveToFirst()) {
                                        do {
                                            DocumentBufferItemModel q = new DocumentBufferItemModel(c);
                                            s = s.add(q.getQuantity());
                                        } while (c.moveToNext());
                                    }
                                    if (s.compareTo(BigDecimal.ZERO) <= 0) {
                                        throw new Exception(
                                                getString(R.string.document_buffer_quantity_issue)
                                        );
                                    }
                                    // Flips the flag on the snapshot, then writes it. Zero updated
                                    // rows is treated as failure and rolls back.
                                    m.setAccepted(!m.isAccepted());
                                    if (m.update(d, false) < 1) {
                                        throw new Exception(getString(R.string.database_update_failure));
                                    }
                                    d.setTransactionSuccessful();
                                    // A successful toggle asks the handler to reload the list,
                                    // which also refreshes the button texts for the restored
                                    // selection.
                                    sendMessage(MESSAGE_REFRESH);
                                } catch (Exception ex) {
                                    // Any failure, including the two thrown above, becomes an
                                    // error message whose text the handler shows.
                                    sendMessage(
                                            MESSAGE_ERROR,
                                            PwskUtils.getExceptionMessage(ex)
                                    );
                                } finally {
                                    d.endTransaction();
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * The handler is bound to the main looper, so its cases run on the UI thread. runOnUiThread
     * therefore runs refresh immediately.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    runOnUiThread(ApproveDocumentsListActivity.this::refresh);
                    break;
                case MESSAGE_ERROR:
                    // Only a non-empty String payload produces a toast; anything else is ignored.
                    if (msg.obj instanceof String m) {
                        if (!m.isEmpty()) {
                            Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
