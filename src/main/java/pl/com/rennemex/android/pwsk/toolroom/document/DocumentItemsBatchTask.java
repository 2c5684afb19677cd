/*
 * Applies a caller-defined set of item changes to the writable database as one all-or-nothing
 * unit, then reports the outcome to a Handler. The caller supplies the item pairs, a closing step
 * inside the same transaction and the failure text. Run does the writes and picks the message.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

/**
 * Writes a batch of document items in one transaction. The mode follows the sign rule of
 * ToolroomConstant: negative deletes the old items, zero updates to the new items, positive
 * inserts the new items; on a WHS document the contractor's WHS card is reverted for each old item
 * and set for each new one. Success sends 1203, failure sends 1201 with the caller's message.
 */
public class DocumentItemsBatchTask implements Runnable {

    private final static String TAG = DocumentItemsBatchTask.class.getSimpleName();

    /**
     * All three callbacks run on run's thread. The pair list and finalizeTransaction run inside
     * the open transaction, so their own writes commit or roll back with the items.
     * getExceptionMessage runs only on failure, before the rollback.
     */
    public interface OnDocumentItemsTaskInterface {
        List<DocumentItemPair> getItemPairsList(SQLiteDatabase database, Handler handler);

        String getExceptionMessage(Handler handler);

        void finalizeTransaction(SQLiteDatabase database, Handler handler);
    }

    private final Handler handler;
    private final int mode;
    protected OnDocumentItemsTaskInterface caller;

    public DocumentItemsBatchTask(Handler handler, int mode, OnDocumentItemsTaskInterface caller) {
        this.handler = handler;
        this.mode = mode;
        this.caller = caller;
    }

    /**
     * Without a handler both overloads send nothing, and the task still runs to the end.
     */
    public void sendMessage(int what) {
        if (handler != null)
            handler.obtainMessage(what).sendToTarget();
    }

    public void sendMessage(int what, Object obj) {
        if (handler != null)
            handler.obtainMessage(what, obj).sendToTarget();
    }

    @Override
    public void run() {
        boolean successful = false;
        String exceptionMessage = null;
        SQLiteDatabase database = Database.getWritable();
        database.beginTransaction();
        try {
            List<DocumentItemPair> pairs = caller.getItemPairsList(database, handler);
            // A null list means there is nothing to write.
            if (pairs != null) {
                for (DocumentItemPair pair : pairs) {
                    // On a WHS document the contractor's WHS card follows every item written:
                    // the old state is reverted and the new one set, in the same transaction.
                    if (mode <= 0 && DocumentContext.isWHSDocument() && WHSContext.customerRevertWHS(database, pair.oldItem()) == 0) {
                        throw new IllegalStateException("WHS revert");
                    }
                    if (mode < 0) {
                        pair.oldItem().delete(database);
                    } else if (mode == 0) {
                        pair.newItem().update(database, true);
                    } else {
                        pair.newItem().insert(database, true);
                    }
                    if (mode >= 0 && DocumentContext.isWHSDocument() && WHSContext.customerSetWHS(database, pair.newItem()) == 0) {
                        throw new IllegalStateException("WHS set");
                    }
                }
            }
            caller.finalizeTransaction(database, handler);
            // This is reached only when every pair and finalizeTransaction succeeded. Any
            // exception skips it, so endTransaction rolls everything back.
            database.setTransactionSuccessful();
            successful = true;
        } catch (Exception e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            // The exception's own text is only logged; the handler receives the caller's message
            // instead.
            exceptionMessage = caller.getExceptionMessage(handler);
        } finally {
            database.endTransaction();
        }
        // Sent after the transaction ends, so the handler reads the committed rows.
        if (successful) {
            sendMessage(ToolroomConstant.DOCUMENT_ITEMS_BATCH_COMPLETED);
        } else {
            sendMessage(ToolroomConstant.DOCUMENT_ITEMS_BATCH_FAILURE, exceptionMessage);
        }
    }
}
