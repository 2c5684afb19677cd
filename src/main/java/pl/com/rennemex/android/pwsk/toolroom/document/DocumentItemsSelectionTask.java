/*
 * Resolves a scanned tag or barcode value into a document item and reports the outcome to the
 * caller's handler through sendMessage. run first checks tool_card_details for the value. It then
 * looks for an item of the current document that matches it. If none is usable, it starts a
 * ToolsPreselectionTask. That task and ArticlesToDocumentItemsTask report to the main-looper
 * handler in the dispatcher field, which remaps their codes and forwards them. When several
 * in-stock tools match, the list is left in DocumentContext's shared tools list and only code 6111
 * is sent.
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

import pl.com.rennemex.android.pwsk.BaseRunnable;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesToDocumentItemsTask;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolCardModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionSQLBuild;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionTask;

public final class DocumentItemsSelectionTask extends BaseRunnable {
    
    private static final String TAG = "DocumentItemsSelectionTask";

    private final Context context;
    /**
     * Selects the first argument of ToolsPreselectionSQLBuild in run: 10 when set, 3 otherwise.
     */
    private final boolean uhf;
    /**
     * Scanned code, matched against both tcd_uhf_code and tcd_barcode and quoted in the
     * missing-tool message.
     */
    private final String value;
    
    // translates the codes of the helper tasks into the codes expected by the caller's handler
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        
        // A String payload becomes the reason; any other payload, null included, gives an empty
        // reason, so notes is then empty instead of a bare ": ".
        final String reason = ((msg.obj instanceof String) ? (String)msg.obj : "");
        final String notes = (reason.isEmpty() ? "" : ": " + reason);
        
        switch (msg.what) {
          case 6116: {
            resendMessage(30133, context.getString(R.string.tool_issuance_blocked_issue) + notes);
            break;
          }
          
          case 6112: {
            resendMessage(30133, context.getString(R.string.tool_issuance_whs_issue) + notes);
            break;
          }
          
          case 6113: {
            resendMessage(30133, context.getString(R.string.tool_issuance_inspection_issue) + notes);
            break;
          }
          
          case 6110: {
            // A payload of any other type forwards null under both codes; the item goes out first
            // as 30132, then as 3120.
            final DocumentItemModel documentItem = ((msg.obj instanceof DocumentItemModel)? (DocumentItemModel)msg.obj : null);
            resendMessage(30132, documentItem);
            resendMessage(3120, documentItem);
            break;
          }
          
          case 6114: {
            // A non-array payload is passed as null, which handleToolsPreselection treats as no
            // tools found.
            handleToolsPreselection((msg.obj instanceof Object[])? (Object[])msg.obj : null);
            break;
          }
  
          case 6102: {
            resendMessage(3102, msg.obj);
            break;
          }
          
          case 6103: {
            resendMessage(3105, msg.obj);
            break;
          }
          
          case 6115: {
            resendMessage(3101, msg.obj);
            break;
          }
          
          default: {
            // Codes not listed pass through unchanged together with their payload.
            resendMessage(msg.what, msg.obj);
            break;
          }
        }
      }
    };
    
    /**
     * The dispatcher parameter is the caller's handler and goes to super for sendMessage; the
     * field of the same name is the separate internal handler.
     */
    public DocumentItemsSelectionTask(Context context, Handler dispatcher, boolean uhf, String value) {
        super(dispatcher);
        this.context = context;
        this.uhf = uhf;
        this.value = value;
    }
    
    private void resendMessage(int messageCode, Object messageData) {
      sendMessage(messageCode, messageData);
    }
    
    /**
     * Keeps only ToolCardModel entries whose master available quantity is above zero and ignores
     * other objects. Each out-of-stock tool is reported with 30133 before the final outcome is
     * sent.
     */
    private void handleToolsPreselection(Object[] rawArticles) {
      final List<ToolCardModel> toolsList = new ArrayList<>();
        
      if (rawArticles != null) {
        for (Object unknown : rawArticles) {
          if (unknown instanceof ToolCardModel) {
            final ToolCardModel tool = (ToolCardModel) unknown;
            if (tool.getAvailableQuantity(true).compareTo(BigDecimal.ZERO) > 0) {
              toolsList.add(tool);
            } else {
              String reason = (context.getString(R.string.tool_out_of_stock_issue) + ": " + tool.getCardMaster().getName());
              final String serialNumber = tool.getCardItem().getSerialNumber();
              // The serial is appended only when non-empty, giving "<message>: <name>.<serial>" or
              // "<message>: <name>".
              if (!serialNumber.isEmpty()) {
                reason += ("." + serialNumber); 
              }
              sendMessage(30133, reason);
            }
          }
        }
      }
      
      // An empty list sends the missing-tool text and 3101 with 0. A single tool is turned into a
      // document item on a new thread. Two or more go to the shared list for the user to choose.
      switch (toolsList.size()) {
        case 0: {
          sendMessage(30133, context.getString(R.string.tool_missing_error) + ": " + value);
          sendMessage(3101, 0);
          break;
        }
  
        case 1: {
          // The internal handler is passed, so the item that task produces comes back through case
          // 6110 and is sent on as 30132 and 3120.
          Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(context, dispatcher, toolsList));
          break;
        }
        
        default: {
          // Clearing first makes the shared list hold only this scan's tools, not ones left from
          // an earlier scan.
          DocumentContext.getToolsList().clear();
          DocumentContext.getToolsList().addAll(toolsList);
          sendMessage(6111);
          break;
        }
      }
    }
    
    @Override
    public void run() {
      super.run();
      
      // When isEmpty reports true for the value, the scan ends here with 30130 carrying the value
      // and 3101 with 0.
      boolean toolsRegistered = Database.isEmpty("select * from tool_card_details where (tcd_uhf_code=?) or (tcd_barcode=?)", new String[] { value, value });
      if (toolsRegistered) {
        sendMessage(30130, value);
        sendMessage(3101, 0);
      } else {
        DocumentItemModel preselectedTool = null;
        boolean preselectedToolSuitable = false;
        
        // look for an item of the current document that can still take more of the scanned tool
        try (final Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery((("select * from document_items"
            + " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)"
            + " left join quantities_inside on (qi_quantity_warehouse=qw_pwsk_ref)"
            + " left join quantities_outside on (qo_quantity_warehouse=qw_pwsk_ref)") 
            + " left join tool_card_details on (tcd_pwsk_ref=qw_card_item) where (di_document=?) and"
            + " ((tcd_uhf_code=?) or (tcd_barcode=?))"), new String[] { DocumentContext.getDocumentPwskRef(), value, value } ) ) {
  
          if ((cursor != null) && cursor.moveToFirst()) {
            do {
              DocumentItemModel documentItem = new DocumentItemModel(cursor);
              // An item fits only while its maximum exceeds its quantity: maximum 3 and quantity 2
              // fits, 2 and 2 does not. The loop stops at the first row that fits, so the flag
              // stays true.
              preselectedToolSuitable = (documentItem.getMaxAvailableQuantity().compareTo(documentItem.getQuantity()) > 0);
              if (preselectedToolSuitable) {
                preselectedTool = documentItem;
                break;
              }
            } while (cursor.moveToNext());
          }
        }
        
        if (preselectedToolSuitable) {
          sendMessage(3120, preselectedTool);
        } else {
          // Runs only when no row of the document fits, including when no row matches at all.
          Executors.newSingleThreadExecutor().execute(new ToolsPreselectionTask(dispatcher, new ToolsPreselectionSQLBuild(uhf? 10 : 3, value)));
        }
      }
    }
    
}
