/*
 * Holds shared constants: preference and JSON key strings, lookup and document type codes, and
 * integer message codes grouped by family. Each message family is a private base plus a small
 * offset, so the families sit in separate hundreds: 1000s login and update, 1100s sync, 1200s
 * batch, 1300s statistics, 1400s documents, 1500s tools, 1600s employees. ToolroomUtils reads
 * SharedPreferences entries under several PARAM_* keys, and UserContext removes the logged user
 * and password entries.
 */
package pl.com.rennemex.android.pwsk.toolroom;

public final class ToolroomConstant {

    /**
     * LOCATION_TYPE_USER_LONG and LOCATION_TYPE_USER hold the same value 0, once as a long and
     * once as a string. Changing one without the other would make numeric and text comparisons
     * disagree.
     */
    public static final long LOCATION_TYPE_USER_LONG = 0;
    public static final String LOCATION_TYPE_USER = "0";            //  type: 0 - user
    public static final long INTER_LOCATION_SHIFT_CONTRACTOR_DEFAULT_PWSK_REF = -6;
    public static final long LIQUIDATOR_CONTRACTOR_DEFAULT_PWSK_REF = 4;

    /**
     * Document type codes are not contiguous and DOCUMENT_TYPE_ZWS is negative. Code must not use
     * them as array indexes or assume a meaningful order.
     */
    public static final int DOCUMENT_TYPE_RW = 1;
    public static final int DOCUMENT_TYPE_LT = 2;
    public static final int DOCUMENT_TYPE_PZ = 3;
    public static final int DOCUMENT_TYPE_ZW = 4;
    public static final int DOCUMENT_TYPE_RWZ = 5;
    public static final int DOCUMENT_TYPE_MMM = 9;
    public static final int DOCUMENT_TYPE_ML = 22;
    public static final int DOCUMENT_TYPE_PRZ = 23;
    public static final int DOCUMENT_TYPE_ZWS = -4;

    /**
     * Search-mode codes: FIND_BY_DEFAULT is -1, the field searches run from 0 to 8 without gaps,
     * and FIND_BY_UHF jumps to 10, so no mode uses 9. A new mode needs a value not already listed.
     */
    public static final int FIND_BY_DEFAULT = -1;
    public static final int FIND_BY_NAME = 0;
    public static final int FIND_BY_INDEX = 1;
    public static final int FIND_BY_CATALOG_NUMBER = 2;
    public static final int FIND_BY_BARCODE = 3;
    public static final int FIND_BY_SERIAL_NUMBER = 4;
    public static final int FIND_BY_INVENTORY_NUMBER = 5;
    public static final int FIND_BY_STATUS = 6;
    public static final int FIND_BY_GROUP = 7;
    public static final int FIND_BY_TYPE = 8;
    public static final int FIND_BY_UHF = 10;

    /**
     * LOGIN_BASE is private, so callers only see the derived codes. For example,
     * UPDATE_DOWNLOADING_PROGRESS is 1000 + 11 = 1011. Offsets must stay below 100 or codes would
     * run into the sync range at 1100.
     */
    private static final int LOGIN_BASE = 1000;
    public static final int UPDATE_CHECKING = LOGIN_BASE + 1;
    public static final int UPDATE_CHECKING_FAILURE = LOGIN_BASE + 2;
    public static final int UPDATE_CHECKED = LOGIN_BASE + 3;
    public static final int UPDATE_DOWNLOADING = LOGIN_BASE + 10;
    public static final int UPDATE_DOWNLOADING_PROGRESS = LOGIN_BASE + 11;
    public static final int UPDATE_DOWNLOADING_FAILURE = LOGIN_BASE + 12;
    public static final int UPDATE_DOWNLOADED = LOGIN_BASE + 13;

    public static final int LOGIN_ONLINE_ISSUE = LOGIN_BASE + 20;
    public static final int LOGIN_ACCEPTED = LOGIN_BASE + 21;

    /**
     * Only the string values are matched, not the constant names. Renaming a constant is harmless,
     * but changing a value changes which key is found.
     */
    public static final String JSON_TABLE_NAME = "USTAWIENIA";
    public static final String JSON_RFID_TID_OR_EPC = "TRYB_PRACY";
    public static final String JSON_RFID_TID_ADDRESS = "ADR_TID";
    public static final String JSON_RFID_TID_LENGTH = "LEN_TID";
    public static final String JSON_INDEX_UNIQUENESS = "UNIKALNY_INDEKS";
    public static final String JSON_USE_LAST_PRICE = "PODPOWIADAJ_OSTATNI_ZAKUP";
    public static final String JSON_MAX_DAYS_WITHOUT_SYNC = "MAX_DNI_BEZ_SYNCHRO";

    /**
     * ToolroomUtils reads these three keys. UserContext.resetContextUserKeys removes only the user
     * and password keys and leaves the last sync date in place.
     */
    public static final String PARAM_LOGGED_USER_KEY = "logged user";
    public static final String PARAM_LOGGED_PASSWORD_KEY = "logged password";
    public static final String PARAM_SYNC_LAST_DATE = "sync last date";

    /**
     * ToolroomUtils reads PARAM_TID_OR_EPC and PARAM_MAX_DAYS_WITHOUT_SYNC as ints,
     * PARAM_USE_LAST_PRICE as a boolean, and PARAM_APP_PRIVATE_KEY and PARAM_APP_DEVICE_NAME as
     * strings. Each key must always be stored with the same type, because SharedPreferences
     * getters throw ClassCastException when the stored type differs.
     */
    public static final String PARAM_INDEX_UNIQUENESS = "param.index.uniqueness";
    public static final String PARAM_TID_OR_EPC = "param.tid.or.epc";
    public static final String PARAM_TID_ADDRESS = "param.tid.address";
    public static final String PARAM_TID_LENGTH = "param.tid.length";
    public static final String PARAM_USE_LAST_PRICE = "param.use.last.price";
    public static final String PARAM_MAX_DAYS_WITHOUT_SYNC = "param.max.days.without_sync";
    public static final String PARAM_AFTER_INSPECTION_DEADLINE = "param.after.inspection.deadline";
    public static final String PARAM_APP_PRIVATE_KEY = "app.private.key";
    public static final String PARAM_APP_DEVICE_NAME = "app.device.name";

    /**
     * A single Unicode horizontal ellipsis character, not three periods.
     */
    public static final String DOTS = "\u2026";

    /**
     * Sync codes run from 1101 to 1121, and the photo sync codes follow at 1130 to 1132. All of
     * them derive from SYNC_BASE.
     */
    private static final int SYNC_BASE = 1100;
    public static final int SYNC_IN_PROGRESS = SYNC_BASE + 1;
    public static final int SYNC_MESSAGE = SYNC_BASE + 2;
    public static final int SYNC_IMPORT_FAILURE = SYNC_BASE + 10;
    public static final int SYNC_EXPORT_FAILURE = SYNC_BASE + 11;
    public static final int SYNC_EXCEPTION = SYNC_BASE + 12;
    public static final int SYNC_CANCELLED = SYNC_BASE + 20;
    public static final int SYNC_COMPLETED = SYNC_BASE + 21;

    public static final int SYNC_PHOTO_COMPLETED = SYNC_BASE + 30;
    public static final int SYNC_PHOTO_EXCEPTION = SYNC_BASE + 31;
    public static final int SYNC_PHOTO_CANCELLED = SYNC_BASE + 32;

    /**
     * Batch outcome codes are 1201 to 1203.
     */
    private static final int BATCH_TASK_BASE = 1200;
    public static final int DOCUMENT_ITEMS_BATCH_FAILURE = BATCH_TASK_BASE + 1;
    public static final int DOCUMENT_ITEMS_BATCH_PROGRESS = BATCH_TASK_BASE + 2;
    public static final int DOCUMENT_ITEMS_BATCH_COMPLETED = BATCH_TASK_BASE + 3;

    /**
     * Batch operation kinds are the signed values -1, 0 and 1. They lie outside the 12xx message
     * range and share values with FIND_BY_DEFAULT, FIND_BY_NAME and FIND_BY_INDEX, so only the
     * context tells them apart.
     */
    public static final int ITEMS_BATCH_DELETE = -1;
    public static final int ITEMS_BATCH_UPDATE = 0;
    public static final int ITEMS_BATCH_INSERT = 1;

    /**
     * Statistics codes are 1301 to 1303.
     */
    private static final int STATISTICS_BASE = 1300;
    public static final int STATISTICS_REJECTED = STATISTICS_BASE + 1;
    public static final int STATISTICS_DUPLICATED = STATISTICS_BASE + 2;
    public static final int STATISTICS_ACCEPTED = STATISTICS_BASE + 3;

    /**
     * Document codes here take 1401 to 1406 and 1410 to 1413. A new document code must also avoid
     * 1450 to 1458, which are used by the approval codes further down.
     */
    private static final int DOCUMENT_BASE = 1400;
    public static final int DOCUMENT_CREATION_FAILURE = DOCUMENT_BASE + 1;
    public static final int DOCUMENT_CREATION_SUCCESSFUL = DOCUMENT_BASE + 2;
    public static final int DOCUMENT_SAVE_UHF = DOCUMENT_BASE + 3;
    public static final int DOCUMENT_SAVE_FAILURE = DOCUMENT_BASE + 4;
    public static final int DOCUMENT_SAVE_SUCCESSFUL = DOCUMENT_BASE + 5;
    public static final int DOCUMENT_DELETION_COUNT_DOWN = DOCUMENT_BASE + 6;
    public static final int DOCUMENT_ITEMS_LIST_BUILT = DOCUMENT_BASE + 10;
    public static final int DOCUMENT_ITEM_WHS_EXCHANGE_REASON_CORRECT = DOCUMENT_BASE + 11;
    public static final int DOCUMENT_ITEM_WHS_EXCHANGE_REASON_ISSUE = DOCUMENT_BASE + 12;
    public static final int DOCUMENT_ITEM_DUPLICATION_DETECTED = DOCUMENT_BASE + 13;

    /**
     * Tool codes are grouped in tens per operation on base 1500: selection 1510s, pre-selection
     * 1520s, card delete 1530s, card save 1540s, header 1550s, details 1560s and list building
     * 1580s.
     */
    private static final int TOOLS_BASE = 1500;
    public static final int TOOLS_MULTIPLICATION_DETECTED = TOOLS_BASE + 1;
    public static final int TOOLS_DUPLICATION_DETECTED = TOOLS_BASE + 2;
    public static final int TOOLS_SELECTION_PROGRESS = TOOLS_BASE + 10;
    public static final int TOOLS_SELECTION_COMPLETED = TOOLS_BASE + 11;
    public static final int TOOLS_SELECTION_RELEASE_ISSUE = TOOLS_BASE + 12;
    public static final int TOOLS_PRE_SELECTION_ACCESS_RIGHT_ISSUE = TOOLS_BASE + 20;
    public static final int TOOLS_PRE_SELECTION_WHS_ISSUE = TOOLS_BASE + 21;
    public static final int TOOLS_PRE_SELECTION_FAILED = TOOLS_BASE + 22;
    public static final int TOOLS_PRE_SELECTION_CANCEL = TOOLS_BASE + 23;
    public static final int TOOLS_PRE_SELECTION_COMPLETED = TOOLS_BASE + 24;

    public static final int TOOL_CARD_DELETE_FAILURE = TOOLS_BASE + 30;
    public static final int TOOL_CARD_DELETE_SUCCESSFUL = TOOLS_BASE + 31;

    public static final int TOOL_CARD_SAVE_FAILURE = TOOLS_BASE + 40;
    public static final int TOOL_CARD_SAVE_SUCCESSFUL = TOOLS_BASE + 41;

    public static final int TOOL_CARD_HEADER_SAVE_FAILURE = TOOLS_BASE + 50;
    public static final int TOOL_CARD_HEADER_SAVE_SUCCESSFUL = TOOLS_BASE + 51;
    public static final int TOOL_CARD_DETAILS_CREATION_FAILURE = TOOLS_BASE + 60;
    public static final int TOOL_CARD_DETAILS_CREATION_SUCCESSFUL = TOOLS_BASE + 61;
    public static final int TOOL_CARD_DETAILS_SAVE_FAILURE = TOOLS_BASE + 62;
    public static final int TOOL_CARD_DETAILS_SAVE_SUCCESSFUL = TOOLS_BASE + 63;

    public static final int TOOL_CARDS_LIST_BUILT = TOOLS_BASE + 80;
    public static final int TOOL_CARDS_LIST_BUILD_PROGRESS = TOOLS_BASE + 81;

    /**
     * Employee codes are 1601, 1602, 1610 and 1611.
     */
    private static final int EMPLOYEES_BASE = 1600;
    public static final int EMPLOYEES_LIST_BUILDING = EMPLOYEES_BASE + 1;
    public static final int EMPLOYEES_LIST_BUILT = EMPLOYEES_BASE + 2;
    public static final int EMPLOYEE_ARTICLES_COLLECTING = EMPLOYEES_BASE + 10;
    public static final int EMPLOYEE_ARTICLES_COLLECTED = EMPLOYEES_BASE + 11;

    /**
     * These approval codes sit after the employee block but derive from DOCUMENT_BASE, which
     * places them at 1450 to 1458 inside the document range.
     */
    public static final int DOCUMENT_APPROVE_FAILURE = DOCUMENT_BASE + 50;
    public static final int DOCUMENT_APPROVE_STATUS_UPDATED = DOCUMENT_BASE + 51;
    public static final int DOCUMENTS_APPROVE_LIST_PROGRESS = DOCUMENT_BASE + 52;
    public static final int DOCUMENTS_APPROVE_LIST_BUILT = DOCUMENT_BASE + 53;
    public static final int DOCUMENTS_APPROVE_LIST_REFRESH_REQUEST = DOCUMENT_BASE + 54;
    public static final int DOCUMENT_APPROVE_ITEM_EDIT_FAILURE = DOCUMENT_BASE + 55;
    public static final int DOCUMENT_APPROVE_ITEM_EDIT_SUCCESSFUL = DOCUMENT_BASE + 56;
    public static final int DOCUMENT_APPROVE_ITEM_FAILURE = DOCUMENT_BASE + 57;
    public static final int DOCUMENT_APPROVE_ITEM_MISSED = DOCUMENT_BASE + 58;

    /**
     * Both folder constants begin with a slash, while REPORT is a bare file name.
     */
    public static final String EXPORT_FOLDER = "/export";
    public static final String IMPORT_FOLDER = "/import";
    public static final String REPORT = "report.txt";

    /**
     * Uppercase tag names kept verbatim. As with the JSON keys, the value is what counts.
     */
    public static final String TAG_CONTENT_APP_UUID = "STANOWISKO_UUID";
    public static final String TAG_CONTENT_DELETE = "USUNIETE";
    public static final String TAG_CONTENT_VERSION = "WERSJA";
    public static final String TAG_CONTENT_APP_NAME = "STANOWISKO_OPIS";

    /**
     * The flag ends with a space, so text placed directly after it starts one space apart.
     */
    public static final String ARTICLE_LIQUIDATED_FLAG = "(L) ";

    /**
     * Two placeholder values differ from their constant names: PLACEHOLDER_WAREHOUSES_TO_REFS
     * holds WAREHOUSE_TO_REFS and PLACEHOLDER_WHS_GROUP_REFS holds WHS_GROUPS. Any search must use
     * the value.
     */
    public static final String PLACEHOLDER_WAREHOUSE_REFS = "WAREHOUSE_REFS";
    public static final String PLACEHOLDER_WAREHOUSES_TO_REFS = "WAREHOUSE_TO_REFS";
    public static final String PLACEHOLDER_WHS_GROUP_REFS = "WHS_GROUPS";

}
