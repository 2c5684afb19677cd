/*
 * Holds two final references for the batch task: the document item before editing and its edited
 * copy.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;

public final class DocumentItemPair {

    private final DocumentItemModel oldItem;
    private final DocumentItemModel newItem;

    public DocumentItemPair(DocumentItemModel oldItem, DocumentItemModel newItem) {
        this.oldItem = oldItem;
        this.newItem = newItem;
    }

    public DocumentItemModel oldItem() {
        return oldItem;
    }

    public DocumentItemModel newItem() {
        return newItem;
    }
}
