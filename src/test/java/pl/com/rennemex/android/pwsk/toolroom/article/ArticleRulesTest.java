/*
 * Checks the rules behind the tool card screens against the local database that the login's sync
 * fills from the stub server. The rules covered are code uniqueness on input fields, inserting
 * items and headers with local refs and moving them to a server ref, and term expiry with its
 * rendering. Before each test a stub server is started and then the login runs; the server is
 * stopped after. Helpers build detached input fields on the logged-in activity and read single
 * numbers from the readable database, while row counts come from ArticlesTest.count.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.count;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.TermModel;
import stubserver.StubServer;

/** The rules under the tool card screens, on the cards that the forced sync of adam's login imports. */
@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    private StubServer server;
    /**
     * The logged-in activity, used as the Context for the built fields and as the source of the
     * preferences.
     */
    private MainActivity main;

    /**
     * The server must be up before the login, because the login's sync imports the cards from it.
     */
    @Before
    public void start() throws Exception {
        server = AppStart.startServer();
        main = AppStart.login("adam", "adam123");
    }

    @After
    public void stop() {
        // Stops the server started in start, after every test.
        server.stop();
    }

    /** The item with its card, loaded as a screen loads it. */
    private static void load(long itemRef) {
        // The item is loaded first because the header ref comes from it. Both go into the
        // ArticleContext singletons that the checks compare against.
        final ArticleDetailsModel details = new ArticleDetailsModel(itemRef);
        ArticleContext.getArticleDetails().copyFields(details);
        ArticleContext.getArticleHeader().copyFields(new ArticleHeaderModel(details.getHeaderPwskRef()));
    }

    /**
     * A layout holding its own edit text with the given text, built on context but never attached
     * to a screen. The checks take the layout for its error and visibility, and the edit text for
     * the value.
     */
    private static TextInputLayout field(Context context, String text) {
        final TextInputLayout layout = new TextInputLayout(context);
        layout.addView(new TextInputEditText(layout.getContext()));
        layout.getEditText().setText(text);
        return layout;
    }

    private static TextInputEditText edit(TextInputLayout layout) {
        return (TextInputEditText) layout.getEditText();
    }

    /**
     * Returns the first column of the first row as a long; the tests use it only for max()
     * queries, which always return one row.
     */
    private static long number(String sql) {
        try (Cursor cursor = Database.getReadable().rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Today's date shifted by days, in the ISO form that LocalDate.toString gives and that the
     * term dates are passed in.
     */
    private static String in(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    @Test
    public void itemCodesMustNotBeTakenByOtherItems() {
        // With item 1 loaded, both values in own pass, while a barcode another item holds fails
        // and puts the given text into the layout's error.
        load(1); // WU-2026-001 of "Wiertarka udarowa"
        for (String own : new String[]{"NZ000001", "NZ999999"})
            assertTrue(own, ArticleContext.isBarcodeCorrect(field(main, own), edit(field(main, own)), "taken"));
        TextInputLayout taken = field(main, "NZ000002");
        assertFalse(ArticleContext.isBarcodeCorrect(taken, edit(taken), "taken"));
        assertEquals("taken", taken.getError());
        taken.setVisibility(View.GONE); // a field the screen hides is not checked
        assertTrue(ArticleContext.isBarcodeCorrect(taken, edit(taken), "taken"));

        // RFID and inventory numbers follow the same rule as barcodes.
        taken = field(main, "E28011700000020F1A2B0005");
        assertFalse(ArticleContext.isRfidCorrect(taken, edit(taken), "taken"));
        taken = field(main, "INW/005");
        assertFalse(ArticleContext.isInventoryNumberCorrect(taken, edit(taken), "taken"));
        // serial numbers are unique within a card only
        taken = field(main, "WU-2026-002");
        assertFalse(ArticleContext.isSerialNumberCorrect(taken, edit(taken), "taken"));
        final TextInputLayout elsewhere = field(main, "SK-125-01");
        // A serial number from another card passes, since only the loaded card's items count.
        assertTrue(ArticleContext.isSerialNumberCorrect(elsewhere, edit(elsewhere), "taken"));

        // indexes are unique across cards where the server's settings (UNIKALNY_INDEKS) say so
        taken = field(main, "KP-13");
        assertFalse(ArticleContext.isIndexCorrect(taken, edit(taken), "taken"));
        final TextInputLayout own = field(main, "WU-750");
        // The loaded item's own index is not counted as taken.
        assertTrue(ArticleContext.isIndexCorrect(own, edit(own), "taken"));
        // Turning the preference off lets a taken index pass; commit writes it before the next
        // check reads it.
        PwskUtils.getPreference(main).edit().putBoolean("param.index.uniqueness", false).commit();
        assertTrue(ArticleContext.isIndexCorrect(taken, edit(taken), "taken"));
    }

    @Test
    public void newItemTakesLocalRefAndStockRowUnlessItsCodesAreTaken() throws Exception {
        final SQLiteDatabase db = Database.getWritable();
        // Both tables are counted first, so the test can show that refused inserts leave no row
        // behind.
        final int items = count("select * from tool_card_details");
        final int stock = count("select * from quantities_warehouse");
        // The expected ref of the new item is one past the highest existing ref.
        final long next = number("select max(tcd_pwsk_ref) from tool_card_details") + 1;
        final ArticleDetailsModel item = new ArticleDetailsModel();
        item.setHeaderPwskRef(1);
        item.setSerialNumber("WU-2026-001");
        // A serial number that another item of card 1 already has makes the insert throw.
        assertThrows(Exception.class, () -> ArticleContext.insertToolItem(db, item, "refused"));
        item.setSerialNumber("WU-2026-003");
        item.setBarcode("5901234000013");
        // With a free serial, a barcode that is already taken still makes the insert throw.
        assertThrows(Exception.class, () -> ArticleContext.insertToolItem(db, item, "refused"));
        assertEquals(items, count("select * from tool_card_details"));
        assertEquals(stock, count("select * from quantities_warehouse"));

        item.setBarcode("NZ000003");
        // With free codes the insert succeeds and writes the new ref back into the model.
        ArticleContext.insertToolItem(db, item, "refused");
        // the next free ref, marked local, booked by this user to the current warehouse
        assertEquals(next, item.getPwskRef());
        // The join checks that the inner ref equals the pwsk ref, that the item is on card 1, that
        // user 1 inserted it in warehouse 1 with a date set, and that a stock row exists in
        // warehouse 1.
        assertEquals(1, count("select * from tool_card_details join quantities_warehouse on (qw_card_item=tcd_pwsk_ref)"
                + " where tcd_pwsk_ref=? and tcd_inner_ref=tcd_pwsk_ref and tcd_card_master=1 and tcd_insert_user=1"
                + " and tcd_insert_warehouse=1 and tcd_insert_date>0 and qw_warehouse=1", Long.toString(next)));
        // an item that has a ref is not inserted again
        ArticleContext.insertToolItem(db, item, "refused");
        // Only the first successful insert added a row.
        assertEquals(items + 1, count("select * from tool_card_details"));
    }

    @Test
    public void newHeaderTakesLocalRefAndMovesWithItsItemsToServersRef() throws Exception {
        final SQLiteDatabase db = Database.getWritable();
        final long next = number("select max(tch_pwsk) from tool_card_headers") + 1;
        final ArticleHeaderModel header = new ArticleHeaderModel();
        header.setName("Poziomica");
        // insert with true returns the new ref, one past the highest existing header ref.
        assertEquals(next, header.insert(db, true));
        assertEquals(1, count("select * from tool_card_headers where tch_pwsk=? and tch_inner=tch_pwsk and tch_insert_user=1"
                + " and tch_insert_warehouse=1 and tch_insert_date>0", Long.toString(next)));
        // a header without items is renumbered too
        final ArticleHeaderModel empty = new ArticleHeaderModel();
        empty.setName("Pion");
        final long emptyRef = empty.insert(db, true);
        // Moving to ref 98 reports one header changed, and no row is left under the old ref.
        assertEquals(1, empty.updateCascadePwskRef(db, 98));
        assertEquals(0, count("select * from tool_card_headers where tch_pwsk=?", Long.toString(emptyRef)));

        final ArticleDetailsModel item = new ArticleDetailsModel();
        item.setHeaderPwskRef(next);
        ArticleContext.insertToolItem(db, item, "refused");
        // Moving the header to 99 carries its item along: the item's card master follows, so the
        // join finds it under 99 and nothing remains under next.
        assertEquals(1, header.updateCascadePwskRef(db, 99));
        assertEquals(1, count("select * from tool_card_headers join tool_card_details on (tcd_card_master=tch_pwsk)"
                + " where tch_pwsk=99 and tcd_pwsk_ref=?", Long.toString(item.getPwskRef())));
        assertEquals(0, count("select * from tool_card_headers where tch_pwsk=?", Long.toString(next)));
    }

    @Test
    public void termsExpireAheadOfTheirDateOrBelowTheirCount() throws Exception {
        // "Przegląd okresowy": a date, controlled 14 days ahead
        final TermModel review = new TermModel(1);
        // A date 30 days ahead is outside the 14-day window, so the term has not expired; 10 days
        // ahead is inside it, and an empty date counts as expired.
        assertFalse(review.hasExpired(false, in(30)));
        assertTrue(review.hasExpired(false, in(10)));
        assertTrue(review.hasExpired(false, ""));
        // A count term (CZY_DATA "n") with KONTROLA_DNI 5 has expired at a value of 3 but not at
        // 7.
        final TermModel counter = new TermModel(new JSONObject().put("TERMIN_PK", 9).put("KONTROLA", 1)
                .put("CZY_DATA", "n").put("KONTROLA_DNI", 5));
        assertTrue(counter.hasExpired(false, "3"));
        assertFalse(counter.hasExpired(false, "7"));
        final TermModel unchecked = new TermModel(new JSONObject().put("TERMIN_PK", 8).put("KONTROLA", 0));
        // With KONTROLA 0, even an empty value with true does not count as expired.
        assertFalse(unchecked.hasExpired(true, ""));

        // an item's terms, one a line, the expired ones in red; the card's terms by name
        final ArticleDetailsModel item = new ArticleDetailsModel();
        item.setTerms(new JSONArray().put(new JSONObject().put("TERMIN_PK", 1).put("TERMIN_DATA", in(30)))
                .put(new JSONObject().put("TERMIN_PK", 1).put("TERMIN_DATA", in(3))));
        final Spanned text = item.buildTermsText("-");
        // Each term becomes "name: date", joined by the platform line separator.
        assertEquals("Przegląd okresowy: " + in(30) + System.lineSeparator() + "Przegląd okresowy: " + in(3), text.toString());
        final ForegroundColorSpan[] red = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        // Only the term due in 3 days is red, and its span starts at the second line.
        assertEquals(text.toString().lastIndexOf("Przegląd"), text.getSpanStart(red[0]));
        // The header's terms are rendered by name only.
        assertEquals("Szkolenie BHP", new ArticleHeaderModel(1).buildTermsText(null).toString());
    }
}
