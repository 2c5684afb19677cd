/*
 * Fixes DocumentItemsByUHFTask to barcode lookups through its column and criterion arguments. It
 * adds no behaviour, so all querying and messaging happen in the superclass.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.os.Handler;

/**
 * Task: Get document items by barcode. It runs as DocumentItemsByUHFTask does, matching the
 * document's items on the tool card's barcode and preselecting by barcode (criterion 3).
 */
public final class DocumentItemsByBarcodeTask extends DocumentItemsByUHFTask {

    public DocumentItemsByBarcodeTask(Context context, Handler handler, String barcode) {
        super(context, handler, barcode, "tcd_barcode", 3);
    }
}
