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
 * Task: Get document items by barcode
 */
public final class DocumentItemsByBarcodeTask extends PwskHandlerRunnable {

    private final static String TAG = DocumentItemsByBarcodeTask.class.getSimpleName();

    private final String value;
    private final Context context;

    /**
     * Relays the replies of the child tasks as DocumentItemsByUHFTask does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            String description = message.obj instanceof String ? (String) message.obj : "";
            if (!description.isEmpty()) {
                description = ": " + (String) description;
            }
            switch (message.what) {
                case 1512:
                    resendMessage(1301, context.getString(R.string.tool_deadline_exceeded) + description);
                    break;
                case 1520:
                    resendMessage(1301, context.getString(R.string.tool_issuance_blocked_issue) + description);
                    break;
                case 1521:
                    resendMessage(1301, context.getString(R.string.tool_issuance_whs_issue) + description);
                    break;
                case 1502:
                    resendMessage(1302, message.obj);
                    break;
                case 1511:
                    resendMessage(1303, message.obj);
                    break;
                case 1524:
                    final ArticleCardModel[] toolArray = (message.obj instanceof ArticleCardModel[]) ? (ArticleCardModel[]) message.obj : null;
                    handleToolsPreselection(toolArray);
                    break;
                default:
                    resendMessage(message.what, message.obj);
                    break;
            }
        }
    };

    public DocumentItemsByBarcodeTask(Context context, Handler handler, String value) {
        super(handler);
        this.context = context;
        this.value = value;
    }

    private void resendMessage(int what, Object object) {
        sendMessage(what, object);
    }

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
                    sendMessage(1301, message);
                    sendMessage(1522);
                }
            }
        }
        switch (toolList.size()) {
            case 0:
                sendMessage(1301, context.getString(R.string.tool_missing_error) + ": " + value);
                sendMessage(1522);
                break;
            case 1:
                Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, handler, true, toolList));
                break;
            default:
                if (DocumentContext.isDocumentSourceLocationWarehouse()) {
                    boolean kitExists = false;
                    for (ArticleCardModel cardModel : toolList) {
                        if (!kitExists && cardModel.isToolKitElement()) {
                            kitExists = true;
                        }
                    }
                    if (kitExists) {
                        Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, handler, false, toolList));
                    } else {
                        DocumentContext.getToolsList().clear();
                        DocumentContext.getToolsList().addAll(toolList);
                        sendMessage(1501, value);
                    }
                } else {
                    sendMessage(1501, value);
                }
                break;
        }
    }

    @Override
    public void run() {
        super.run();

        final List<DocumentItemModel> documentItemList = new ArrayList<>();
        // Selects the current document's items whose tool card has the scanned barcode.
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG,
                "select * from document_items" +
                        " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                        " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                        " where (di_document=?) and (tcd_barcode=?)",
                new String[]{
                        DocumentContext.getDocumentPwskRef(),
                        value
                }
        )) {
            if (cursor.moveToFirst()) {
                do {
                    DocumentItemModel documentItem = new DocumentItemModel(cursor);
                    if (documentItem.getDocItemCardMaster().isUnique() || QuantityContext.getDocumentItemRemainingQuantity(documentItem).compareTo(BigDecimal.ZERO) > 0) {
                        documentItemList.add(documentItem);
                    }
                } while (cursor.moveToNext());
            }
        }

        // With no match, preselection runs by barcode unless simple return is on.
        if (documentItemList.isEmpty()) {
            if (!DocumentContext.isToolsSimpleReturn()) {
                // Preselection
                Executors.newSingleThreadExecutor().execute(new ToolsPreselectionTask(handler, new ToolsPreselectionSQLBuild(3, value)));
            }
            return;
        }

        DocumentItemModel documentItem = documentItemList.get(0);
        sendMessage(1413, documentItem);
    }
}
