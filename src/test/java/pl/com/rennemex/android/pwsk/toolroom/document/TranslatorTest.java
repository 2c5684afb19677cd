/*
 * Checks the flags that Translator.toolToDocumentItem sets on a new document item, with no screens
 * involved. tool() resets DocumentContext, gives the document a type and a contractor, and loads
 * the tool card by its code. item() passes that card, with the current document, to Translator.
 * Between calls the tests change the card's JSON lists, its terms or a term's UI type, so each
 * rule is seen switching on and off. In the flagged cases checked here the item gets quantity zero
 * and a pending resolution; in unflagged ones it gets quantity one.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.TermModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsPreselectionSQLBuild;
import stubserver.StubServer;

/** The rules by which a tool put on a document is blocked or flagged (Translator), on the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    /**
     * Contractor refs used as the document's contractor. DISPOSAL_ACCOUNT lacks the training term
     * that JAN holds.
     */
    private static final long JAN = 101L, PIOTR = 103L, DISPOSAL_ACCOUNT = 4L;
    private static final String GRINDER = "NZ000005", DAMAGED_HAMMER = "5901234000419";

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = AppStart.startServer();
        AppStart.login("adam", "adam123");
        // the warehouse without work-safety rules
        UserContext.setWarehouseAndPermissions(new WarehouseModel(2L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The tool with this code as the document of this type finds it in the current warehouse. */
    private static ArticleCardModel tool(int documentType, long contractor, String barcode) {
        // Clearing first keeps the type and contractor from a previous call out of the new
        // document.
        DocumentContext.clear();
        DocumentContext.getDocument().setDocumentTypeRef(documentType);
        DocumentContext.setContractor(new ContractorModel(contractor));
        final ToolsPreselectionSQLBuild query = new ToolsPreselectionSQLBuild(3, barcode);
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery("test", query.getSelection(), query.getSelectionArgs())) {
            // The code must be found in the current warehouse, so a missing card fails here rather
            // than inside Translator.
            assertTrue(cursor.moveToFirst());
            return new ArticleCardModel(cursor);
        }
    }

    private static DocumentItemModel item(ArticleCardModel tool) {
        return Translator.toolToDocumentItem(RuntimeEnvironment.getApplication(), Database.getWritable(), DocumentContext.getDocument(), tool);
    }

    @Test
    public void blockedStatusStopsAnIssueOnly() {
        final DocumentItemModel issued = item(tool(1, JAN, DAMAGED_HAMMER));
        assertTrue(issued.isStatusBlockade());
        assertTrue(issued.getStatusBlockadeDescription().startsWith("W naprawie"));
        assertTrue(issued.isResolutionPending());
        // compareTo ignores scale, so a zero written as 0.00 also passes.
        assertEquals(0, BigDecimal.ZERO.compareTo(issued.getQuantity()));
        // an employee allowed blocked tools gets it
        assertFalse(item(tool(1, PIOTR, DAMAGED_HAMMER)).isStatusBlockade());
        // a transfer checks no status
        final DocumentItemModel moved = item(tool(9, 0L, DAMAGED_HAMMER));
        // With contractor 0, the transfer item comes out with nothing pending and quantity one.
        assertFalse(moved.isResolutionPending());
        assertEquals(0, BigDecimal.ONE.compareTo(moved.getQuantity()));
    }

    @Test
    public void accessListsRefuseOtherEmployees() throws Exception {
        final ArticleCardModel grinder = tool(1, JAN, GRINDER);
        assertFalse(item(grinder).isAccessDenied());
        // An access list holding only 102 leaves out JAN (101), and the refusal text names the
        // refused contractor.
        grinder.getCardMaster().setAccessContractor(new JSONArray("[102]"));
        final DocumentItemModel refused = item(grinder);
        assertTrue(refused.isAccessDenied());
        assertTrue(refused.getAccessDeniedDescription().contains("Jan Kowalski"));
        grinder.getCardMaster().setAccessContractor(new JSONArray("[101]"));
        // JAN is now on the contractor list, but the workplace list alone still denies him, so
        // either list can refuse.
        grinder.getCardMaster().setAccessWorkplace(new JSONArray("[2]"));
        assertTrue(item(grinder).isAccessDenied());
    }

    @Test
    public void expiredTermsWarnOrBlockByTheirKind() throws Exception {
        final ArticleCardModel grinder = tool(1, JAN, GRINDER);
        grinder.getCardItem().setTerms(new JSONArray().put(new JSONObject().put("TERMIN_PK", 1).put("TERMIN_DATA", "2999-01-01")));
        // A term dated far ahead raises nothing.
        assertFalse(item(grinder).isResolutionPending());
        grinder.getCardItem().setTerms(new JSONArray().put(new JSONObject().put("TERMIN_PK", 1).put("TERMIN_DATA", "2001-01-01")));
        final DocumentItemModel overdue = item(grinder);
        // A past date only warns for this term and zeroes the quantity; the warning text holds the
        // term's name and its date.
        assertTrue(overdue.isTermWarning());
        assertFalse(overdue.isTermBlockade());
        assertTrue(overdue.getTermWarningDescription().contains("Przegląd okresowy: 2001-01-01"));
        assertEquals(0, BigDecimal.ZERO.compareTo(overdue.getQuantity()));

        // a tool that wants its holder trained (term 2): an account without that term is flagged, by the term's kind
        grinder.getCardItem().setTerms(new JSONArray());
        grinder.getCardMaster().setContractorTerms(new JSONArray("[2]"));
        // JAN holds term 2, so he passes; the account set next lacks it and is warned.
        assertFalse(item(grinder).isResolutionPending());
        DocumentContext.setContractor(new ContractorModel(DISPOSAL_ACCOUNT));
        assertTrue(item(grinder).isTermWarning());
        final SQLiteDatabase db = Database.getWritable();
        final TermModel training = new TermModel(2L);
        training.setUiType(2);
        // Setting term 2's UI type to 2 and writing it turns the same missing term into a blockade
        // instead of a warning.
        training.update(db, true);
        final DocumentItemModel untrained = item(grinder);
        assertTrue(untrained.isTermBlockade());
        assertFalse(untrained.isTermWarning());
        assertTrue(untrained.getTermBlockadeDescription().contains("Szkolenie BHP"));
    }
}
