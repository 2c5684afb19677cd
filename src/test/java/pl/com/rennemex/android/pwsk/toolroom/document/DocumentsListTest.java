/*
 * Checks the list of documents not yet sent. One disposal document with one item is written
 * straight into the database through the model classes, and the list must show it, open it for
 * editing, delete it together with its item and start a new document. The edit button starts
 * disabled, so each action first selects the row through performItemClick.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;

@RunWith(RobolectricTestRunner.class)
public class DocumentsListTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void documentsNotYetSentOpenedEditedDeleted() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        // a disposal document with one item, written through the app's models
        final SQLiteDatabase db = Database.getWritable();
        final DocumentModel written = new DocumentModel(new DocumentTypeModel(2L));
        // The pwsk ref and the number are read only after insert, and the item links to the
        // document through that ref.
        written.insert(db, true);
        final DocumentItemModel item = new DocumentItemModel();
        item.setDocumentPwskRef(written.getPwskRef());
        item.setQuantity(BigDecimal.ONE);
        item.insert(db, true);
        // The list and the header show the model's number after the "LT " prefix for this type.
        final String number = "LT " + written.getNumber();

        main.findViewById(R.id.app_menu_documents_list).performClick();
        final DocumentsListActivity list = AppStart.next(main, DocumentsListActivity.class).get();
        final ListView rows = list.findViewById(android.R.id.list);
        assertTrue(AppStart.idleUntil(() -> rows.getChildCount() == 1));
        assertTrue(AppStart.screenText(rows).contains(number));
        assertTrue(AppStart.screenText(rows).contains("Likwidacja"));
        // No row is selected yet, so edit is off.
        assertFalse(list.findViewById(R.id.edit).isEnabled());

        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        list.findViewById(R.id.edit).performClick();
        final DocumentActivity document = AppStart.next(list, DocumentActivity.class).get();
        assertEquals(number, ((TextView) document.findViewById(R.id.doc_number)).getText().toString());
        // The items button shows the item count in brackets, here the one item written above.
        assertEquals("[1] " + document.getString(R.string.action_document_items),
                ((TextView) document.findViewById(R.id.button_items)).getText().toString());
        AppStart.returnResult(list, document);

        // Returning from the header rebuilds the list, so the row is waited for before it is
        // selected again.
        assertTrue(AppStart.idleUntil(() -> rows.getChildCount() == 1));
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        list.findViewById(R.id.delete).performClick();
        AppStart.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        final SQLAccess sql = new SQLAccess(Database.getReadable());
        assertTrue(AppStart.idleUntil(() -> rows.getChildCount() == 0));
        assertTrue(sql.isQueryEmpty("select * from documents", null));
        // Deleting the document also removes its item, which leaves both tables empty.
        assertTrue(sql.isQueryEmpty("select * from document_items", null));

        list.findViewById(R.id.create).performClick();
        // Create starts a fresh DocumentActivity without any row being chosen.
        assertEquals(DocumentActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
