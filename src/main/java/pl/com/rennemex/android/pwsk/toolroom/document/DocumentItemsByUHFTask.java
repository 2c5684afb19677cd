/*
 * Looks up a scanned code among the items of the document held in DocumentContext, and when no
 * usable item matches, finds candidate tool cards and turns them into document items or hands them
 * back for a choice. run() executes on a worker thread. Its query either reports the first
 * matching item as a duplicate or starts a ToolsPreselectionTask whose replies arrive on the
 * main-looper handler below. That handler translates child codes into statistics messages for the
 * caller. On preselection completion it filters the cards by available stock and chooses between
 * one item, a kit or several candidates.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesToDocumentItemsTask;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionSQLBuild;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionTask;

/**
 * Task: Get document items by uhf code
 */
public class DocumentItemsByUHFTask extends PwskHandlerRunnable {

    private final static String TAG = DocumentItemsByUHFTask.class.getSimpleName();

    private final String value;
    private final Context context;

    /**
     * Runs on the main looper and relays the replies of the child tasks it starts. Codes 1512,
     * 1520 and 1521 are sent on as 1301 with a localized text, 1502 (duplicate) as 1302 and 1511
     * (items added) as 1303 for the statistics. Code 1524 goes to preselection handling. Every
     * other code is passed to the caller's handler unchanged.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            // Text carried by a child reply becomes a suffix, so a reason "R" yields "<localized
            // text>: R", while a missing or empty text adds nothing.
            String description = message.obj instanceof String ? (String) message.obj : "";
            if (!description.isEmpty()) {
                description = ": " + description;
            }
            switch (message.what) {
                case ToolroomConstant.TOOLS_SELECTION_RELEASE_ISSUE:
                    resendMessage(ToolroomConstant.STATISTICS_REJECTED, context.getString(R.string.tool_deadline_exceeded) + description);
                    break;
                case 1520:
                    resendMessage(ToolroomConstant.STATISTICS_REJECTED, context.getString(R.string.tool_issuance_blocked_issue) + description);
                    break;
                case ToolroomConstant.TOOLS_PRE_SELECTION_WHS_ISSUE:
                    resendMessage(ToolroomConstant.STATISTICS_REJECTED, context.getString(R.string.tool_issuance_whs_issue) + description);
                    break;
                case ToolroomConstant.TOOLS_DUPLICATION_DETECTED:
                    resendMessage(ToolroomConstant.STATISTICS_DUPLICATED, message.obj);
                    break;
                case ToolroomConstant.TOOLS_SELECTION_COMPLETED:
                    resendMessage(ToolroomConstant.STATISTICS_ACCEPTED, message.obj);
                    break;
                case ToolroomConstant.TOOLS_PRE_SELECTION_COMPLETED:
                    // Any other payload, including null, is treated as no cards, which ends in the
                    // missing-tool rejection.
                    final ArticleCardModel[] toolArray = (message.obj instanceof ArticleCardModel[]) ? (ArticleCardModel[]) message.obj : null;
                    handleToolsPreselection(toolArray);
                    break;
                default:
                    resendMessage(message.what, message.obj);
                    break;
            }
        }
    };

    /** The tool card column that the scanned value is matched on, and its "find by" criterion for preselection. */
    private final String column;
    private final int criterion;

    /**
     * Matches the scan against the UHF code column of the tool card details and uses the UHF
     * criterion for preselection.
     */
    public DocumentItemsByUHFTask(Context context, Handler handler, String value) {
        this(context, handler, value, "tcd_uhf_code", ToolroomConstant.FIND_BY_UHF);
    }

    /**
     * Lets a subclass match the scanned value on another tool card column; the column name is
     * placed straight into the SQL text of run(), while the value is bound as a parameter.
     */
    protected DocumentItemsByUHFTask(Context context, Handler handler, String value, String column, int criterion) {
        super(handler);
        this.context = context;
        this.value = value;
        this.column = column;
        this.criterion = criterion;
    }

    private void resendMessage(int what, Object object) {
        sendMessage(what, object);
    }

    /**
     * Runs on the main looper once preselection has replied. Each card with an available quantity
     * above zero is kept. Every other card is reported as a rejection, "<out of stock text>:
     * <name>" plus ".<serial>" when the serial is not empty, followed by a preselection failure.
     * The number of kept cards then chooses the outcome.
     */
    private void handleToolsPreselection(ArticleCardModel[] toolArray) {
        final List<ArticleCardModel> toolList = new ArrayList<>();
        if (toolArray != null) {
            for (ArticleCardModel articleCardTmp : toolArray) {
                if (QuantityContext.getArticleCardAvailableQuantity(articleCardTmp).compareTo(BigDecimal.ZERO) > 0) {
                    toolList.add(articleCardTmp);
                } else {
                    String message = context.getString(R.string.tool_out_of_stock_issue) + ": " + articleCardTmp.getCardMaster().getName();
                    if (!articleCardTmp.getCardItem().getSerialNumber().isEmpty()) {
                        message += "." + articleCardTmp.getCardItem().getSerialNumber();
                    }
                    sendMessage(ToolroomConstant.STATISTICS_REJECTED, message);
                    sendMessage(ToolroomConstant.TOOLS_PRE_SELECTION_FAILED);
                }
            }
        }
        switch (toolList.size()) {
            case 0:
                // Also reached when every card was out of stock, so in that case the caller gets
                // the per-card rejections and failures and then this pair as well.
                sendMessage(ToolroomConstant.STATISTICS_REJECTED, context.getString(R.string.tool_missing_error) + ": " + value);
                sendMessage(ToolroomConstant.TOOLS_PRE_SELECTION_FAILED);
                break;
            case 1:
                // A single card goes straight to conversion; ArticlesToDocumentItemsTask reports
                // back through this task's relay handler, so its codes are translated like the
                // preselection ones.
                Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, handler, true, toolList));
                break;
            default:
                // With several cards, only a warehouse source location looks for kit elements;
                // other locations always ask for a choice.
                if (DocumentContext.isDocumentSourceLocationWarehouse()) {
                    // Any tool kit element sends the whole list on as document items.
                    boolean kitExists = false;
                    for (ArticleCardModel cardModel : toolList) {
                        if (!kitExists && cardModel.isToolKitElement()) {
                            kitExists = true;
                        }
                    }
                    if (kitExists) {
                        Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, handler, false, toolList));
                    } else {
                        // The shared tools list of DocumentContext is replaced, not appended to,
                        // before the multiplication message carries the scanned value.
                        DocumentContext.getToolsList().clear();
                        DocumentContext.getToolsList().addAll(toolList);
                        sendMessage(ToolroomConstant.TOOLS_MULTIPLICATION_DETECTED, value);
                    }
                } else {
                    // Here the shared tools list keeps whatever it held before.
                    sendMessage(ToolroomConstant.TOOLS_MULTIPLICATION_DETECTED, value);
                }
                break;
        }
    }

    @Override
    public void run() {
        super.run();

        final List<DocumentItemModel> documentItemList = new ArrayList<>();
        // Left joins tie each item of the current document to its warehouse quantity and tool card
        // details, and the column match happens in the where clause, so an item with no matching
        // card row has a null there and is not returned. Try-with-resources closes the cursor even
        // if building a model throws.
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG,
                "select * from document_items" +
                        " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                        " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                        " where (di_document=?) and (" + column + "=?)",
                new String[]{
                        DocumentContext.getDocumentPwskRef(),
                        value
                }
        )) {
            if (cursor.moveToFirst()) {
                do {
                    DocumentItemModel documentItem = new DocumentItemModel(cursor);
                    // Unique cards count as matches whatever their remaining quantity; any other
                    // item needs a remaining quantity above zero, so an item with 0 left is
                    // ignored as if it were not on the document.
                    if (documentItem.getDocItemCardMaster().isUnique() || QuantityContext.getDocumentItemRemainingQuantity(documentItem).compareTo(BigDecimal.ZERO) > 0) {
                        documentItemList.add(documentItem);
                    }
                } while (cursor.moveToNext());
            }
        }

        if (documentItemList.isEmpty()) {
            // For a simple return, finding nothing ends the task without any reply.
            if (!DocumentContext.isToolsSimpleReturn()) {
                // Preselection, run here inside a lock on this task's handler: the preselection
                // task holds the handler only weakly, as every PwskHandlerRunnable does, and the
                // lock keeps it until all replies are sent, so a garbage collection cannot drop them.
                synchronized (handler) {
                    // run() is called directly, so preselection finishes on this worker thread
                    // before the task returns, while its replies are handled later on the main
                    // looper.
                    new ToolsPreselectionTask(handler, new ToolsPreselectionSQLBuild(criterion, value)).run();
                }
            }
            return;
        }

        // Only the first match is reported, even when several items of the document carry the same
        // code.
        DocumentItemModel documentItem = documentItemList.get(0);
        sendMessage(ToolroomConstant.DOCUMENT_ITEM_DUPLICATION_DETECTED, documentItem);
    }
}
