/*
 * Drives the employee screens end to end under Robolectric: each test logs in as adam, opens the
 * employees list from the dashboard and finds people by typed text, NFC card, camera barcode or
 * UHF tag, then swipes a row into the held-tools list or its preview. Searches and loading finish
 * in the background, so every helper pairs an action with an AppStart.idleUntil wait. filter and
 * scanWithCamera clear the title first and take a non-empty title as the end of a search. shown
 * and held read the texts of the RecyclerView's attached child rows, so they see only rows laid
 * out on screen.
 */
package pl.com.rennemex.android.pwsk.toolroom.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcAdapter;
import android.nfc.ITagRemovedCallback;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.nfc.PWSKNFCManager;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;

/**
 * Employees from the dashboard's employees button, on the data of stubs/server/data.json: Anna Nowak holds two
 * wrenches in warehouse 1 (adam's current one) and one in warehouse 2, Jan Kowalski a drill in warehouse 1, Piotr
 * Wiśniewski nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeesTest {

    /**
     * JUnit deletes this folder after each test; the UHF test writes its tag file into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test logs in through openEmployees, which needs the server this rule provides.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    // ---- jobs ----

    @Test
    public void findsEmployeeByTypedText() throws Exception {
        final EmployeesListActivity list = openEmployees();
        // A lower-case part of the surname is enough; only Anna Nowak contains it.
        assertEquals(List.of("Anna Nowak"), filter(list, "nowak"));
    }

    @Test
    public void findsEmployeeByNfcCard() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The feature and the enabled adapter are set before openEmployees, because the list
        // screen is created there.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        final EmployeesListActivity list = openEmployees();
        // the app keeps the first adapter that it got in this process
        final NfcAdapter reading = PWSKNFCManager.getInstance(list).getAdapter();
        // Enabled again on the adapter the app actually holds, which can be a different instance
        // from the one enabled above.
        shadowOf(reading).setEnabled(true);
        // a release at the right edge of the empty field starts reading
        final View input = list.findViewById(R.id.input);
        final long t = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, input.getRight(), 5, 0));
        // Reader mode on the app's adapter is the sign that reading has started.
        assertTrue(shadowOf(reading).isInReaderMode());
        // Jan Kowalski's card (id 04AA0101); the NFC service, absent here, reports it taken away at once
        final Object service = ReflectionHelpers.getStaticField(NfcAdapter.class, "sService");
        // The dynamic proxy answers only "ignore", through which NfcAdapter registers a
        // tag-removed callback: it fires args[2] at once and returns true. Any other call throws,
        // so an unexpected use of the service fails the test.
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sService", Proxy.newProxyInstance(INfcAdapter.class.getClassLoader(),
                new Class<?>[] {INfcAdapter.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("ignore")) throw new UnsupportedOperationException(method.getName());
                    ((ITagRemovedCallback) args[2]).onTagRemoved();
                    return true;
                }));
        try {
            // The mock tag has the four-byte id and a single NDEF technology with empty extras;
            // dispatchTagDiscovered hands it to the reader-mode callback as a real scan would.
            shadowOf(reading).dispatchTagDiscovered(Tag.createMockTag(new byte[] {0x04, (byte) 0xAA, 0x01, 0x01},
                    new int[] {TagTechnology.NDEF}, new Bundle[] {new Bundle()}, 0));
            // The wait stays inside the try, so the proxy is in place for whatever the app asks of
            // the service while it handles the tag.
            AppStart.idleUntil(() -> shown(list).equals(List.of("Jan Kowalski")));
        } finally {
            ReflectionHelpers.setStaticField(NfcAdapter.class, "sService", service);
        }
        assertEquals(List.of("Jan Kowalski"), shown(list));
    }

    @Test
    public void findsEmployeeByBarcode() throws Exception {
        final EmployeesListActivity list = openEmployees();
        // Besides filtering, the scanned code is written into the input field, which is checked
        // next.
        assertEquals(List.of("Anna Nowak"), scanWithCamera(list, "P0102"));
        assertEquals("P0102", ((TextView) list.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void findsEmployeeByUhfTag() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The device-type preference is written before the list opens, so the screen and Collector
        // start with this device type.
        PwskUtils.getPreference(app).edit().putString(app.getString(R.string.pref_device_type_key), "1").apply();
        // Anna Nowak's tag: any EPC, her TID (the server's TRYB_PRACY 0 matches by TID)
        final File tags = folder.newFile("tags.txt");
        // A single tag line, EPC before TID, separated by a comma.
        Files.writeString(tags.toPath(), "300833B2DDD9014000000001,E2801170000002AA00000102\n");
        // The file reaches the stub RFID reader through this system property.
        System.setProperty("stub.rfid.tags", tags.getPath());
        try {
            final EmployeesListActivity list = openEmployees();
            // The scanner button is looked at only after Collector reports a connection.
            assertTrue(AppStart.idleUntil(Collector::isConnected));
            final View uhf = list.findViewById(R.id.filter_by_scanner);
            assertEquals(View.VISIBLE, uhf.getVisibility());
            // Pressing it reads the stub's tags and should narrow the list to the employee whose
            // TID matches.
            uhf.performClick();
            AppStart.idleUntil(() -> shown(list).equals(List.of("Anna Nowak")));
            assertEquals(List.of("Anna Nowak"), shown(list));
        } finally {
            // Cleared in finally so that the property does not leak into later tests in this JVM.
            System.clearProperty("stub.rfid.tags");
        }
    }

    @Test
    public void showsToolsHeldByEmployeeInCurrentOrAllWarehouses() throws Exception {
        final EmployeeArticlesListActivity tools = openTools("nowak");
        // Only adam's current warehouse is counted here: Anna Nowak's two wrenches there give a
        // single row of 2.
        assertHeld(tools, "2");
        assertEquals("Anna Nowak", tools.getTitle().toString());
        tools.findViewById(R.id.all_warehouses).performClick();
        // All warehouses merged into one row: 2 + 1 = 3.
        assertHeld(tools, "3");
        tools.findViewById(R.id.split_by_warehouse).performClick();
        // Split by warehouse, there is a row each with the warehouse name; the title then gains
        // the row count in brackets, [2], where before it had none.
        assertHeld(tools, "2 Narzędziownia główna", "1 Magazyn wydziałowy");
        assertEquals("[2] Anna Nowak", tools.getTitle().toString());
    }

    @Test
    public void previewsHeldTool() throws Exception {
        final EmployeeArticlesListActivity tools = openTools("kowalski");
        // The drill, quantity 1, is Jan Kowalski's only row.
        assertHeld(tools, "1");
        // A right swipe on a tool row opens its preview.
        swipeRight(tools, 0);
        final EmployeeArticlePreviewActivity preview = AppStart.next(tools, EmployeeArticlePreviewActivity.class).get();
        assertEquals("Wiertarka udarowa", preview.getTitle().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.serial_no_layout).getVisibility());
        assertEquals("WU-2026-002", ((TextView) preview.findViewById(R.id.serial_no)).getText().toString());
        // The quantity-outside text names the person who holds the tool.
        assertTrue(((TextView) preview.findViewById(R.id.quantity_outside)).getText().toString().contains("Jan Kowalski"));
    }

    // ---- rules ----

    @Test
    public void typedTextMatchesNamePartOrWholeBarcodeOfEmployeesOnly() throws Exception {
        final EmployeesListActivity list = openEmployees();
        // no text: every employee, none of the server's special contractors (Likwidacja, ...), counted in the title
        assertEquals(List.of("Anna Nowak", "Jan Kowalski", "Piotr Wiśniewski"), filter(list, ""));
        // The count goes in brackets before the menu label, [3] for three employees.
        assertEquals("[3] " + list.getString(R.string.action_menu_employees), list.getTitle().toString());
        // any case, anywhere in the name; "Likwidacja" holds an "a" too but is no employee
        assertEquals(List.of("Anna Nowak", "Jan Kowalski"), filter(list, "A"));
        // a barcode typed as printed
        assertEquals(List.of("Piotr Wiśniewski"), filter(list, "P0103"));
        // nothing found: the empty-list text
        assertEquals(List.of(), filter(list, "P010"));
        final TextView empty = list.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no rows, the empty view shows pwsk_empty_list from the shared pwsk resources.
        assertEquals(list.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list), empty.getText().toString());
    }

    @Test
    public void scannedBarcodeMatchesInAnyCaseAndAFailedScanOnlyTellsWhy() throws Exception {
        final EmployeesListActivity list = openEmployees();
        // Lower-case "p0101" still finds the holder of P0101.
        assertEquals(List.of("Jan Kowalski"), scanWithCamera(list, "p0101"));
        list.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        // A second scan is answered with RESULT_CANCELED, carrying the camera exception text
        // instead of a code.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION, "no camera"));
        AppStart.idle();
        assertEquals("no camera", ShadowToast.getTextOfLatestToast());
        // The failed scan only shows a toast: the earlier result and the field text stay as they
        // were.
        assertEquals(List.of("Jan Kowalski"), shown(list));
        assertEquals("p0101", ((TextView) list.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void employeeHoldingNothingShowsEmptyList() throws Exception {
        final EmployeesListActivity list = openEmployees();
        // Narrows the list to Piotr Wiśniewski alone, so row 0 is his.
        filter(list, "piotr");
        swipeRight(list, 0);
        final EmployeeArticlesListActivity tools = AppStart.next(list, EmployeeArticlesListActivity.class).get();
        // With all warehouses shown, the empty list means he holds nothing anywhere, not only in
        // adam's warehouse.
        tools.findViewById(R.id.all_warehouses).performClick();
        final TextView empty = tools.findViewById(R.id.empty);
        // Waits for the empty text instead of asserting at once, because loading runs in the
        // background.
        assertTrue(AppStart.idleUntil(() -> empty.getVisibility() == View.VISIBLE
                && empty.getText().toString().equals(tools.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list))));
        assertEquals(List.of(), held(tools));
        assertEquals("Piotr Wiśniewski", tools.getTitle().toString());
    }

    // ---- helpers ----

    private static EmployeesListActivity openEmployees() throws Exception {
        // The held-tool counts in the tests depend on adam's current warehouse.
        final MainActivity main = AppStart.login("adam", "adam123");
        main.findViewById(R.id.app_menu_employees).performClick();
        return AppStart.next(main, EmployeesListActivity.class).get();
    }

    /** The employee found by typed text, swiped to the tools that they hold. */
    private static EmployeeArticlesListActivity openTools(String text) throws Exception {
        final EmployeesListActivity list = openEmployees();
        // The text must pick exactly one employee, so the swiped row 0 is the one wanted.
        assertEquals(1, filter(list, text).size());
        swipeRight(list, 0);
        return AppStart.next(list, EmployeeArticlesListActivity.class).get();
    }

    /** Types the text, presses the filter button and returns the names shown once the search has ended. */
    private static List<String> filter(EmployeesListActivity list, String text) {
        ((TextView) list.findViewById(R.id.input)).setText(text);
        // Cleared because the screen sets the title when a search ends; a non-empty title is the
        // signal awaited below.
        list.setTitle(null);
        list.findViewById(R.id.filter_by_input).performClick();
        // Fails the test if idleUntil gives up before a title appears.
        assertTrue(AppStart.idleUntil(() -> list.getTitle() != null && list.getTitle().length() > 0));
        return shown(list);
    }

    /** Presses the field's scan icon and hands back the camera scanner's code as Android does; returns the names shown. */
    private static List<String> scanWithCamera(EmployeesListActivity list, String code) {
        list.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        final ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The icon must start the camera scanner for a result; its intent is then used to answer
        // it.
        assertEquals(CameraCodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        list.setTitle(null);
        // Delivers RESULT_OK with the code in EXTRA_CAMERA_RESULT to the activity's result
        // handler, as Android does after the scanner finishes.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT, code));
        assertTrue(AppStart.idleUntil(() -> list.getTitle() != null && list.getTitle().length() > 0));
        return shown(list);
    }

    private static List<String> shown(EmployeesListActivity list) {
        final RecyclerView recycler = list.findViewById(R.id.recycler);
        final List<String> names = new ArrayList<>();
        // Only children attached to the RecyclerView are read, and each is cast to a TextView.
        for (int i = 0; i < recycler.getChildCount(); i++)
            names.add(((TextView) recycler.getChildAt(i)).getText().toString());
        return names;
    }

    /** Waits until the tool rows shown are these (loading runs in the background). */
    private static void assertHeld(EmployeeArticlesListActivity tools, String... rows) {
        // The wait's result is ignored; the assertEquals that follows reports the actual rows if
        // the wait timed out.
        AppStart.idleUntil(() -> held(tools).equals(List.of(rows)));
        assertEquals(List.of(rows), held(tools));
    }

    /** Each tool row shown: its quantity, and its warehouse where shown. */
    private static List<String> held(EmployeeArticlesListActivity tools) {
        final RecyclerView recycler = tools.findViewById(R.id.recycler);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            final View row = recycler.getChildAt(i);
            final TextView warehouse = row.findViewById(R.id.article_warehouse);
            // The quantity text is trimmed, and the warehouse name is added after a space only
            // when it is visible, e.g. "2 Narzędziownia główna" when split, or just "2".
            rows.add(((TextView) row.findViewById(R.id.article_params)).getText().toString().trim()
                    + (warehouse.getVisibility() == View.VISIBLE ? " " + warehouse.getText() : ""));
        }
        return rows;
    }

    /** Drags a row of the activity's list to the right across the list, as a finger does, until the swipe starts a screen. */
    private static void swipeRight(Activity activity, int position) {
        final RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The row must be laid out, since findViewByPosition gives null for a position that is
        // not.
        final View row = recycler.getLayoutManager().findViewByPosition(position);
        final float y = row.getTop() + row.getHeight() / 2f;
        // Starts 5 px inside the row's left edge, at its vertical middle.
        final float x = row.getLeft() + 5;
        final long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten MOVE events 10 ms apart each add a tenth of the list width, so the finger crosses
        // the whole list; the UP at t + 110 lands at x + width.
        for (int i = 1; i <= 10; i++)
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * recycler.getWidth() / 10f, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + recycler.getWidth(), y, 0));
        // Then runs the main looper in 100 ms steps, up to 50 times (5 s of clock), until an
        // activity start is seen.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
