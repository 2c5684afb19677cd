/*
 * Holds string constants only, and as interface fields they are implicitly public, static and
 * final. The tag_ values name a table and keys written in upper case. The param_ values are dotted
 * keys, and most share a suffix with a tag_ constant, such as param_rfid_tid_address and
 * tag_rfid_tid_address. The app_ values and param_syncLastDate have no tag_ counterpart.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

public interface SharedParametersTable {
    /**
     * Table name for the tag_ keys below.
     */
    String tag_tableName = "USTAWIENIA";

    String tag_rfid_tid_address = "ADR_TID";
    String tag_rfid_tid_length = "LEN_TID";
    String tag_rfid_tid_or_epc = "TRYB_PRACY";
    String tag_rfid_key_codes = "KEY CODES";

    /**
     * The only tag_ key here with no param_ constant of the same suffix.
     */
    String tag_defaultCostCenter = "PODPOWIADAJ_MPK";
    String tag_afterInspectionDeadline = "BADANIE_BLOKADA";
    String tag_useLastPrice = "PODPOWIADAJ_OSTATNI_ZAKUP";
    String tag_indexUniqueness = "UNIKALNY_INDEKS";
    String tag_maxDaysWithoutSync = "MAX_DNI_BEZ_SYNCHRO";

    String param_rfid_tid_address = "param.tid.address";
    String param_rfid_tid_or_epc = "param.tid.or.epc";
    String param_rfid_tid_length = "param.tid.length";
    String param_rfid_key_codes = "param.collector.key.codes";

    String param_afterInspectionDeadline = "param.after.inspection.deadline";
    String param_useLastPrice = "param.use.last.price";
    String param_indexUniqueness = "param.index.uniqueness";
    String param_maxDaysWithoutSync = "param.max.days.without_sync";

    /**
     * Unlike the other param_ keys, this one uses spaces instead of dots.
     */
    String param_syncLastDate = "sync last date";
    String app_device_name = "app.device.name";
    String app_private_key = "app.private.key";
}
