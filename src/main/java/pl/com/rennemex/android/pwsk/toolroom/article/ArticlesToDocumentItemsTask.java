/*
 * Turns a list of selected article cards into new document items for the current document.
 * getItemPairsList walks the cards; when kitInclusion is set, a tool-kit card is replaced by its
 * elements. Each card goes through selectOrBuild, which keeps an item only if quantity is
 * available or the document is a simple tools return, the translation succeeds, and no matching
 * document_items row exists. Progress, release issues, duplicates and completion are reported as
 * handler messages. After collection, non-unique articles that repeat a warehouse and kit-bag
 * reference have their quantity set to zero. Each pair carries null as its existing item.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemPair;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemsBatchTask;
import pl.com.rennemex.android.pwsk.toolroom.document.Translator;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;

public class ArticlesToDocumentItemsTask extends DocumentItemsBatchTask implements
                                                                       DocumentItemsBatchTask.OnDocumentItemsTaskInterface {

  private final String TAG = ArticlesToDocumentItemsTask.class.getSimpleName();

  private final Context context;

  /**
   * When true, a tool-kit card is replaced by the document items of its elements.
   */
  private final boolean kitInclusion;

  private final List<ArticleCardModel> list;

  public ArticlesToDocumentItemsTask(final Context context, final Handler handler,
                                     final boolean kitInclusion,
                                     final List<ArticleCardModel> list) {
    super(handler, 1, null);
    this.context = context;
    this.kitInclusion = kitInclusion;
    this.list = list;
    // The task is its own OnDocumentItemsTaskInterface implementation and is stored in the
    // inherited caller field.
    caller = this;
  }

  /**
   * Returns null in three cases: nothing is available outside a simple return, the translation
   * gives null, or a matching row already exists.
   */
  private DocumentItemModel selectOrBuild(final SQLiteDatabase sqDatabase,
                                          final ArticleCardModel selectedCard) {
    BigDecimal available =
        QuantityContext.getArticleCardAvailableQuantity(selectedCard);
    // An available quantity of zero or less skips the card unless the document is a simple tools
    // return.
    if (DocumentContext.isToolsSimpleReturn() ||
        available.compareTo(BigDecimal.ZERO) > 0) {
      DocumentItemModel item = Translator
          .toolToDocumentItem(context, sqDatabase, DocumentContext.getDocument(),
              selectedCard);
      if (item == null) {
        sendMessage(ToolroomConstant.TOOLS_SELECTION_RELEASE_ISSUE);
      }
      else {
        // Nine values, in the order of the nine placeholders in the query below.
        String[] whereArgs =
            {Long.toString(DocumentContext.getDocument().getPwskRef()), Long.toString(
                item.getKitBagRef()), Long.toString(item.getQuantityWarehouseRef()),
             Long.toString(item.getSourceLocationRef()),
             Long.toString(item.getDestinationLocationRef()),
             Long.toString(item.getSourceContractorRef()), Long.toString(item.getSourcePlaceRef()),
             Long.toString(item.getSourceOrderRef()),
             Long.toString(item.getSourceCostCenterRef())};
        SQLAccess access = new SQLAccess(sqDatabase);
        // An empty result means no existing row matches on all nine columns, so the item is new.
        boolean isInsertion = access.isQueryEmpty(
            "select * from document_items where (di_document=?) and" +
                "(di_kit_bag_card_item=?) and" +
                "(di_quantity_warehouse=?) and" +
                "(di_source_location=?) and" +
                "(di_destination_location=?) and" +
                "(di_source_contractor_ref=?) and(di_source_place_ref=?) and" +
                "(di_source_order_ref=?) and(di_source_cost_center_ref=?)", whereArgs);
        if (isInsertion) {
          return item;
        }
        // a matching document item already exists
        sendMessage(ToolroomConstant.TOOLS_DUPLICATION_DETECTED, item);
      }
    }
    return null;
  }

  @Override
  public List<DocumentItemPair> getItemPairsList(final SQLiteDatabase sqDatabase,
                                                 final Handler handler) {
    List<DocumentItemPair> itemPairs = new ArrayList<>();
    for (ArticleCardModel card : list) {
      sendMessage(ToolroomConstant.TOOLS_SELECTION_PROGRESS, card.getCardMaster().getName());
      if (kitInclusion && card.getCardMaster().isToolKit()) {
        // kit elements are added instead of the kit itself
        List<ArticleCardModel> kitList = ArticleCardModel
            .getKitElementsList(card.getCardItem().getPwskRef());
        for (ArticleCardModel kitElement : kitList) {
          DocumentItemModel item = selectOrBuild(sqDatabase, kitElement);
          if (item != null) {
            // item reference is null
            QuantityContext.setDocumentItemMaxQuantity(item);
            itemPairs.add(new DocumentItemPair(null, item));
          }
        }
      }
      else {
        DocumentItemModel item = selectOrBuild(sqDatabase, card);
        if (item != null) {
          // item reference is null
          if (card.isToolKitElement()) {
            QuantityContext.setDocumentItemMaxQuantity(item);
          }
          itemPairs.add(new DocumentItemPair(null, item));
        }
      }
    }
    // create unique warehouse references set for duplicated non-unique article that returns zero quantity
    Set<Long> duplicates = new HashSet<>();
    // Compares each non-unique item with the items after it. For example, if items 0 and 2 share
    // warehouse ref 7 and the same kit bag, ref 7 is recorded.
    for (int n = 0; n < itemPairs.size(); n++) {
      DocumentItemModel item = itemPairs.get(n).newItem();
      if (!item.getDocItemCardMaster().isUnique()) {
        for (int k = n + 1; k < itemPairs.size(); k++) {
          DocumentItemModel nextItem = itemPairs.get(k).newItem();
          if (item.getQuantityWarehouseRef() == nextItem.getQuantityWarehouseRef() &&
              item.getKitBagRef() == nextItem.getKitBagRef()) {
            duplicates.add(item.getQuantityWarehouseRef());
          }
        }
      }
    }
    // clear duplicated
    for (DocumentItemPair pair : itemPairs) {
      // Matches on the warehouse reference alone. Every pair with ref 7 is zeroed, including pairs
      // whose kit bag or uniqueness differs.
      if (duplicates.contains(pair.newItem().getQuantityWarehouseRef())) {
        pair.newItem().setQuantity(BigDecimal.ZERO);
      }
    }
    // The count includes items whose quantity was zeroed.
    sendMessage(ToolroomConstant.TOOLS_SELECTION_COMPLETED, itemPairs.size());
    return itemPairs;
  }

  @Override
  public String getExceptionMessage(final Handler handler) {
    // The same message text is returned for any exception.
    return context.getString(R.string.database_insertion_failure);
  }

  @Override
  public void finalizeTransaction(final SQLiteDatabase sqDatabase, final Handler handler) {

  }
}
