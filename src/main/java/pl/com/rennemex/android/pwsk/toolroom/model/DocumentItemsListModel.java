/*
 * Row model for a document item list that pairs an item with its article and a flag for collapsing
 * unique serials; count is its only mutable field.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public class DocumentItemsListModel {

    public DocumentItemsListModel(DocumentItemModel documentItem, ArticleModel itemArticle, boolean collapseUniqueSerial) {
        this.documentItem = documentItem;
        this.itemArticle = itemArticle;
        this.collapseUniqueSerial = collapseUniqueSerial;
    }

    public int getCount() {
        return count;
    }

    public DocumentItemModel getDocumentItem() {
        return documentItem;
    }

    public ArticleModel getItemArticle() {
        return itemArticle;
    }

    public boolean isCollapseUniqueSerial() {
        return collapseUniqueSerial;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Defaults to 1; setCount replaces it without any range check, and the field is public, so it
     * can also be changed directly.
     */
    public int count = 1;
    public final DocumentItemModel documentItem;
    public final ArticleModel itemArticle;
    public final boolean collapseUniqueSerial;
}
