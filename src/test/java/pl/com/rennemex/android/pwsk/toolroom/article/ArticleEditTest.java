/*
 * Drives the tool card screens end to end: creating a card with its first item, the checks that
 * block saving, editing a header, an item and a whole non-serial card, and how new and edited
 * cards travel at sync. Each test logs in against the stub server held by the rule, moves from the
 * articles list through preview and edit screens with helpers shared with ArticlesTest, fills
 * fields with type and pick, saves, and checks the stored rows by SQL. Saving marks rows with
 * insert or edit dates, and new cards also get inner refs. The sync test shows these marks being
 * sent and then cleared once the server's answer is applied.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.awaitList;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.count;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.filter;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.openList;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.rows;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.swipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.textfield.TextInputLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.SyncActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleEditTest {

    /**
     * A rule-managed stub server; get() returns it for requests made directly, outside the app.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Picks the entry of a dictionary field's dropdown that reads text. */
    static void pick(Activity activity, int fieldId, String text) {
        final AutoCompleteTextView field = activity.findViewById(fieldId);
        final CursorAdapter adapter = (CursorAdapter) field.getAdapter();
        field.requestFocus();
        field.setText(null); // a cleared field lists the whole dictionary
        final int[] position = {-1};
        // Polls until the adapter's filtered cursor holds an entry whose text equals text; if
        // several match, the last one wins. The assert message is the text, so a failed pick names
        // its entry.
        assertTrue(text, AppStart.idleUntil(() -> {
            for (int i = 0; i < adapter.getCount(); i++)
                if (adapter.convertToString((Cursor) adapter.getItem(i)).toString().equals(text)) position[0] = i;
            return position[0] >= 0;
        }));
        // The row is chosen through the dropdown and performCompletion, as a user tap would, not
        // by typing. The stored refs checked later, such as tch_group=1, come from this path.
        field.showDropDown();
        AppStart.idle();
        field.setListSelection(position[0]);
        field.performCompletion();
        assertEquals(text, field.getText().toString());
    }

    /**
     * Sets the text directly, with no focus or keyboard; the save button's enabled state still
     * follows it, as the validation test shows.
     */
    static void type(Activity activity, int fieldId, String text) {
        ((TextView) activity.findViewById(fieldId)).setText(text);
    }

    @Test
    public void createsToolCardWithFirstItem() throws Exception {
        final ArticlesListActivity list = openList(AppStart.login("adam", "adam123"));
        list.findViewById(R.id.create).performClick();
        final ArticleEditActivity edit = AppStart.next(list, ArticleEditActivity.class).get();
        type(edit, R.id.name, "Miernik uniwersalny");
        type(edit, R.id.index, "MU-01");
        type(edit, R.id.catalog, "UT-33");
        type(edit, R.id.unit_measure, "szt");
        pick(edit, R.id.group, "Wiertarki i szlifierki");
        pick(edit, R.id.type, "Elektronarzędzia");
        pick(edit, R.id.manufacturer, "Makita");
        pick(edit, R.id.whs_group, "Rękawice");
        pick(edit, R.id.whs_size, "L");
        ((CheckBox) edit.findViewById(R.id.attr_unique)).setChecked(true);
        type(edit, R.id.serial_no, "MU-0001");
        type(edit, R.id.inventory_id, "INW/100");
        type(edit, R.id.barcode, "NZ000100");
        pick(edit, R.id.status, "Do przeglądu");
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(edit).getResultCode());

        // Picked entries are stored as refs: here the group becomes 1, the manufacturer 2 and the
        // status 3. tch_inner<>0 marks a card made on the device.
        assertEquals(1, count("select * from tool_card_headers where tch_name='Miernik uniwersalny' and tch_index='MU-01'"
                + " and tch_catalog='UT-33' and tch_group=1 and tch_type=1 and tch_manufacturer=2 and tch_whs_group_ref=1"
                + " and tch_whs_size_ref=2 and tch_unique=1 and tch_inner<>0"));
        // The first item is stored with its identifiers, joined to a new stock row in warehouse 1.
        assertEquals(1, count("select * from tool_card_details join tool_card_headers on (tch_pwsk=tcd_card_master)"
                + " join quantities_warehouse on (qw_card_item=tcd_pwsk_ref)"
                + " where tch_index='MU-01' and tcd_serial_no='MU-0001' and tcd_inventory_id='INW/100' and tcd_barcode='NZ000100'"
                + " and tcd_status=3 and tcd_inner_ref<>0 and qw_warehouse=1"));

        // Passes the edit screen's result to the list, which then reloads on its own before the
        // filter is applied.
        AppStart.returnResult(list, edit);
        awaitList(list); // the list's own reload with its stored filter
        // Filtering on column 1 by the new index finds exactly the new card.
        filter(list, 1, "MU-01");
        assertEquals(1, rows(list));
    }

    @Test
    public void refusesCardWithoutNameOrWithTakenIndexOrCode() throws Exception {
        final ArticlesListActivity list = openList(AppStart.login("adam", "adam123"));
        list.findViewById(R.id.create).performClick();
        final ArticleEditActivity edit = AppStart.next(list, ArticleEditActivity.class).get();
        // no name
        assertFalse(edit.findViewById(R.id.save).isEnabled());
        type(edit, R.id.name, "Klucz płaski 13 mm");
        assertTrue(edit.findViewById(R.id.save).isEnabled());
        // a serial card needs an identifier of its item
        ((CheckBox) edit.findViewById(R.id.attr_serial)).setChecked(true);
        assertFalse(edit.findViewById(R.id.save).isEnabled());
        ((CheckBox) edit.findViewById(R.id.attr_serial)).setChecked(false);

        // the server's settings make indexes unique
        type(edit, R.id.index, "KP-13");
        edit.findViewById(R.id.save).performClick();
        AppStart.idle();
        assertEquals(edit.getString(R.string.tool_index_error), ((TextInputLayout) edit.findViewById(R.id.index_layout)).getError());
        type(edit, R.id.index, "KP-14");
        type(edit, R.id.barcode, "5901234000013");
        edit.findViewById(R.id.save).performClick();
        AppStart.idle();
        assertNull(((TextInputLayout) edit.findViewById(R.id.index_layout)).getError());
        assertEquals(edit.getString(R.string.tool_barcode_error), ((TextInputLayout) edit.findViewById(R.id.barcode_layout)).getError());
        assertFalse(edit.isFinishing());
        // Only the one card with this name is stored, because neither refused save wrote a row.
        assertEquals(1, count("select * from tool_card_headers where tch_name='Klucz płaski 13 mm'"));
    }

    @Test
    public void editsHeaderOfSerialCard() throws Exception {
        final ArticlesListActivity list = openList(AppStart.login("adam", "adam123"));
        filter(list, 0, "wiertarka");
        // Swiping a row opens the preview. For a serial card, its edit button opens the
        // header-only editor rather than ArticleEditActivity.
        swipe(list, 0, ItemTouchHelper.LEFT);
        final ActivityController<ArticlePreviewActivity> shown = AppStart.next(list, ArticlePreviewActivity.class);
        shown.get().findViewById(R.id.edit).performClick();
        final ArticleEditHeaderActivity edit = AppStart.next(shown.get(), ArticleEditHeaderActivity.class).get();
        assertEquals("WU-750", ((TextView) edit.findViewById(R.id.index)).getText().toString());
        type(edit, R.id.name, "Wiertarka udarowa 750 W");
        type(edit, R.id.index, "WU-750A");
        pick(edit, R.id.manufacturer, "Makita");
        pick(edit, R.id.whs_group, "Rękawice");
        pick(edit, R.id.whs_size, "M");
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing));

        // tch_group is still 1 because it was not touched; tch_edit_user=1 is the logged user's
        // ref.
        assertEquals(1, count("select * from tool_card_headers where tch_pwsk=1 and tch_name='Wiertarka udarowa 750 W'"
                + " and tch_index='WU-750A' and tch_group=1 and tch_manufacturer=2 and tch_edit_date>0 and tch_edit_user=1"));
        // Pausing and resuming makes the preview reload, so it shows the new index and
        // manufacturer.
        shown.pause().resume();
        final String screen = AppStart.screenText(shown.get().getWindow().getDecorView());
        assertTrue(screen, screen.contains("WU-750A") && screen.contains("Makita"));
    }

    @Test
    public void editsItemDetails() throws Exception {
        // The reader gives this line, and its second comma-separated field is what fills the rfid
        // field.
        ArticlesTest.useUhfReader("300833B2DDD9014000000009,E28011700000020F1A2B0009,-40");
        final ArticlesListSerialActivity items = ArticlesTest.openSerialItems(4, "WU-2026-002").get();
        // A title starting with [1] means the list for card 4 holds one item.
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[1]")));
        swipe(items, 0, ItemTouchHelper.RIGHT);
        final ArticlePreviewActivity preview = AppStart.next(items, ArticlePreviewActivity.class).get();
        preview.findViewById(R.id.edit).performClick();
        final ArticleEditDetailsActivity edit = AppStart.next(preview, ArticleEditDetailsActivity.class).get();
        assertEquals("INW/002", ((TextView) edit.findViewById(R.id.inventory_id)).getText().toString());
        type(edit, R.id.serial_no, "WU-2026-102");
        type(edit, R.id.inventory_id, "INW/102");
        type(edit, R.id.barcode, "NZ000102");
        // a new UHF code read from the tag by the reader
        type(edit, R.id.rfid, "");
        // The start icon of the rfid field triggers a read.
        edit.findViewById(R.id.rfid_layout).findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        assertTrue(AppStart.idleUntil(() -> ((TextView) edit.findViewById(R.id.rfid)).getText().toString().equals("E28011700000020F1A2B0009")));
        pick(edit, R.id.status, "W naprawie");
        type(edit, R.id.notes, "Wymieniony uchwyt");
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing));

        // The picked status is stored as 2, and the edit date marks the item for export.
        assertEquals(1, count("select * from tool_card_details where tcd_pwsk_ref=2 and tcd_serial_no='WU-2026-102'"
                + " and tcd_inventory_id='INW/102' and tcd_barcode='NZ000102' and tcd_uhf_code='E28011700000020F1A2B0009'"
                + " and tcd_status=2 and tcd_notes='Wymieniony uchwyt' and tcd_edit_date>0"));
    }

    @Test
    public void editsWholeNonSerialCard() throws Exception {
        final ArticlesListActivity list = openList(AppStart.login("adam", "adam123"));
        filter(list, 0, "klucz");
        swipe(list, 0, ItemTouchHelper.RIGHT);
        final ArticlePreviewActivity preview = AppStart.next(list, ArticlePreviewActivity.class).get();
        preview.findViewById(R.id.edit).performClick();
        final ArticleEditActivity edit = AppStart.next(preview, ArticleEditActivity.class).get();
        // The existing card's group ref is shown as its dictionary text.
        assertEquals("Klucze", ((TextView) edit.findViewById(R.id.group)).getText().toString());
        // The unique attribute cannot be changed on an existing card.
        assertFalse(edit.findViewById(R.id.attr_unique).isEnabled());
        type(edit, R.id.name, "Klucz płaski 13 mm CrV");
        type(edit, R.id.barcode, "5901234000099");
        type(edit, R.id.notes, "Komplet");
        edit.findViewById(R.id.save).performClick();
        ArticlesTest.confirm(); // no WHS group and size
        assertTrue(AppStart.idleUntil(edit::isFinishing));

        // the dictionary references that were not touched stay
        assertEquals(1, count("select * from tool_card_headers join tool_card_details on (tcd_card_master=tch_pwsk)"
                + " where tch_pwsk=2 and tch_name='Klucz płaski 13 mm CrV' and tch_group=2 and tch_type=2 and tch_manufacturer=3"
                + " and tch_edit_date>0 and tcd_barcode='5901234000099' and tcd_notes='Komplet' and tcd_status=1 and tcd_edit_date>0"));
    }

    /** An export of another device that makes a card first, as the server's own API takes it. */
    static void otherDeviceMakesCard(StubServer server, long header, long item) throws Exception {
        // Posts as a different user and device, so the server now holds a card under exactly the
        // refs this device used locally.
        final HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/PWSKRestMobNarz.dll/outputdata?user=ewa&password=6a80c4e706a18b13567dea9c0c492e04").openConnection();
        http.setDoOutput(true);
        // A card under NARZBASE with one item under NARZPRZ, both with an insert date, the item in
        // warehouse 1.
        http.getOutputStream().write(("{\"WERSJA\":0,\"STANOWISKO_UUID\":\"other\",\"NARZBASE\":[{\"NARZBASE_PK\":" + header + ","
                + "\"NAZWA\":\"Poziomica\",\"DATA_WPR\":\"2026-12-01 10:00:00\",\"NARZPRZ\":[{\"NARZPRZ_PK\":" + item + ","
                + "\"DATA_WPR\":\"2026-12-01 10:00:00\",\"MAG_PK\":1}]}]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void sendsNewAndEditedCardsAtSyncAndTakesServersRefs() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final ArticlesListActivity list = openList(main);
        // a new card, with local refs (5 and 7 on the served data)
        list.findViewById(R.id.create).performClick();
        final ArticleEditActivity create = AppStart.next(list, ArticleEditActivity.class).get();
        type(create, R.id.name, "Miernik uniwersalny");
        ((CheckBox) create.findViewById(R.id.attr_unique)).setChecked(true);
        type(create, R.id.serial_no, "MU-0001");
        create.findViewById(R.id.save).performClick();
        ArticlesTest.confirm(); // no WHS group and size
        assertTrue(AppStart.idleUntil(create::isFinishing));
        // ArticleContext still holds the card and item just saved, so their local refs are read
        // from it.
        final long header = ArticleContext.getArticleHeader().getPwskRef();
        final long item = ArticleContext.getArticleDetails().getPwskRef();
        // Until the server renumbers it, a card made on the device has inner refs equal to its own
        // refs.
        assertEquals(1, count("select * from tool_card_headers join tool_card_details on (tcd_card_master=tch_pwsk)"
                + " where tch_pwsk=tch_inner and tch_pwsk=? and tcd_pwsk_ref=tcd_inner_ref and tcd_pwsk_ref=?",
                Long.toString(header), Long.toString(item)));
        AppStart.returnResult(list, create);
        awaitList(list);
        // an edited one
        filter(list, 0, "klucz");
        swipe(list, 0, ItemTouchHelper.RIGHT);
        final ArticlePreviewActivity preview = AppStart.next(list, ArticlePreviewActivity.class).get();
        preview.findViewById(R.id.edit).performClick();
        final ArticleEditActivity edit = AppStart.next(preview, ArticleEditActivity.class).get();
        type(edit, R.id.name, "Klucz płaski 13 mm CrV");
        edit.findViewById(R.id.save).performClick();
        ArticlesTest.confirm();
        assertTrue(AppStart.idleUntil(edit::isFinishing));

        // meanwhile the server has given these refs to another device's card
        otherDeviceMakesCard(server.get(), header, item);
        main.findViewById(R.id.app_menu_synchronization).performClick();
        final SyncActivity sync = AppStart.next(main, SyncActivity.class).get();
        assertTrue(AppStart.idleUntil(sync::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());

        // Index 1 because the other device's post is export 0; the login's sync sent nothing.
        final JSONArray sent = server.get().getExports().get(1).getJSONArray("NARZBASE");
        assertEquals(2, sent.length());
        // The order of cards in the export is not fixed, so each one is found by NARZBASE_PK.
        final JSONObject made = sent.getJSONObject(sent.getJSONObject(0).getLong("NARZBASE_PK") == header ? 0 : 1);
        final JSONObject edited = sent.getJSONObject(sent.getJSONObject(0).getLong("NARZBASE_PK") == header ? 1 : 0);
        assertEquals("Miernik uniwersalny", made.getString("NAZWA"));
        assertFalse(made.getString("DATA_WPR").isEmpty());
        assertEquals("MU-0001", made.getJSONArray("NARZPRZ").getJSONObject(0).getString("NUMER_SERYJNY"));
        // The new item is sent under its local ref, which is now taken on the server.
        assertEquals(item, made.getJSONArray("NARZPRZ").getJSONObject(0).getLong("NARZPRZ_PK"));
        assertEquals(2, edited.getLong("NARZBASE_PK"));
        assertEquals("Klucz płaski 13 mm CrV", edited.getString("NAZWA"));
        // The edited card has an empty insert date and a change date; the new card has an insert
        // date.
        assertTrue(edited.getString("DATA_WPR").isEmpty());
        assertFalse(edited.getString("DATA_POP").isEmpty());

        // the new card now carries the next refs that the server gave it, as its own rows
        assertEquals(1, count("select * from tool_card_headers join tool_card_details on (tcd_card_master=tch_pwsk)"
                + " join quantities_warehouse on (qw_card_item=tcd_pwsk_ref)"
                + " where tch_name='Miernik uniwersalny' and tch_pwsk=? and tch_inner=0 and tcd_pwsk_ref=? and tcd_inner_ref=0",
                Long.toString(header + 1), Long.toString(item + 1)));
        // and nothing waits for the next export
        assertEquals(0, count("select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master)"
                + " where (tch_insert_date>0) or (tch_edit_date>0) or (tcd_insert_date>0) or (tcd_edit_date>0)"));
    }
}
