/*
 * Holds SQLite statements as string constants for a tool-room database. The tables are tool card
 * headers (tch_), their item details (tcd_), per-warehouse quantities (qw_), quantities held
 * outside by contractors (qo_) or inside at locations (qi_), kits, and documents. Larger queries
 * are built by concatenating private join, where and group-by fragments in SQL clause order; every
 * fragment starts with a space so pieces join cleanly. Many statements contain the literal token
 * WAREHOUSE_REFS, which has to be replaced with a comma-separated list of warehouse references
 * before the text can compile. Each '?' is a positional parameter bound in the order it appears.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

/**
 * A final class that exposes only static string constants, so callers read them directly and it
 * cannot be subclassed.
 */
public final class DatabaseViewSQL {

    // Warehouse list clause; WAREHOUSE_REFS is a placeholder for the warehouse references
    public static final String inListOfWarehouses = " in (WAREHOUSE_REFS)";

    /**
     * Column label matching the "as quantity" alias in employeeSelectWithTotalQuantity, so a
     * cursor reads the summed outside quantity under this name; the two spellings must stay
     * identical. SQLite's total() yields a floating-point value, 0.0 when no rows match, so the
     * column holds a real number.
     */
    public static final String totalQuantity = "quantity";

    /**
     * These fragments begin with " and", so each is valid only after an existing where clause and
     * before any group by or order by. Fragments carrying a '?' add one positional parameter, so
     * bind values follow the order the fragments were appended: whereEmployee + andOrder +
     * andPlace binds contractor, order, place.
     */
    public static final String andExcludeToolKits = " and (tch_tool_kit=0)";
    public static final String andNotUniqueToolCardMaster = " and (tch_unique=0)";
    public static final String andNotNullToolCardMaster = " and (tch_pwsk is not null)";
    public static final String andNotNullToolCardItem = " and (tcd_pwsk_ref is not null)";
    public static final String andCostCenter = " and (qo_cost_center=?)";
    public static final String andOrder = " and (qo_order=?)";
    public static final String andPlace = " and (qo_place=?)";
    public static final String andContractor = " and (qo_contractor=?)";
    /**
     * WHS_GROUPS has no parentheses around it here, so its replacement must supply them itself,
     * e.g. "(4,9)" giving tch_whs_group_ref in (4,9).
     */
    public static final String andContractorWHSGroupsOnly = " and (tch_whs_group_ref in WHS_GROUPS)";

    /**
     * Same contractor test as andContractor but without the leading " and", so the connector in
     * front of it (where, and, or) must be supplied where it is spliced in.
     */
    public static final String ExcludeContractor = "(qo_contractor=?)";

    public static final String orderByToolName = " order by tch_name";

    /**
     * Because the warehouse test sits in the where clause on a left-joined table, cards with no
     * quantity row in the listed warehouses are dropped rather than returned with nulls. Grouping
     * by tch_pwsk with select * gives one row per card, and SQLite fills detail and quantity
     * columns from one arbitrary row of that card's group. Takes no '?' parameter.
     */
    public static final String articleCardsByPwskRef =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "group by tch_pwsk " +
                    "order by tch_name";

    /**
     * The caller supplies any wildcards: binding "%drill%" matches names containing drill, while
     * "drill" alone matches only that whole name. SQLite's LIKE ignores case for ASCII letters.
     */
    public static final String articleCardsByName =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tch_name like ?) " +
                    "group by tch_pwsk " +
                    "order by tch_name";

    /**
     * Same shape as articleCardsByName, filtering and sorting on the header index column instead.
     */
    public static final String articleCardsByIndex =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tch_index like ?) " +
                    "group by tch_pwsk " +
                    "order by tch_index";

    /**
     * Only the stored barcode is upper-cased, so the bound value must already be upper case: a
     * stored "ab12" matches a bound "AB12" but never "ab12". There is no grouping, so an item with
     * quantity rows in two listed warehouses comes back twice.
     */
    public static final String articleCardByBarcode =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (upper(tcd_barcode)=?)";

    /**
     * Same upper-case rule as articleCardByBarcode, applied to the UHF code.
     */
    public static final String articleCardByUhf =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (upper(tcd_uhf_code)=?)";

    /**
     * Several items of one card may match the pattern, but grouping keeps one row per card, and
     * the inventory id shown and sorted on comes from whichever matching item SQLite picks.
     */
    public static final String articleCardsByInventoryNumber =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tcd_inventory_id like ?) " +
                    "group by tch_pwsk " +
                    "order by tcd_inventory_id";

    /**
     * Same grouping behaviour as articleCardsByInventoryNumber, matching and sorting on the item
     * serial number.
     */
    public static final String articleCardsBySerialNumber =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tcd_serial_no like ?) " +
                    "group by tch_pwsk " +
                    "order by tcd_serial_no";

    /**
     * Matches the header catalog number with LIKE, giving one row per card.
     */
    public static final String articleCardsByCatalogNumber =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tch_catalog like ?) " +
                    "group by tch_pwsk " +
                    "order by tch_catalog";

    /**
     * Type descriptions come from tool_types via the header's type reference. A card whose type
     * has no tool_types row gets a null description, which LIKE never matches, so that card is not
     * returned.
     */
    public static final String articleCardsByType =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "left join tool_types on (tt_pwsk_ref=tch_type) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tt_description like ?) " +
                    "group by tch_pwsk " +
                    "order by tch_name";

    /**
     * Same as articleCardsByType but through tool_groups and the header's group reference.
     */
    public static final String articleCardsByGroup =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "left join tool_groups on (tg_pwsk_ref=tch_group) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (tg_description like ?) " +
                    "group by tch_pwsk " +
                    "order by tch_name";

    /**
     * Status is joined per item, and the where clause filters rows before grouping. A card
     * therefore appears once if at least one of its items in a listed warehouse has a matching
     * status. Its detail columns then come from one of those matching items.
     */
    public static final String articleCardsByStatus =
            "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) " +
                    "left join status on (st_pwsk_ref=tcd_status) " +
                    "where (qw_warehouse in (WAREHOUSE_REFS)) " +
                    "and (st_description like ?) " +
                    "group by tch_pwsk " +
                    "order by tch_name";


    /**
     * Given an element's card item reference, returns the detail and header of each kit bag item
     * that lists it in tool_kits. An element registered in two kits yields two rows.
     */
    public static final String toolKitIdentification =
            "select * from tool_kits " +
                    "left join tool_card_details on (tcd_pwsk_ref=tk_bag_card_item) " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "where tk_element_card_item=?";

    /**
     * Binds card reference then barcode. Unlike articleCardByBarcode, this is a plain
     * case-sensitive equality with no warehouse token, so it runs without substitution.
     */
    public static final String articleItemByBarcode =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tcd_barcode=?)";

    /**
     * Binds card reference then UHF code, with exact case-sensitive equality.
     */
    public static final String articleItemByUhf =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tcd_uhf_code=?)";

    /**
     * Returns every item of one card, sorted by serial number. Since it starts from details, a
     * card without items returns no rows.
     */
    public static final String articleItemsList =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "where tcd_card_master=? " +
                    "order by tcd_serial_no";

    /**
     * The LIKE test is on a header column, so for the given card either all its items come back or
     * none do. Starting from headers, a matching card without items still yields one row with null
     * detail columns.
     */
    public static final String articleItemsListByCatalogNumber =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tch_catalog like ?) " +
                    "order by tcd_serial_no";

    /**
     * Header-level filter as in articleItemsListByCatalogNumber, so all of the card's items come
     * back or none.
     */
    public static final String articleItemsListByIndex =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tch_index like ?) " +
                    "order by tcd_serial_no";

    /**
     * The pattern is tested against the header column tch_serial, while sorting uses the item
     * column tcd_serial_no. As with the other header filters, all of the card's items come back or
     * none.
     */
    public static final String articleItemsListBySerialNumber =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tch_serial like ?) " +
                    "order by tcd_serial_no";

    /**
     * Here the LIKE test is per item (tcd_inventory_id), so only the card's matching items are
     * returned.
     */
    public static final String articleItemsListByInventoryNumber =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tcd_inventory_id like ?) " +
                    "order by tcd_serial_no";

    /**
     * Header-name filter as in articleItemsListByIndex: all of the card's items or none.
     */
    public static final String articleItemsListByName =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                    "where (tch_pwsk=?) " +
                    "and (tch_name like ?) " +
                    "order by tcd_serial_no";

    /**
     * Selects cards where the header or any item has a nonzero insert or edit date. Grouping
     * collapses to one row per card, with detail columns taken from an arbitrary row of the group.
     */
    public static final String articleCardsForExport =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                    "where (tch_insert_date>0) " +
                    "or (tch_edit_date>0) " +
                    "or (tcd_insert_date>0) " +
                    "or (tcd_edit_date>0) " +
                    "group by tch_pwsk";

    /**
     * Same conditions as articleCardsForExport without grouping, so each qualifying item is its
     * own row. A header without items appears once, with null detail columns.
     */
    public static final String articlesPendingExport =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                    "where (tch_insert_date>0) " +
                    "or (tch_edit_date>0) " +
                    "or (tcd_insert_date>0) " +
                    "or (tcd_edit_date>0)";

    /**
     * One row per item. A flagged header returns every item of its card, while a flagged item
     * under an unflagged header returns only that item.
     */
    public static final String articlesListWithProblems =
                    "select * from tool_card_headers " +
                    "left join tool_card_details on (tcd_card_master=tch_pwsk) " +
                    "where (tch_problem=1) " +
                    "or (tcd_problem=1)";

    /**
     * Two parameters, UHF code first and barcode second. Binding the same scanned code to both
     * matches it in either column, and several items can match.
     */
    public static final String toolCardIdentificationSearch =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "where (tcd_uhf_code=?) " +
                    "or (tcd_barcode=?)";


    /**
     * Header join for statements whose from-table is tool_card_details.
     */
    private static final String joinCardMasterTable = " left join tool_card_headers on (tch_pwsk=tcd_card_master)";
    /**
     * Item join for statements whose from-table is quantities_warehouse or quantities_outside.
     */
    private static final String joinCardItemsTable = " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)";
    /**
     * The warehouse list sits in the ON clause, so outside records whose warehouse row is not in
     * the list keep null qw_ columns instead of being dropped. The later qw_pwsk_ref is not null
     * test removes them.
     */
    private static final String joinQuantityWarehouse = " left join quantities_warehouse on ((qw_pwsk_ref=qo_quantity_warehouse) and (qw_warehouse in (WAREHOUSE_REFS)))";
    /**
     * The positive-quantity test in ON turns outside records with zero or negative quantity into
     * nulls. Combined with the qo_pwsk_ref is not null test in andNotNullQuantities, only positive
     * holdings survive.
     */
    private static final String joinNonZeroQuantityOutside = " left join quantities_outside on ((qo_quantity_warehouse=qw_pwsk_ref)  and (qo_quantity>0))";
    /**
     * Joins every warehouse row of the item with no list restriction, so statements using it need
     * no WAREHOUSE_REFS substitution.
     */
    private static final String leftJoinQuantityWarehouse = " left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref)";
    /**
     * Inside records with quantity of zero or less become nulls. No location statement requires
     * qi_ columns to be non-null, so an item with nothing positive inside is still returned, just
     * with null qi_ columns.
     */
    private static final String joinNonZeroQuantityInside = " left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0))";

    private static final String orderByArticleName = " order by tch_name";
    private static final String groupByPwskRef = " group by tch_pwsk";
    // group by
    private static final String groupByCardItem = " group by tcd_pwsk_ref";

    /**
     * Sorts by name, then by the outside record's warehouse-row reference. The qo_ column means it
     * only compiles in statements that join quantities_outside.
     */
    public static final String orderByArticleNameAndWarehouseRef = " order by tch_name,qo_quantity_warehouse";

    /**
     * Keeps positive outside quantities held by one contractor (the only '?') whose warehouse row
     * matched the list. It opens with where, so the public " and" fragments can follow it.
     */
    public static final String whereEmployee = " where (qo_quantity>0)  and (qw_pwsk_ref is not null) and (qo_contractor=?)";
    private static final String whereInQuantityWarehouse = " where (qw_warehouse in (WAREHOUSE_REFS))";

    private static final String selectFromArticleHeader = "select * from tool_card_headers";
    private static final String selectFromArticleDetails = "select * from tool_card_details";
    private static final String selectCardMaster = "select * from tool_card_headers";
    private static final String selectCardItem = "select * from tool_card_details";

    /**
     * Sums outside quantities per group as a float. The select * after it fills the remaining
     * columns from one arbitrary row of each group.
     */
    public static final String employeeSelectWithTotalQuantity =
                    "select total(qo_quantity) as quantity, * from quantities_outside";

    /**
     * Groups by item, place, order, cost center, location and warehouse row. Two outside records
     * for the same item and place from different warehouse rows stay separate: 2 and 3 give rows
     * of 2.0 and 3.0.
     */
    public static final String employeeAllWarehousesWithSplit = employeeSelectWithTotalQuantity +
                    joinQuantityWarehouse +
                    joinCardItemsTable +
                    joinCardMasterTable +
                    whereEmployee +
                    groupByCardItem +
                    "," + "qo_place" +
                    "," + "qo_order" +
                    "," + "qo_cost_center" +
                    "," + "qo_location" +
                    "," + "qo_quantity_warehouse" +
                    orderByArticleNameAndWarehouseRef;

    /**
     * Same grouping as employeeAllWarehousesWithSplit minus the warehouse-row column, so
     * quantities from different warehouses merge.
     */
    private static final String employeeArticlesGrouping = groupByCardItem +
                            "," + "qo_place" +
                            "," + "qo_order" +
                            "," + "qo_cost_center" +
                            "," + "qo_location";

    /**
     * With the warehouse column dropped from grouping, the 2 and 3 from two warehouse rows become
     * one row of 5.0. The warehouse-row sort key then comes from whichever record SQLite picks for
     * the group.
     */
    public static final String employeeAllWarehousesNoSplit = employeeSelectWithTotalQuantity +
                    joinQuantityWarehouse +
                    joinCardItemsTable +
                    joinCardMasterTable +
                    whereEmployee +
                    employeeArticlesGrouping +
                    orderByArticleNameAndWarehouseRef;

    /**
     * No aggregation, so each positive outside record of the contractor is its own row, sorted by
     * name and warehouse row.
     */
    public static final String employeeCurrentWarehouses = "select * from quantities_outside" +
                    joinQuantityWarehouse +
                    joinCardItemsTable +
                    joinCardMasterTable +
                    whereEmployee +
                    orderByArticleNameAndWarehouseRef;

    /**
     * Binds contractor then warehouse group and returns one row. No warehouse list or
     * positive-quantity test applies, so records in every warehouse, including zero ones, enter
     * the sum. The result is 0.0 when nothing matches.
     */
    public static final String whsTotalQuantity = "select total(qo_quantity) from quantities_outside" +
                    " left join quantities_warehouse on (qw_pwsk_ref=qo_quantity_warehouse)" +
                    joinCardItemsTable +
                    joinCardMasterTable +
                    " where (qo_contractor=?) and (tch_whs_group_ref=?)";
 
    /**
     * Fetches one warehouse quantity row by its reference, together with its item and card.
     */
    public static final String warehouseArticleCard = "select * from quantities_warehouse" +
                    joinCardItemsTable +
                    joinCardMasterTable +
                    " where qw_pwsk_ref=?";

    /**
     * The outer parentheses keep the OR together. Without them, a following " and ..." would bind
     * only to the second branch, and unique-free cards would bypass the extra filters.
     */
    private static final String toolIsAllowed = "((tch_unique=0) or (tcd_accept_goods_receipt=1))";

    /**
     * The warehouse list sits in ON, so items without a listed warehouse row keep null qw_ columns
     * until andNotNullQuantityWarehouse removes them. joinQuantityWarehouses below has identical
     * text.
     */
    private static final String joinWorkingWarehouses = " left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)))";
    private static final String joinQuantityWarehouses = " left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)))";
    /**
     * Drops rows where the header join found nothing, which matters when that join's ON clause
     * carries extra conditions.
     */
    private static final String andNotNullArticleHeader = " and (tch_pwsk is not null)";
    /**
     * Keeps only rows where a warehouse quantity row was joined, turning the preceding left joins
     * into a required match.
     */
    private static final String andNotNullQuantityWarehouse = " and (qw_pwsk_ref is not null)";
    private static final String andQuantityWarehouseInWarehouses = " and (qw_warehouse in (WAREHOUSE_REFS))";
    /**
     * Requires free stock, meaning quantity minus kit quantity above zero. Quantity 5 with kit
     * quantity 5 gives 0 and the row is nulled, while 5 and 2 gives 3 and it stays.
     */
    private static final String joinNonZeroQuantityWarehouses = " left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS)) and ((qw_quantity-qw_kit_quantity)>0))";
    /**
     * Item join for statements starting from tool_card_headers; leftJoinArticleDetails has the
     * same text.
     */
    private static final String joinCardItems = " left join tool_card_details on (tcd_card_master=tch_pwsk)";
    private static final String leftJoinArticleDetails = " left join tool_card_details on (tcd_card_master=tch_pwsk)";
    private static final String joinCardMaster = " left join tool_card_headers on (tch_pwsk=tcd_card_master)";
    /**
     * Same text as joinCardMasterTable.
     */
    private static final String leftJoinArticleHeader = " left join tool_card_headers on (tch_pwsk=tcd_card_master)";


    /**
     * Binds warehouse, then kit bag item. Sums the kit quantities of that kit's element items in
     * one warehouse. qw_pwsk_ref is a bare column beside the aggregate, so it comes from one
     * arbitrary matched row. With no matches the sum is 0.0 and qw_pwsk_ref is null.
     */
    public static final String toolKitQuantityTotal =
            "select total(qw_kit_quantity),qw_pwsk_ref from quantities_warehouse where (qw_warehouse=?) and (qw_card_item in (select tk_element_card_item from tool_kits where tk_bag_card_item=?))";

    /**
     * Lists the element items of one kit (the only '?') that have a row in a listed warehouse.
     * Positive inside quantities are attached when present and are null otherwise.
     */
    public static final String locationToolKitItems =
                    "select * from tool_card_details " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                    "left join quantities_warehouse on ((qw_card_item=tcd_pwsk_ref)  and (qw_warehouse in (WAREHOUSE_REFS))) " +
                    "left join quantities_inside on ((qi_quantity_warehouse=qw_pwsk_ref)  and (qi_quantity>0)) " +
                    "where (tcd_pwsk_ref in (select tk_element_card_item from tool_kits where tk_bag_card_item=?)) " +
                    "and (qw_pwsk_ref is not null)";


    /**
     * Returns each liquidated item once per warehouse row it has, in any warehouse. An item
     * without one still appears with null qw_ columns.
     */
    public static final String sqlSelectArticleLiquidated =
                    "select * from tool_card_details" +
                    leftJoinQuantityWarehouse +
                    " where tcd_liquidated=1";

    /**
     * Any row returned means the item has at least one warehouse quantity record.
     */
    public static final String toolQuantityExists =
                    "select * from quantities_warehouse where qw_card_item=?";
    /**
     * The not-null test on qo_pwsk_ref keeps only warehouse rows of the item that have outside
     * records, one row per record, whatever their quantity.
     */
    public final static String toolQuantityOutside =
                    "select * from quantities_warehouse " +
                    "left join quantities_outside on (qo_quantity_warehouse=qw_pwsk_ref) " +
                    "where (qw_card_item=?) " +
                    "and (qo_pwsk_ref is not null)";
    /**
     * Inside counterpart of toolQuantityOutside, one row per inside record of the item.
     */
    public final static String toolQuantityInside =
                    "select * from quantities_warehouse " +
                    "left join quantities_inside on (qi_quantity_warehouse=qw_pwsk_ref) " +
                    "where (qw_card_item=?) " +
                    "and (qi_pwsk_ref is not null)";


    /**
     * Finds warehouse rows with a nonzero inner reference that no document item points to. Under
     * SQL NOT IN rules, a single null di_quantity_warehouse in document_items makes the test
     * unknown for every row, and nothing is returned.
     */
    public final static String selectPhantomInnerQuantityWarehouses =
            "select * from quantities_warehouse " +
                    "where (qw_inner_ref<>0) " +
                    "and (qw_pwsk_ref not in (select distinct di_quantity_warehouse from document_items))";

    /**
     * Selects document items whose item detail has a nonzero inner reference. The test is on
     * tcd_inner_ref, not on the warehouse row's qw_inner_ref.
     */
    public final static String selectDocumentItemsListWithInnerQuantityWarehouses =
            "select * from document_items " +
                    "left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) " +
                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) " +
                    "where tcd_inner_ref<>0";

    /**
     * Binds warehouse-row reference, then date. Only documents dated strictly after the given
     * value count, and each matching item row is returned.
     */
    public final static String itemOccurrencesInDocuments =
                    "select * from document_items " +
                    "left join documents on (doc_pwsk_ref=di_document) " +
                    "where (di_quantity_warehouse=?) " +
                    "and (doc_date>?)";

    /**
     * The correlated NOT EXISTS removes every document that has no item rows left.
     */
    public static final String deleteOrphanDocuments =
                    "delete from documents " +
                    "where not exists " +
                    "(select 1 from document_items " +
                    "where doc_pwsk_ref=di_document)";

    /**
     * One row per warehouse referenced by documents. Documents whose warehouse has no warehouses
     * row all fall into a single group with null wh_pwsk_ref.
     */
    public static final String warehousesListWithDocuments =
                    "select * from documents " +
                    "left join warehouses on (wh_pwsk_ref=doc_warehouse) " +
                    "group by wh_pwsk_ref";

    /**
     * Groups per document, not per warehouse. When doc_problem is 1, all its items pass and a
     * 4-item document counts 4. Otherwise only flagged items count, so one flagged item gives 1. A
     * flagged document without items counts 0.
     */
    public static final String warehousesWithProblems =
                    "select wh_description,doc_warehouse,doc_pwsk_ref,count(di_pwsk_ref) from documents " +
                    "left join document_items on (doc_pwsk_ref=di_document) " +
                    "left join warehouses on (wh_pwsk_ref=doc_warehouse) " +
                    "where (doc_problem=1) " +
                    "or (di_problem=1) " +
                    "group by doc_pwsk_ref";

    /**
     * One row per item that is flagged itself or belongs to a flagged document. Flagged documents
     * with no items do not appear, because the query starts from document_items.
     */
    public static final String documentsListWithProblems =
                    "select * from document_items " +
                    "left join documents on (doc_pwsk_ref=di_document) " +
                    "where (di_problem=1) " +
                    "or (doc_problem=1)";

    /**
     * Ends inside a where clause, so the public variants below append one more " and" test,
     * binding document reference first.
     */
    private static final String documentItemExistence =
                    "select * from document_items " +
                    "left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) " +
                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) " +
                    "where (di_document=?)";

    /**
     * Binds document, then barcode, matched exactly and case-sensitively; any row means the item
     * is already on that document.
     */
    public static final String documentItemExistenceByBarcode = documentItemExistence +
                    " and (tcd_barcode=?)";

    /**
     * Binds document, then UHF code, with exact equality.
     */
    public static final String documentItemExistenceByUHF = documentItemExistence +
                    " and (tcd_uhf_code=?)";

    /**
     * Takes no parameter and returns every buffered item with its warehouse row, item and card.
     */
    public static final String approveDocumentsArticleCards =
                    "select * from documents_buffer_items " +
                    "left join quantities_warehouse on (qw_pwsk_ref=dbufi_quantity_warehouse) " +
                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master)";

    /**
     * Lists one document's items with their warehouse rows, details and headers. It ends in the
     * where clause, so more conditions or an order by can be appended.
     */
    public static final String documentItemsList =
                    "select * from document_items " +
                    "left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) " +
                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) " +
                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) where (di_document=?)";

    /**
     * Appends a descending sort on _id to documentItemsList.
     */
    public static final String documentItemsListSorted = documentItemsList +
                    " order by _id desc";

    /**
     * The tools* statements share one shape: allowed items (toolIsAllowed) that have a row in a
     * listed warehouse, with one '?' filter, grouped to one row per item. This one matches
     * inventory id with LIKE.
     */
    public static final String toolsInventoryIdFilter = "select * from tool_card_details" +
                    leftJoinArticleHeader +
                    joinWorkingWarehouses +
                    " where " + toolIsAllowed +
                    " and (tcd_inventory_id like ?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;

    /**
     * Barcode equality here is case-sensitive, unlike articleCardByBarcode.
     */
    public static final String toolsBarcodeFilter = "select * from tool_card_details" +
                    leftJoinArticleHeader +
                    joinWorkingWarehouses +
                    " where " + toolIsAllowed +
                    " and (tcd_barcode=?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;
            
    /**
     * Starts from headers, but a card without items gets null details, then a null warehouse join,
     * and is dropped by the not-null test.
     */
    public static final String toolsNameFilter = "select * from tool_card_headers" +
                    leftJoinArticleDetails +
                    joinQuantityWarehouses +
                    " where " + toolIsAllowed +
                    " and (tch_name like ?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;

    /**
     * Exact, case-sensitive UHF code match within the tools* shape.
     */
    public static final String toolsRfidFilter = "select * from tool_card_details" +
                    leftJoinArticleHeader +
                    joinWorkingWarehouses +
                    " where " + toolIsAllowed +
                    " and (tcd_uhf_code=?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;

    public static final String toolsCatalogFilter = "select * from tool_card_headers" +
                    leftJoinArticleDetails +
                    joinQuantityWarehouses +
                    " where " + toolIsAllowed +
                    " and (tch_catalog like ?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;

    /**
     * The only tools* statement without '?', listing every allowed item stocked in a listed
     * warehouse.
     */
    public static final String toolsNoFilter = "select * from tool_card_headers" +
                    leftJoinArticleDetails +
                    joinQuantityWarehouses +
                    " where " + toolIsAllowed +
                    andNotNullQuantityWarehouse +
                    groupByCardItem;

    /**
     * LIKE on the item serial number within the tools* shape.
     */
    public static final String toolsSerialNoFilter = "select * from tool_card_details" +
                    leftJoinArticleHeader +
                    joinWorkingWarehouses +
                    " where " + toolIsAllowed +
                    " and (tcd_serial_no like ?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;

    /**
     * LIKE on the header index; every allowed, stocked item of a matching card is returned.
     */
    public static final String toolsIndexFilter = "select * from tool_card_headers" +
                    leftJoinArticleDetails +
                    joinQuantityWarehouses +
                    " where " + toolIsAllowed +
                    " and (tch_index like ?)" + andNotNullQuantityWarehouse +
                    groupByCardItem;

    // Contractor and location filters

    private final static String andNotNullQuantities = " and (qw_pwsk_ref is not null) and (qo_pwsk_ref is not null)";
    private final static String andNotZeroQuantityWarehouse = " and ((qw_quantity-qw_kit_quantity)>0)";
    private final static String andNotZeroQuantityOutside = "  and (qo_quantity>0)";
    private final static String andNotZeroQuantityInside = "  and (qi_quantity>0)";

    /**
     * One row per positive outside record whose warehouse row is in the list, with no parameter
     * and no grouping.
     */
    public static final String contractorNoFilter = "select * from quantities_outside" +
                    joinQuantityWarehouse +
                    joinCardItemsTable +
                    joinCardMasterTable +
                    " where (qo_quantity>0) " +
                    andNotNullQuantityWarehouse;

    /**
     * The contractor* filters bind one '?' and return one row per item, warehouse row and positive
     * outside record, ungrouped. No contractor test applies, so holdings of every contractor
     * appear unless andContractor is appended.
     */
    public static final String contractorSerialNoFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tcd_serial_no like ?) " +
                    andNotNullQuantities;

    /**
     * Status is joined per item, so the description pattern filters individual items, not cards.
     */
    public static final String contractorStatusFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    " left join status on (st_pwsk_ref=tcd_status)" +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (st_description like ?) " +
                    andNotNullQuantities;


    /**
     * Exact UHF match; an item held by two contractors yields two rows.
     */
    public static final String contractorRfidFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tcd_uhf_code=?) " +
                    andNotNullQuantities;

    /**
     * Exact, case-sensitive barcode match with the same ungrouped rows.
     */
    public static final String contractorBarcodeFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tcd_barcode=?) " +
                    andNotNullQuantities;

    /**
     * A card whose type has no tool_types row has a null description, which LIKE never matches.
     */
    public static final String contractorTypeFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    " left join tool_types on (tt_pwsk_ref=tch_type)" +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tt_description like ?) " +
                    andNotNullQuantities;

    public static final String contractorIndexFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tch_index like ?) " +
                    andNotNullQuantities;

    public static final String contractorCatalogFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tch_catalog like ?) " +
                    andNotNullQuantities;

    /**
     * Every item of a matching card that has positive outside records in a listed warehouse comes
     * back, one row per record.
     */
    public static final String contractorNameFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tch_name like ?) " +
                    andNotNullQuantities;

    /**
     * Group descriptions come from tool_groups through the header's group reference.
     */
    public static final String contractorGroupFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    " left join tool_groups on (tg_pwsk_ref=tch_group)" +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tg_description like ?) " +
                    andNotNullQuantities;

    public static final String contractorInventoryFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityOutside +
                    " where (tcd_inventory_id like ?) " +
                    andNotNullQuantities;

    /**
     * Takes no parameter. Keeps items with free stock in a listed warehouse, attaching positive
     * inside quantities when present.
     */
    public static final String locationNoFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (qw_pwsk_ref is not null)";

    /**
     * The tool_kit test sits in the header join's ON clause and there is no header not-null check,
     * so kit items are still returned, with null header columns. Items whose warehouse row has
     * zero free stock are kept too.
     */
    public static final String locationExcludeToolKitsBarcodeFilter = "select * from tool_card_details" +
                    " left join tool_card_headers on ((tch_pwsk=tcd_card_master) and (tch_tool_kit=0))" +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tcd_barcode=?)" +
                    andNotNullQuantityWarehouse;


    /**
     * Adds the unique test to the header join and requires a non-null header, so rows for kit or
     * unique cards are dropped instead of returned with null header columns.
     */
    public static final String locationNotUniqueAndExcludeToolKitsBarcodeFilter = "select * from tool_card_details" +
                    " left join tool_card_headers on ((tch_pwsk=tcd_card_master) and (tch_tool_kit=0) and (tch_unique=0))" +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tcd_barcode=?)" +
                    andNotNullArticleHeader +
                    andNotNullQuantityWarehouse;


    /**
     * Uses the plain warehouse join, so an exact barcode lookup also returns items whose free
     * stock is zero, unlike the pattern-based location filters.
     */
    public static final String locationBarcodeFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tcd_barcode=?)" +
                    andNotNullQuantityWarehouse;

    /**
     * Same as locationBarcodeFilter but matching the UHF code exactly.
     */
    public static final String locationRfidFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinWorkingWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tcd_uhf_code=?)" +
                    andNotNullQuantityWarehouse;

    /**
     * Needs free stock in a listed warehouse; a card whose type has no tool_types row never
     * matches.
     */
    public static final String locationTypeFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    " left join tool_types on (tt_pwsk_ref=tch_type)" +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tt_description like ?)" +
                    andNotNullQuantityWarehouse;

    /**
     * LIKE on the header catalog; all stocked items of a matching card are returned.
     */
    public static final String locationCatalogFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tch_catalog like ?)" +
                    andNotNullQuantityWarehouse;

    public static final String locationNameFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tch_name like ?)" +
                    andNotNullQuantityWarehouse;

    public static final String locationIndexFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tch_index like ?)" +
                    andNotNullQuantityWarehouse;

    /**
     * Item-level serial match with free stock required; inside quantities stay optional.
     */
    public static final String locationSerialNoFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tcd_serial_no like ?)" +
                    andNotNullQuantityWarehouse;

    /**
     * Status is tested per item through its status reference, with free stock required.
     */
    public static final String locationStatusFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    " left join status on (st_pwsk_ref=tcd_status)" +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (st_description like ?)" +
                    andNotNullQuantityWarehouse;

    /**
     * Group descriptions come from tool_groups through the header's group reference.
     */
    public static final String locationGroupFilter = "select * from tool_card_headers" +
                    joinCardItems +
                    " left join tool_groups on (tg_pwsk_ref=tch_group)" +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tg_description like ?)" +
                    andNotNullQuantityWarehouse;

    /**
     * Item-level inventory-id match with free stock required; an item with nothing positive inside
     * is still returned, with null qi_ columns.
     */
    public static final String locationInventoryFilter = "select * from tool_card_details" +
                    joinCardMasterTable +
                    joinNonZeroQuantityWarehouses +
                    joinNonZeroQuantityInside +
                    " where (tcd_inventory_id like ?)" +
                    andNotNullQuantityWarehouse;


}
