/*
 * Covers the document header screen: the types a user is offered, how its fields are filled by
 * picking from their lists, the checks that run when the items button is pressed, and the source
 * date picker. Each test logs in, creates a document of one type through AppStart.newDocument and
 * works on its views. Pressing the items button validates the header and, when it passes, starts
 * DocumentItemsListActivity. The entered values are then read from DocumentContext.getDocument(),
 * so the checks on the model come after the items screen has been started.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private static List<String> offeredTypes(MainActivity main) {
        // Pressing new document starts DocumentActivity, which shows the type choice as a list
        // dialog; its entries are read in order and the dialog is closed with its neutral button.
        main.findViewById(R.id.app_menu_document).performClick();
        AppStart.next(main, DocumentActivity.class);
        final ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        final List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) types.add(list.getAdapter().getItem(i).toString());
        AppStart.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        return types;
    }

    private static String error(DocumentActivity document, int layout) {
        final CharSequence error = ((TextInputLayout) document.findViewById(layout)).getError();
        // Returns null when the layout shows no error, so callers can use assertNull on it.
        return error == null ? null : error.toString();
    }

    @Test
    public void newDocumentOfEachPermittedType() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final List<String> types = offeredTypes(main);
        // The user with full permissions is offered eight types.
        assertEquals(8, types.size());
        for (String type : types) {
            final DocumentActivity document = AppStart.newDocument(main, type).get();
            assertEquals(type, document.getTitle().toString());
            // leaving a new document deletes it after the question
            document.getOnBackPressedDispatcher().onBackPressed();
            // The positive answer confirms the question that is asked on leaving.
            AppStart.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(AppStart.idleUntil(document::isFinishing));
        }
        // An empty documents table shows that none of the eight created documents was kept.
        assertTrue(new SQLAccess(Database.getReadable()).isQueryEmpty("select * from documents", null));
    }

    @Test
    public void userWithFewerPermissionsIsOfferedHisTypesOnly() throws Exception {
        // List equality also checks order, so the two types must come in exactly this order.
        assertEquals(Arrays.asList("Wydanie na pracownika", "Zwrot od pracownika"), offeredTypes(AppStart.login("ewa", "ewa123")));
    }

    @Test
    public void fieldsPickedThroughTheirAdapters() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final DocumentActivity document = AppStart.newDocument(main, "Wydanie na pracownika").get();
        // the employee is required on an issue
        document.findViewById(R.id.button_items).performClick();
        // With no contractor, the items button only sets the unknown-value error and starts
        // nothing.
        assertEquals(document.getString(R.string.dictionary_unknown_value), error(document, R.id.contractor_layout));
        assertNull(shadowOf(document).peekNextStartedActivity());

        AppStart.pick(document.findViewById(R.id.contractor_input), "kowal");
        AppStart.pick(document.findViewById(R.id.place_input), "hala b");
        AppStart.pick(document.findViewById(R.id.order_input), "002");
        AppStart.pick(document.findViewById(R.id.cost_center_input), "mpk-200");
        ((TextView) document.findViewById(R.id.notes_input)).setText("Druga zmiana");
        // The field shows the contractor's display name, while the model keeps its ref.
        assertEquals("Jan Kowalski", ((TextView) document.findViewById(R.id.contractor_input)).getText().toString());
        document.findViewById(R.id.button_items).performClick();
        AppStart.next(document, DocumentItemsListActivity.class);

        final DocumentModel held = DocumentContext.getDocument();
        // Each pick stores the chosen record's ref: 101 for the contractor and 2 for the place,
        // the order and the cost center. The note is copied as typed.
        assertEquals(101L, held.getContractorRef());
        assertEquals(2L, held.getPlaceRef());
        assertEquals(2L, held.getOrderRef());
        assertEquals(2L, held.getCostCenterRef());
        assertEquals("Druga zmiana", held.getNote());
    }

    @Test
    public void transferRefusedWithoutTargetWarehouse() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final DocumentActivity document = AppStart.newDocument(main, "Przesunięcie międzymagazynowe").get();
        // a name typed by hand is no pick from the list
        ((TextView) document.findViewById(R.id.warehouse_to_input)).setText("Magazyn wydziałowy");
        document.findViewById(R.id.button_items).performClick();
        // Text that was typed rather than picked counts as an unknown value and gets the same
        // error as an empty field.
        assertEquals(document.getString(R.string.dictionary_unknown_value), error(document, R.id.warehouse_to_layout));
        assertNull(shadowOf(document).peekNextStartedActivity());

        AppStart.pick(document.findViewById(R.id.warehouse_to_input), "wydz");
        document.findViewById(R.id.button_items).performClick();
        AppStart.next(document, DocumentItemsListActivity.class);
        // Picking by "wydz" stores warehouse 2 as the target.
        assertEquals(2L, DocumentContext.getDocument().getWarehouseToRef());
    }

    @Test
    public void receiptTakesSourceNumberAndDate() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final DocumentActivity document = AppStart.newDocument(main, "Przyjęcie do narzędziowni").get();
        AppStart.pick(document.findViewById(R.id.contractor_input), "nowak");
        ((TextView) document.findViewById(R.id.source_id_input)).setText("FV/7/2026");
        // The start icon of the date layout opens a DatePickerDialog; its positive button writes
        // the date into the input in dd.MM.yyyy form.
        document.findViewById(R.id.source_date_layout).findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.NOVEMBER, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("30.11.2026", ((TextView) document.findViewById(R.id.source_date_input)).getText().toString());
        document.findViewById(R.id.button_items).performClick();
        AppStart.next(document, DocumentItemsListActivity.class);

        final DocumentModel held = DocumentContext.getDocument();
        assertEquals("FV/7/2026", held.getSourceId());
        final Calendar date = Calendar.getInstance();
        // The stored date is in milliseconds. Only the day and month are compared, in the default
        // time zone, so the time of day does not matter.
        date.setTimeInMillis(held.getSourceDate());
        assertEquals(30, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.NOVEMBER, date.get(Calendar.MONTH));
        // The contractor picked by "nowak" has ref 102.
        assertEquals(102L, held.getContractorRef());
    }
}
