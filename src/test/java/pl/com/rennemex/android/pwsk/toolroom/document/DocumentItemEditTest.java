/*
 * Robolectric tests of editing one document item: the item is selected in
 * DocumentItemsListActivity by a long press and the third button, changed in
 * DocumentItemEditActivity, saved, and the result returned to the list. storedItem reads the first
 * document_items row back, so the tests check what save wrote rather than what the screen shows.
 * One test covers a return with a quantity limit, destination, status and disposal fields; the
 * other a receipt with a price and a maturity date, including a reopen from the item's JSON that
 * must keep the date.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Calendar;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsSelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class DocumentItemEditTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Selects the first item of the list and opens it with Edit. */
    private static DocumentItemEditActivity edit(DocumentItemsListActivity items) {
        // The long press on row 0 selects it first; button_three acts on that selection and must
        // start the edit screen.
        AppStart.longPress(items.findViewById(R.id.recycler), 0);
        items.findViewById(R.id.button_three).performClick();
        return AppStart.next(items, DocumentItemEditActivity.class).get();
    }

    private static DocumentItemModel storedItem() {
        // Every row is read but only the first is used: each test creates one item, so it is the
        // edited one, and an empty table fails the assertion.
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery("test", "select * from document_items", null)) {
            assertTrue(cursor.moveToFirst());
            return new DocumentItemModel(cursor);
        }
    }

    private static void save(DocumentItemsListActivity items, DocumentItemEditActivity edit) {
        // The edit screen must finish before returnResult hands its result back to the list, which
        // then updates its title.
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing));
        AppStart.returnResult(items, edit);
    }

    @Test
    public void returnedItemEdited() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final DocumentActivity document = AppStart.newDocument(main, "Zwrot od pracownika").get();
        AppStart.pick(document.findViewById(R.id.contractor_input), "nowak");
        document.findViewById(R.id.button_items).performClick();
        final DocumentItemsListActivity items = AppStart.next(document, DocumentItemsListActivity.class).get();
        // a return first lists the employee's tools; her only one, two wrenches, is taken at once
        final ToolsSelectionActivity list = AppStart.next(items, ToolsSelectionActivity.class).get();
        assertTrue(AppStart.idleUntil(list::isFinishing));
        AppStart.returnResult(items, list);
        // The title moves from [0/1] to [1/1] once the item is saved, which the end of the test
        // waits for.
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[0/1]")));

        final DocumentItemEditActivity edit = edit(items);
        assertEquals("Klucz płaski 13 mm", edit.getTitle().toString());
        // Anna Nowak holds two
        ((TextView) edit.findViewById(R.id.quantity_input)).setText("3");
        // Saving with 3 is refused: the quantity layout shows document_item_quantity_too_big and
        // the edit screen stays open.
        edit.findViewById(R.id.save).performClick();
        AppStart.idle();
        assertEquals(edit.getString(R.string.document_item_quantity_too_big),
                ((TextInputLayout) edit.findViewById(R.id.quantity_layout)).getError().toString());
        assertFalse(edit.isFinishing());

        ((TextView) edit.findViewById(R.id.quantity_input)).setText("2");
        // AppStart.pick chooses in each field by the text given; the stored refs checked below are
        // 2 for the destination, 3 for the status and 2 for the reason.
        AppStart.pick(edit.findViewById(R.id.destination_location_input), "a-2");
        AppStart.pick(edit.findViewById(R.id.status), "przegl");
        ((CompoundButton) edit.findViewById(R.id.liquidation_checkbox)).setChecked(true);
        AppStart.pick(edit.findViewById(R.id.liquidation_reason), "uszkodz");
        ((TextView) edit.findViewById(R.id.notes_input)).setText("Pęknięty");
        save(items, edit);

        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[1/1]")));
        final DocumentItemModel item = storedItem();
        // compareTo is used instead of equals, so a stored value with a different scale, such as
        // 2.00, still matches 2.
        assertEquals(0, new BigDecimal(2).compareTo(item.getQuantity()));
        assertEquals(2L, item.getDestinationLocationRef());
        assertEquals(3L, item.getStatusRef());
        assertTrue(item.isLiquidate());
        assertEquals(2L, item.getLiquidateReasonRef());
        assertEquals("Pęknięty", item.getNotes());
    }

    @Test
    public void receivedItemTakesPriceAndMaturityDate() throws Exception {
        // DocumentItemsTest.items opens a new receipt with nowak picked; entering the wrench code
        // and pressing button_one adds it directly, with no list in between.
        final DocumentItemsListActivity items = DocumentItemsTest.items(AppStart.login("adam", "adam123"), "Przyjęcie do narzędziowni", "nowak");
        ((TextView) items.findViewById(R.id.code_input)).setText("5901234000013");
        items.findViewById(R.id.button_one).performClick();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[1/1]")));

        final DocumentItemEditActivity edit = edit(items);
        ((TextView) edit.findViewById(R.id.price_input)).setText("17.25");
        ((TextInputLayout) edit.findViewById(R.id.maturity_or_return_date_layout))
                .findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        // Only the year of a date one year from today is used; month and day are fixed to 31
        // March, so the chosen date lies in the future whatever day the test runs.
        final Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        // The start icon of the date layout opens the picker, taken here as the latest dialog
        // shown.
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(next.get(Calendar.YEAR), Calendar.MARCH, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        save(items, edit);

        final DocumentItemModel item = storedItem();
        assertEquals(0, new BigDecimal("17.25").compareTo(item.getPrice()));
        final Calendar maturity = Calendar.getInstance();
        // The date is stored in milliseconds; only year, month and day are compared in the default
        // time zone, so the time of day it carries does not matter.
        maturity.setTimeInMillis(item.getMaturityDate());
        assertEquals(next.get(Calendar.YEAR), maturity.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, maturity.get(Calendar.MONTH));
        assertEquals(31, maturity.get(Calendar.DAY_OF_MONTH));

        // opened again and saved unchanged, it keeps its maturity date
        final DocumentItemEditActivity again = Robolectric.buildActivity(DocumentItemEditActivity.class,
                new Intent().putExtra(DocumentItemEditActivity.DOC_JSON, item.toString())).setup().get();
        // The screen is built from the item's toString passed as DOC_JSON, not opened through the
        // list, and saved without any change.
        again.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(again::isFinishing));
        // Dividing by 1000 compares whole seconds, so milliseconds lost when the date is written
        // again still pass.
        assertEquals(item.getMaturityDate() / 1000, storedItem().getMaturityDate() / 1000);
    }
}
