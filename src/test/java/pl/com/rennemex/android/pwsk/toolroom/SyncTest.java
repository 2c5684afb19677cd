/*
 * Robolectric tests that log in, start synchronization from the dashboard and check its results
 * against a stub server: the local tables, the preferences, the exported JSON, the uploaded photos
 * and the problems list. Each test starts its own server into the shared field, and the @After
 * method stops it. The helpers seed local documents the way the document screens write them, drive
 * the sync screen until it finishes, count rows with SQL, and open the problems dialog on a
 * rebuilt dashboard. The last two tests route the same flow through the FTP and SD card channels
 * instead of HTTP.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.com.rennemex.android.pwsk.PwskCipher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticlePhotoModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Set by each test before logging in, because the stub server supplies the login and sync
     * answers; one server per test.
     */
    private StubServer server;

    @After
    public void stopServer() {
        // The null check covers a test that failed before its server was assigned.
        if (server != null) server.stop();
    }

    private static int rows(String sql, String... args) {
        // Opens a new SQLAccess on the readable database for each count, tagged "SyncTest", so
        // every call sees the rows as the sync left them.
        return new SQLAccess(Database.getReadable()).countQueryRows("SyncTest", sql, args);
    }

    /** Presses the dashboard's synchronization button and runs the sync screen until it finishes. */
    private static SyncActivity synchronize(MainActivity main) {
        main.findViewById(R.id.app_menu_synchronization).performClick();
        // Takes the sync screen that the click started from the dashboard.
        final SyncActivity sync = AppStart.next(main, SyncActivity.class).get();
        // The assertion fails the test if the sync screen never finishes, instead of reading its
        // result too early.
        assertTrue(AppStart.idleUntil(sync::isFinishing));
        return sync;
    }

    /** A local document of the given type in warehouse 1 with one item (stock row 3), written as the document screens write it. */
    private static DocumentModel document(long type) {
        return document(type, 1, 3);
    }

    /** A local document of the given type in the warehouse with one item a stock row, written as the document screens write it. */
    private static DocumentModel document(long type, long warehouse, long... stockRows) {
        // Writes through the app's writable database, so the sync under test sees these rows as
        // local work.
        final SQLiteDatabase db = Database.getWritable();
        final DocumentModel document = new DocumentModel();
        document.setWarehouseRef(warehouse);
        document.setDocumentTypeRef(type);
        document.setContractorRef(101);
        document.setUserRef(1);
        // The document is inserted before its items because each item reads the reference that the
        // insert gave the document.
        document.insert(db, true);
        // One item per stock row passed in, each with quantity "1", so an empty varargs gives a
        // document with no items and a repeated row gives two items on the same stock row.
        for (long stockRow : stockRows) {
            final DocumentItemModel item = new DocumentItemModel();
            item.setDocumentPwskRef(document.getPwskRef());
            item.setQuantityWarehouseRef(stockRow);
            item.setQuantity("1");
            item.insert(db, true);
        }
        return document;
    }

    /** The problems list that the dashboard shows after a sync (it recreates itself). */
    private static ListView problems(MainActivity main) {
        // A new dashboard is built so that the test reads the state after the sync, not the
        // instance that started it.
        final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
        AppStart.idle();
        final View problems = dashboard.findViewById(R.id.app_menu_synchronization_problems);
        assertEquals(View.VISIBLE, problems.getVisibility());
        // While problems are listed, the document menu is expected to be disabled.
        assertFalse(dashboard.findViewById(R.id.app_menu_document).isEnabled());
        problems.performClick();
        // The problems button opens an AlertDialog, and the test reads its list to check the lines
        // per warehouse.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void forcedFirstSyncImportsEveryDataSet() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        // every data set of stubs/server/data.json in its table (the paged ones three rows a page)
        final String[] tables = {"users", "user_permissions", "status", "whs_groups", "whs_sizes", "whs_workplaces", "warehouses",
                "cost_centers", "document_types", "locations", "orders", "places", "tool_manufactures", "tool_types", "tool_groups",
                "exchange_reasons", "documents_buffer", "documents_buffer_items", "terms", "tool_card_details", "tool_card_headers",
                "quantities_warehouse", "quantities_inside", "quantities_outside", "contractors"};
        // Each count pairs with the table at the same index: for example document_types holds 8
        // rows and quantities_warehouse 10.
        final int[] counts = {2, 3, 3, 2, 3, 2, 2, 2, 8, 3, 2, 2, 3, 3, 3, 3, 1, 2, 2, 7, 5, 10, 10, 3, 5};
        for (int i = 0; i < tables.length; i++) assertEquals(tables[i], counts[i], rows("select * from " + tables[i]));
        // After the forced first sync the import version is 1, and the stamp names the file that
        // was imported.
        assertEquals(1, ToolroomUtils.getSyncImportVersion(main));
        assertEquals("inputdata.1.json", PwskUtils.getPreference(main).getString("sync stamp data", ""));
        // the settings of the site
        assertEquals(7, PwskUtils.getPreference(main).getInt("param.max.days.without_sync", 0));
        assertTrue(PwskUtils.getPreference(main).getBoolean("param.index.uniqueness", false));
    }

    @Test
    public void dashboardSyncExportsLocalWorkAndAppliesAnswers() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        final SQLiteDatabase db = Database.getWritable();
        // Type 1 with contractor 101 is exported under WYD and checked below through KONT_PK.
        document(1);
        // the incoming MM transfer accepted, a new tool card and an edited one
        final long bufferUid;
        // Reads the single incoming transfer that the first sync imported and marks it accepted,
        // so that it is sent back under BUFOR_MM.
        try (Cursor cursor = new SQLAccess(db).rawQuery("SyncTest", "select * from documents_buffer", null)) {
            assertTrue(cursor.moveToFirst());
            final DocumentBufferModel buffer = new DocumentBufferModel(cursor);
            buffer.setAccepted(true);
            buffer.update(db, false);
            bufferUid = buffer.getRecordUID();
        }
        final ArticleHeaderModel header = new ArticleHeaderModel();
        header.setName("Szlifierka kątowa");
        header.insert(db, true);
        final ArticleDetailsModel details = new ArticleDetailsModel();
        details.setHeaderPwskRef(header.getPwskRef());
        details.setSerialNumber("SZ-1");
        ArticleContext.insertToolItem(db, details, "insert failed");
        // Header 2 already exists from the import. Changing its description makes it an edited
        // card next to the new one, so two cards are exported.
        final ArticleHeaderModel edited = new ArticleHeaderModel(2);
        edited.setDescription("Klucz płaski, chromowany");
        edited.update(db, true);

        final SyncActivity sync = synchronize(main);
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertEquals(sync.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed), ShadowToast.getTextOfLatestToast());

        // A single sync sends exactly one export.
        assertEquals(1, server.getExports().size());
        final JSONObject export = server.getExports().get(0);
        assertEquals(ToolroomUtils.getAppPrivateKey(main), export.getString("STANOWISKO_UUID"));
        assertEquals(101, export.getJSONArray("WYD").getJSONObject(0).getLong("KONT_PK"));
        final JSONObject sentBuffer = export.getJSONArray("BUFOR_MM").getJSONObject(0);
        assertEquals(501, sentBuffer.getLong("WYD_PK"));
        // WYD_PK 501 comes from the server's own data, while WYD_ID must echo the local record UID
        // of the accepted transfer.
        assertEquals(bufferUid, sentBuffer.getLong("WYD_ID"));
        final JSONArray cards = export.getJSONArray("NARZBASE");
        assertEquals(2, cards.length());
        // The new card is the second entry, and its serial number travels in its NARZPRZ list.
        assertEquals("SZ-1", cards.getJSONObject(1).getJSONArray("NARZPRZ").getJSONObject(0).getString("NUMER_SERYJNY"));

        // the document taken, the transfer gone from the server's list, both cards accepted and imported back
        assertEquals(0, rows("select * from documents"));
        assertEquals(0, rows("select * from documents_buffer"));
        // Once the sync finishes, no header keeps an insert date, an edit date or a nonzero inner
        // value, so no local change is left waiting to be sent.
        assertEquals(0, rows("select * from tool_card_headers where (tch_insert_date>0) or (tch_edit_date>0) or (tch_inner<>0)"));
        assertEquals(0, rows("select * from tool_card_details where (tcd_insert_date>0) or (tcd_edit_date>0) or (tcd_inner_ref<>0)"));
        // 42 is the reference under which the new card comes back from the server's answer. The
        // edited description on header 2 is kept after the reimport.
        assertEquals("Szlifierka kątowa", new ArticleHeaderModel(42).getName());
        assertEquals("Klucz płaski, chromowany", new ArticleHeaderModel(2).getDescription());
        // The export version goes from 0 to 1 after the single export.
        assertEquals(1, PwskUtils.getPreference(main).getLong("sync.export.version", 0));
    }

    @Test
    public void photosUploadedAfterSync() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        // A small real JPEG in the app's external files directory, so the upload has actual image
        // bytes to send.
        final File photo = new File(main.getExternalFilesDir(null), "narzprz-1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The photo row refers to item 1 by the file's URI, and this row is what the sync picks up
        // for upload.
        new ArticlePhotoModel(1, Uri.fromFile(photo).toString()).insert(Database.getWritable(), false);

        final SyncActivity sync = synchronize(main);
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertEquals(1, server.getPhotos().size());
        // The uploaded name starts with the local base name followed by a dash, so the server
        // receives a name derived from the file, not the file name itself.
        assertTrue(server.getPhotos().get(0).getName().startsWith("narzprz-1-"));
        assertEquals(0, rows("select * from article_photos"));
        // After a successful upload both the photo row and the local file are removed.
        assertFalse(photo.exists());
    }

    @Test
    public void cancelledFirstSyncCommitsNothing() throws Exception {
        server = AppStart.startServer();
        final LoginActivity login = (LoginActivity) AppStart.launch().get();
        // Counted before login, so the comparison after cancelling shows that the table was left
        // as it was.
        final int warehouses = rows("select * from warehouses");
        AppStart.enterLogin(login, "adam", "adam123");
        // Login starts the sync screen on its own, because no import has been done yet.
        assertTrue(AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        final SyncActivity sync;
        // the server holds its answer to /inputdata until the user has pressed cancel
        synchronized (server) {
            // Built while the test holds the server's monitor, so the import is still waiting when
            // cancel is pressed.
            sync = AppStart.next(login, SyncActivity.class).get();
            final TextView message = sync.findViewById(R.id.sync_message);
            // Waits for the import start message, so that cancel hits the running import and not
            // the setup before it.
            assertTrue(AppStart.idleUntil(() -> message.getText().toString().equals(sync.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_import_start))));
            sync.findViewById(R.id.action_cancel).performClick();
            AppStart.idle();
        }
        // The cancel dialog may appear only after the server is released, so the test polls for
        // it.
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sync.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog ends the screen with RESULT_CANCELED.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());

        // the worker ends without committing: nothing imported, and the next login forces the sync again
        assertTrue(AppStart.idleUntil(() -> new File(sync.getExternalFilesDir(null), "report.txt").exists()));
        // The import version stays 0, which is what makes the next login force a sync again.
        assertEquals(0, ToolroomUtils.getSyncImportVersion(sync));
        assertEquals(warehouses, rows("select * from warehouses"));
        // Hands the cancelled result back to the login screen so that it can log in a second time.
        AppStart.returnResult(login, sync);
        AppStart.enterLogin(login, "adam", "adam123");
        assertTrue(AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The second login again starts SyncActivity instead of the dashboard.
        assertEquals(SyncActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedDocumentsListedByWarehouse() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        // The stub rejects type 99 with "Unknown document type". The type 1 document created after
        // it is not a problem but is still expected to stay.
        final DocumentModel rejected = document(99);
        final DocumentModel next = document(1);
        synchronize(main);
        assertEquals(main.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed_with_problems), ShadowToast.getTextOfLatestToast());
        // the rejected document is kept with the server's note, and so is the one after it
        assertTrue(new DocumentModel(rejected.getPwskRef()).isProblem());
        assertEquals("Unknown document type", new DocumentModel(rejected.getPwskRef()).getProblemDescription());
        // The document after the rejected one still exists locally rather than having been taken
        // by the server.
        assertFalse(new DocumentModel(next.getPwskRef()).isNullPwskRef());

        final ListView list = problems(main);
        assertEquals(1, list.getAdapter().getCount());
        // One rejected document with one item in warehouse 1 gives "1/1". The kept type 1 document
        // adds no line.
        assertEquals("Narzędziownia główna: 1/1", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void rejectedDocumentsOfOneWarehouseListedOnOneLine() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        // Warehouse 1 gets a document with two items here and a one-item document below, and
        // warehouse 2 gets one one-item document.
        document(99, 1, 3, 3);
        document(99, 2, 3);
        document(99, 1, 3);
        synchronize(main);
        final ListView list = problems(main);
        assertEquals(2, list.getAdapter().getCount());
        // Warehouse 1's two documents carry three items between them (two plus one), which matches
        // "2/3". Warehouse 2's single one-item document matches "1/1".
        assertEquals("Narzędziownia główna: 2/3", list.getAdapter().getItem(0).toString());
        assertEquals("Magazyn wydziałowy: 1/1", list.getAdapter().getItem(1).toString());
    }

    @Test
    public void rejectedDocumentWithTwoToolItemsMadeOnTheDeviceKeptAtEverySync() throws Exception {
        server = AppStart.startServer();
        final MainActivity main = AppStart.login("adam", "adam123");
        // two items added to the serial card 1 on the device, each with its new stock row
        final long[] stockRows = new long[2];
        // Each tool item inserted on the device gets a stock row whose qw_card_item is the item's
        // reference, and the query below fetches that row's reference.
        for (int i = 0; i < 2; i++) {
            final ArticleDetailsModel details = new ArticleDetailsModel();
            details.setHeaderPwskRef(1);
            details.setBarcode("WU-NEW-" + i);
            ArticleContext.insertToolItem(Database.getWritable(), details, "insert failed");
            try (Cursor cursor = Database.getReadable().rawQuery("select qw_pwsk_ref from quantities_warehouse where qw_card_item=?",
                    new String[] {Long.toString(details.getPwskRef())})) {
                assertTrue(cursor.moveToFirst());
                stockRows[i] = cursor.getLong(0);
            }
        }
        // One rejected document whose two items point at these two device-made stock rows.
        final DocumentModel rejected = document(99, 1, stockRows);
        // Two passes check that a second sync still keeps the document and both of its items, not
        // only the first.
        for (int sync = 0; sync < 2; sync++) {
            synchronize(main);
            assertEquals(main.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed_with_problems), ShadowToast.getTextOfLatestToast());
            assertTrue(new DocumentModel(rejected.getPwskRef()).isProblem());
            // Counted per pass: the document is expected to keep exactly its 2 items each time.
            assertEquals(2, rows("select * from document_items where di_document=?", Long.toString(rejected.getPwskRef())));
        }
    }

    @Test
    public void ftpChannel() throws Exception {
        // the app's FTP client connects to port 21
        server = AppStart.pointAppAt(StubServer.start(0, 21, null, null, null));
        // The channel and FTP settings are written to the shared preferences before login, so that
        // login and the first sync already use FTP.
        final Context app = RuntimeEnvironment.getApplication();
        PwskUtils.getPreference(app).edit()
                .putString(app.getString(R.string.pref_sync_channel_key), "1")
                .putString(app.getString(R.string.pref_sync_ftp_host_key), "127.0.0.1")
                .putString(app.getString(R.string.pref_sync_ftp_login_key), "ftp")
                .putString(app.getString(R.string.pref_sync_ftp_password_key), "ftp123").apply();
        // users from login.0.json and the first sync from inputdata.0.json over FTP
        final MainActivity main = AppStart.login("adam", "adam123");
        // The two warehouses come from the first sync, read over FTP.
        assertEquals(2, rows("select * from warehouses"));

        final DocumentModel document = document(1);
        final SyncActivity sync = synchronize(main);
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        assertEquals(1, server.getExports().size());
        // The document's local number is sent as DOKUMENT, and the document is then gone locally.
        assertEquals(document.getNumber(), server.getExports().get(0).getJSONArray("WYD").getJSONObject(0).getString("DOKUMENT"));
        assertEquals(0, rows("select * from documents"));
    }

    @Test
    public void sdCardChannel() throws Exception {
        server = AppStart.startServer();
        final Context app = RuntimeEnvironment.getApplication();
        // Read permission and a mounted state are set so that the app can read the import files
        // from external storage.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Channel "2" selects the SD card test path. No server URL is used by the app in this
        // test; the server only produces the answer files.
        PwskUtils.getPreference(app).edit().putString(app.getString(R.string.pref_sync_channel_key), "2").apply();
        // the server's answers to /login and /inputdata, copied to the device
        final File imports = new File(app.getExternalFilesDir(null), "import");
        // mkdirs must create the folder, so the import directory must not already exist.
        assertTrue(imports.mkdirs());
        // Each answer is fetched with the MD5 of the password, as the app itself sends it.
        for (String command : new String[] {"login", "inputdata"})
            try (InputStream in = new URL(server.getBaseUrl() + "/PWSKRestMobNarz.dll/" + command + "?user=adam&password=" + PwskCipher.asMd5("adam123")).openStream()) {
                // Stored as login.0.json and inputdata.0.json, matching the file names read over
                // FTP in the previous test.
                Files.copy(in, new File(imports, command + ".0.json").toPath());
            }
        final MainActivity main = AppStart.login("adam", "adam123");
        assertEquals(2, rows("select * from warehouses"));

        final DocumentModel document = document(1);
        final SyncActivity sync = synchronize(main);
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        // On this channel the export is written to the export folder instead of being posted, so
        // the file itself is checked.
        final File[] exports = new File(app.getExternalFilesDir(null), "export").listFiles();
        assertEquals(1, exports.length);
        // One file, named outputdata followed by a number and .json.
        assertTrue(exports[0].getName().matches("outputdata\\.\\d+\\.json"));
        final JSONObject export = new JSONObject(new String(Files.readAllBytes(exports[0].toPath()), StandardCharsets.UTF_8));
        assertEquals(document.getNumber(), export.getJSONArray("WYD").getJSONObject(0).getString("DOKUMENT"));
        assertEquals(0, rows("select * from documents"));
    }
}
