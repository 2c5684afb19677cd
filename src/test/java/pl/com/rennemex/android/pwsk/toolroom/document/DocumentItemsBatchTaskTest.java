/*
 * Robolectric test that issuing work-safety gloves to Jan Kowalski updates his stored work-safety
 * card, first when an item is added and again when it is deleted. glovesCard reads contractor
 * 101's first card entry each time it is called, so every assertion sees the stored state.
 * ILOSC_POZOSTALA moves from 2 to 1 and LICZNIK from 0 to 1 after adding one pair, and both return
 * to 2 and 0 after deleting it.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;

@RunWith(RobolectricTestRunner.class)
public class DocumentItemsBatchTaskTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Jan Kowalski's work-safety card for the gloves, as stored. */
    private static JSONObject glovesCard() throws Exception {
        // Index 0 is taken to be the gloves entry; getJSONObject throws if the card array is
        // empty.
        return new ContractorModel(101L).getWorkplaceHealthAndSafety().getJSONObject(0);
    }

    @Test
    public void workSafetyCardFollowsTheItemsWritten() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        // the main toolroom issues work-safety wear by the employee's schedule: two pairs of gloves
        final DocumentActivity document = AppStart.newDocument(main, "Wydanie na pracownika").get();
        AppStart.pick(document.findViewById(R.id.contractor_input), "kowal");
        assertEquals(2, glovesCard().getInt("ILOSC_POZOSTALA"));
        document.findViewById(R.id.button_items).performClick();
        final DocumentItemsListActivity items = AppStart.next(document, DocumentItemsListActivity.class).get();
        // The wait's result is not asserted; it only lets the list load before a code is entered.
        AppStart.idleUntil(() -> items.getTitle().toString().startsWith("["));

        ((TextView) items.findViewById(R.id.code_input)).setText("5901234000020");
        items.findViewById(R.id.button_one).performClick();
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[1/1]")));
        assertEquals(1, glovesCard().getInt("ILOSC_POZOSTALA"));
        assertEquals(1, glovesCard().getInt("LICZNIK"));

        // Row 0 is selected, button_two is pressed and the dialog confirmed, which deletes the
        // item, shown by the title [0/0].
        AppStart.longPress(items.findViewById(R.id.recycler), 0);
        items.findViewById(R.id.button_two).performClick();
        AppStart.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppStart.idleUntil(() -> items.getTitle().toString().startsWith("[0/0]")));
        assertEquals(2, glovesCard().getInt("ILOSC_POZOSTALA"));
        assertEquals(0, glovesCard().getInt("LICZNIK"));
    }
}
