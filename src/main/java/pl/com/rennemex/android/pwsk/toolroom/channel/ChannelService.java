/*
 * Builds the web service request URLs for toolroom sync, and moves sync text files through two
 * other channels: a folder in external storage and an FTP server. Every URL builder reads the
 * host, device key, device name, user and password value from ToolroomUtils, so those settings
 * must be stored before any request is built. The builders differ only in endpoint path and in
 * extra version or maxID parameters. The HD and FTP methods read from an import folder and write
 * to an export folder, and both exports name their file from FILE_documents with the current time
 * in milliseconds as the version. Results come back as PwskHttpResponse, or as
 * PwskHttpResponse.empty when there is nothing to return.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;

/**
 * Class that acts as a communication service.
 */
public final class ChannelService {
    private static final String TAG = "ChannelService";

    //region PWSK File Names

    // Import json data version
    public static final String FILE_inputData = "inputdata.0.json";
    public static final String FILE_inputDataStampKey = "sync stamp data";
    public static final String FILE_users = "login.0.json";
    public static final String FILE_documents = "outputdata.0.json";

    //endregion

    //region PWSK Import/Export keys

    public static final String SYNC_exportVersionKey = "sync.export.version";
    public static final String SYNC_importVersionKey = "sync.version";
    public static final String SYNC_cancelledKey = "sync.cancelled";
    public static final String SYNC_problemKey = "sync.problem";
    public static final String SYNC_fileNameKey = "sync.file.name";

    public static final String SYNC_channel_webservice = "0"; // reserved key for web service
    public static final String SYNC_channel_ftp = "1";  // reserved key for 'ftp'
    public static final String SYNC_channel_hd = "2";   // reserved key for 'hard disc'

    //endregion

    //region PWSK and App version

    public static final int API_VER_INT = 10;

    /**
     * Sent as the api parameter of every request built below; it holds the same number as
     * API_VER_INT in text form.
     */
    public static final String API_VER = "10"; //api ver to WebService

    public static final String WS_PARAM_app = "app";
    public static final String WS_PARAM_api = "api";
    public static final String WS_PARAM_app_ver = "ver";

    //endregion

    //region PWSK WebService

    // http addresses
    public static final String HOST = "http://mobile.toolroom.example:8080";
    // web service end point
    public static final String WEB_SERVICE = "/PWSKRestMobNarz.dll";
    // web service commands
    private static final String WEB_SERVICE_UPDATE = "/update";
    /**
     * Endpoint paths appended to the stored host; each build method pairs one path with its
     * parameter set, and the four input paths below are also sent maxID.
     */
    private static final String WEB_SERVICE_LOGIN = "/login";
    private static final String WEB_SERVICE_OUTPUT = "/outputdata";
    private static final String WEB_SERVICE_PHOTO_UPLOAD = "/uploadphoto";
    private static final String WEB_SERVICE_INPUT = "/inputdata";
    private static final String WEB_SERVICE_INPUT_CARD_MASTER = "/inputdataBase";
    private static final String WEB_SERVICE_INPUT_CARD_DETAILS = "/inputdataPos";
    private static final String WEB_SERVICE_INPUT_CONTRACTORS = "/inputdataKont";
    private static final String WEB_SERVICE_INPUT_WAREHOUSES = "/inputdataNarz";

    //endregion

    //region WebService parameters

    private static final String WS_PARAM_uuid = "uuid";
    private static final String WS_PARAM_name = "name";
    private static final String WS_PARAM_user = "user";
    private static final String WS_PARAM_password = "password";
    private static final String WS_PARAM_version = "version";
    /**
     * The maxID value of the four part-input requests is sent under this name.
     */
    private static final String WS_PARAM_subversion = "maxID";

    //endregion

    //region Web request: Update application

    public static String buildUpdateRequest(Context context) throws JSONException {
        // Only the update request sends ver. The version name is cut at its first colon and
        // trimmed, so 1.4 : 7 is sent as 1.4. No name, user or password is included.
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_app_ver, PwskUtils.getVersionName(context).split(":")[0].trim())
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context));

        // The host comes from ToolroomUtils.getWebServiceHost, not from the HOST constant; the
        // query text is whatever PwskUtils.buildHttpParams produces.
        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_UPDATE
                + '?'
                + PwskUtils.buildHttpParams(httpParams);
    }

    //endregion

    //region Web request: Login

    public static String buildLoginRequest(Context context) throws JSONException {
        // Login adds device name, user identity and the getUserPasswordMd5 value to the common
        // app, api and uuid parameters.
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context));

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_LOGIN
                + '?'
                + PwskUtils.buildHttpParams(httpParams);
    }

    //endregion

    //region Web request: Synchro/Output

    public static String buildSyncOutputRequest(Context context) throws JSONException {
        // Same parameter set as login; only the endpoint path differs, so a change to the
        // credentials affects both.
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context));

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_OUTPUT
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    /**
     * The URL carries only the login parameter set; nothing about the photo itself is in it.
     */
    public static String buildSyncPhotoUpload(Context context) throws JSONException {
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context));

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_PHOTO_UPLOAD
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    //endregion

    //region Web request: Synchro/Input

    public static String buildSyncInputRequest(Context context) throws JSONException {
        // Adds the stored import version from getSyncImportVersion to the login parameter set.
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context))
                .put(WS_PARAM_version, ToolroomUtils.getSyncImportVersion(context));

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_INPUT
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    /**
     * Same parameters as buildSyncInputRequest plus maxID, sent as the caller's number under the
     * name maxID.
     */
    public static String buildSyncInputArticleMasterRequest(Context context, long maxID) throws JSONException {
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context))
                .put(WS_PARAM_version, ToolroomUtils.getSyncImportVersion(context))
                .put(WS_PARAM_subversion, maxID);

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_INPUT_CARD_MASTER
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    /**
     * Identical parameters to the master request; only the endpoint path differs.
     */
    public static String buildSyncInputArticleDetailsRequest(Context context, long maxID) throws JSONException {
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context))
                .put(WS_PARAM_version, ToolroomUtils.getSyncImportVersion(context))
                .put(WS_PARAM_subversion, maxID);

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_INPUT_CARD_DETAILS
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    /**
     * Identical parameters to the master request, sent to the contractors path.
     */
    public static String buildSyncInputContractorsRequest(Context context, long maxID) throws JSONException {
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context))
                .put(WS_PARAM_version, ToolroomUtils.getSyncImportVersion(context))
                .put(WS_PARAM_subversion, maxID);

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_INPUT_CONTRACTORS
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    /**
     * Identical parameters to the master request, sent to the warehouses path.
     */
    public static String buildSyncInputWarehousesRequest(Context context, long maxID) throws JSONException {
        JSONObject httpParams = (new JSONObject())
                .put(WS_PARAM_app, "11")
                .put(WS_PARAM_api, API_VER)
                .put(WS_PARAM_uuid, ToolroomUtils.getAppPrivateKey(context))
                .put(WS_PARAM_name, ToolroomUtils.getAppDeviceName(context))
                .put(WS_PARAM_user, ToolroomUtils.getUserIdentity(context))
                .put(WS_PARAM_password, ToolroomUtils.getUserPasswordMd5(context))
                .put(WS_PARAM_version, ToolroomUtils.getSyncImportVersion(context))
                .put(WS_PARAM_subversion, maxID);

        return ToolroomUtils.getWebServiceHost(context)
                + ChannelService.WEB_SERVICE_INPUT_WAREHOUSES
                + "?"
                + PwskUtils.buildHttpParams(httpParams);
    }

    //endregion

    //region HD/FTP channel methods: File version

    public static long getDataVersion(final String fileName) {
        // The version is the second dot-separated part. For example, inputdata.0.json becomes
        // inputdata.0.json.0. and splits into inputdata, 0, json, 0, giving 0. The appended .0.
        // ensures a second part always exists, so abc or null also yields 0. Turning that text
        // into a number is left to PwskUtils.toLong.
        return PwskUtils.toLong(((fileName != null) ? fileName : "")
                .concat(".0.")
                .split("[.]")[1]);
    }

    /**
     * Replaces the second dot-separated part with version and keeps the first and third, so
     * outputdata.0.json with 12345 gives outputdata.12345.json. It expects base.version.ext;
     * anything after a third dot is dropped.
     */
    public static String setDataVersion(final String fileName, final long version) {
        String[] fileParts = ((fileName != null) ? fileName : "")
                .concat(".-1.")
                .split("[.]");

        return fileParts[0] + "." + version + "." + fileParts[2];
    }

    //endregion

    //region HD channel methods

    public static PwskHttpResponse importHDTextContent(final Context context, final String fileName) throws Exception {
        // is permission ready
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return PwskHttpResponse.empty;

        // Without read permission the method has already returned the empty response, the same
        // result as a missing file, whereas unmounted storage throws below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The import folder sits under the app-specific external files directory and is
            // created on first use; mkdir creates only this last level.
            final File path = new File(context.getExternalFilesDir(null), "/import");

            if (!path.exists() && !path.mkdir()) {
                throw new Exception(path.getPath()
                        + System.lineSeparator()
                        + context.getString(R.string.pwsk_sdcard_path_failure));
            }

            // A missing file is not an error: control falls through to the empty response at the
            // end.
            File file = new File(path, fileName);
            PwskHttpResponse response;

            if (file.exists()) {
                try (BufferedReader stream = new BufferedReader(new FileReader(file))) {
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // readLine strips line separators and they are not added back, so the response
                    // text is the file's lines joined with no breaks.
                    while ((line = stream.readLine()) != null) {
                        sb.append(line);
                    }

                    response = new PwskHttpResponse(sb.toString());
                }

                return response;
            }
        } else {
            throw new Exception(context.getString(R.string.pwsk_sdcard_failure));
        }

        return PwskHttpResponse.empty;
    }

    /**
     * Order matters: connect, check the reply, log in, set ASCII type and passive mode, and only
     * then change directory and transfer.
     */
    public static PwskHttpResponse importFTPTextContent(final Context context, final String fileName) throws Exception {
        FTPClient ftpClient = new FTPClient();
        PwskHttpResponse response;

        // connect
        ftpClient.connect(ToolroomUtils.getFtpHost(context));
        // A reply code outside the 2xx range after connect ends the call, with the server's reply
        // text as the exception message.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            throw new Exception(ftpClient.getReplyString());
        }

        // login
        if (!ftpClient.login(ToolroomUtils.getFtpUser(context), ToolroomUtils.getFtpPassword(context))) {
            throw new Exception(context.getString(R.string.pwsk_ftp_login_error));
        }
        ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
        // Set after connect, because a new connection starts in active mode; in passive mode the
        // client opens the data connections.
        ftpClient.enterLocalPassiveMode();

        // import
        if (!ftpClient.changeWorkingDirectory("pwsk/data/import")) {
            // The path is relative to the directory the FTP user lands in after login.
            throw new Exception(context.getString(pl.com.rennemex.android.pwsk.toolroom.R.string.ftp_folder_error));
        }

        try (OutputStream stream = new ByteArrayOutputStream()) {
            // The file is fetched only if listNames reports that exact name. Otherwise the empty
            // response is returned, and the finally block still closes the session.
            if (Arrays.asList(ftpClient.listNames()).contains(fileName)) {
                if (!ftpClient.retrieveFile(fileName, stream)) {
                    throw new Exception(ftpClient.getReplyString());
                }

                // ByteArrayOutputStream.toString decodes the buffered bytes with the default
                // charset.
                response = new PwskHttpResponse(stream.toString());
            } else {
                return PwskHttpResponse.empty;
            }
        } finally {
            // Logout and disconnect run on every exit from the try, including the early empty
            // return and thrown exceptions. IOExceptions here are swallowed so they do not replace
            // the method's own result or exception.
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            } catch (IOException ignored) {
            }
        }

        return response;
    }

    public static PwskHttpResponse exportHDTextContent(final Context context, final String data) throws Exception {
        // The name is FILE_documents with the current milliseconds as its version, for example
        // outputdata.12345.json at time 12345. Successive exports therefore get distinct names
        // unless two fall in the same millisecond.
        final String fileName = setDataVersion(ChannelService.FILE_documents, Calendar.getInstance().getTimeInMillis());

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File path = new File(context.getExternalFilesDir(null), "/export");

            if (!path.exists() && !path.mkdir()) {
                throw new Exception(path.getPath()
                        + System.lineSeparator()
                        + context.getString(R.string.pwsk_sdcard_path_failure));
            }

            // Empty data writes no file yet still returns normally, so callers see the same empty
            // response either way.
            if (!data.isEmpty()) {
                File file = new File(path, fileName);
                try (final FileOutputStream stream = new FileOutputStream(file)) {
                    // Written as UTF-8, replacing any existing file of the same name;
                    // try-with-resources closes the stream.
                    stream.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
        } else {
            throw new Exception(context.getString(R.string.pwsk_sdcard_failure));
        }

        return PwskHttpResponse.empty;
    }

    public static PwskHttpResponse exportFTPTextContent(final Context context, final String data) throws Exception {
        // Uses the same time-stamped name as the HD export, but empty data is still uploaded here,
        // as an empty file.
        final String fileName = setDataVersion(ChannelService.FILE_documents, Calendar.getInstance().getTimeInMillis());
        FTPClient ftpClient = new FTPClient();

        // connect
        ftpClient.connect(ToolroomUtils.getFtpHost(context));
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            throw new Exception(ftpClient.getReplyString());
        }

        // login
        if (!ftpClient.login(ToolroomUtils.getFtpUser(context), ToolroomUtils.getFtpPassword(context))) {
            throw new Exception(context.getString(R.string.pwsk_ftp_login_error));
        }
        // ASCII type lets the server translate line endings; it must be set after login and before
        // storeFile.
        ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();

        // export
        if (!ftpClient.changeWorkingDirectory("pwsk/data/export")) {
            throw new Exception(context.getString(pl.com.rennemex.android.pwsk.toolroom.R.string.ftp_folder_error));
        }

        // upload to a temporary name first, then rename to the final data file
        try (InputStream stream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8))) {
            // For example, outputdata.12345.json.tmp; a file with the final name appears only
            // after storeFile has fully succeeded.
            final String tempFileName = fileName + ".tmp";

            if (!ftpClient.storeFile(tempFileName, stream)) {
                throw new Exception(context.getString(R.string.pwsk_ftp_transfer_error));
            }

            // A failed rename leaves the .tmp file on the server and throws with the server's
            // reply text.
            if (!ftpClient.rename(tempFileName, fileName)) { // move temp file to data file
                throw new Exception(ftpClient.getReplyString());
            }
        } finally {
            // Same cleanup as the import: any exit closes the session, and cleanup errors are
            // swallowed.
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            } catch (IOException ignored) {
            }
        }

        // Success is signalled only by returning without an exception; the response carries no
        // data.
        return PwskHttpResponse.empty;
    }

    //endregion
}
