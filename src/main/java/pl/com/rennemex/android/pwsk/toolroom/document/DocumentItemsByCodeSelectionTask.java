/*
 * Resolves a scanned code against the current document on a background thread and reports the
 * outcome to the caller's handler through sendMessage. The code is first checked against tool card
 * details in general; if it is known, matching document items with stock left are collected and
 * one of them is sent as 3120. Otherwise a ToolsPreselectionTask runs, and its results and those
 * of any ArticlesToDocumentItemsTask return through the private main-looper handler. That handler
 * maps their message codes to the caller's codes. The document reference, the source location and
 * the shared tools list are read from or written to DocumentContext.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.BaseRunnable;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesToDocumentItemsTask;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionSQLBuild;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionTask;

/**
 * Find document items or article cards by index tag or barcode.
 */
public final class DocumentItemsByCodeSelectionTask extends BaseRunnable {

    private static final String TAG = "DocumentItemsByCodeSelectionTask";

    private final Context context;
    /**
     * Picks the first argument for ToolsPreselectionSQLBuild: 10 when true, 3 otherwise.
     */
    private final boolean uhf;
    /**
     * Matched against both the UHF code and the barcode columns, and also sent with the 30130,
     * 30133 and 6111 messages.
     */
    private final String value;
    // Translates results of the sub-tasks into messages for the caller
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A string payload becomes a suffix with ": " in front, so 6112 carrying "X" gives
            // "<issue text>: X", while a missing or non-string payload leaves the text alone.
            String comment = msg.obj instanceof String ? (String) msg.obj : "";

            if (!comment.isEmpty())
                comment = ": " + comment;

            switch (msg.what) {
                case 6102:
                    resendMessage(3102, msg.obj);
                    break;
                case 6103:
                    resendMessage(3105, msg.obj);
                    break;
                // The item is forwarded twice, as 30132 and then as 3120; a payload that is not a
                // DocumentItemModel goes out as null.
                case 6110: {
                    DocumentItemModel item = msg.obj instanceof DocumentItemModel ? (DocumentItemModel) msg.obj : null;
                    resendMessage(30132, item);
                    resendMessage(3120, item);
                    break;
                }
                case 6112:
                    DocumentItemsByCodeSelectionTask.this.resendMessage(30133, context.getString(R.string.tool_issuance_whs_issue) + comment);
                    break;
                case 6113:
                    DocumentItemsByCodeSelectionTask.this.resendMessage(30133, context.getString(R.string.tool_verification_review_date_exceeded) + comment);
                    break;
                case 6114:
                    handleToolsPreselection(msg.obj instanceof Object[] ? (Object[]) msg.obj : null);
                    break;
                case 6116:
                    DocumentItemsByCodeSelectionTask.this.resendMessage(30133, context.getString(R.string.tool_issuance_blocked_issue) + comment);
                    break;
                // Any code without its own case reaches the caller unchanged.
                default:
                    resendMessage(msg.what, msg.obj);
                    break;
            }
        }
    };

    /**
     * Inside the constructor the parameter hides the private dispatcher field, so super receives
     * the caller's handler while the field remains the one given to sub-tasks.
     */
    public DocumentItemsByCodeSelectionTask(Context context, Handler dispatcher, boolean uhf, String value) {
        super(dispatcher);

        this.context = context;
        this.uhf = uhf;
        this.value = value;
    }

    private void resendMessage(int result, Object o) {
        sendMessage(result, o);
    }

    /**
     * A null array counts as empty and entries that are not ArticleCardModel are skipped; only
     * cards with available quantity above zero are kept.
     */
    private void handleToolsPreselection(Object[] preselection) {
        List<ArticleCardModel> tools = new ArrayList<>();
        String error = null;

        if (preselection != null)
            for (Object object : preselection) {
                if (object instanceof ArticleCardModel) {
                    if (QuantityContext.getArticleCardAvailableQuantity((ArticleCardModel) object).compareTo(BigDecimal.ZERO) > 0)
                        tools.add((ArticleCardModel) object);
                    else {
                        // Each out-of-stock card sends its own message, for example name "Drill"
                        // with serial "A1" gives "<out of stock text>: Drill.A1", and without a
                        // serial no dot is added.
                        error = context.getString(R.string.tool_out_of_stock_issue) + ": " + ((ArticleCardModel) object).getCardMaster().getName();
                        if (!((ArticleCardModel) object).getCardItem().getSerialNumber().isEmpty())
                            error += "." + ((ArticleCardModel) object).getCardItem().getSerialNumber();
                        sendMessage(30133, error);
                    }
                }
            }

        // With no stocked card the caller gets a missing-tool message with the value and a 3101;
        // exactly one card is converted directly; several cards need the branch below.
        switch (tools.size()) {
            case 0:
                sendMessage(30133, context.getString(R.string.tool_missing_error) + ": " + value);
                sendMessage(3101, context.getString(R.string.tool_missing_error));
                break;
            case 1:
                // The sub-task reports through the private dispatcher, so its codes, such as 6110,
                // pass through handleMessage above.
                Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, dispatcher, true, tools));
                break;
            default:
                // With a warehouse source, cards that include a kit element go to conversion with
                // the flag false; otherwise the shared tools list is replaced by these cards
                // before 6111 is sent. With any other source, 6111 is sent and the list is left as
                // it was.
                if (DocumentContext.isDocumentSourceLocationWarehouse()) {
                    boolean kit = false;

                    for (ArticleCardModel card : tools) {
                        if (!kit && card.isToolKitElement())
                            kit = true;
                    }
                    // Need to check each tool if it could be a member of tools kit
                    if (kit)
                        Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, dispatcher, false, tools));
                    else {
                        DocumentContext.getToolsList().clear();
                        DocumentContext.getToolsList().addAll(tools);
                        sendMessage(6111, value);
                    }
                } else {
                    sendMessage(6111, value);
                }
                break;
        }
    }

    @Override
    public void run() {
        super.run();

        // Logged at error level with the current time as a formatted date.
        Log.e(TAG, "Start: " + PwskFunction.millisecondsToDateString(Calendar.getInstance().getTimeInMillis()));

        // This test looks at all tool cards regardless of document, so a code that is unknown
        // everywhere never reaches the document query.
        if (Database.isEmpty("select * from tool_card_details where (tcd_uhf_code=?) or (tcd_barcode=?)", new String[]{value, value})) {
            sendMessage(30130, value);
            sendMessage(3101, context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_uhf_tag_unknown));
        } else {
            List<DocumentItemModel> items = new ArrayList<>();
            DocumentItemModel active = null;
            Set<Long> itemsIds = new HashSet<>();
            String sql = "select * from document_items" +
                    " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                    " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                    " where (di_document=?) and ((tcd_uhf_code=?) or (tcd_barcode=?))";

            // The same value is bound for both the UHF and barcode conditions; try-with-resources
            // closes the cursor even when row parsing throws.
            try (Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery(sql, new String[]{DocumentContext.getDocumentPwskRef(), value, value})) {
                if (cursor != null && cursor.moveToFirst())
                    do {
                        DocumentItemModel item = new DocumentItemModel(cursor);

                        // Rows whose item reference was already seen are dropped, because add
                        // returns false for a repeated key. A first-seen item is kept when its
                        // card is unique or its remaining quantity is above zero.
                        if (itemsIds.add(item.getPwskRef()))
                            if (item.getDocItemCardMaster().isUnique() || (QuantityContext.getDocumentItemRemainingQuantity(item).compareTo(BigDecimal.ZERO) > 0))
                                items.add(item);
                    } while (cursor.moveToNext());
            }

            itemsIds.clear();

            // The last non-unique item sharing its warehouse quantity with a later item wins
            for (int i = 0; i < items.size(); i++) {
                DocumentItemModel found = items.get(i);

                if (!found.getDocItemCardMaster().isUnique())
                    for (int j = i + 1; j < items.size(); j++) {
                        DocumentItemModel add = items.get(j);

                        if (found.getPwskRef() == add.getPwskRef())
                            continue;
                        // Example: items A and C are non-unique, B shares A's warehouse quantity
                        // and D shares C's; the outer loop sets A and then C, so C is sent.
                        if (found.getQuantityWarehouseRef() == add.getQuantityWarehouseRef()) {
                            active = found;
                        }
                    }
            }

            if (active != null)
                sendMessage(3120, active);
            else {
                // Exactly one collected item is sent directly; zero or several fall through to
                // preselection.
                if (items.size() == 1)
                    sendMessage(3120, items.get(0));
                else {
                    // Preselection results come back through the private dispatcher, where code
                    // 6114 leads to handleToolsPreselection.
                    Executors.newSingleThreadExecutor().execute(new ToolsPreselectionTask(dispatcher, new ToolsPreselectionSQLBuild(uhf ? 10 : 3, value)));
                }
            }
        }
    }
}
