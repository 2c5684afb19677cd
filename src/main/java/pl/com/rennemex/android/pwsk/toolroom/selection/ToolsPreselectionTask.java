/*
 * A background runnable that runs the query built by ToolsPreselectionSQLBuild and turns each row
 * into an ArticleCardModel. It skips liquidated items and keeps the rest according to rules for
 * the current document type. Progress, WHS issues, cancellation and the final array are posted as
 * messages through the handler passed in by the caller. Cancellation is checked before each next
 * row. A cancel discards the partial list and sends only the cancel message.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

import android.database.Cursor;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.WHSContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;

/**
 * Runs the preselection query and reports the tools available for the current document type to the handler.
 */
public final class ToolsPreselectionTask extends PwskHandlerRunnable {

    /**
     * Passed to rawQuery as the label for this query.
     */
    private static final String TAG = ToolsPreselectionTask.class.getSimpleName();

    private final ToolsPreselectionSQLBuild query;

    public ToolsPreselectionTask(Handler handler,
                                 ToolsPreselectionSQLBuild query) {
        super(handler);
        this.query = query;
    }

    /**
     * Adds an article only when its available quantity is positive. If the article is a kit
     * element and its kit's indicator is set, all elements listed under the kit's bag card item
     * ref are added instead, without checking their quantities. Otherwise the article itself is
     * added.
     */
    private void articleCheckUpdateList(List<ArticleCardModel> newList, ArticleCardModel article) {
        if (article != null && QuantityContext.getArticleCardAvailableQuantity(article).compareTo(BigDecimal.ZERO) > 0) {
            if (article.isToolKitElement()) {
                if (article.getToolKit().isIndicator()) {
                    newList.addAll(ArticleCardModel.getKitElementsList(article.getToolKit().getBagCardItemRef()));
                } else {
                    newList.add(article);
                }
            } else {
                newList.add(article);
            }
        }
    }

    @Override
    public void run() {
        super.run();
        // With no query or no selection SQL, the task sends no message at all.
        if (query != null && query.getSelection() != null) {
            sendMessage(ToolroomConstant.TOOLS_SELECTION_PROGRESS);
            SQLAccess sql = new SQLAccess(Database.getReadable());
            // try-with-resources closes the cursor on every path, cancellation included.
            try (Cursor cursor = sql.rawQuery(TAG, query.getSelection(), query.getSelectionArgs())) {
                List<ArticleCardModel> newList = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        ArticleCardModel article = new ArticleCardModel(cursor);
                        // A liquidated item sends no progress message and is never listed.
                        if (!article.getCardItem().isLiquidated()) {
                            String articleDescription = article.getCardMaster().getName();
                            sendMessage(ToolroomConstant.TOOLS_SELECTION_PROGRESS, articleDescription);
                            BigDecimal quantity = QuantityContext.getArticleCardAvailableQuantity(article);
                            switch (DocumentContext.getDocumentType()) {
                                // This document type lists only non-unique articles with a
                                // positive available quantity, and kits are not expanded.
                                case ToolroomConstant.DOCUMENT_TYPE_RWZ: {
                                    if (!article.getCardMaster().isUnique()
                                            && quantity.compareTo(BigDecimal.ZERO) > 0) {
                                        newList.add(article);
                                    }

                                    break;
                                }
                                case ToolroomConstant.DOCUMENT_TYPE_LT:
                                case ToolroomConstant.DOCUMENT_TYPE_MMM: {
                                    articleCheckUpdateList(newList, article);

                                    break;
                                }
                                case ToolroomConstant.DOCUMENT_TYPE_RW: {
                                    // In a warehouse with the WHS flag, an article without a WHS
                                    // card for the contractor is reported through a WHS-issue
                                    // message and skipped. In other warehouses, only articles with
                                    // both WHS group and WHS size refs at 0 are kept.
                                    if (UserContext.getWarehouse().isWorkplaceHealthAndSafety()) {
                                        if (WHSContext.getContractorWHSCard(article.getCardMaster()) == null) {
                                            sendMessage(ToolroomConstant.TOOLS_PRE_SELECTION_WHS_ISSUE, articleDescription);
                                        } else if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                                            newList.add(article);
                                        }
                                    } else if (article.getCardMaster().getWhsGroupRef() == 0L &&
                                            article.getCardMaster().getWhsSizeRef() == 0L) {
                                        articleCheckUpdateList(newList, article);
                                    }

                                    break;
                                }
                                case ToolroomConstant.DOCUMENT_TYPE_ML: {
                                    // The article's quantity inside its location, less the
                                    // quantity this document already carries for the same
                                    // warehouse and location, must be positive. Example: 5 inside
                                    // with 3 already on the document leaves 2, so the article is
                                    // kept. With 5 already on it, 0 is left and the article is
                                    // skipped.
                                    BigDecimal reversalQty = QuantityContext.totalDocumentItemQuantityByDestination(DocumentContext.getDocument().getPwskRef(),
                                            article.getQuantityWarehouse().getPwskRef(),
                                            article.getQuantityInside().getLocationRef());
                                    if (article.getQuantityInside().getQuantity().subtract(reversalQty).compareTo(BigDecimal.ZERO) > 0) {
                                        articleCheckUpdateList(newList, article);
                                    }

                                    break;
                                }
                                // Any other document type keeps articles with a positive available
                                // quantity.
                                default: {
                                    if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                                        newList.add(article);
                                    }

                                    break;
                                }
                            }
                        }
                    } while (!isCanceled() && cursor.moveToNext());
                }
                // A canceled run sends only the cancel message, and the partial list is dropped.
                if (isCanceled()) {
                    sendMessage(ToolroomConstant.TOOLS_PRE_SELECTION_CANCEL);
                } else {
                    // The finished list is sent as an array, which is empty when nothing
                    // qualifies.
                    sendMessage(ToolroomConstant.TOOLS_PRE_SELECTION_COMPLETED, newList.toArray(new ArticleCardModel[0]));
                }
            }
        }
    }

}
