/*
 * Checks the rules that login and synchronization rest on, without any screen. It covers how a
 * server answer's envelope is read under either key set and from broken bodies, how each request
 * URL is built from stored preferences, how data file names carry a version, and how HTTP failures
 * turn into result codes rather than exceptions. The request test must seed the shared preferences
 * before it calls any builder, because every builder reads them. The error test calls a stub
 * server first and then a port that was just freed.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.channel.ChannelService;
import stubserver.StubServer;

/** The rules that login and sync rest on: the answer's envelope, the requests, the data file names, HTTP errors. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void answerEnvelope() {
        // With the Polish keys the message comes back trimmed, and getVersion returns WERSJA from
        // the content, so the default 0 passed in goes unused.
        PwskHttpResponse response = new PwskHttpResponse("{\"REZULTAT\":0,\"KOMUNIKAT\":\" ok \",\"ZAWARTOSC\":{\"WERSJA\":5}}");
        assertEquals(0, response.getResult());
        assertEquals("ok", response.getMessage());
        assertEquals(5, response.getVersion(0));
        // the English keys, a result given as text
        response = new PwskHttpResponse("{\"RESULT\":\"2\",\"MESSAGE\":\"refused\",\"CONTENT\":{\"VERSION\":3}}");
        assertEquals(2, response.getResult());
        assertEquals("refused", response.getMessage());
        assertEquals(3, response.getVersion(0));
        // no result is an error; a content that is no object is empty
        response = new PwskHttpResponse("{\"ZAWARTOSC\":[1]}");
        // An answer with no result field gives -1. Content that is an array instead of an object
        // gives an empty object, so getVersion falls back to its argument: 9 in, 9 out.
        assertEquals(-1, response.getResult());
        assertEquals(0, response.getContent().length());
        assertEquals(9, response.getVersion(9));
        // a body that is no JSON
        response = new PwskHttpResponse("<html>Service Unavailable</html>");
        // A body that fails to parse is not thrown out as an error: it gives the same -1 and empty
        // content as an answer with no result.
        assertEquals(-1, response.getResult());
        assertEquals(0, response.getContent().length());
    }

    @Test
    public void requestsCarryDeviceUserPasswordHashAndPaging() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The builders read these keys: the host (padded with spaces on purpose), the device key,
        // the device name, the logged user and password, and the import version 4.
        PwskUtils.getPreference(app).edit()
                .putString(app.getString(R.string.pref_sync_ws_host_key), " http://127.0.0.1:8080/PWSKRestMobNarz.dll ")
                .putString("app.private.key", "uuid-1")
                .putString(app.getString(R.string.pref_device_name_key), "Kolektor 1")
                .putString("logged user", "Adam")
                .putString("logged password", "adam123")
                .putLong("sync.version", 4).apply();
        final String base = "http://127.0.0.1:8080/PWSKRestMobNarz.dll/";
        // The shared query part. The host is trimmed and gets a trailing slash, the device name is
        // URL-encoded (the space becomes %20), the user name is lower-cased, and the password is
        // sent as a 32-digit hex hash rather than as typed.
        final String who = "app=11&api=10&uuid=uuid-1&name=Kolektor%201&user=adam&password=3ebe598c7c22224ce7dd2e80e61f0d47";
        assertEquals(base + "login?" + who, ChannelService.buildLoginRequest(app));
        assertEquals(base + "outputdata?" + who, ChannelService.buildSyncOutputRequest(app));
        assertEquals(base + "uploadphoto?" + who, ChannelService.buildSyncPhotoUpload(app));
        // Import requests add version from sync.version (4). The paged ones also add maxID, copied
        // verbatim, so 0 and negative values such as -1000 pass through unchanged.
        assertEquals(base + "inputdata?" + who + "&version=4", ChannelService.buildSyncInputRequest(app));
        assertEquals(base + "inputdataPos?" + who + "&version=4&maxID=12", ChannelService.buildSyncInputArticleDetailsRequest(app, 12));
        assertEquals(base + "inputdataBase?" + who + "&version=4&maxID=0", ChannelService.buildSyncInputArticleMasterRequest(app, 0));
        assertEquals(base + "inputdataNarz?" + who + "&version=4&maxID=3", ChannelService.buildSyncInputWarehousesRequest(app, 3));
        assertEquals(base + "inputdataKont?" + who + "&version=4&maxID=-1000", ChannelService.buildSyncInputContractorsRequest(app, -1000));
        // The update request uses its own parameter set: ver instead of user and password, and no
        // device name.
        assertEquals(base + "update?app=11&ver=1.0&api=10&uuid=uuid-1", ChannelService.buildUpdateRequest(app));
        // a tag login has no password, and sends none
        PwskUtils.getPreference(app).edit().putString("logged password", "").apply();
        // An empty stored password gives an empty password parameter, not the hash of an empty
        // string.
        assertTrue(ChannelService.buildLoginRequest(app).endsWith("&user=adam&password="));
    }

    @Test
    public void dataFileNamesCarryTheVersion() {
        // setDataVersion replaces the number between the two dots of a name such as
        // inputdata.0.json. getDataVersion reads it back as a long, so values beyond the int range
        // survive, and a null name gives 0.
        assertEquals("inputdata.7.json", ChannelService.setDataVersion("inputdata.0.json", 7));
        assertEquals("outputdata.1797300000000.json", ChannelService.setDataVersion(ChannelService.FILE_documents, 1797300000000L));
        assertEquals(1797300000000L, ChannelService.getDataVersion("outputdata.1797300000000.json"));
        assertEquals(0, ChannelService.getDataVersion(null));
    }

    @Test
    public void httpErrorsBecomeResults() throws Exception {
        final StubServer server = StubServer.start(0, -1, null, null, null);
        try {
            final PwskHttpResponse missing = PwskHttpHelper.getHttpContent(3000, server.getBaseUrl() + "/PWSKRestMobNarz.dll/nothing");
            // The 404 status itself becomes the result, and the message starts with the status
            // code, so callers branch on getResult only.
            assertEquals(404, missing.getResult());
            assertTrue(missing.getMessage().startsWith("404"));
        } finally {
            server.stop();
        }
        final int port;
        // Binds a free port and closes it at once, so the POST below goes to a port with nothing
        // listening. The failed connection must come back as result -1.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertEquals(-1, PwskHttpHelper.postHttpContent(3000, "http://127.0.0.1:" + port + "/outputdata", "{}").getResult());
    }
}
