/*
 * Builds the SQL text and its bound arguments for a tool search, choosing the query from the open
 * document's type and a numeric search criterion. The constructor turns the search value into a
 * like pattern and then either fills the shared builder itself (PZ) or hands off to
 * selectByLocation or selectByContractor. Those helpers append a criterion query first and
 * document-type filters after it. Each appended ? is paired with an entry added to
 * extraSelectionArgs in the same order. Finally the WAREHOUSE_REFS token is swapped for the
 * working warehouse list, and the result is stored for the two getters. DocumentContext and
 * UserContext are read statically during construction, so the result reflects their state at that
 * moment.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.WHSContext;

/**
 * Each instance does all its work in the constructor; after that only the getters read the stored
 * results, and the builder and list stay behind unused.
 */
public final class ToolsPreselectionSQLBuild {
    private static final String TAG = "ToolsPreselectionSQLBuild";

    /**
     * Finished SQL with every WAREHOUSE_REFS token already replaced, or null when the document
     * type matched no branch and nothing was appended.
     */
    private final String selection;
    /**
     * Values for the ? placeholders of selection, in placeholder order; null rather than an empty
     * array when the query has no placeholder.
     */
    private final String[] selectionArgs;
    /**
     * Working buffer shared by the constructor and both helper methods; each of them only appends,
     * so the criterion query must go in before any " and ..." filter.
     */
    private final StringBuilder selectionBuilder = new StringBuilder();
    /**
     * Bound values kept in the exact order their ? marks were appended; a mismatch in order would
     * bind a value to the wrong column.
     */
    private final List<String> extraSelectionArgs = new ArrayList<>();

    /**
     * The criterion selects which column is searched and value is the user's text; the comments on
     * the query branches label criteria 3, 4, 5 and 10 as bar-code, serial-no, inventory-id and
     * uhf-code.
     */
    public ToolsPreselectionSQLBuild(int criterion, String value) {
        // bar-code and uhf-code are matched exactly, the rest as like patterns
        if ((criterion != 3) && (criterion != 10)) {
            // A null or empty value maps to -1, which matches no padding case and lands on the
            // default query branches; those add no placeholder, so the value is dropped and the
            // search lists everything the filters allow.
            if (value == null || value.isEmpty()) {
                criterion = -1;
            }
            // Example: criterion 1 with "AB" becomes "AB%", a prefix match, and criterion 0 with
            // "AB" becomes "%AB%", a contains match. Criteria not listed here, such as 9, pass
            // through unchanged and later fall to default branches that ignore the value.
            switch (criterion) {
                case 1:
                case 2:
                case 4:
                case 5:
                    value += "%";
                    break;
                case 0:
                case 6:
                case 7:
                case 8:
                    value = "%" + value + "%";
                    break;
            }
        }

        // Document types not named in this switch append nothing, which leaves the builder empty
        // and makes both results null below.
        switch (DocumentContext.getDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_PZ:
                // Each PZ query keeps rows where tch_unique=0 or tcd_accept_goods_receipt=1 and
                // requires a quantities_warehouse row in the working warehouses. The group by
                // keeps one row per tcd_pwsk_ref even when several warehouse rows match.
                switch (criterion) {
                    case 3:
                        // Only this branch upper-cases the bar-code before binding. The location
                        // and contractor bar-code queries bind the value as typed.
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tcd_barcode=?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref"); // bar-code
                        extraSelectionArgs.add(value.toUpperCase());
                        break;
                    case 4:
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tcd_serial_no like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref"); // serial-no
                        extraSelectionArgs.add(value);
                        break;
                    case 5:
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tcd_inventory_id like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref"); // inventory-id
                        extraSelectionArgs.add(value);
                        break;
                    case 10:
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tcd_uhf_code=?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref"); // uhf-code
                        extraSelectionArgs.add(value);
                        break;
                    case 2:
                        // The header-driven queries start from tool_card_headers, so header
                        // columns are always present and detail and quantity columns come from the
                        // joins.
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tch_catalog like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        extraSelectionArgs.add(value);
                        break;
                    case 0:
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tch_name like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        extraSelectionArgs.add(value);
                        break;
                    case 1:
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tch_index like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        extraSelectionArgs.add(value);
                        break;
                    case 6:
                        // In PZ, criteria 6, 7 and 8 bind against tch_name just like criterion 0,
                        // using the "%value%" pattern built above.
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tch_name like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        extraSelectionArgs.add(value);
                        break;
                    case 7:
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tch_name like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        extraSelectionArgs.add(value);
                        break;
                    case 8:
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (tch_name like ?) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        extraSelectionArgs.add(value);
                        break;
                    default:
                        // No placeholder and no argument here, so selectionArgs ends up null for
                        // this query.
                        selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) where ((tch_unique=0) or (tcd_accept_goods_receipt=1)) and (qw_pwsk_ref is not null) group by tcd_pwsk_ref");
                        break;
                }
                break;
            case ToolroomConstant.DOCUMENT_TYPE_RW:
            case ToolroomConstant.DOCUMENT_TYPE_LT:
            case ToolroomConstant.DOCUMENT_TYPE_RWZ:
            case ToolroomConstant.DOCUMENT_TYPE_MMM:
            case ToolroomConstant.DOCUMENT_TYPE_ML:
                // These document types search tools through quantities_inside; see
                // selectByLocation.
                selectByLocation(criterion, value);
                break;
            case ToolroomConstant.DOCUMENT_TYPE_ZWS:
            case ToolroomConstant.DOCUMENT_TYPE_ZW:
            case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                // These document types search tools through quantities_outside; see
                // selectByContractor.
                selectByContractor(criterion, value);
                break;
        }

        // An empty builder can only mean the document type matched none of the cases above.
        if (selectionBuilder.length() != 0) {
            // Replaces every WAREHOUSE_REFS occurrence with text spliced directly into the SQL
            // rather than bound, so it adds no argument. The flag asks UserContext for a
            // single-warehouse list when either the document type or the mode requires one.
            this.selection = selectionBuilder.toString().replace("WAREHOUSE_REFS", UserContext.buildWorkingWarehousesRefsList(DocumentContext.isSingleWarehouseDocumentType() || DocumentContext.isSingleWarehouseMode()));
            // An empty argument list becomes null instead of a zero-length array.
            this.selectionArgs = !extraSelectionArgs.isEmpty() ? extraSelectionArgs.toArray(new String[0]) : null;
        } else {
            this.selection = null;
            this.selectionArgs = null;
        }
    }

    /**
     * Searches tools with a positive quantity in quantities_outside, then narrows them by the
     * document's contractor, place, order and cost center. The first switch appends the criterion
     * query and the second appends " and ..." filters, so this order must be kept.
     */
    private void selectByContractor(int criterion, String value) {
        switch (criterion) {
            case 3:
                // qo_quantity>0 sits in the join condition, and qo_pwsk_ref is not null is
                // required below. Together they turn the left join into a requirement for a
                // positive outside quantity.
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tcd_barcode=?) "); // bar-code
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                // Detail-driven queries require a detail row; the header-driven ones below require
                // tch_pwsk instead.
                selectionBuilder.append(" and (tcd_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 4:
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tcd_serial_no like ?) "); // serial-no
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tcd_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 5:
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tcd_inventory_id like ?) "); // inventory-id
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tcd_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 10:
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tcd_uhf_code=?) "); // uhf-code
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tcd_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            // The label order does not affect matching. This branch starts from
            // quantities_outside, binds no value, and lists every positive outside quantity in the
            // working warehouses.
            default:
                selectionBuilder.append("select * from quantities_outside left join quantities_warehouse on ((qw_pwsk_ref=qo_quantity_warehouse) and (qw_warehouse in (WAREHOUSE_REFS))) left join tool_card_details on (tcd_pwsk_ref=qw_card_item) left join tool_card_headers on (tch_pwsk=tcd_card_master) where (qo_quantity>0) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                break;
            case 2:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tch_catalog like ?) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tch_pwsk is not null)");
                extraSelectionArgs.add(value);
                break;
            case 0:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tch_name like ?) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tch_pwsk is not null)");
                extraSelectionArgs.add(value);
                break;
            case 1:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tch_index like ?) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tch_pwsk is not null)");
                extraSelectionArgs.add(value);
                break;
            case 7:
                // Criterion 7 matches the group description through tool_groups joined on
                // tch_group.
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join tool_groups on (tg_pwsk_ref=tch_group) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tg_description like ?) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tch_pwsk is not null)");
                extraSelectionArgs.add(value);
                break;
            case 6:
                // Criterion 6 matches the status description through status joined on the detail's
                // tcd_status, so it filters per detail rather than per header.
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join status on (st_pwsk_ref=tcd_status) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (st_description like ?) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tch_pwsk is not null)");
                extraSelectionArgs.add(value);
                break;
            case 8:
                // Criterion 8 matches the type description through tool_types joined on tch_type.
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join tool_types on (tt_pwsk_ref=tch_type) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0)) where (tt_description like ?) ");
                selectionBuilder.append(" and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)");
                selectionBuilder.append(" and (tch_pwsk is not null)");
                extraSelectionArgs.add(value);
                break;
        }

        // Each filter below appends its ? and its argument together, keeping the argument list
        // aligned after the criterion value.
        switch (DocumentContext.getDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_ZW:
                // ZW always filters by the document's contractor. Place, cost center and order are
                // added only when the document's ref is nonzero; the check reads getDocument()
                // while the bound value comes from the matching DocumentContext getter.
                selectionBuilder.append(" and (qo_contractor=?)");
                extraSelectionArgs.add(DocumentContext.getDocumentContractorRef());
                if (DocumentContext.getDocument().getPlaceRef() != 0L) {
                    selectionBuilder.append(" and (qo_place=?)");
                    extraSelectionArgs.add(DocumentContext.getDocumentPlaceRef());
                }
                if (DocumentContext.getDocument().getCostCenterRef() != 0L) {
                    selectionBuilder.append(" and (qo_cost_center=?)");
                    extraSelectionArgs.add(DocumentContext.getDocumentCostCenterRef());
                }
                if (DocumentContext.getDocument().getOrderRef() != 0L) {
                    selectionBuilder.append(" and (qo_order=?)");
                    extraSelectionArgs.add(DocumentContext.getDocumentOrderRef());
                }
                break;
            case ToolroomConstant.DOCUMENT_TYPE_ZWS:
                // For ZWS every grouping ref is optional and zero means no filter. Example:
                // contractor 0 and place 7 append only " and (qo_place=?)", bound to "7".
                if (DocumentContext.getGroupingContractorRef() != 0L) {
                    selectionBuilder.append(" and (qo_contractor=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingContractorRef()));
                }
                if (DocumentContext.getGroupingPlaceRef() != 0L) {
                    selectionBuilder.append(" and (qo_place=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingPlaceRef()));
                }
                if (DocumentContext.getGroupingOrderRef() != 0L) {
                    selectionBuilder.append(" and (qo_order=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingOrderRef()));
                }
                if (DocumentContext.getGroupingCostCenterRefs() != 0L) {
                    selectionBuilder.append(" and (qo_cost_center=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingCostCenterRefs()));
                }
                break;
            case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                // The comparison sits in WHERE, so rows with a null tch_tool_kit are dropped as
                // well as those with a nonzero value.
                selectionBuilder.append(" and (tch_tool_kit=0)");
                // Rows held by the document's own contractor at the document's place, order and
                // cost center are excluded. Example: with place 12 and the other refs 0 the clause
                // reads "not ((qo_contractor=?) and (qo_place=?))", with "12" as the second value.
                selectionBuilder.append(" and not (");
                {
                    /* exclude tools already held at the document's own location */
                    selectionBuilder.append("(qo_contractor=?)");
                    extraSelectionArgs.add(DocumentContext.getDocumentContractorRef());

                    if (DocumentContext.getDocument().getPlaceRef() != 0L) {
                        selectionBuilder.append(" and (qo_place=?)");
                        extraSelectionArgs.add(Long.toString(DocumentContext.getDocument().getPlaceRef()));
                    }
                    if (DocumentContext.getDocument().getOrderRef() != 0L) {
                        selectionBuilder.append(" and (qo_order=?)");
                        extraSelectionArgs.add(Long.toString(DocumentContext.getDocument().getOrderRef()));
                    }
                    if (DocumentContext.getDocument().getCostCenterRef() != 0L) {
                        selectionBuilder.append(" and (qo_cost_center=?)");
                        extraSelectionArgs.add(Long.toString(DocumentContext.getDocument().getCostCenterRef()));
                    }
                }
                // Closes the not ( group; the grouping filters after it must stay outside the
                // negation.
                selectionBuilder.append(")");

                // The grouping contractor is added only when it is nonzero and differs from
                // getContractor().getPwskRef(). 0l is the same long zero as 0L.
                if (DocumentContext.getGroupingContractorRef() != 0l && DocumentContext.getGroupingContractorRef() != DocumentContext.getContractor().getPwskRef()) {
                    selectionBuilder.append(" and (qo_contractor=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingContractorRef()));
                }
                if (DocumentContext.getGroupingPlaceRef() != 0l) {
                    selectionBuilder.append(" and (qo_place=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingPlaceRef()));
                }
                if (DocumentContext.getGroupingOrderRef() != 0l) {
                    selectionBuilder.append(" and (qo_order=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingOrderRef()));
                }
                if (DocumentContext.getGroupingCostCenterRefs() != 0l) {
                    selectionBuilder.append(" and (qo_cost_center=?)");
                    extraSelectionArgs.add(Long.toString(DocumentContext.getGroupingCostCenterRefs()));
                }
                break;
        }
    }

    /**
     * Searches tools in the working warehouses, with quantities_inside left joined and its
     * positive rows attached where present. Nothing requires qi_pwsk_ref, so tools without an
     * inside quantity still appear with null qi columns.
     */
    private void selectByLocation(int criterion, String value) {
        switch (criterion) {
            case 3: {
                // Only the bar-code query varies by document type; every other criterion uses the
                // same query for all location types.
                switch (DocumentContext.getDocumentType()) {
                    case ToolroomConstant.DOCUMENT_TYPE_LT:
                        // In LT and ML the tch_tool_kit=0 condition is in the join, so kit details
                        // are still returned, only with null header columns.
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on ((tch_pwsk=tcd_card_master) and (tch_tool_kit=0)) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_barcode=?)"); // bar-code
                        selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                        break;
                    case ToolroomConstant.DOCUMENT_TYPE_ML:
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on ((tch_pwsk=tcd_card_master) and (tch_tool_kit=0)) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_barcode=?)"); // bar-code
                        selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                        break;
                    case ToolroomConstant.DOCUMENT_TYPE_RWZ:
                        // RWZ also requires tch_unique=0 in the join and demands tch_pwsk is not
                        // null. Kits and unique headers therefore drop the row entirely.
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on ((tch_pwsk=tcd_card_master) and (tch_tool_kit=0) and (tch_unique=0)) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_barcode=?)"); // bar-code
                        selectionBuilder.append(" and (tch_pwsk is not null)");
                        selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                        break;
                    default:
                        selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_barcode=?)"); // bar-code
                        selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                        break;
                }
                extraSelectionArgs.add(value);
                break;
            }
            case 4:
                // The (qw_quantity-qw_kit_quantity)>0 join condition, together with qw_pwsk_ref is
                // not null, keeps only stock not tied up in kits. Example: qw_quantity 5 and
                // qw_kit_quantity 5 give 0, so the row is excluded. Bar-code and uhf-code queries
                // skip this check.
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_serial_no like ?)"); // serial-no
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 5:
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_inventory_id like ?)"); // inventory-id
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 10:
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tcd_uhf_code=?)"); // uhf-code
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            default:
                // Binds no value and lists every tool with free warehouse stock.
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (qw_pwsk_ref is not null)");
                break;
            case 2:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tch_catalog like ?)");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 0:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tch_name like ?)");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 1:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tch_index like ?)");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 7:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join tool_groups on (tg_pwsk_ref=tch_group) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tg_description like ?)");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 6:
                selectionBuilder.append("select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) left join status on (st_pwsk_ref=tcd_status) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (st_description like ?)");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
            case 8:
                selectionBuilder.append("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) left join tool_types on (tt_pwsk_ref=tch_type) left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0)) left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) where (tt_description like ?)");
                selectionBuilder.append(" and (qw_pwsk_ref is not null)");
                extraSelectionArgs.add(value);
                break;
        }

        // Only RW gets an extra filter here; the other location types keep the criterion query as
        // built.
        switch (DocumentContext.getDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_RW: /* whs health and safety warehouse */
                // The restriction applies only when the user's current warehouse reports
                // isWorkplaceHealthAndSafety.
                if (UserContext.getWarehouse().isWorkplaceHealthAndSafety()) {
                    /* restrict to the contractor's whs groups */
                    final String userWhsGroupsRefs = WHSContext.buildContractorWHSGroupsRefs();
                    if (userWhsGroupsRefs != null && !userWhsGroupsRefs.isEmpty()) {
                        // The refs string is spliced in as SQL text right after "in". It must
                        // therefore carry the parentheses an in-list needs, and it adds no bound
                        // argument. A null or empty string leaves the query unrestricted.
                        selectionBuilder.append(" and (tch_whs_group_ref in WHS_GROUPS)".replace("WHS_GROUPS", userWhsGroupsRefs));
                    }
                }
                break;
        }
    }

    /**
     * Null when the document type produced no query.
     */
    public String getSelection() {
        return selection;
    }

    /**
     * Null when the query has no ? placeholder, including the default branches and unhandled
     * document types.
     */
    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
