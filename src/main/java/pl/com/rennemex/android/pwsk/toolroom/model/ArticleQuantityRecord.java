/*
 * Holds an article's header and details together with two quantities, inside and outside, each
 * exposed both as a public final field and through an accessor.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import java.math.BigDecimal;

public class ArticleQuantityRecord {

    /**
     * No argument is checked, so any of them may be null and is stored as given.
     */
    public ArticleQuantityRecord(ArticleHeaderModel header, ArticleDetailsModel details,
                                         BigDecimal insideQuantity, BigDecimal outsideQuantity) {
        this.header = header;
        this.details = details;
        this.insideQuantity = insideQuantity;
        this.outsideQuantity = outsideQuantity;

    }

    public ArticleDetailsModel details() {
        return details;
    }

    public ArticleHeaderModel header() {
        return header;
    }


    public BigDecimal insideQuantity() {
        return insideQuantity;
    }

    public BigDecimal outsideQuantity() {
        return outsideQuantity;
    }
    public final ArticleHeaderModel header;
    public final ArticleDetailsModel details;
    public final BigDecimal insideQuantity;
    public final BigDecimal outsideQuantity;
}
