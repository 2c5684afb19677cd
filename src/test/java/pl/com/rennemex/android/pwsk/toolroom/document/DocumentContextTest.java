/*
 * Robolectric tests of the rules DocumentContext derives from the document type, run against a
 * StubServer with adam logged in and the context cleared before each test. The helper type changes
 * only the type ref of the shared context document, and the static queries are then read back:
 * which fields are mandatory, whether the data is complete, whether signing applies, default
 * source and destination locations, and grouping for returns. The last test stores a type 9
 * document with a problem item and checks that documentUpdate refuses it until the target
 * warehouse is set, then saves it and clears the problem flags.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import stubserver.StubServer;

/** The rules that the document type decides (DocumentContext), for adam in the main toolroom. */
@RunWith(RobolectricTestRunner.class)
public class DocumentContextTest {

    /**
     * Every loop walks these type refs and computes each expected value from the ref itself, so a
     * ref added here needs its expectation in every loop.
     */
    private static final List<Integer> TYPES = Arrays.asList(-4, 1, 2, 3, 4, 5, 9, 22, 23);

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        // Server and login come first; DocumentContext.clear runs last so each test starts from an
        // empty document.
        server = AppStart.startServer();
        AppStart.login("adam", "adam123");
        DocumentContext.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only the type ref changes, so contractor, place and warehouse refs set earlier stay on the
     * same document across calls.
     */
    private static void type(int type) {
        DocumentContext.getDocument().setDocumentTypeRef(type);
    }

    @Test
    public void requiredFieldsByType() {
        for (int type : TYPES) {
            type(type);
            // The contractor is required for every listed type except -4 and 9, and
            // isOfNoContractor must always be the opposite answer.
            assertEquals("contractor " + type, type != -4 && type != 9, DocumentContext.isContractorMandatory());
            assertEquals(DocumentContext.isContractorMandatory(), !DocumentContext.isOfNoContractor());
            // Only type 9 requires a target warehouse.
            assertEquals("target warehouse " + type, type == 9, DocumentContext.isWarehouseToMandatory());
            // the main toolroom asks for no place, order or cost centre
            assertFalse(DocumentContext.isPlaceMandatory() || DocumentContext.isOrderMandatory() || DocumentContext.isCostCenterMandatory());
        }
        // a warehouse that asks for them asks on issues and receipts from outside only
        UserContext.getWarehouse().setPlaceRequired(true);
        // The warehouse object from UserContext is changed in place, so these three flags stay set
        // for the rest of this test.
        UserContext.getWarehouse().setOrderRequired(true);
        UserContext.getWarehouse().setCostCenterRequired(true);
        for (int type : TYPES) {
            type(type);
            // For example type 5 gives asked true and type 9 gives false, the same for place,
            // order and cost centre.
            final boolean asked = type == 1 || type == 5 || type == 23;
            assertEquals(asked, DocumentContext.isPlaceMandatory());
            assertEquals(asked, DocumentContext.isOrderMandatory());
            assertEquals(asked, DocumentContext.isCostCenterMandatory());
        }

        final DocumentModel document = DocumentContext.getDocument();
        type(1);
        assertFalse(DocumentContext.isDocumentDataCorrect());
        document.setContractorRef(101L);
        document.setPlaceRef(1L);
        document.setOrderRef(1L);
        // Each set call adds to the same document: type 1 with contractor, place and order but no
        // cost centre still fails, and passes once the cost centre is set.
        assertFalse(DocumentContext.isDocumentDataCorrect());
        document.setCostCenterRef(1L);
        assertTrue(DocumentContext.isDocumentDataCorrect());
        // a transfer needs its target warehouse whatever else is given
        type(9);
        // The refs set for type 1 are still on the document here; only setting warehouseToRef to 2
        // turns the check true.
        assertFalse(DocumentContext.isDocumentDataCorrect());
        document.setWarehouseToRef(2L);
        assertTrue(DocumentContext.isDocumentDataCorrect());
    }

    @Test
    public void signingLocationsAndReturnsByType() {
        for (int type : TYPES) {
            type(type);
            // Signing applies to types -4, 1, 4, 5 and 23.
            assertEquals("signing " + type, Arrays.asList(-4, 1, 4, 5, 23).contains(type), DocumentContext.isSubjectToAuthorization());
            // returns take tools from the employees (-2), the rest from the warehouse (-1); a receipt from nowhere
            final long source = type == -4 || type == 4 || type == 23 ? -2L : type == 3 ? 0L : -1L;
            assertEquals("source " + type, source, DocumentContext.defaultSourceLocationRef());
            assertEquals(source != -2L, DocumentContext.isDocumentSourceLocationWarehouse());
            // The destination follows the same pattern: types 1, 5 and 23 give -2, type 2 gives 0,
            // and every other type gives -1.
            final long destination = type == 1 || type == 5 || type == 23 ? -2L : type == 2 ? 0L : -1L;
            assertEquals("destination " + type, destination, DocumentContext.getLocationDestinationRef());
        }
        // a return by group groups until something is chosen to group by
        type(23);
        // setGroupingOn makes the type 23 document a group return; setting a grouping place
        // switches that off.
        DocumentContext.setGroupingOn();
        assertTrue(DocumentContext.isToolsGroupReturn());
        DocumentContext.setGroupingPlaceRef(1L);
        assertFalse(DocumentContext.isToolsGroupReturn());
        // Grouping is turned on again before the type changes, so the type 4 checks below run with
        // grouping on.
        DocumentContext.setGroupingOn();
        // a simple return groups only once it has items
        type(4);
        assertTrue(DocumentContext.isToolsSimpleReturn());
        // Even with grouping on, type 4 with no items reports a simple return and no group return.
        assertFalse(DocumentContext.isToolsGroupReturn());
    }

    @Test
    public void updateRefusesIncompleteDataAndClearsProblems() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final SQLiteDatabase db = Database.getWritable();
        // A type 9 document with a contractor is written directly with insert, with one item that
        // refers to it by its pwsk ref and is marked as a problem.
        final DocumentModel stored = new DocumentModel(new DocumentTypeModel(9L));
        stored.setContractorRef(101L);
        stored.insert(db, true);
        final DocumentItemModel item = new DocumentItemModel();
        item.setDocumentPwskRef(stored.getPwskRef());
        item.setProblem(true);
        item.insert(db, true);
        // The context document takes the stored fields and is flagged as a problem; documentUpdate
        // then writes it and must clear this flag and the item's.
        DocumentContext.getDocument().copyFields(stored);
        DocumentContext.getDocument().setProblem(true);

        try {
            // Without warehouseToRef the update must throw; any exception type passes as long as
            // its message is the document_data_error string.
            DocumentContext.documentUpdate(context, db);
            fail("a transfer without its target warehouse was saved");
        } catch (Exception e) {
            assertEquals(context.getString(R.string.document_data_error), e.getMessage());
        }
        DocumentContext.getDocument().setWarehouseToRef(2L);
        DocumentContext.documentUpdate(context, db);
        // A DocumentModel built from the pwsk ref is what the checks read, so they see the state
        // after the update.
        final DocumentModel saved = new DocumentModel(stored.getPwskRef());
        assertEquals(2L, saved.getWarehouseToRef());
        // a transfer has no contractor
        assertEquals(0L, saved.getContractorRef());
        assertFalse(saved.isProblem());
        // No document_items row may still have di_problem=1 after the successful update.
        assertTrue(new SQLAccess(db).isQueryEmpty("select * from document_items where di_problem=1", null));
    }
}
