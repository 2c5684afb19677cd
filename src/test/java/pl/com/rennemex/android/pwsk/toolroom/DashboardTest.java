/*
 * Drives MainActivity, the menu shown after logging in through AppStart, against the server that
 * the rule supplies. The tests write documents through the app's own models and pause and resume
 * the screen so it rereads them. They then check which screens the buttons start, the enabled
 * states and icons, the warehouse switch, and the logout dialog's clearing of the user's
 * documents. Every test logs in first, so each one depends on the user data the server returns.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesListActivity;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentActivity;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentsListActivity;
import pl.com.rennemex.android.pwsk.toolroom.document.approval.ApproveDocumentsListActivity;
import pl.com.rennemex.android.pwsk.toolroom.employee.EmployeesListActivity;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * A JUnit rule field, so AppStart.Server wraps every test in this class.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Finds the resource id that a button's relative compound drawable was made from. The side
     * index follows getCompoundDrawablesRelative: 0 start, 1 top, 2 end, 3 bottom. A missing
     * drawable gives 0, so icon(main, R.id.app_menu_synchronization, 2) == 0 means the sync button
     * has no end icon.
     */
    private static int icon(MainActivity main, int button, int side) {
        final Drawable drawable = ((TextView) main.findViewById(button)).getCompoundDrawablesRelative()[side];
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** A document of the user with one item, written through the app's models. */
    private static void writeDocument(boolean problem) {
        // Writing only the document with no item would not exercise the item's problem flag, which
        // the dashboard reads.
        final SQLiteDatabase db = Database.getWritable();
        final DocumentModel document = new DocumentModel(new DocumentTypeModel(1L));
        // The document goes in first so that its pwskRef exists before the item is linked to it.
        document.insert(db, true);
        final DocumentItemModel item = new DocumentItemModel();
        item.setDocumentPwskRef(document.getPwskRef());
        item.setProblem(problem);
        item.insert(db, true);
    }

    /**
     * Pausing and then resuming mirrors coming back from another screen, which makes the menu
     * reread the database and preferences. Idling lets any work posted on resume finish before the
     * asserts run.
     */
    private static void returnTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppStart.idle();
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final int[] buttons = {R.id.app_menu_document, R.id.app_menu_documents_list, R.id.app_menu_documents_approval_list,
                R.id.app_menu_good_cards, R.id.app_menu_employees, R.id.app_menu_synchronization};
        final Class<?>[] screens = {DocumentActivity.class, DocumentsListActivity.class, ApproveDocumentsListActivity.class,
                ArticlesListActivity.class, EmployeesListActivity.class, SyncActivity.class};
        // buttons and screens pair up by index. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the screen that its own click started.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void statesAndIconsFollowTheData() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        // after the first sync: nothing pending, no problems, an incoming transfer to approve
        assertTrue(main.findViewById(R.id.app_menu_document).isEnabled());
        assertEquals(R.mipmap.documents, icon(main, R.id.app_menu_documents_list, 0));
        assertEquals(0, icon(main, R.id.app_menu_synchronization, 2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_menu_documents_approval_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.app_menu_synchronization_problems).getVisibility());

        // One document item marked as a problem means there is unsent work with an error. After
        // the refresh, a new document can no longer be started, the list shows the error icon and
        // sync shows the pending icon.
        writeDocument(true);
        returnTo(main);
        assertFalse(main.findViewById(R.id.app_menu_document).isEnabled());
        assertEquals(R.mipmap.sync_error, icon(main, R.id.app_menu_documents_list, 0));
        assertEquals(R.mipmap.sync_pending, icon(main, R.id.app_menu_synchronization, 2));

        // a failed sync with two warehouses shows the problems button, which lists them
        PwskUtils.getPreference(main).edit().putBoolean("sync.problem", true).apply();
        returnTo(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_menu_synchronization_problems).getVisibility());
        main.findViewById(R.id.app_menu_synchronization_problems).performClick();
        assertTrue(AppStart.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.warehouses_with_problems)));
    }

    @Test
    public void warehouseSwitchedFromItsList() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final TextView warehouse = main.findViewById(R.id.app_menu_warehouse);
        assertTrue(warehouse.isEnabled());
        // The warehouse name comes from the server's data for this user.
        assertEquals("Narzędziownia główna", warehouse.getText().toString());

        warehouse.performClick();
        AppStart.chooseInDialog("Magazyn wydziałowy");
        assertEquals("Magazyn wydziałowy", warehouse.getText().toString());
        // Choosing by name must also change the warehouse held in UserContext, not only the label.
        assertEquals(2L, UserContext.getWarehouse().getPwskRef());
        // the transfer waiting for approval goes to the other warehouse
        assertEquals(View.GONE, main.findViewById(R.id.app_menu_documents_approval_list).getVisibility());
    }

    @Test
    public void logoutDeletesTheUsersDocumentsWhenChosen() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        writeDocument(false);

        // The confirmation dialog names the current warehouse. The positive button both finishes
        // the menu with RESULT_OK and deletes the user's documents.
        main.findViewById(R.id.app_menu_logout).performClick();
        assertTrue(AppStart.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Narzędziownia główna"));
        AppStart.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        final SQLAccess sql = new SQLAccess(Database.getReadable());
        // The deletion finishes after the screen does, so the test waits for the documents table
        // to empty before it checks the items table.
        assertTrue(AppStart.idleUntil(() -> sql.isQueryEmpty("select * from documents", null)));
        assertTrue(sql.isQueryEmpty("select * from document_items", null));
    }
}
