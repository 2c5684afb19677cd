/*
 * Holds one tool card row read from a joined cursor: its header and details, status, kit
 * membership and warehouse, inside and outside quantities. The constructor reads the cursor's
 * current row and runs one more query to find the tool's kit. The document type in DocumentContext
 * then decides which of these quantities count as available and which return date and kit bag
 * apply. Equality and hashing use only the four outside segment refs (contractor, place, order,
 * cost centre), and ordering uses the group name built from them.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.WHSContext;

public final class ToolCardModel implements Comparable<ToolCardModel> {
  
  private static final String TAG = "ToolCardModel";
    
    private String groupName;
    private int groupSize;
    private boolean selected = false;
    
    /**
     * Order is contractor, place, order, cost centre; 0 marks an absent segment and stays 0 when
     * the cursor is null.
     */
    private final long[] segmentRefs = new long[] { 0, 0, 0, 0 };
    private ArticleHeaderModel cardMaster;
    private ArticleDetailsModel cardItem;
    private ToolKitModel toolKit;
    private StatusModel toolStatus;
    private QuantityWarehouseModel quantityWarehouse;
    private QuantityOutsideModel quantityOutside;
    private QuantityInsideModel quantityInside;
    
    public ToolCardModel(Cursor c) {
      // With a null cursor every model field stays null and groupSize stays 0.
      if (c != null) {
        this.cardMaster = new ArticleHeaderModel(c);
        this.cardItem = new ArticleDetailsModel(c);
        this.toolStatus = new StatusModel(this.cardItem.getStatusPwskRef());
        
        resetToolKit();
        
        try (final Cursor kitCursor = Database.getInstance().getReadableDatabase().rawQuery("select * from tool_kits where tk_element_card_item=?", new String[] { this.cardItem.getPwskRefString() }) ) {
          // A kit is taken only when exactly one tool_kits row names this card item. With none or
          // several, the empty ToolKitModel set by resetToolKit remains.
          if ((kitCursor != null) && (kitCursor.moveToFirst()) && (kitCursor.getCount() == 1)) {
            this.toolKit = new ToolKitModel(kitCursor);
          }
        }
        
        this.quantityWarehouse = new QuantityWarehouseModel(c);
        this.quantityOutside = new QuantityOutsideModel(c);
        this.quantityInside = new QuantityInsideModel(c);
        
        this.segmentRefs[0] = this.quantityOutside.getContractorRef();
        this.segmentRefs[1] = this.quantityOutside.getPlaceRef();
        this.segmentRefs[2] = this.quantityOutside.getOrderRef();
        this.segmentRefs[3] = this.quantityOutside.getCostCenterRef();
        
        // For ZW documents the contractor segment is left out of the group name.
        this.groupName = buildSourceName(this.segmentRefs, "/", (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW));
        this.setGroupSize(1);
      }
    }
    
    public boolean isToolKitElement() {
      // True only when the constructor found exactly one kit row, since resetToolKit's empty model
      // is what reports a null ref.
      return !this.getToolKit().isNullPwskRef();
    }
    
    /**
     * Each non-zero ref is looked up through its model's description; a zero ref shows as "…".
     */
    public static String buildSourceName(long[] segmentRefs, String separator, boolean ignoreContractor) {
      final String[] segmentNames = { "…", "…", "…", "…" };
      
      if (segmentRefs[0] != 0) {
        segmentNames[0] = (new ContractorModel(segmentRefs[0]).getDescription());
      }
      
      if (segmentRefs[1] != 0) {
        segmentNames[1] = (new PlaceModel(segmentRefs[1]).getDescription());
      }
      
      if (segmentRefs[2] != 0) {
        segmentNames[2] = (new OrderModel(segmentRefs[2]).getDescription());
      }
      
      if (segmentRefs[3] != 0) {
        segmentNames[3] = (new CostCenterModel(segmentRefs[3]).getDescription());
      }
      
      // Example: refs {0, 7, 0, 0}, separator "/" and ignoreContractor false give "…/<place
      // 7>/…/…"; with ignoreContractor true, "<place 7>/…/…".
      return ((ignoreContractor? "" : segmentNames[0] + separator) + segmentNames[1] + separator + segmentNames[2] + separator + segmentNames[3]);
    }
    
    /**
     * ZWS, ZW and PRZ documents take the bag ref from the outside quantity row. Other types use
     * the kit's bag card item, or 0 when the tool is not a kit element.
     */
    public long getToolKitBagRef() {
      switch (DocumentContext.getDocumentType()) {
        case ToolroomConstant.DOCUMENT_TYPE_ZWS:
        case ToolroomConstant.DOCUMENT_TYPE_ZW:
        case ToolroomConstant.DOCUMENT_TYPE_PRZ: {
          return this.getQuantityOutside().getKitBagRef();
        }
        
        default: {
          return this.isToolKitElement()? this.getToolKit().getBagCardItemRef() : 0;        
        }
      }
    }
    
    /**
     * master chooses between the inside quantity (capped for kit elements) and warehouse minus kit
     * quantity. For a WHS document the contractor's remaining quantity from WHSContext replaces
     * both. Unlisted document types give zero.
     */
    public BigDecimal getAvailableQuantity(boolean master) {
      switch (DocumentContext.getDocumentType()) {
        case ToolroomConstant.DOCUMENT_TYPE_MMM:
        case ToolroomConstant.DOCUMENT_TYPE_RW:
        case ToolroomConstant.DOCUMENT_TYPE_LT: {
          BigDecimal insideQuantity = this.getQuantityInside().getQuantity();
          if (this.isToolKitElement()) {
            // Example: inside quantity 5 and kit maximum 2 give 2; with inside 1 and maximum 2, 1
            // remains.
            insideQuantity = insideQuantity.min(this.getToolKit().getMaxQuantity());
          }
          
          // Example with master false: warehouse 10 and kit quantity 3 give 7.
          BigDecimal quantity = (master? insideQuantity : this.getQuantityWarehouse().getQuantity().subtract(this.getQuantityWarehouse().getKitQuantity()));
          
          return (DocumentContext.isWHSDocument()? WHSContext.getContractorQuantityLeft(this.getCardMaster()) : quantity);
        }
        
        case ToolroomConstant.DOCUMENT_TYPE_PZ: {
          // A unique article not yet accepted on goods receipt gives 0; every other case gives
          // exactly 1.
          return ((this.getCardMaster().isUnique() && !this.getCardItem().isGoodsReceiptAcceptance())? BigDecimal.ZERO : BigDecimal.ONE);
        }
        
        case ToolroomConstant.DOCUMENT_TYPE_ZWS:
        case ToolroomConstant.DOCUMENT_TYPE_ZW:
        case ToolroomConstant.DOCUMENT_TYPE_PRZ: {
          return this.getQuantityOutside().getQuantity();
        }
        
        case ToolroomConstant.DOCUMENT_TYPE_RWZ:
        case ToolroomConstant.DOCUMENT_TYPE_ML: {
          BigDecimal insideQuantity = this.getQuantityInside().getQuantity();
          if (this.isToolKitElement()) {
            insideQuantity = insideQuantity.min(this.getToolKit().getMaxQuantity());
          }
          
          // Same computation as the MMM, RW and LT branch above.
          final BigDecimal quantity = (master? insideQuantity : this.getQuantityWarehouse().getQuantity().subtract(this.getQuantityWarehouse().getKitQuantity()));
          return (DocumentContext.isWHSDocument()? WHSContext.getContractorQuantityLeft(this.getCardMaster()) : quantity);
        }
        
        default: {
          return BigDecimal.ZERO;
        }
      }
    }
    
    /**
     * Returns epoch milliseconds, or -1 when no return date applies.
     */
    public long getReturnDate() {
      switch (DocumentContext.getDocumentType()) {
        case ToolroomConstant.DOCUMENT_TYPE_RW: {
          final int daysForReturn = this.getCardMaster().getDaysForReturn();
          if (daysForReturn > 0) {
            // Example: daysForReturn 14 gives the current moment moved 14 calendar days ahead; 0
            // or less falls through to -1.
            final Calendar limit = Calendar.getInstance();
            limit.add(Calendar.DAY_OF_MONTH, daysForReturn);
            return limit.getTimeInMillis();
          }
          
          return -1;
        }
        
        case ToolroomConstant.DOCUMENT_TYPE_PRZ: {
          return this.getQuantityOutside().getReturnDate();
        }
        
        default:
          return -1;
      }
    }
    
    /**
     * Lists the kit elements of one bag card item that have a warehouse row in the working
     * warehouses. Each row builds a full ToolCardModel, so each element also runs its own
     * tool_kits query.
     */
    public static List<ToolCardModel> getToolKitElementsList(long kitCardItem) {
      final List<ToolCardModel> toolList = new ArrayList<>();
      // WAREHOUSE_REFS is replaced in the SQL text, not bound, by the list from UserContext,
      // limited to a single warehouse for single-warehouse document types or mode. Inside
      // quantities join only when above zero, and rows without a warehouse row are dropped.
      try (final Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery(("select * from tool_card_details" + 
                                                                                             " left join tool_card_headers on (tch_pwsk=tcd_card_master)" +
                                                                                             " left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)" + 
                                                                                                                                " and" +
                                                                                                                                " (qw_warehouse in (WAREHOUSE_REFS))" +
                                                                                                                                ")" +
                                                                                             " left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)" + 
                                                                                                                           " and" +
                                                                                                                           " (qi_quantity>0)" +
                                                                                                                           ") where" +
                                                                                             " (tcd_pwsk_ref in (select tk_element_card_item from tool_kits where tk_bag_card_item=?))" +
                                                                                             " and" +
                                                                                             " (qw_pwsk_ref is not null)").replace("WAREHOUSE_REFS", UserContext.buildWorkingWarehousesRefsList(DocumentContext.isSingleWarehouseDocumentType() || DocumentContext.isSingleWarehouseMode())), new String[] { Long.toString(kitCardItem) }) ) {
        if ((cursor != null) && cursor.moveToFirst()) {
          do {
            toolList.add(new ToolCardModel(cursor));
          } while (cursor.moveToNext());
        }
      }
      
      return toolList;
    }
    
    public long[] getSegmentRefs() {
      // Returns the array itself, so writing to it changes equals and hashCode of this tool.
      return this.segmentRefs;
    }
    
    public String getGroupName() {
      return this.groupName;
    }
    
    public int getGroupSize() {
      return this.groupSize;
    }
    
    public void setGroupSize(int groupSize) {
      this.groupSize = groupSize;
    }
    
    public ArticleHeaderModel getCardMaster() {
      return this.cardMaster;
    }
    
    public ArticleDetailsModel getCardItem() {
      return this.cardItem;
    }
    
    public ToolKitModel getToolKit() {
      return this.toolKit;
    }
    
    public void resetToolKit() {
      this.toolKit = new ToolKitModel();
    }
    
    public StatusModel getToolStatus() {
      return this.toolStatus;
    }
        
    public QuantityWarehouseModel getQuantityWarehouse() {
      return this.quantityWarehouse;
    }
    
    public QuantityOutsideModel getQuantityOutside() {
      return this.quantityOutside;
    }
    
    public QuantityInsideModel getQuantityInside() {
      return this.quantityInside;
    }
    
    public boolean isSelected() {
      return this.selected;
    }
    
    public void setSelected(boolean selected) {
      this.selected = selected;
    }
    
    @Override
    public int hashCode() {
      // Sums the four refs and truncates to int. Equal tools have equal refs, so their hashes
      // match as equals requires.
      return (int)(this.segmentRefs[0] + this.segmentRefs[1] + this.segmentRefs[2] + this.segmentRefs[3]);
    }
    
    @Override
    public boolean equals(Object object) {
      if (object == this) {
        return true;
      }
      
      if (object instanceof ToolCardModel) {
        ToolCardModel tool = (ToolCardModel)object;
        // Cards with the same four segment refs are equal whatever their card master or item.
        return ((this.segmentRefs[0] == tool.segmentRefs[0]) && (this.segmentRefs[1] == tool.segmentRefs[1]) && (this.segmentRefs[2] == tool.segmentRefs[2]) && (this.segmentRefs[3] == tool.segmentRefs[3]));
      }
      
      return false;
    }
    
    @Override
    public int compareTo(ToolCardModel o) {
      // Orders by group name text only, so two tools that are not equal may still compare as 0.
      return this.getGroupName().compareTo(o.getGroupName());
    }
    
}
