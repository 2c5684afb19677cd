/*
 * Robolectric tests of the login flow against a StubServer started through AppStart. They cover
 * four cases: a successful login that replaces the local users and permissions with the server's,
 * a fallback to locally stored users once the server is gone, a refused password, and the update
 * offer that downloads an APK and hands it to the package installer. A test that starts a server
 * keeps it in the server field so that stopServer shuts it down after the test, even when an
 * assertion fails. Database state is read through the static handles of Database.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.UserModel;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;

    @After
    public void stopServer() {
        // Null when the test never stored a server or already stopped it itself, as
        // serverUnreachableFallsBackOnLocalUsers does.
        if (server != null) server.stop();
    }

    private static int rows(String sql) {
        // Counts the rows of a complete SQL statement on the readable database; no selection
        // arguments are passed, so the SQL must hold its own values.
        return new SQLAccess(Database.getReadable()).countQueryRows("LoginTest", sql, null);
    }

    @Test
    public void loginRewritesUsersForcesFirstSyncAndOpensDashboard() throws Exception {
        server = AppStart.startServer();
        // The database is initialized by hand because a stale user is written before any login has
        // run.
        Database.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        // A local user with login old, which the server does not send; its absence after login
        // proves the users table is rewritten, not merged.
        new UserModel(new JSONObject().put("OPER_PK", 77).put("LOGIN", "old").put("HASLO", "x")).init(Database.getWritable());

        final MainActivity main = AppStart.login("adam", "adam123");
        // An import version of 1 right after the first login shows the forced first
        // synchronization ran to completion.
        assertEquals(1, ToolroomUtils.getSyncImportVersion(main));
        // the server's users and their permissions on two warehouses, the review-date right included
        assertEquals(0, rows("select * from users where usr_login='old'"));
        assertEquals(2, rows("select * from users"));
        assertEquals(3, rows("select * from user_permissions"));
        // The three stored permission rows end up as two entries in the user's context, one per
        // warehouse.
        assertEquals(2, UserContext.getPermissionsList().size());
        assertTrue(UserContext.getPermission().isInputReviewDate());
        assertEquals("Narzędziownia główna", ((TextView) main.findViewById(R.id.app_menu_warehouse)).getText().toString());
        // The logout entry carries the logged-in login, so a wrong user in UserContext shows up
        // here.
        assertEquals("adam: Log out", ((TextView) main.findViewById(R.id.app_menu_logout)).getText().toString());
    }

    @Test
    public void serverUnreachableFallsBackOnLocalUsers() throws Exception {
        server = AppStart.startServer();
        // The first login, while the server runs, stores the user locally for the offline attempt
        // that follows.
        AppStart.login("adam", "adam123");
        server.stop();
        // The field is cleared so the @After method does not stop the same server a second time.
        server = null;

        final MainActivity main = AppStart.login("adam", "adam123");
        assertEquals("adam", UserContext.getUser().getLogin());
        // Even offline the synchronization entry stays visible in the menu.
        assertEquals(View.VISIBLE, main.findViewById(R.id.app_menu_synchronization).getVisibility());
    }

    @Test
    public void wrongPasswordRefusedWithDialog() throws Exception {
        server = AppStart.startServer();
        final LoginActivity login = (LoginActivity) AppStart.launch().get();
        // The password differs from the valid one by its last character.
        AppStart.enterLogin(login, "adam", "adam124");
        // The refusal arrives asynchronously, so the test idles until a showing dialog has its
        // message view built.
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_not_permitted), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login button is enabled again, so the user can retry after closing the dialog.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void updateOfferedDownloadedAndInstalled() throws Exception {
        final File apk = File.createTempFile("toolroom-", ".apk");
        apk.deleteOnExit();
        // The file starts with the ZIP local-file signature that APK files share, so it looks like
        // a package.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        // The stub server offers the temp file as an update, and the returned server is kept for
        // its base URL and for stopping.
        server = AppStart.pointAppAt(StubServer.start(0, -1, null, null, apk));
        final LoginActivity login = (LoginActivity) AppStart.launch().get();
        final TextView update = login.findViewById(R.id.update_button);
        assertTrue(AppStart.idleUntil(() -> update.getVisibility() == View.VISIBLE && update.getText().toString().contains("99.0")));

        update.performClick();
        // Robolectric's shadow download manager only records enqueued requests, so the test must
        // write the file and set the status itself.
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(AppStart.idleUntil(() -> downloads.getRequestCount() == 1));
        final DownloadManager.Request request = downloads.getRequest(0);
        // The download address is the server's base URL followed by the file name.
        assertEquals(server.getBaseUrl() + "/" + apk.getName(), shadowOf(request).getUri().toString());
        // the download manager writes the file and reports it done
        Files.copy(apk.toPath(), new File(shadowOf(request).getDestination().getPath()).toPath());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Once the download reports success, the app starts the installer from the login activity.
        assertTrue(AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        final Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read-permission flag lets the installer open the content URI, which it could not
        // read otherwise.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // the manifest's FileProvider serves the downloaded file under that address
        try (Cursor file = login.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.getName(), file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
