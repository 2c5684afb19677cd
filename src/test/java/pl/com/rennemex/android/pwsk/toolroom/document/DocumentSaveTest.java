/*
 * Saves documents end to end on the emulated app and checks what the server received. A test logs
 * in, creates a document from the dashboard, adds one tool by code through addWrench, presses the
 * save button and answers its dialog, then runs the dashboard sync through sync(). The order
 * matters: addWrench expects the document screen to be in front, and sync() returns only documents
 * from exports that arrived after its own start. The server comes from the JUnit rule, and the tag
 * property is cleared after each test so it never reaches the next one.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.SyncActivity;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

@RunWith(RobolectricTestRunner.class)
public class DocumentSaveTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @After
    public void clearStandInInput() {
        // The tag list given to AppStart.standInInput is kept in a JVM-wide system property, so it
        // is removed after every test; otherwise a test that sets no tags would still read the
        // last ones.
        System.clearProperty("stub.rfid.tags");
    }

    /** Adds the wrench by its code on the document's items and comes back to the document. */
    private static void addWrench(ActivityController<DocumentActivity> document) {
        document.get().findViewById(R.id.button_items).performClick();
        // The document is paused before the items screen is taken and resumed only after that
        // screen's result is handed back, so the two screens switch the way they would on the
        // device.
        document.pause();
        final DocumentItemsListActivity items = AppStart.next(document.get(), DocumentItemsListActivity.class).get();
        // The items title begins with a bracket once the screen has loaded; after one code it must
        // read [1/1].
        AppStart.idleUntil(() -> items.getTitle().toString().startsWith("["));
        ((TextView) items.findViewById(R.id.code_input)).setText("5901234000013");
        items.findViewById(R.id.button_one).performClick();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[1/1]")));
        items.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppStart.idleUntil(items::isFinishing));
        AppStart.returnResult(document.get(), items);
        document.resume();
        AppStart.idle();
    }

    private static String dialogText() {
        return AppStart.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The documents that the server received from the sync started on the dashboard. */
    private List<JSONObject> sync(MainActivity main) throws Exception {
        // Exports already held before this sync are counted out, so a test sees only the documents
        // that this run sent.
        final int before = server.get().getExports().size();
        main.findViewById(R.id.app_menu_synchronization).performClick();
        final SyncActivity sync = AppStart.next(main, SyncActivity.class).get();
        assertTrue(AppStart.idleUntil(sync::isFinishing));
        final List<JSONObject> documents = new ArrayList<>();
        for (JSONObject export : server.get().getExports().subList(before, server.get().getExports().size())) {
            final JSONArray wyd = export.optJSONArray("WYD");
            // An export without a WYD array adds nothing; each element of WYD is one document.
            for (int i = 0; wyd != null && i < wyd.length(); i++) documents.add(wyd.getJSONObject(i));
        }
        return documents;
    }

    @Test
    public void signedByTheEmployeesTag() throws Exception {
        // Jan Kowalski's tag, read by its TID
        AppStart.standInInput("stub.rfid.tags", "3000C3,E2801170000002AA00000101");
        AppStart.useDevice("1");
        final MainActivity main = AppStart.login("adam", "adam123");
        // issues from this warehouse need the employee's signature
        main.findViewById(R.id.app_menu_warehouse).performClick();
        AppStart.chooseInDialog("Magazyn wydziałowy");

        final ActivityController<DocumentActivity> document = AppStart.newDocument(main, "Wydanie na pracownika");
        AppStart.pick(document.get().findViewById(R.id.contractor_input), "kowal");
        addWrench(document);
        final TextView sign = document.get().findViewById(R.id.authorize_and_save);
        // Because this warehouse needs a signature, the button already reads as authorize rather
        // than save before it is pressed.
        assertEquals(document.get().getString(R.string.action_authorize), sign.getText().toString());
        sign.performClick();
        assertTrue(AppStart.idleUntil(() -> dialogText().contains(main.getString(R.string.document_save_authorization_successful))));
        AppStart.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(document.get().isFinishing());

        final List<JSONObject> sent = sync(main);
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).getInt("RODZAJ_DOK_PK"));
        assertEquals(2, sent.get(0).getInt("MAG_PK"));
        // The signer read from the tag is contractor 101, the same contractor picked for the
        // document, so the signature matches the document's contractor.
        assertEquals(101, sent.get(0).getInt("KONT_PK"));
        assertEquals(101, sent.get(0).getInt("PODPIS_PK"));
        // The code resolves to tool 5 in this warehouse, while the disposal test, run in the
        // warehouse current after login, gets tool 3 for the same code.
        assertEquals(5, sent.get(0).getJSONArray("WYDP").getJSONObject(0).getInt("NARZ_PK"));
    }

    @Test
    public void savedPlainlyAndWaitsForTheSync() throws Exception {
        // No warehouse is chosen and no tag is set, so the save runs without signing, and the
        // document stays as one local row in documents until the sync.
        final MainActivity main = AppStart.login("adam", "adam123");
        final ActivityController<DocumentActivity> document = AppStart.newDocument(main, "Likwidacja");
        ((TextView) document.get().findViewById(R.id.notes_input)).setText("Zużyte");
        addWrench(document);
        document.get().findViewById(R.id.authorize_and_save).performClick();
        assertTrue(AppStart.idleUntil(() -> dialogText().contains(main.getString(R.string.document_data_changed))));
        AppStart.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(document.get().isFinishing());
        assertEquals(1, new SQLAccess(Database.getReadable()).countQueryRows("test", "select * from documents", null));

        final List<JSONObject> sent = sync(main);
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).getInt("RODZAJ_DOK_PK"));
        assertEquals("Zużyte", sent.get(0).getString("KOMENTARZ"));
        assertEquals(3, sent.get(0).getJSONArray("WYDP").getJSONObject(0).getInt("NARZ_PK"));
        // The sync removes the sent document from the local table.
        assertTrue(new SQLAccess(Database.getReadable()).isQueryEmpty("select * from documents", null));
    }
}
