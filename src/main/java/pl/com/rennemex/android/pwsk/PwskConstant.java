/*
 * Shared constants: date and time patterns, JSON and placeholder keys, sentinel references and
 * locations, true/false encodings, storage paths, Handler message codes, reader working modes,
 * RFID banks and application codes.
 */
package pl.com.rennemex.android.pwsk;

public final class PwskConstant {

    public static final long PWSK_NO_DATE = -1;
    /**
     * Patterns use SimpleDateFormat syntax: HH is the 24-hour clock, MM is the month, mm is
     * minutes and SSS is milliseconds.
     */
    public static final String FORMAT_DATE = "dd.MM.yyyy";
    public static final String FORMAT_TIME = "HH:mm:ss";
    public static final String FORMAT_TIME_SHORT = "HH:mm";
    public static final String FORMAT_TIME_FULL = "HH:mm:ss.SSS";
    public static final String FORMAT_DATE_TIME_SHORT = "yyyy.MM.dd HH:mm";
    public static final String FORMAT_DATE_TIME_SHORT_2 = "dd.MM.yyyy HH:mm";
    public static final String FORMAT_DATE_TIME_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_TIME_DEFAULT_2 = "dd.MM.yyyy HH:mm:ss";
    /**
     * Holds only digits and underscores, with no spaces or colons, so a formatted value can go
     * into a file name.
     */
    public static final String FORMAT_DATE_TIME_STAMP = "yyyy_MM_dd_HH_mm_ss";
    public static final String FORMAT_DATE_DEFAULT = "yyyy_MM_dd";
    public static final String FORMAT_DATE_DEFAULT_2 = "yyyy-MM-dd";

    public static final String PLACEHOLDER_PWSK_REFS = "PWSK_REFS";
    public static final String PLACEHOLDER_LIST = "LIST";

    public static final String JSON_LIST = "LIST";
    public static final String JSON_UUID_REF = "UUID";
    public static final String JSON_BARCODE = "BARCODE";
    public static final String JSON_RFID_CODE = "RFID";
    public static final String JSON_UHF_CODE = "RFID_UHF";

    public static final String JSON_NFC_CODE = "RFID_NFC";

    // Intent extra keys of the reader screens (NFCActivity, BarcodeReadActivity)
    public static final String broadcastMessage = "broadcastMessage";
    public static final String READ_REQUESTED = "READ_REQUESTED";

    /**
     * Reference and location sentinels come in long and String forms; each pair must hold the same
     * number, 0, -2 or -1, to match after conversion.
     */
    public static final long PWSK_REF_NULL = 0;
    public static final long LOCATION_USER_PWSK_DEFAULT_LONG = -2L;
    public static final long LOCATION_WAREHOUSE_PWSK_DEFAULT_LONG = -1L;
    public static final String PWSK_REF_NULL_STR = "0";
    public static final String LOCATION_USER_PWSK_DEFAULT ="-2";
    public static final String LOCATION_WAREHOUSE_PWSK_DEFAULT ="-1";

    public static final String PLACEHOLDER_BRANCH_REFS = "BranchRefs";

    public static final int COUNTER_STEP = 20;
    public static final int PWSK_FALSE_INT = 0;
    public static final int PWSK_TRUE_INT = 1;

    /**
     * Text forms of a boolean, paired with PWSK_FALSE_INT and PWSK_TRUE_INT as 0 and 1.
     */
    public static final String PWSK_FALSE = "n";
    public static final String PWSK_TRUE = "t";
    public static final String PWSK_BAR_SEPARATOR = "|";
    /**
     * String.split takes a regular expression, and a bare | there means an alternation of empty
     * patterns that splits between every character, so the bar is escaped.
     */
    public static final String PWSK_BAR_SEPARATOR_REGEXP = "\\|";
    public static final String PWSK_DOTS = "…";
    // base directory
    public static final String PWSK_DIR = "pwsk";
    /**
     * Written out in full rather than built from PWSK_DIR, so renaming the base directory means
     * editing all four paths.
     */
    public static final String PWSK_DIR_DATA = "pwsk/data";
    public static final String PWSK_DIR_DATA_IMPORT = "pwsk/data/import";
    public static final String PWSK_DIR_DATA_EXPORT = "pwsk/data/export";

    // Barcode handler
    public static final int HANDLER_MESSAGE_WHAT_BASE = 1000;
    /**
     * Offsets from the base give the message codes 900, 901 and 902.
     */
    public static final int HANDLER_MESSAGE_BARCODE = HANDLER_MESSAGE_WHAT_BASE - 100;
    public static final int HANDLER_MESSAGE_BARCODE_SCANNER_START = HANDLER_MESSAGE_WHAT_BASE - 99;
    public static final int HANDLER_MESSAGE_BARCODE_FAILURE = HANDLER_MESSAGE_WHAT_BASE - 98;

    // Working modes
    public static final String WORKING_MODE_Barcode = "0",
            WORKING_MODE_NFC = "1",
            WORKING_MODE_UHF_SINGLE = "2",
            WORKING_MODE_UHF_SEQUENTIAL = "3",
            WORKING_MODE_UHF = "4",
            WORKING_MODE_NONE = "-1";
    // RFID Banks
    public static final int RFID_BANK_TID = 0, RFID_BANK_EPC = 1;
    public static final String RFID_Mode_EPC = "1", RFID_Mode_TID = "0";
    // PWSK_APP_CODE
    public static final String PWSK_APP_CODE_RFID = "10";
    public static final String PWSK_APP_CODE_TOOLROOM = "11";
    public static final String PWSK_APP_CODE_INVENTORY = "12";
    public static final String PWSK_APP_CODE_ZEBRA_FX = "13";
    public static final String PWSK_APP_CODE_RFID_RECORDER = "14";
    public static final String PWSK_APP_CODE_URA4 = "15";
    public static final String PWSK_APP_CODE_RFID_TRANSPORT = "16";

    public static final String PWSK_APP_CODE_MOBILE_TRANSPORT = "16";
    public static final String PWSK_APP_CODE_UNKNOWN = "-1";

}
