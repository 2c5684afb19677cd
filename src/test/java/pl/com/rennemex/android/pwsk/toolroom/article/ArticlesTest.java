/*
 * Drives the tool card screens end to end under Robolectric. The dashboard button opens the list,
 * and the list filters by a spinner position plus text. A row swipe then opens a preview, or for a
 * serial card on a right swipe, the card's items list. Each test logs in itself inside the server
 * rule, and the After hook clears the RFID reads that useUhfReader sets. The public static helpers
 * open, filter, swipe and read these screens and count database rows; ArticleRulesTest also uses
 * count.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.SoundPool;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import android.view.View;
import android.widget.Button;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pl.com.rennemex.android.pwsk.PwskProgressDrawable;
import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;

import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;

/**
 * Every test here starts from a login and walks the screens as a user would, checking both the
 * screens and the database rows behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * A JUnit rule, so AppStart.Server sets up the server around each test instead of a
     * Before/After pair.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** The tool card list opened from the dashboard's tool cards button, built. */
    public static ArticlesListActivity openList(MainActivity main) {
        // The click only starts the list; AppStart.next builds that started activity, and
        // awaitList waits for its first load.
        main.findViewById(R.id.app_menu_good_cards).performClick();
        final ArticlesListActivity list = AppStart.next(main, ArticlesListActivity.class).get();
        awaitList(list);
        return list;
    }

    /** Logs in and opens, by a right swipe, the items list of the serial card that the tool card list's filter finds first. */
    public static ActivityController<ArticlesListSerialActivity> openSerialItems(int by, String text) throws Exception {
        final ArticlesListActivity list = openList(AppStart.login("adam", "adam123"));
        filter(list, by, text);
        // A right swipe on the first row of a serial card opens that card's items list.
        swipe(list, 0, ItemTouchHelper.RIGHT);
        return AppStart.next(list, ArticlesListSerialActivity.class);
    }

    public static void awaitList(ArticlesListActivity list) {
        // Waits until the filter button is enabled again, which the tests take as the end of a
        // list load; the assert fails if idleUntil gives up first.
        assertTrue(AppStart.idleUntil(() -> list.findViewById(R.id.filter_by_input).isEnabled()));
    }

    /** Rows listed, as the title counts them ("[n] Tool cards"). */
    public static int rows(Activity list) {
        // Counts the adapter's rows rather than parsing the title.
        return ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    public static String rowName(Activity list, int position) {
        // Idles so the rows are bound, since findViewHolderForAdapterPosition returns null for a
        // row without a view holder.
        AppStart.idle();
        final RecyclerView recycler = list.findViewById(R.id.recycler);
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    public static String itemSerial(Activity items, int position) {
        AppStart.idle();
        final RecyclerView recycler = items.findViewById(R.id.recycler);
        // An off-screen row has no view holder, so the list is scrolled first and idled again to
        // bind the row.
        recycler.scrollToPosition(position);
        AppStart.idle();
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.goods_card_detail_serial_no)).getText().toString();
    }

    public static void filter(ArticlesListActivity list, int by, String text) {
        ((Spinner) list.findViewById(R.id.spinner)).setSelection(by);
        ((TextView) list.findViewById(R.id.input)).setText(text);
        // Pressing the filter button after setting the spinner and the text starts the search, and
        // awaitList waits for it to finish.
        list.findViewById(R.id.filter_by_input).performClick();
        awaitList(list);
    }

    /** A swipe of a list row as the screen's ItemTouchHelper reports it. */
    public static void swipe(Activity activity, int position, int direction) {
        final RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.scrollToPosition(position);
        AppStart.idle();
        // ItemTouchHelper adds itself to the recycler as an item decoration when attached, so the
        // loop finds it there. If there are several, the last one found is used.
        ItemTouchHelper helper = null;
        for (int i = 0; i < recycler.getItemDecorationCount(); i++)
            if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper h) helper = h;
        // The callback is read by reflection and its onSwiped is called directly, which skips the
        // touch gesture but keeps the screen's own handling of the swipe.
        final ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(recycler.findViewHolderForAdapterPosition(position), direction);
    }


    /**
     * Each string is one tag read, in the comma-separated form the tests pass. The reads go to
     * AppStart.standInInput under stub.rfid.tags before device 1 is chosen, so the reader finds
     * them when it connects.
     */
    public static void useUhfReader(String... tags) throws Exception {
        AppStart.standInInput("stub.rfid.tags", tags);
        AppStart.useDevice("1");
    }

    @After
    public void noReader() {
        // Cleared after each test so the reads of one test can't reach the next.
        System.clearProperty("stub.rfid.tags");
    }

    @Test
    public void findsToolCardsByScannedCodes() throws Exception {
        // One tag read is prepared before the login, so the reader set up at login has it.
        useUhfReader("300833B2DDD9014000000001,E28011700000020F1A2B0006,-52");
        final MainActivity main = AppStart.login("adam", "adam123");
        final ArticlesListActivity list = openList(main);

        // the camera scanner's result
        list.findViewById(R.id.input_layout).findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        // The start icon of the input launches the camera scanner for a result.
        final Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CameraCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Feeding the scanner's result back makes the list filter by that code, which leaves one
        // card.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT, "5901234000013"));
        awaitList(list);
        assertEquals(1, rows(list));
        assertEquals("Klucz płaski 13 mm", rowName(list, 0));

        // a UHF read: the tag's TID is the item's UHF code
        final Button uhf = list.findViewById(R.id.filter_by_scanner);
        // The UHF button is shown because a reader device is chosen.
        assertEquals(View.VISIBLE, uhf.getVisibility());
        // The reader must be connected before the click, or there would be no read to filter by.
        assertTrue(AppStart.idleUntil(Collector::isConnected));
        uhf.performClick();
        // Waits both for ArticleContext's filter code to become 10 and for the load that follows
        // to end.
        assertTrue(AppStart.idleUntil(() -> ArticleContext.getArticleFilterCode(list) == 10 && list.findViewById(R.id.filter_by_input).isEnabled()));
        assertEquals(1, rows(list));
    }


    @Test
    public void previewsToolCardFromHeaderAndItemSide() throws Exception {
        final ArticlesListActivity list = openList(AppStart.login("adam", "adam123"));
        // the header side of a serial card: the card without its items' codes
        filter(list, 0, "wiertarka");
        // A left swipe opens the preview of the card itself, which shows header fields such as
        // index, catalogue number and group, but no item barcodes.
        swipe(list, 0, ItemTouchHelper.LEFT);
        ArticlePreviewActivity preview = AppStart.next(list, ArticlePreviewActivity.class).get();
        String screen = AppStart.screenText(preview.getWindow().getDecorView());
        assertTrue(screen, screen.contains("WU-750") && screen.contains("GSB 13 RE") && screen.contains("Wiertarki i szlifierki"));
        assertFalse(screen, screen.contains("NZ00000"));

        // the item side: its barcode, status and stock (own/all inside, and outside, held in both warehouses)
        filter(list, 0, "klucz");
        // On a card that is not serial, a right swipe opens the preview of its item.
        swipe(list, 0, ItemTouchHelper.RIGHT);
        preview = AppStart.next(list, ArticlePreviewActivity.class).get();
        screen = AppStart.screenText(preview.getWindow().getDecorView());
        assertTrue(screen, screen.contains("5901234000013") && screen.contains("Sprawne") && screen.contains("10/16")
                && screen.contains("2/3"));
        // an item from the server can't be deleted here
        assertEquals(View.GONE, preview.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void listsAndAddsItemsOfSerialCard() throws Exception {
        // Spinner position 4 filters by serial number; the title counts the card's items.
        final ActivityController<ArticlesListSerialActivity> shown = openSerialItems(4, "WU-2026-00");
        final ArticlesListSerialActivity items = shown.get();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().equals("[2] Wiertarka udarowa")));
        assertEquals("WU-2026-001", itemSerial(items, 0));

        items.findViewById(R.id.create).performClick();
        // The create button opens the item editor, and saving with free codes closes it.
        final ArticleEditDetailsActivity edit = AppStart.next(items, ArticleEditDetailsActivity.class).get();
        ((TextView) edit.findViewById(R.id.serial_no)).setText("WU-2026-003");
        ((TextView) edit.findViewById(R.id.inventory_id)).setText("INW/003");
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing));

        // Pausing and resuming the items screen makes it reload, so the new item appears as the
        // third row.
        shown.pause().resume();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().equals("[3] Wiertarka udarowa")));
        assertEquals("WU-2026-003", itemSerial(items, 2));
    }


    @Test
    public void refusesSerialNumberThatAnotherItemOfTheCardHas() throws Exception {
        final ArticlesListSerialActivity items = openSerialItems(4, "WU-2026-00").get();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().equals("[2] Wiertarka udarowa")));

        items.findViewById(R.id.create).performClick();
        final ArticleEditDetailsActivity edit = AppStart.next(items, ArticleEditDetailsActivity.class).get();
        ((TextView) edit.findViewById(R.id.serial_no)).setText("WU-2026-001");
        // A serial number another item of the card has stops the save: the editor stays open and
        // shows the error on the serial field's layout.
        edit.findViewById(R.id.save).performClick();
        AppStart.idle();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.tool_serial_no_error),
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.serial_no_layout)).getError()));
    }

    /**
     * The number of rows that sql returns, with args bound to its ? placeholders.
     */
    public static int count(String sql, String... args) {
        try (Cursor cursor = Database.getReadable().rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }

    public static void confirm() {
        // Presses the positive button of the latest dialog, whether it is an AppCompat or a
        // framework AlertDialog.
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog a ? a.getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    @Test
    public void deletesLocalItemWithItsQuantitiesAndLastItemWithItsHeader() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        ArticlesListActivity list = openList(main);
        filter(list, 0, "wiertarka");
        swipe(list, 0, ItemTouchHelper.RIGHT);
        final ArticlesListSerialActivity items = AppStart.next(list, ArticlesListSerialActivity.class).get();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[2]")));
        // an item added by its barcode is local
        ((SearchView) items.findViewById(R.id.barcode)).setQuery("NZ000099", true);
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[3]")));
        // The ref of the card that the items screen loaded into ArticleContext.
        final long ref = ArticleContext.getArticleHeader().getPwskRef();
        // The where clause on qw_warehouse turns the left join into a check that the new item has
        // a stock row in warehouse 1.
        assertEquals(1, count("select * from tool_card_details left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) where tcd_barcode='NZ000099' and qw_warehouse=1"));

        // Row 2 is the item just added.
        swipe(items, 2, ItemTouchHelper.RIGHT);
        ArticlePreviewActivity preview = AppStart.next(items, ArticlePreviewActivity.class).get();
        preview.findViewById(R.id.delete).performClick();
        // Deleting asks first, and confirm accepts.
        confirm();
        assertTrue(AppStart.idleUntil(preview::isFinishing));
        assertEquals(0, count("select * from tool_card_details where tcd_barcode='NZ000099'"));
        // No stock row is left pointing at a missing item, while the card keeps its other two
        // items and its header.
        assertEquals(0, count("select * from quantities_warehouse where qw_card_item not in (select tcd_pwsk_ref from tool_card_details)"));
        assertEquals(2, count("select * from tool_card_details where tcd_card_master=?", Long.toString(ref)));
        assertEquals(1, count("select * from tool_card_headers where tch_pwsk=?", Long.toString(ref)));

        // the only item of a new card takes the card with it
        list.findViewById(R.id.create).performClick();
        final ArticleEditActivity edit = AppStart.next(list, ArticleEditActivity.class).get();
        ((TextView) edit.findViewById(R.id.name)).setText("Przecinak");
        edit.findViewById(R.id.save).performClick();
        confirm(); // saved without the WHS group and size that this warehouse asks for
        assertTrue(AppStart.idleUntil(edit::isFinishing));
        // Passes the editor's result back to the list, which then reloads.
        AppStart.returnResult(list, edit);
        awaitList(list);
        filter(list, 0, "przecinak");
        assertEquals(1, rows(list));
        // The new card has a single item, so a right swipe opens that item's preview, and deleting
        // the item removes the card too.
        swipe(list, 0, ItemTouchHelper.RIGHT);
        preview = AppStart.next(list, ArticlePreviewActivity.class).get();
        preview.findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(AppStart.idleUntil(preview::isFinishing));
        assertEquals(0, count("select * from tool_card_headers where tch_name='Przecinak'"));
        assertEquals(0, count("select * from quantities_warehouse where qw_card_item not in (select tcd_pwsk_ref from tool_card_details)"));
    }

    @Test
    public void locatesItemsUhfTag() throws Exception {
        // Two tag reads, so the locating screen has a read for the item's tag.
        useUhfReader("300833B2DDD9014000000001,E28011700000020F1A2B0001,-40", "E28011700000020F1A2B0001,E2003412000000000000AAAA,-60");
        final ArticlesListSerialActivity items = openSerialItems(4, "WU-2026-001").get();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[1]")));
        swipe(items, 0, ItemTouchHelper.RIGHT);
        final ArticlePreviewActivity preview = AppStart.next(items, ArticlePreviewActivity.class).get();
        // The locate button is shown for this item because a reader is chosen.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.locate).getVisibility());

        preview.findViewById(R.id.locate).performClick();
        final ArticleLocatingTIDActivity locating = AppStart.next(preview, ArticleLocatingTIDActivity.class).get();
        final TextView code = locating.findViewById(R.id.rfid_code);
        // The locating screen shows the item's UHF code, the one it searches for.
        assertEquals("E28011700000020F1A2B0001", code.getText().toString());
        // the tag read turns into the distance bar and a beep
        assertTrue(AppStart.idleUntil(() -> code.getBackground() instanceof PwskProgressDrawable d
                && (int) ReflectionHelpers.getField(d, "progress") > 0));
        // The sound pool is taken from the PwskSoundPoolManager singleton so the shadow can report
        // which sound was played.
        final SoundPool sounds = ReflectionHelpers.getField(PwskSoundPoolManager.getInstance(null), "soundPool");
        assertTrue(AppStart.idleUntil(() -> shadowOf(sounds).wasResourcePlayed(pl.com.rennemex.android.pwsk.R.raw.beep_ok)));
        locating.getOnBackPressedDispatcher().onBackPressed();

        // locating by EPC where the server's setting says so
        PwskUtils.getPreference(preview).edit().putInt("param.tid.or.epc", 1).commit();
        preview.findViewById(R.id.locate).performClick();
        final ArticleLocatingEPCActivity byEpc = AppStart.next(preview, ArticleLocatingEPCActivity.class).get();
        final TextView epc = byEpc.findViewById(R.id.rfid_code);
        assertTrue(AppStart.idleUntil(() -> epc.getBackground() instanceof PwskProgressDrawable d
                && (int) ReflectionHelpers.getField(d, "progress") > 0));
        byEpc.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void browsesAndFiltersToolCards() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        ArticlesListActivity list = openList(main);
        // With no filter, the list shows all 5 cards of the current warehouse, and the title
        // carries the count.
        assertEquals(5, rows(list));
        assertEquals("[5] " + list.getString(R.string.action_menu_tool_cards), list.getTitle().toString());

        filter(list, 0, "klucz");          // name
        assertEquals(1, rows(list));
        filter(list, 1, "SK-");            // index
        assertEquals(1, rows(list));
        filter(list, 2, "GSB");            // catalogue number
        assertEquals(1, rows(list));
        // Two items match, but the list shows one row for each card.
        filter(list, 4, "WU-2026");        // serial number, one row a card
        assertEquals(1, rows(list));
        filter(list, 5, "INW/00");         // inventory number
        assertEquals(2, rows(list));
        filter(list, 6, "naprawie");       // status
        assertEquals(2, rows(list));
        filter(list, 7, "klucze");         // group
        assertEquals(2, rows(list));
        filter(list, 8, "ręczne");         // type
        assertEquals(2, rows(list));

        // a barcode of an item held only in the other warehouse
        filter(list, 3, "NZ000005");
        assertEquals(0, rows(list));
        // Searching all warehouses finds the item held in the other warehouse.
        list.findViewById(R.id.all_warehouses).performClick();
        awaitList(list);
        assertEquals(1, rows(list));

        // the filter is kept for the next opening of the list, which starts on the current warehouse
        list.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(list.isFinishing());
        list = openList(main);
        // The filter's spinner position and text come back when the list reopens, but the result
        // is 0 rows again because the list starts on the current warehouse.
        assertEquals(3, ((Spinner) list.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("NZ000005", ((TextView) list.findViewById(R.id.input)).getText().toString());
        assertEquals(0, rows(list));
    }
}
