/*
 * Builds one article card from a database cursor row by handing the same row to header, details,
 * warehouse, outside and inside quantity models, then looks up a tool kit link when the header
 * marks the article unique. The outside quantity's contractor, place, order and cost-center
 * references become the card's segment key, which drives its group name, equality and hash, while
 * ordering compares group names. Checks of the current document type through DocumentContext
 * choose where the kit bag reference and return date come from, and getKitElementsList loads the
 * elements of one kit bag as cards.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;

public final class ArticleCardModel implements Comparable<ArticleCardModel>
{
	private static final String TAG = "ArticleCardModel";

	/**
	 * Contractor, place, order and cost-center references in that order, copied from the outside
	 * quantity; all stay 0 when the constructor gets a null cursor.
	 */
	private final long[] segmentRefs;

	private ArticleHeaderModel cardMaster;

	private ArticleDetailsModel cardItem;

	private ToolKitModel toolKit;

	private StatusModel toolStatus;

	private QuantityWarehouseModel quantityWarehouse;

	private QuantityOutsideModel quantityOutside;

	private QuantityInsideModel quantityInside;

	private String groupName;

	private int groupSize;

	private boolean selected = false;

	/**
	 * Starts at zero so a card built from a null cursor still holds a quantity; the setter keeps
	 * it non-null by turning null into zero.
	 */
	private BigDecimal outsideTotalQuantity = BigDecimal.ZERO;

	public ArticleCardModel(final Cursor jsonRow)
	{
		this.segmentRefs = new long[4];
		this.segmentRefs[0] = 0L;
		this.segmentRefs[1] = 0L;
		this.segmentRefs[2] = 0L;
		this.segmentRefs[3] = 0L;
		// With a null cursor only the zero segment refs and the defaults are set, and every model
		// field and groupName stay null.
		if (jsonRow != null)
		{
			this.cardMaster = new ArticleHeaderModel(jsonRow);
			this.cardItem = new ArticleDetailsModel(jsonRow);
			this.toolStatus = new StatusModel(this.cardItem.getStatusPwskRef());
			// Starts with an empty kit so getToolKit returns an object for any row, even when the
			// article belongs to no kit.
			resetToolKit();
			if (cardMaster.isUnique())
			{
				try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from tool_kits where tk_element_card_item=?", new String[] { cardItem.getPwskRefString() }))
				{
					// The link is taken only when exactly one tool_kits row names this item as an
					// element; zero or several matches keep the empty kit.
					if ((cursor.moveToFirst()) && (cursor.getCount() == 1))
					{
						this.toolKit = new ToolKitModel(cursor);
					}
				}
			}
			this.quantityWarehouse = new QuantityWarehouseModel(jsonRow);
			this.quantityOutside = new QuantityOutsideModel(jsonRow);
			// A "quantity" column in the row overrides the outside quantity model's own value;
			// getColumnIndex gives -1 when the query did not select that column.
			int i = jsonRow.getColumnIndex("quantity");
			if (i != -1)
			{
				this.outsideTotalQuantity = PwskUtils.toBigDecimal(jsonRow.getString(i));
			}
			else
			{
				this.outsideTotalQuantity = this.quantityOutside.getQuantity();
			}
			this.quantityInside = new QuantityInsideModel(jsonRow);
			this.segmentRefs[0] = this.quantityOutside.getContractorRef();
			this.segmentRefs[1] = this.quantityOutside.getPlaceRef();
			this.segmentRefs[2] = this.quantityOutside.getOrderRef();
			this.segmentRefs[3] = this.quantityOutside.getCostCenterRef();

			// For DOCUMENT_TYPE_ZW documents the contractor part is left out of the group name.
			this.groupName = ArticleCardModel.buildSourceName(this.segmentRefs, "/", DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW);

			this.setGroupSize(1);
		}
	}

	/**
	 * Needs a card built from a non-null row, since only then is toolKit set.
	 */
	public boolean isToolKitElement()
	{
		return (!this.getToolKit().isNullPwskRef());
	}

	/**
	 * Each of the first four refs becomes its model's description, or an ellipsis when the ref is
	 * 0, and the parts are joined with divider; omitCont drops the contractor part. For example
	 * refs {0, 5, 0, 0} with "/" give "…/" + place 5's description + "/…/…".
	 */
	public static String buildSourceName(final long[] segRefs, final String divider, final boolean omitCont)
	{
		String[] segments;
		segments = new String[] { ((segRefs[0] == 0L) ? "…" : new ContractorModel(segRefs[0]).getDescription()), ((segRefs[1] == 0L) ? "…" : new PlaceModel(segRefs[1]).getDescription()), ((segRefs[2] == 0L) ? "…" : new OrderModel(segRefs[2]).getDescription()), ((segRefs[3] == 0L) ? "…" : new CostCenterModel(segRefs[3]).getDescription()) };
		return ((omitCont) ? "" : (segments[0] + divider)) + segments[1] + divider + segments[2] + divider + segments[3];
	}

	/**
	 * ZWS, ZW and PRZ documents read the bag from the outside quantity row; other types use the
	 * kit's bag item for a kit element and 0 otherwise.
	 */
	public long getToolKitBagRef()
	{
		switch (DocumentContext.getDocumentType())
		{
			case ToolroomConstant.DOCUMENT_TYPE_ZWS:
			case ToolroomConstant.DOCUMENT_TYPE_ZW:
			case ToolroomConstant.DOCUMENT_TYPE_PRZ:
				return this.getQuantityOutside().getKitBagRef();
			default:
				return ((this.isToolKitElement()) ? this.getToolKit().getBagCardItemRef() : 0L);
		}
	}

	/**
	 * Returns epoch milliseconds or -1 for no date. For RW documents with 14 days for return, the
	 * result is now plus 14 calendar days; PRZ documents use the stored outside-quantity date.
	 */
	public long getReturnDate()
	{
		switch (DocumentContext.getDocumentType())
		{
			case ToolroomConstant.DOCUMENT_TYPE_RW:
				if (this.getCardMaster().getDaysForReturn() > 0)
				{
					final Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, this.getCardMaster().getDaysForReturn());
					return calendar.getTimeInMillis();
				}
				return -1L;
			case ToolroomConstant.DOCUMENT_TYPE_PRZ:
				return this.getQuantityOutside().getReturnDate();
			default:
				return -1;
		}
	}

	public static List<ArticleCardModel> getKitElementsList(final long bagCardItemRef)
	{
		final List<ArticleCardModel> cards = new ArrayList<ArticleCardModel>();
		// The working warehouse list is put into the SQL text in place of WAREHOUSE_REFS, while
		// the bag reference is bound as the only argument; the join and the final check keep only
		// items with a warehouse quantity row.
		final String QUERY = "select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_pwsk_ref in (select tk_element_card_item from tool_kits where tk_bag_card_item=?)) and (qw_pwsk_ref is not null)".replace("WAREHOUSE_REFS", UserContext.buildWorkingWarehousesRefsList((DocumentContext.isSingleWarehouseDocumentType()) || (DocumentContext.isSingleWarehouseMode())));
		final String[] QUERY_ARGS = new String[] { Long.toString(bagCardItemRef) };
		try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, QUERY, QUERY_ARGS))
		{
			if (cursor.moveToFirst())
			{
				do
				{
					final ArticleCardModel card = new ArticleCardModel(cursor);
					// Replaces the kit from the constructor with the link for this bag, because
					// that lookup only succeeds when the element is in exactly one kit.
					card.toolKit = new ToolKitModel("select * from tool_kits where (tk_bag_card_item=?) and (tk_element_card_item=?)", new String[] { Long.toString(bagCardItemRef), card.getCardItem().getPwskRefString() });
					cards.add(card);
				}
				while (cursor.moveToNext());
			}
		}
		return cards;
	}

	/**
	 * Returns the live array, so a caller's change alters this card's equality and hash.
	 */
	public long[] getSegmentRefs()
	{
		return this.segmentRefs;
	}

	public String getGroupName()
	{
		return this.groupName;
	}

	public int getGroupSize()
	{
		return this.groupSize;
	}

	public void setGroupSize(final int groupSize)
	{
		this.groupSize = groupSize;
	}

	public ArticleHeaderModel getCardMaster()
	{
		return this.cardMaster;
	}

	public ArticleDetailsModel getCardItem()
	{
		return this.cardItem;
	}

	public ToolKitModel getToolKit()
	{
		return this.toolKit;
	}

	public void resetToolKit()
	{
		this.toolKit = new ToolKitModel();
	}

	public StatusModel getToolStatus()
	{
		return this.toolStatus;
	}

	public QuantityWarehouseModel getQuantityWarehouse()
	{
		return this.quantityWarehouse;
	}

	public QuantityOutsideModel getQuantityOutside()
	{
		return this.quantityOutside;
	}

	public QuantityInsideModel getQuantityInside()
	{
		return this.quantityInside;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public BigDecimal getOutsideTotalQuantity()
	{
		return this.outsideTotalQuantity;
	}

	public void setOutsideTotalQuantity(final BigDecimal outsideTotalQuantity)
	{
		this.outsideTotalQuantity = ((outsideTotalQuantity != null) ? outsideTotalQuantity : BigDecimal.ZERO);
	}

	@Override
	public int hashCode()
	{
		// Sum of the four refs cast to int; cards equal under equals have the same sum.
		return (int) (segmentRefs[0] + segmentRefs[1] + segmentRefs[2] + segmentRefs[3]);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Cards match on the segment key alone, so different articles with the same four refs are
		// equal.
		if (obj instanceof ArticleCardModel)
		{
			final ArticleCardModel other = (ArticleCardModel) obj;
			return ((this.segmentRefs[0] == other.segmentRefs[0]) && (this.segmentRefs[1] == other.segmentRefs[1]) && (this.segmentRefs[2] == other.segmentRefs[2]) && (this.segmentRefs[3] == other.segmentRefs[3]));
		}
		else
		{
			return super.equals(obj);
		}
	}

	@Override
	public int compareTo(final ArticleCardModel another)
	{
		// Throws when either card came from a null cursor, because groupName is then null.
		return this.getGroupName().compareTo(another.getGroupName());
	}
}
