/*
 * Drives the approval of incoming transfers through three screens: the list of pending transfers,
 * the items of the selected transfer and the edit of one item, followed by a sync that sends the
 * approval. openList logs in and opens the list from the dashboard, openItems selects the first
 * transfer and opens its items, and most tests start from these two. Item rows read as quantity on
 * the transfer/quantity counted, so rows start at 2/2 and 1/1 and reset brings them to 2/0 and
 * 1/0. The screens rebuild their lists in the background, so every check waits through
 * AppStart.idleUntil instead of reading at once, and each test gets a freshly started server.
 */
package pl.com.rennemex.android.pwsk.toolroom.document.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.SyncActivity;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;
import stubserver.StubServer;

/**
 * Approvals of incoming transfers, from the dashboard's approvals button: the transfer that the replacement
 * server holds for warehouse 1 (MM 17 from warehouse 2: 2 of item 5011, barcode 5901234000013, from Regał B-1 to
 * Regał A-2; 1 of item 5012, barcode NZ000005, UHF tag E28011700000020F1A2B0005, to Regał A-1).
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * Barcodes of the transfer's first and second item rows.
     */
    private static final String ITEM_1_CODE = "5901234000013";
    private static final String ITEM_2_CODE = "NZ000005";

    /**
     * Started anew for each test; one test replaces it with a server fed changed data.
     */
    private StubServer server;
    /**
     * Set by openList and used by the sync test to return to the dashboard.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        // Removes the tag list that the UHF test sets, then stops this test's server.
        System.clearProperty("stub.rfid.tags");
        server.stop();
    }

    // --- jobs -------------------------------------------------------------------------------------------------------

    @Test
    public void transferIsApprovedWithdrawnAndItsItemsOpened() throws Exception {
        final ApproveDocumentsListActivity list = openList();
        // The row shows the transfer's number, the source warehouse and a total of 3/3, that is 2
        // plus 1 sent and all of it counted.
        assertTrue(rowText(list), rowText(list).contains("17/10.12.2026")
                && rowText(list).contains("Magazyn wydziałowy") && rowText(list).contains("Items: 2  Quantity: 3/3"));
        final TextView approve = list.findViewById(R.id.button_approve);
        // The items button is hidden before a row is selected.
        assertEquals(View.GONE, list.findViewById(R.id.button_items).getVisibility());

        select(list);
        // Selecting the row gives the approve button its on label; approving flips it to the off
        // label and marks the row accepted.
        assertEquals(list.getString(R.string.document_approve_on), approve.getText().toString());
        approve.performClick();
        assertTrue(AppStart.idleUntil(() -> rowText(list).contains(list.getString(R.string.document_buffer_accepted))));
        assertEquals(list.getString(R.string.document_approve_off), approve.getText().toString());
        // While the transfer is approved its items cannot be opened; withdrawing the approval
        // brings the button back.
        assertEquals(View.GONE, list.findViewById(R.id.button_items).getVisibility());

        approve.performClick();
        assertTrue(AppStart.idleUntil(() -> !rowText(list).contains(list.getString(R.string.document_buffer_accepted))));
        assertEquals(list.getString(R.string.document_approve_on), approve.getText().toString());
        list.findViewById(R.id.button_items).performClick();
        AppStart.next(list, ApproveDocumentItemsListActivity.class);
    }

    @Test
    public void itemsAreResetThenCountedByTypedAndCameraCodeAndSwipe() throws Exception {
        final ApproveDocumentItemsListActivity items = openItems(openList());
        assertTrue(rows(items), rows(items).contains("2/2  Regał A-2") && rows(items).contains("1/1  Regał A-1"));

        items.findViewById(R.id.button_reset).performClick();
        // Reset sets every counted quantity to zero and keeps the quantities on the transfer.
        waitForRows(items, "2/0", "1/0");

        typeCode(items, ITEM_1_CODE);
        // A typed code counts one more on the row that holds it.
        waitForRows(items, "2/1", "1/0");

        items.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        // The start icon launches CameraCodeScannerActivity for a result; the code returned in
        // EXTRA_CAMERA_RESULT then counts just like a typed one.
        final Intent scan = shadowOf(items).getNextStartedActivityForResult().intent;
        assertEquals(CameraCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(items).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT, ITEM_2_CODE));
        waitForRows(items, "2/1", "1/1");

        // A right swipe adds one to the first row, and a left swipe takes one from the second.
        swipe(items, 0, true);
        waitForRows(items, "2/2", "1/1");
        swipe(items, 1, false);
        waitForRows(items, "2/2", "1/0");
    }

    @Test
    public void itemIsCountedByUhfScanOnChainway() throws Exception {
        // The reader returns this tag data, which includes the second item's tag named in the
        // class comment.
        AppStart.standInInput("stub.rfid.tags", "300833B2DDD9014000000005,E28011700000020F1A2B0005,-50");
        AppStart.useDevice("1");

        final ApproveDocumentsListActivity list = openList();
        // Waits until the collector reports a connection before the items are opened.
        assertTrue(AppStart.idleUntil(Collector::isConnected));
        final ApproveDocumentItemsListActivity items = openItems(list);
        items.findViewById(R.id.button_reset).performClick();
        waitForRows(items, "2/0", "1/0");

        // The first trigger starts the scan, the tag counts the second item once, and reset stays
        // disabled while the scanner runs.
        uhfTrigger(items);
        waitForRows(items, "2/0", "1/1");
        assertFalse(items.findViewById(R.id.button_reset).isEnabled());
        uhfTrigger(items);
        // A second trigger stops the scanner, after which reset is enabled again.
        assertTrue(AppStart.idleUntil(() -> !Collector.isScannerRunning()));
        assertTrue(items.findViewById(R.id.button_reset).isEnabled());
    }

    @Test
    public void itemQuantityDestinationAndNotesAreEdited() throws Exception {
        final ApproveDocumentItemsListActivity items = openItems(openList());
        // The long press selects the first row, which the edit button then opens.
        longPress(items, 0);
        items.findViewById(R.id.button_edit).performClick();
        final ApproveDocumentItemEditActivity edit = AppStart.next(items, ApproveDocumentItemEditActivity.class).get();
        assertEquals("Regał B-1", text(edit, R.id.source_location_input));
        // The destination is filled in later than the source and the quantity, so it is waited
        // for.
        assertTrue(AppStart.idleUntil(() -> text(edit, R.id.destination_location_input).equals("Regał A-2")));
        assertEquals("2", text(edit, R.id.quantity_input));

        ((TextView) edit.findViewById(R.id.quantity_input)).setText("1");
        ((TextView) edit.findViewById(R.id.destination_location_input)).setText("regał a-1");
        ((TextView) edit.findViewById(R.id.notes_input)).setText("Jeden brakuje");
        // The destination was typed in lower case and still matches Regał A-1, as the row shows
        // after saving.
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit's result goes back to the items screen, which then shows the changed count and
        // destination.
        AppStart.returnResult(items, edit);
        waitForRows(items, "2/1  Regał A-1", "1/1  Regał A-1");
        // The note is read back from the stored buffer row 5011, the first item.
        assertEquals("Jeden brakuje", new DocumentBufferItemModel(5011).getNotes());
    }

    @Test
    public void approvedTransferGoesOutInNextSyncAndServerAnswersIt() throws Exception {
        final ApproveDocumentsListActivity list = openList();
        select(list);
        list.findViewById(R.id.button_approve).performClick();
        assertTrue(AppStart.idleUntil(() -> rowText(list).contains(list.getString(R.string.document_buffer_accepted))));
        // Leaving the list returns to the dashboard held in main.
        list.onBackPressed();
        AppStart.idle();

        main.findViewById(R.id.app_menu_synchronization).performClick();
        final SyncActivity sync = AppStart.next(main, SyncActivity.class).get();
        assertTrue(AppStart.idleUntil(sync::isFinishing));

        final List<JSONObject> exports = server.getExports();
        // One export carries one approved transfer under BUFOR_MM: transfer 501, target warehouse
        // 1, OPER_PK 1 and both items, the first with its full quantity of 2.
        assertEquals(1, exports.size());
        final JSONArray buffers = exports.get(0).getJSONArray("BUFOR_MM");
        assertEquals(1, buffers.length());
        final JSONObject sent = buffers.getJSONObject(0);
        assertEquals(501, sent.getLong("WYD_PK"));
        assertEquals(1, sent.getLong("DOCELOWY_MAG_PK"));
        assertEquals(1, sent.getLong("OPER_PK"));
        final JSONArray sentItems = sent.getJSONArray("WYDP");
        assertEquals(2, sentItems.length());
        assertEquals(5011, sentItems.getJSONObject(0).getLong("WYDP_PK"));
        assertEquals(2, sentItems.getJSONObject(0).getInt("ILOSC"));

        // the server took the transfer off its pending ones: the sync's import brings none, and the dashboard that
        // the sync's end rebuilds shows no approvals button
        AppStart.returnResult(main, sync);
        final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, dashboard.findViewById(R.id.app_menu_documents_approval_list).getVisibility());
    }

    // --- rules ------------------------------------------------------------------------------------------------------

    @Test
    public void approvalsButtonOnlyForTransfersToTheCurrentWarehouse() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        // Warehouse 1, current after login, has a pending transfer, so the button shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_menu_documents_approval_list).getVisibility());
        main.findViewById(R.id.app_menu_warehouse).performClick();
        final ListView warehouses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Finds the Magazyn wydziałowy entry by its text, at whatever position, and clicks it.
        for (int i = 0; i < warehouses.getCount(); i++) {
            if (warehouses.getItemAtPosition(i).toString().equals("Magazyn wydziałowy")) {
                warehouses.performItemClick(warehouses.getChildAt(i), i, i);
            }
        }
        AppStart.idle();
        assertEquals("Magazyn wydziałowy", text(main, R.id.app_menu_warehouse));
        // No transfer goes to that warehouse, so the approvals button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.app_menu_documents_approval_list).getVisibility());
    }

    @Test
    public void countingStaysBetweenNothingAndTheQuantityOnTheTransfer() throws Exception {
        final ApproveDocumentItemsListActivity items = openItems(openList());
        // Each action runs on fully counted rows. refreshed waits for the rebuilt list, so the
        // unchanged 2/2 and 1/1 show that the count was capped, not that it was still pending.
        refreshed(items, () -> typeCode(items, ITEM_2_CODE));
        refreshed(items, () -> swipe(items, 0, true));
        waitForRows(items, "2/2", "1/1");

        items.findViewById(R.id.button_reset).performClick();
        waitForRows(items, "2/0", "1/0");
        // After reset, a left swipe on a zero count keeps it at zero.
        refreshed(items, () -> swipe(items, 1, false));
        waitForRows(items, "2/0", "1/0");
    }

    @Test
    public void codeCountsTheNextRowWithItOnceTheFirstHasAllThatWasSent() throws Exception {
        // the server's transfer holds two rows of one tool: 2 sent and 3 sent
        final File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        // Copies the server data with row 5012 changed to tool 5 and quantity 3, so both rows
        // carry the first item's code.
        Files.writeString(data.toPath(), Files.readString(new File("stubs/server/data.json").toPath())
                .replace("\"WYDP_PK\": 5012, \"NARZ_PK\": 6, \"ILOSC\": 1", "\"WYDP_PK\": 5012, \"NARZ_PK\": 5, \"ILOSC\": 3"));
        server.stop();
        // The first server is stopped, a new one is started on the changed file, and the app is
        // pointed at it.
        server = AppStart.pointAppAt(StubServer.start(0, -1, data, null, null));
        final ApproveDocumentsListActivity list = openList();
        select(list);
        list.findViewById(R.id.button_items).performClick();
        final ApproveDocumentItemsListActivity items = AppStart.next(list, ApproveDocumentItemsListActivity.class).get();
        items.findViewById(R.id.button_reset).performClick();
        // The rows now start at 2 and 3 sent.
        waitForRows(items, "2/0", "3/0");
        // Five typed codes: the first two fill row one to 2/2, and the next three go to row two,
        // which ends at 3/3.
        for (int i = 0; i < 5; i++) refreshed(items, () -> typeCode(items, ITEM_1_CODE));
        waitForRows(items, "2/2", "3/3");
    }

    @Test
    public void codeNotOnTheTransferIsSelectedForTheNextAndScannerErrorShown() throws Exception {
        final ApproveDocumentItemsListActivity items = openItems(openList());
        final TextView input = items.findViewById(R.id.barcode_input);
        // A code without its first digit is on no row. The counts stay at 2/2 and 1/1, and the
        // whole input is selected so that the next scan replaces it.
        typeCode(items, ITEM_1_CODE.substring(1));
        assertTrue(AppStart.idleUntil(() -> input.getSelectionStart() == 0 && input.getSelectionEnd() == input.length()));
        assertEquals(ITEM_1_CODE.substring(1), input.getText().toString());
        waitForRows(items, "2/2", "1/1");

        items.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        // A cancelled scan with EXTRA_CAMERA_EXCEPTION shows its message as the barcode field's
        // error.
        shadowOf(items).receiveResult(shadowOf(items).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION, "Camera not available"));
        assertEquals("Camera not available",
                String.valueOf(((TextInputLayout) items.findViewById(R.id.barcode_input_layout)).getError()));
    }

    @Test
    public void transferWithNothingCountedIsNotApproved() throws Exception {
        final ApproveDocumentsListActivity list = openList();
        final ApproveDocumentItemsListActivity items = openItems(list);
        items.findViewById(R.id.button_reset).performClick();
        waitForRows(items, "2/0", "1/0");
        items.onBackPressed();
        // The items' result goes back to the list, which then shows a counted total of 0.
        AppStart.returnResult(list, items);
        assertTrue(AppStart.idleUntil(() -> rowText(list).contains("Quantity: 3/0")));

        select(list);
        list.findViewById(R.id.button_approve).performClick();
        // With nothing counted, approval is refused with a toast, the row is not accepted and its
        // items can still be opened.
        assertTrue(AppStart.idleUntil(() -> list.getString(R.string.document_buffer_quantity_issue)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(rowText(list).contains(list.getString(R.string.document_buffer_accepted)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_items).getVisibility());
    }

    @Test
    public void editRefusesQuantityAboveTheTransferAndUnknownLocation() throws Exception {
        final ApproveDocumentItemsListActivity items = openItems(openList());
        longPress(items, 1);
        items.findViewById(R.id.button_edit).performClick();
        final ApproveDocumentItemEditActivity edit = AppStart.next(items, ApproveDocumentItemEditActivity.class).get();
        // Row two was sent with 1; waiting for its destination makes sure the screen has loaded
        // before the fields are changed.
        assertTrue(AppStart.idleUntil(() -> text(edit, R.id.destination_location_input).equals("Regał A-1")));
        ((TextView) edit.findViewById(R.id.quantity_input)).setText("2");
        ((TextView) edit.findViewById(R.id.destination_location_input)).setText("Regał C-9");
        edit.findViewById(R.id.save).performClick();
        AppStart.idle();

        // Both errors are shown at once and the edit stays open, so nothing was saved.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.document_item_quantity_too_big),
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.quantity_layout)).getError()));
        assertEquals(edit.getString(R.string.document_item_location_error),
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.destination_location_layout)).getError()));
    }

    // --- helpers ----------------------------------------------------------------------------------------------------

    private ApproveDocumentsListActivity openList() throws Exception {
        main = AppStart.login("adam", "adam123");
        final View button = main.findViewById(R.id.app_menu_documents_approval_list);
        // The approvals button must be visible, which needs a pending transfer for the current
        // warehouse.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        final ApproveDocumentsListActivity list = AppStart.next(main, ApproveDocumentsListActivity.class).get();
        // Waits until at least one transfer row is drawn.
        assertTrue(AppStart.idleUntil(() -> ((ListView) list.findViewById(android.R.id.list)).getChildCount() > 0));
        return list;
    }

    private static ApproveDocumentItemsListActivity openItems(ApproveDocumentsListActivity list) {
        select(list);
        list.findViewById(R.id.button_items).performClick();
        final ApproveDocumentItemsListActivity items = AppStart.next(list, ApproveDocumentItemsListActivity.class).get();
        // The rows must be fully counted when the screen opens.
        waitForRows(items, "2/2", "1/1");
        return items;
    }

    private static void select(ApproveDocumentsListActivity list) {
        final ListView view = list.findViewById(android.R.id.list);
        // Always selects the first transfer row.
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        AppStart.idle();
    }

    private static String rowText(ApproveDocumentsListActivity list) {
        return AppStart.screenText(list.findViewById(android.R.id.list));
    }

    private static String rows(ApproveDocumentItemsListActivity items) {
        return AppStart.screenText(items.findViewById(R.id.recycler));
    }

    /** Runs an action that ends in the list being built again, and waits for that. */
    private static void refreshed(ApproveDocumentItemsListActivity items, Runnable action) {
        final RecyclerView view = items.findViewById(R.id.recycler);
        final RecyclerView.Adapter<?> before = view.getAdapter();
        action.run();
        // A new adapter means the list was rebuilt after the action; without this, a check for
        // unchanged rows could pass before the action took effect.
        assertTrue(AppStart.idleUntil(() -> view.getAdapter() != before
                && items.findViewById(R.id.empty).getVisibility() == View.GONE));
    }

    /** Waits until the first and second rows show these quantities (on the transfer/counted). */
    private static void waitForRows(ApproveDocumentItemsListActivity items, String first, String second) {
        final RecyclerView view = items.findViewById(R.id.recycler);
        // Exactly two rows must be drawn. Each string is matched with contains, so "2/2" also
        // matches a row reading "2/2  Regał A-2".
        final boolean shown = AppStart.idleUntil(() -> view.getChildCount() == 2
                && AppStart.screenText(view.getChildAt(0)).contains(first)
                && AppStart.screenText(view.getChildAt(1)).contains(second));
        assertTrue(rows(items), shown);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void typeCode(ApproveDocumentItemsListActivity items, String code) {
        final TextView input = items.findViewById(R.id.barcode_input);
        input.setText(code);
        // The done action submits the code, as the keyboard's done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void uhfTrigger(Activity activity) {
        final int key = PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY;
        // Only the key-up of the Chainway trigger is sent; in the UHF test each call toggles the
        // scan.
        activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** A finger drawn across most of the row, right (count one more) or left (one less). */
    private static void swipe(ApproveDocumentItemsListActivity items, int position, boolean right) {
        final RecyclerView view = items.findViewById(R.id.recycler);
        final View row = view.getChildAt(position);
        final float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10% in from one edge. Ten moves of 8% of the width cover 80% and end 10% from the
        // other edge, for example from 0.1 to 0.9 of the width on a right swipe.
        final float from = right ? row.getWidth() * 0.1f : row.getWidth() * 0.9f;
        final float step = (right ? 1 : -1) * row.getWidth() * 0.08f;
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        float x = from;
        for (int i = 1; i <= 10; i++) {
            x += step;
            // Idling 100 ms between moves spaces the event times, so the drag has a speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // One second lets the swipe settle before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger held on the row: starts a drag, which selects it. */
    private static void longPress(ApproveDocumentItemsListActivity items, int position) {
        final RecyclerView view = items.findViewById(R.id.recycler);
        final View row = view.getChildAt(position);
        final float x = row.getWidth() / 2f;
        final float y = row.getTop() + row.getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding one second after the down event lets the long press, which starts the drag, fire
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
