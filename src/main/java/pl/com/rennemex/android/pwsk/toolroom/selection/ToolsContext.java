/*
 * Declares int constants with distinct values in two blocks, 6101 to 6103 and 6110 to 6116, so
 * callers can compare a received code against them.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

/**
 * To jest kontekst wywołań odnoszących się do pobierania narzędzi i zestawów
 */
public final class ToolsContext {

    /**
     * Values 6104 to 6109 are left unused between the two blocks.
     */
    public static final int progress = 6101;
    public static final int cancelled = 6102;
    public static final int failure = 6103;
    public static final int toolDuplication = 6110;
    public static final int toolMultiplicity = 6111;
    public static final int toolWHSIssue = 6112;
    public static final int toolReleaseFailure = 6113;
    public static final int preselectionDone = 6114;
    public static final int selectionDone = 6115;
    public static final int accessRightIssue = 6116;
}
