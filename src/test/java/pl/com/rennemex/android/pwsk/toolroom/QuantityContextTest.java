/*
 * Tests of QuantityContext's limits on how much of a tool a document may take, run on the stub
 * server's data after a login before every test. The helpers follow the app's own steps. document
 * stores a new document of a type and contractor and makes it current in DocumentContext. tools
 * runs the tools preselection query for a barcode against that current document. item turns a
 * found tool into a stored document item. Availability depends on the current document type, its
 * contractor and the warehouse held in UserContext. Calling document or setWarehouseAndPermissions
 * therefore changes what later calls to available and item return.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.Translator;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionSQLBuild;
import stubserver.StubServer;

/** How much of a tool a document may take (QuantityContext), on the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class QuantityContextTest {

    /**
     * Contractor keys passed to document, where 0 stands for a document without a contractor.
     */
    private static final long JAN = 101L, ANNA = 102L;
    /**
     * Barcodes of the stub data's tools; DRILL is a unique tool, which the last assertions of
     * itemLimitedByItsLocationAndUniqueness rely on.
     */
    private static final String WRENCH = "5901234000013", HAMMER = "5901234000419", GLOVES = "5901234000020",
            DRILL = "NZ000001", GRINDER = "NZ000005";

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = AppStart.startServer();
        AppStart.login("adam", "adam123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new document of the type, stored and made current as the document screen does. */
    private static void document(long type, long contractor) {
        // Cleared first so that nothing of the previous document stays in the context when a test
        // switches types.
        DocumentContext.clear();
        final DocumentModel document = new DocumentModel(new DocumentTypeModel(type));
        document.setContractorRef(contractor);
        document.insert(Database.getWritable(), true);
        // Copying the stored document's fields into the context's own document carries over what
        // the insert filled in.
        DocumentContext.getDocument().copyFields(document);
        // A contractor key of 0 leaves the context without a contractor, as on documents that take
        // none.
        DocumentContext.setContractor(contractor == 0 ? null : new ContractorModel(contractor));
    }

    /** The rows in which the current document finds the tool with this code. */
    private static List<ArticleCardModel> tools(String barcode) {
        final ToolsPreselectionSQLBuild query = new ToolsPreselectionSQLBuild(3, barcode);
        final List<ArticleCardModel> tools = new ArrayList<>();
        // One barcode can give several rows, one per location; the hammer gives two.
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery("test", query.getSelection(), query.getSelectionArgs())) {
            while (cursor.moveToNext()) tools.add(new ArticleCardModel(cursor));
        }
        return tools;
    }

    private static BigDecimal available(String barcode) {
        // Only the first row is used, so a barcode with no rows fails here, as DRILL would before
        // it is marked for receipt.
        return QuantityContext.getArticleCardAvailableQuantity(tools(barcode).get(0));
    }

    /** The tool put on the current document and stored, as the item tasks do. */
    private static DocumentItemModel item(ArticleCardModel tool) {
        final SQLiteDatabase db = Database.getWritable();
        final DocumentItemModel item = Translator.toolToDocumentItem(RuntimeEnvironment.getApplication(), db, DocumentContext.getDocument(), tool);
        item.insert(db, true);
        return item;
    }

    private static void assertQuantity(int expected, BigDecimal actual) {
        // Stripping zeros and printing plainly makes equal values compare equal whatever their
        // scale: 12.000 gives "12", and 10, which stripping turns into 1E+1, still prints as "10".
        assertEquals(Integer.toString(expected), actual.stripTrailingZeros().toPlainString());
    }

    @Test
    public void toolAvailableByDocumentType() {
        // the main toolroom: 12 wrenches, 2 of them with Anna Nowak
        for (long type : new long[] {2, 9, 22}) {
            document(type, 0);
            assertQuantity(12, available(WRENCH));
        }
        // With a contractor set, only the wrenches held by that contractor count.
        document(4, ANNA);
        assertQuantity(2, available(WRENCH));
        document(23, JAN);
        assertQuantity(2, available(WRENCH));
        // a receipt takes one at a time, and no unique tool unless it is marked for receipt
        document(3, ANNA);
        assertQuantity(1, available(WRENCH));
        // The drill stays out of a receipt's search until its details accept goods receipt.
        assertTrue(tools(DRILL).isEmpty());
        // Marks the details with key 1 as accepted for receipt, which the next line shows lets the
        // drill in.
        new ArticleDetailsModel(1L).updateGoodsReceiptAcceptance(Database.getWritable(), true);
        assertQuantity(1, available(DRILL));
        // issues from a work-safety warehouse follow the employee's card: two pairs of gloves a period
        document(1, JAN);
        assertQuantity(2, available(GLOVES));
        // the other warehouse has seven wrenches and no work-safety rules
        UserContext.setWarehouseAndPermissions(new WarehouseModel(2L));
        for (long type : new long[] {1, 5}) {
            document(type, JAN);
            assertQuantity(7, available(WRENCH));
        }
    }

    @Test
    public void itemLimitedByItsLocationAndUniqueness() {
        document(2, 0);
        // the hammer: 3 in A-1, 2 in A-2
        final List<ArticleCardModel> hammers = tools(HAMMER);
        assertEquals(2, hammers.size());
        for (ArticleCardModel hammer : hammers) {
            final DocumentItemModel item = item(hammer);
            // Each item is limited by the stock of its own source location: location 1 holds 3
            // hammers, the other holds 2.
            final int inLocation = item.getSourceLocationRef() == 1L ? 3 : 2;
            assertQuantity(inLocation, QuantityContext.getDocumentItemAvailableQuantity(item));
        }
        final DocumentItemModel drill = item(tools(DRILL).get(0));
        assertQuantity(1, QuantityContext.getDocumentItemAvailableQuantity(drill));
        assertQuantity(1, QuantityContext.getDocumentItemRemainingQuantity(drill));
        // a unique tool can only go from nothing to one
        assertFalse(QuantityContext.canIncreaseQuantity(drill));
        drill.setQuantity(BigDecimal.ZERO);
        assertTrue(QuantityContext.canIncreaseQuantity(drill));
        // A null item can never be increased.
        assertFalse(QuantityContext.canIncreaseQuantity(null));
    }

    @Test
    public void moveWithinTheWarehouseNeedsAnotherLocation() {
        UserContext.setWarehouseAndPermissions(new WarehouseModel(2L));
        document(22, 0);
        final DocumentItemModel item = item(tools(WRENCH).get(0));
        assertQuantity(6, QuantityContext.getDocumentItemRemainingQuantity(item));
        // When the destination equals the source, the move has nowhere to go and nothing remains
        // to move.
        item.setDestinationLocationRef(item.getSourceLocationRef());
        assertQuantity(0, QuantityContext.getDocumentItemRemainingQuantity(item));
        // A second item, for the grinder, keeps a remaining quantity of one on the same document.
        assertQuantity(1, QuantityContext.getDocumentItemRemainingQuantity(item(tools(GRINDER).get(0))));
    }
}
