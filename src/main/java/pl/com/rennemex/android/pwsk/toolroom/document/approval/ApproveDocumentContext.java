/*
 * Holds shared static selection state for document approval: a document reference, an item
 * reference and a list position. One screen sets these, and another, such as the item edit screen,
 * reads the item reference.
 */
package pl.com.rennemex.android.pwsk.toolroom.document.approval;

public final class ApproveDocumentContext {
    private static long documentPwskRef;
    private static long itemPwskRef;
    /**
     * Minus one means no position is selected.
     */
    private static int  position = -1;

    public static long getDocumentPwskRef() {
        return documentPwskRef;
    }

    public static void setDocumentPwskRef(final long documentPwskRef) {
        ApproveDocumentContext.documentPwskRef = documentPwskRef;
    }

    public static long getItemPwskRef() {
        return itemPwskRef;
    }

    public static void setItemPwskRef(final long itemPwskRef) {
        ApproveDocumentContext.itemPwskRef = itemPwskRef;
    }

    public static int getPosition() {
        return position;
    }

    public static void setPosition(final int position) {
        // Any negative value collapses to the single "none" marker, so setPosition(-5) stores -1.
        ApproveDocumentContext.position = position < 0 ? -1 : position;
    }
}
