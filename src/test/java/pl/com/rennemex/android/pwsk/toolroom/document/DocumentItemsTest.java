/*
 * Robolectric tests of adding items to a document's item list: by code through the find-by
 * spinner, by UHF scan, from the filtered tools list, through the location chooser when a tool
 * lies in several places, by grouping for a return, and a blocked item that cannot stay. Each test
 * opens a new document of a given type with the static items helper, which DocumentItemEditTest
 * also uses, then reads results from the recycler's text, the statistics line and the title. The
 * server rule runs a stub server around each test, and teardown clears the RFID tag property that
 * the scan test sets.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolGroupsSelectionActivity;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolSelectionByLocationActivity;
import pl.com.rennemex.android.pwsk.toolroom.selection.ToolsSelectionActivity;

// a tall screen, so that the list lays out all its rows
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class DocumentItemsTest {

    private static final String DISPOSAL = "Likwidacja";
    /**
     * With find-by choice 3 the wrench code adds one item directly, while the hammer code matches
     * two locations and opens the location chooser.
     */
    private static final String WRENCH = "5901234000013";
    private static final String HAMMER = "5901234000419";

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @After
    public void clearStandInInput() {
        // Cleared after every test so the tags set by addedByUhfScan do not reach a later test.
        System.clearProperty("stub.rfid.tags");
    }

    /** The items of a new document of this type, its employee (if any) picked by the text. */
    static DocumentItemsListActivity items(MainActivity main, String type, String employee) {
        final DocumentActivity document = AppStart.newDocument(main, type).get();
        // A null employee leaves the contractor field untouched, as the disposal tests do.
        if (employee != null) AppStart.pick(document.findViewById(R.id.contractor_input), employee);
        document.findViewById(R.id.button_items).performClick();
        final DocumentItemsListActivity items = AppStart.next(document, DocumentItemsListActivity.class).get();
        // the title shows the counts once the list is read
        AppStart.idleUntil(() -> items.getTitle().toString().startsWith("["));
        return items;
    }

    private static void add(DocumentItemsListActivity items, int findBy, String code) {
        ((Spinner) items.findViewById(R.id.find_by_spinner)).setSelection(findBy);
        // Idling lets the spinner's selection take effect before the code is typed.
        AppStart.idle();
        ((TextView) items.findViewById(R.id.code_input)).setText(code);
        items.findViewById(R.id.button_one).performClick();
    }

    private static String rows(DocumentItemsListActivity items) {
        // The recycler's visible text, which the tests search for names, locations and holders.
        return AppStart.screenText(items.findViewById(R.id.recycler));
    }

    private static String statistics(DocumentItemsListActivity items) {
        return ((TextView) items.findViewById(R.id.statistics)).getText().toString();
    }

    @Test
    public void addedByCodeWithItsFindByChoice() throws Exception {
        final DocumentItemsListActivity items = items(AppStart.login("adam", "adam123"), DISPOSAL, null);
        add(items, 3, WRENCH);
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("Klucz płaski 13 mm")));
        // The four counts describe the last add only: after the unknown code below the line reads
        // 0/0/0/1, not a running total.
        assertEquals("1/0/0/0", statistics(items));
        // the same code again adds to the same item
        add(items, 3, WRENCH);
        // The same code again raises the one row's quantity to 2, shown as 2(L), and the title
        // still counts a single item.
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("2(L)")));
        assertEquals("[1/1] Likwidacja", items.getTitle().toString());

        add(items, 3, "0000000");
        assertEquals("0/0/0/1", statistics(items));
        assertEquals(items.getString(R.string.tool_missing_error), ((TextInputLayout) items.findViewById(R.id.code_input_layout)).getError().toString());

        // any other choice opens the list filtered by it
        add(items, 1, "ML-");
        // getNextStartedActivity also removes the intent from the queue, so it is read once and
        // checked field by field.
        final Intent list = shadowOf(items).getNextStartedActivity();
        assertEquals(ToolsSelectionActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra(DocumentItemsListActivity.selectionFilterCode, -1));
        assertEquals("ML-", list.getStringExtra(DocumentItemsListActivity.selectionFilter));
    }

    @Test
    public void addedByUhfScan() throws Exception {
        // the drill's TID and a tag that no tool carries
        AppStart.standInInput("stub.rfid.tags", "3000A1,E28011700000020F1A2B0001", "3000B2,E28011700000020F1A2B0099");
        // Tags and device are set before login and before the items screen opens, and the scanner
        // button is waited for rather than assumed.
        AppStart.useDevice("1");

        final DocumentItemsListActivity items = items(AppStart.login("adam", "adam123"), DISPOSAL, null);
        assertTrue(AppStart.idleUntil(() -> items.findViewById(R.id.scanner).isShown()));
        items.findViewById(R.id.scanner).performClick();
        // One tag matches the drill and the other no tool, which gives 1/0/0/1.
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("Wiertarka udarowa") && statistics(items).equals("1/0/0/1")));
        items.findViewById(R.id.scanner).performClick();
        // the stop shows the buttons at once and rebuilds the list in the background
        assertTrue(AppStart.idleUntil(() -> items.findViewById(R.id.button_one).isShown() && rows(items).contains("WU-2026-001")));
        // the statistics line opens the log of the scan
        items.findViewById(R.id.statistics).performClick();
        // The log dialog's entries are joined line by line so one string can be searched for the
        // unknown count and the unmatched TID.
        final ListAdapter entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        final StringBuilder log = new StringBuilder();
        for (int i = 0; i < entries.getCount(); i++) log.append(entries.getItem(i)).append('\n');
        assertTrue(log.toString().contains(items.getString(R.string.doc_item_stat_report_unknown) + ": 1"));
        assertTrue(log.toString().contains("E28011700000020F1A2B0099"));
    }

    @Test
    public void pickedFromTheFilteredList() throws Exception {
        final DocumentItemsListActivity items = items(AppStart.login("adam", "adam123"), DISPOSAL, null);
        // Choice 0 with a name opens the tools list, whose title starts at [0/2]; select_all
        // finishes it and both hammers come back, at Regał A-1 and Regał A-2, with statistics
        // 2/0/0/0.
        add(items, 0, "Młotek");
        final ToolsSelectionActivity list = AppStart.next(items, ToolsSelectionActivity.class).get();
        assertTrue(AppStart.idleUntil(() -> list.getTitle().toString().startsWith("[0/2]")));
        list.findViewById(R.id.select_all).performClick();
        assertTrue(AppStart.idleUntil(list::isFinishing));
        AppStart.returnResult(items, list);
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("Regał A-1") && rows(items).contains("Regał A-2")));
        assertEquals("2/0/0/0", statistics(items));
    }

    @Test
    public void pickedByLocation() throws Exception {
        final DocumentItemsListActivity items = items(AppStart.login("adam", "adam123"), DISPOSAL, null);
        // the hammer lies in two locations
        add(items, 3, HAMMER);
        // The chooser starts only after the lookup, so the test waits until an activity has been
        // started before taking it.
        assertTrue(AppStart.idleUntil(() -> shadowOf(items).peekNextStartedActivity() != null));
        final ToolSelectionByLocationActivity chooser = AppStart.next(items, ToolSelectionByLocationActivity.class).get();
        assertEquals(2, ((RecyclerView) chooser.findViewById(R.id.recycler)).getAdapter().getItemCount());
        ((TextView) chooser.findViewById(R.id.barcode_input)).setText("LOK-A1");
        assertTrue(chooser.isFinishing());
        AppStart.returnResult(items, chooser);
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("Młotek ślusarski")));
        assertTrue(rows(items).contains("Regał A-1"));
        assertFalse(rows(items).contains("Regał A-2"));
    }

    @Test
    public void returnedByGroup() throws Exception {
        final DocumentItemsListActivity items = items(AppStart.login("adam", "adam123"), "Przyjęcie narzędzi z zewnątrz", "wiśniew");
        // with no code the return starts with the grouping
        add(items, 0, "");
        final ToolGroupsSelectionActivity grouping = AppStart.next(items, ToolGroupsSelectionActivity.class).get();
        // The grouping is accepted as shown; the tools list then starts without another action.
        grouping.findViewById(R.id.ok).performClick();
        AppStart.returnResult(items, grouping);
        final ToolsSelectionActivity list = AppStart.next(items, ToolsSelectionActivity.class).get();
        // the tools out are shown by who holds them: Anna Nowak and Jan Kowalski
        assertTrue(AppStart.idleUntil(() -> list.getTitle().toString().startsWith("[0/2]")));
        list.findViewById(R.id.select_all).performClick();
        assertTrue(AppStart.idleUntil(list::isFinishing));
        AppStart.returnResult(items, list);
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("Klucz płaski 13 mm") && rows(items).contains("Wiertarka udarowa")));
        // Rows returned by group name the holder, here Anna Nowak.
        assertTrue(rows(items).contains("Anna Nowak"));
    }

    @Test
    public void itemThatARuleBlocksShownAsBlocked() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        // The warehouse is changed from the main menu before items creates the new issue document.
        main.findViewById(R.id.app_menu_warehouse).performClick();
        AppStart.chooseInDialog("Magazyn wydziałowy");
        final DocumentItemsListActivity items = items(main, "Wydanie na pracownika", "kowal");
        // the hammer's status "W naprawie" blocks its issue
        add(items, 3, HAMMER);
        assertTrue(AppStart.idleUntil(() -> rows(items).contains("Młotek ślusarski")));
        assertTrue(rows(items).contains("W naprawie (" + items.getString(R.string.blockade_label) + ")"));
        // The blocked row is counted in the second number of the title but not the first, giving
        // [0/1].
        assertEquals("[0/1] Wydanie na pracownika", items.getTitle().toString());

        // editing it shows the blockade and offers only its deletion
        AppStart.longPress(items.findViewById(R.id.recycler), 0);
        items.findViewById(R.id.button_three).performClick();
        assertTrue(AppStart.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(items.getString(R.string.blockade_label)));
        // No activity is started: edit shows the blockade in a dialog instead of opening the edit
        // screen.
        assertNull(shadowOf(items).peekNextStartedActivity());
        // and the document can't be left with it
        items.getOnBackPressedDispatcher().onBackPressed();
        // Back is refused while the blocked item remains: the screen stays open and a dialog shows
        // document_item_blocked_existence.
        assertFalse(items.isFinishing());
        assertTrue(AppStart.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(items.getString(R.string.document_item_blocked_existence)));
    }
}
