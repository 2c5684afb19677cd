/*
 * Static state shared by the employee screens: the selected employee, its source and the
 * article-list filter flags.
 */
package pl.com.rennemex.android.pwsk.toolroom.employee;

import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;

/**
 * Kontekst aktywnosci z danymi pracownika
 */
public final class EmployeeContext {
    /**
     * Zrodla dzialania na danych odbiorcy
     */
    public static final int sourceDefault = 0;
    public static final int sourceNFC     = 1;
    public static final int sourceBarcode = 2;
    public static final int sourceUHF     = 3;

    /**
     * Dane pracownika
     */
    public static ContractorModel employee;
    public static int source;
    public static String condition = "";
    /**
     * True when only the current warehouse is listed; EmployeeArticlesListActivity sets it true in
     * onCreate and changes it from its checkbox.
     */
    public static boolean isCurrentWarehouse;
    public static boolean isStatesSplitOn;
}
