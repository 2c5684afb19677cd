// A working replacement of the toolroom sync server for running and testing the app on this
// machine, written from the client's code. It serves its own data (data.json) over HTTP, routing
// on the last path segment under any prefix, and, when asked, over FTP through Apache FtpServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests share one mutable JSON tree, data, which exports change in place and which is never
 * written back to the data file. answer, applyExport, savePhotos and writeFtpFiles are
 * synchronized on the server, so HTTP handler threads and FTP upload threads take turns reading
 * and editing it.
 */
public final class StubServer {
    // Arrays of /inputdata, in the order the client imports them, plus the settings.
    private static final String[] DICTIONARIES = {"OPER", "STATUS", "BHP_GRUPA", "BHP_ROZMIAR", "BHP_STANOWISKO",
            "MAG", "MPK", "RODZAJ_DOK", "LOKALIZACJA", "ZLECENIE", "MIEJSCE", "PRODUCENT", "RODZAJ", "GRUPA",
            "POWOD_WYMIANY", "BUFOR_MM", "TERMIN", "USTAWIENIA"};
    /**
     * If a caller passes maxID 0 and then the highest ref of each page, a table with refs 1 to 7
     * comes back as pages 1–3, 4–6 and 7, and then as an empty array.
     */
    private static final int PAGE_SIZE = 3;
    /**
     * This path is in the FTP user's virtual file system, whose root is ftpHome, so it matches
     * files under ftpHome/pwsk/data/export. The trailing slash keeps a sibling folder such as
     * /pwsk/data/exportX from matching.
     */
    private static final String EXPORT_DIR = "/pwsk/data/export/";

    private final JSONObject data;
    private final File work;
    private final File updateFile;
    private final HttpServer http;
    /**
     * Stays null until startFtp runs; writeFtpFiles checks it, so a server without FTP writes no
     * import files.
     */
    private File ftpHome;
    private FtpServer ftp;
    /**
     * Stays -1 until startFtp replaces it with the listener's port, which is read back after the
     * FTP server starts.
     */
    private int ftpPort = -1;
    /**
     * Starts at the data's WERSJA, or 1 when it is absent, and is raised once for each export that
     * changes data.
     */
    private long version;
    /**
     * Keys are device uuid, export version, table and client ref, as in "dev1/5/NARZBASE/12". The
     * value is the server ref given out for that key.
     */
    private final Map<String, Long> assignedRefs = new HashMap<>();
    private final List<JSONObject> exports = new ArrayList<>();
    /**
     * Holds each photo file once. A photo sent again with the same refs overwrites its file and is
     * not listed twice.
     */
    private final List<File> photos = new ArrayList<>();

    private StubServer(int port, File dataFile, File workDir, File updateFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        version = data.optLong("WERSJA", 1);
        work = workDir != null ? workDir : Files.createTempDirectory("stubserver").toFile();
        Files.createDirectories(new File(work, "photos").toPath());
        this.updateFile = updateFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Starts the HTTP server on port (0 for a free one) and, for ftpPort >= 0, the FTP server.
     * A null dataFile reads stubs/server/data.json, a null workDir makes a temporary one and a
     * null updateFile offers no update.
     */
    public static StubServer start(int port, int ftpPort, File dataFile, File workDir, File updateFile) throws Exception {
        // The default data path is relative to the process's working directory.
        StubServer server = new StubServer(port, dataFile != null ? dataFile : new File("stubs/server/data.json"),
                workDir, updateFile);
        server.http.start();
        if (ftpPort >= 0) {
            server.startFtp(ftpPort);
        }
        return server;
    }

    /**
     * Options are read left to right, and a value is taken from the next argument. A --ftp-port
     * followed by nothing or by another option uses 21, so "--ftp-port --port 8080" gives FTP on
     * 21 and HTTP on 8080.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        int ftpPort = -1;
        File dataFile = null;
        File workDir = null;
        File updateFile = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--ftp-port" -> ftpPort = (i + 1 < args.length && !args[i + 1].startsWith("--"))
                        ? Integer.parseInt(args[++i]) : 21;
                case "--data" -> dataFile = new File(args[++i]);
                case "--work" -> workDir = new File(args[++i]);
                case "--update-link" -> updateFile = new File(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        StubServer server = start(port, ftpPort, dataFile, workDir, updateFile);
        System.out.println(server.getBaseUrl());
        if (server.getFtpPort() >= 0) {
            System.out.println("ftp://127.0.0.1:" + server.getFtpPort());
        }
        System.out.println("work dir: " + server.work);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getFtpPort() {
        return ftpPort;
    }

    /**
     * Uses the bound port, so the URL is right when the server was started with port 0.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Every export body received, over HTTP or FTP, in arrival order. */
    public synchronized List<JSONObject> getExports() {
        // The list is a new one, so callers can iterate it while more exports arrive, but it holds
        // the same JSONObject instances.
        return new ArrayList<>(exports);
    }

    /** Every photo file written to the work dir. */
    public synchronized List<File> getPhotos() {
        return new ArrayList<>(photos);
    }

    public void stop() {
        // A delay of 0 stops HTTP at once, without waiting for exchanges in progress. The work dir
        // and its files are left in place.
        http.stop(0);
        if (ftp != null) {
            ftp.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the last segment counts, so "/api/v2/Login" gives "Login". The update-file check
        // below is case-sensitive, while the command is lowercased before answer.
        String command = path.substring(path.lastIndexOf('/') + 1);
        if (updateFile != null && command.equals(updateFile.getName())) {
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(updateFile.toPath()));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Pairs without '=' or with an empty name are dropped. Only values are URL-decoded, and a
        // repeated key keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String answer;
        int status = 200;
        try {
            // The Host header is passed on so that the update LINK points back at the host name
            // and port the client used.
            JSONObject json = answer(command.toLowerCase(Locale.ROOT), query, body, exchange.getRequestHeaders().getFirst("Host"));
            if (json == null) {
                status = 404;
                // An unknown command gets HTTP 404 with REZULTAT -1, while every known command
                // answers 200.
                json = envelope(-1, "Unknown command: " + command, null);
            }
            answer = json.toString();
        } catch (JSONException | RuntimeException e) {
            answer = "{\"REZULTAT\":1,\"KOMUNIKAT\":" + JSONObject.quote("Invalid request: " + e.getMessage())
                    + ",\"ZAWARTOSC\":{}}";
        }
        send(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer takes -1 to mean no body and 0 to mean chunked, so an empty byte array is
        // sent with -1.
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String command, Map<String, String> query, String body, String host)
            throws JSONException {
        // update is answered before the user check, so it needs no credentials.
        if (command.equals("update")) {
            JSONObject app = data.optJSONObject("AKTUALIZACJA");
            JSONObject content = new JSONObject();
            // The update is offered only when data has AKTUALIZACJA, an update file was given and
            // the ver parameter differs from VER. A missing ver is null, which never equals VER,
            // so it always gets the offer. With VER "1.4" and ver=1.4, ZAWARTOSC stays empty.
            if (app != null && updateFile != null && !app.optString("VER").equals(query.get("ver"))) {
                content.put("VER", app.optString("VER")).put("API", app.optString("API"))
                        .put("LINK", "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/" + updateFile.getName());
            }
            return envelope(0, "", content);
        }
        String[] paged = switch (command) {
            case "inputdatapos" -> new String[]{"NARZPRZ", "NARZPRZ_PK"};
            case "inputdatabase" -> new String[]{"NARZBASE", "NARZBASE_PK"};
            case "inputdatanarz" -> new String[]{"NARZ", "NARZ_PK"};
            case "inputdatakont" -> new String[]{"KONT", "KONT_PK"};
            default -> null;
        };
        // Unknown commands are rejected before the credentials are checked, so they give 404 even
        // without a user.
        if (paged == null && !List.of("login", "inputdata", "outputdata", "uploadphoto").contains(command)) {
            return null;
        }
        if (findUser(query.getOrDefault("user", ""), query.getOrDefault("password", "")) == null) {
            return envelope(1, "Unknown user or wrong password", null);
        }
        if (paged != null) {
            // A missing maxID reads as 0, which starts from the first page.
            return envelope(0, "", page(paged[0], paged[1], Long.parseLong(query.getOrDefault("maxID", "0"))));
        }
        return switch (command) {
            case "login" -> envelope(0, "", loginContent());
            case "inputdata" -> envelope(0, "", inputContent());
            case "outputdata" -> envelope(0, "", applyExport(new JSONObject(body), "outputdata"));
            // Only uploadphoto reaches this default branch, because the other commands were
            // filtered out above.
            default -> envelope(0, "", savePhotos(new JSONObject(body)));
        };
    }

    // Matches the way the client checks its local users: a tag alone, or login/barcode with the password hash.
    private JSONObject findUser(String login, String passwordMd5) {
        JSONArray users = table("OPER");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // An empty login matches no one. A tag value alone matches without a password, while
            // LOGIN or BARCODE also needs HASLO to equal the password parameter, ignoring case.
            // The first matching row wins.
            if (!login.isEmpty() && (login.equalsIgnoreCase(user.optString("RFID_UHF"))
                    || login.equalsIgnoreCase(user.optString("RFID"))
                    || ((login.equalsIgnoreCase(user.optString("LOGIN")) || login.equalsIgnoreCase(user.optString("BARCODE")))
                    && passwordMd5.equalsIgnoreCase(user.optString("HASLO"))))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject loginContent() throws JSONException {
        return new JSONObject().put("WERSJA", version).put("OPER", table("OPER"));
    }

    private JSONObject inputContent() throws JSONException {
        // Keys follow the order of DICTIONARIES. A table missing from data comes back as an empty
        // array, and table adds that array to data. USUNIETE is passed through as stored, or sent
        // as {} when absent.
        JSONObject content = new JSONObject().put("WERSJA", version);
        for (String key : DICTIONARIES) {
            content.put(key, table(key));
        }
        JSONObject deleted = data.optJSONObject("USUNIETE");
        return content.put("USUNIETE", deleted != null ? deleted : new JSONObject());
    }

    private JSONObject page(String name, String refKey, long maxID) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = table(name);
        for (int i = 0; i < all.length(); i++) {
            // Only refs strictly above maxID are kept. A row without the ref key reads as 0, so it
            // appears only for a negative maxID.
            if (all.getJSONObject(i).optLong(refKey) > maxID) {
                rows.add(all.getJSONObject(i));
            }
        }
        // Rows are sorted by ref so that the page boundaries follow the refs and not the order in
        // the file.
        rows.sort(Comparator.comparingLong(row -> row.optLong(refKey)));
        JSONArray page = new JSONArray();
        for (int i = 0; i < rows.size() && i < PAGE_SIZE; i++) {
            page.put(rows.get(i));
        }
        return new JSONObject().put(name, page);
    }

    /**
     * Keeps an export and answers it row by row. Documents are taken unless their warehouse or type
     * is unknown, accepted MM buffers leave the pending list, and tool cards are merged into the
     * served data. A new card gets the next free ref; a new detail keeps its ref unless taken, so
     * the client's refs change no more than they must. Refs given out are remembered per
     * device and export version, so a resent export gets the same ones.
     */
    private synchronized JSONObject applyExport(JSONObject body, String source) throws JSONException {
        // Each body is kept and logged before it is checked, including one that changes nothing.
        exports.add(body);
        log(source, body);
        String exportKey = body.optString("STANOWISKO_UUID") + "/" + body.optLong("WERSJA") + "/";
        // This snapshot is compared at the end to decide whether version rises. Reading a missing
        // table adds it to data, so an export that looks up an absent MAG or RODZAJ_DOK also
        // counts as a change.
        String before = data.toString();

        JSONArray documents = new JSONArray();
        JSONArray sent = array(body, "WYD");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject document = sent.getJSONObject(i);
            // The warehouse is checked first, so a document with both fields unknown reports only
            // "Unknown warehouse". Documents are only answered, not stored in data, and their
            // items answer 0 even when the document is refused.
            String note = find("MAG", "MAG_PK", document.optLong("MAG_PK")) == null ? "Unknown warehouse"
                    : find("RODZAJ_DOK", "RODZAJ_DOK_PK", document.optLong("RODZAJ_DOK_PK")) == null
                    ? "Unknown document type" : "";
            JSONArray items = new JSONArray();
            JSONArray sentItems = array(document, "WYDP");
            for (int j = 0; j < sentItems.length(); j++) {
                JSONObject item = sentItems.getJSONObject(j);
                items.put(new JSONObject().put("REZULTAT", 0).put("WYDP_PK", item.optLong("WYDP_PK"))
                        .put("NARZ_PK", item.optLong("NARZ_PK")).put("UWAGI", ""));
            }
            documents.put(new JSONObject().put("REZULTAT", note.isEmpty() ? 0 : 1)
                    .put("WYD_PK", document.optLong("WYD_PK")).put("UWAGI", note).put("WYDP", items));
        }

        JSONArray buffers = new JSONArray();
        sent = array(body, "BUFOR_MM");
        for (int i = 0; i < sent.length(); i++) {
            long ref = sent.getJSONObject(i).optLong("WYD_PK");
            JSONArray pending = table("BUFOR_MM");
            // Every pending row with the sent ref is removed, scanning backwards so a removal does
            // not shift rows not yet visited. A ref with no pending row still answers 0.
            for (int j = pending.length() - 1; j >= 0; j--) {
                if (pending.getJSONObject(j).optLong("WYD_PK") == ref) {
                    pending.remove(j);
                }
            }
            buffers.put(new JSONObject().put("REZULTAT", 0).put("WYD_PK", ref));
        }

        JSONArray cards = new JSONArray();
        sent = array(body, "NARZBASE");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject header = sent.getJSONObject(i);
            long ref = header.optLong("NARZBASE_PK");
            // An empty DATA_WPR marks a card the server already has, and it keeps its ref. A new
            // card asks for ref 0, so it always gets the next free one: with cards 1–4 served, a
            // new card 12 becomes 5.
            long newRef = header.optString("DATA_WPR").isEmpty() ? ref
                    : assignRef(exportKey + "NARZBASE/" + ref, "NARZBASE", "NARZBASE_PK", 0);
            merge("NARZBASE", "NARZBASE_PK", newRef, header);
            JSONArray details = new JSONArray();
            JSONArray sentDetails = array(header, "NARZPRZ");
            for (int j = 0; j < sentDetails.length(); j++) {
                JSONObject detail = sentDetails.getJSONObject(j);
                long detailRef = detail.optLong("NARZPRZ_PK");
                boolean isNew = !detail.optString("DATA_WPR").isEmpty();
                long newDetailRef = !isNew ? detailRef
                        : assignRef(exportKey + "NARZPRZ/" + detailRef, "NARZPRZ", "NARZPRZ_PK", detailRef);
                // The link to the card is set after the merge, so it replaces any NARZBASE_PK the
                // device sent with the server's card ref.
                merge("NARZPRZ", "NARZPRZ_PK", newDetailRef, detail).put("NARZBASE_PK", newRef);
                // A new detail gets an empty stock row in the warehouse it was made in.
                if (isNew && find("NARZ", "NARZPRZ_PK", newDetailRef) == null) {
                    // The lookup above keeps a resent export from adding a second stock row for
                    // the same detail.
                    table("NARZ").put(new JSONObject().put("NARZ_PK", maxRef("NARZ", "NARZ_PK") + 1)
                            .put("MAG_PK", detail.optLong("MAG_PK")).put("NARZPRZ_PK", newDetailRef)
                            .put("STAN_MAGAZYN", 0).put("STAN_SKLADNIK", 0)
                            .put("STAN_LOKALIZACJA", new JSONArray()).put("STANYPR", new JSONArray()));
                }
                // Each answer pairs the device's ref with the server's ref, so the device can
                // renumber its rows.
                details.put(new JSONObject().put("REZULTAT", 0).put("NARZPRZ_PK", detailRef)
                        .put("NARZPRZ_PWSK_PK", newDetailRef).put("KOMUNIKAT", ""));
            }
            cards.put(new JSONObject().put("REZULTAT", 0).put("NARZBASE_PK", ref).put("NARZBASE_PWSK_PK", newRef)
                    .put("KOMUNIKAT", "").put("NARZPRZ", details));
        }

        // An export that only repeats served values leaves version unchanged. A changed one also
        // refreshes the FTP import files.
        if (!before.equals(data.toString())) {
            version++;
            writeFtpFiles();
        }
        return new JSONObject().put("WYD", documents).put("BUFOR_MM", buffers).put("NARZBASE", cards);
    }

    private long assignRef(String key, String name, String refKey, long wanted) {
        Long ref = assignedRefs.get(key);
        if (ref == null) {
            // Only the first request for a key decides the ref. Later calls return the stored one
            // even if the table has changed since, and the map is kept for the server's whole run.
            ref = (wanted > 0 && find(name, refKey, wanted) == null) ? wanted : maxRef(name, refKey) + 1;
            assignedRefs.put(key, ref);
        }
        return ref;
    }

    // Copies the sent fields over the served row (made if missing), leaving out the device's own bookkeeping.
    private JSONObject merge(String name, String refKey, long ref, JSONObject sent) throws JSONException {
        // The row is found by the server ref, and a missing row is appended to the table.
        JSONObject row = find(name, refKey, ref);
        if (row == null) {
            table(name).put(row = new JSONObject());
        }
        Iterator<String> keys = sent.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!List.of("NARZPRZ", "NARZBASE_ID", "NARZPRZ_ID", "OPER_WPR_PK", "DATA_WPR", "OPER_POP_PK", "DATA_POP")
                    .contains(key)) {
                row.put(key, sent.get(key));
            }
        }
        // The sent ref field was copied with the rest, so this puts back the server's ref, turning
        // a sent 12 into 5.
        return row.put(refKey, ref);
    }

    private synchronized JSONObject savePhotos(JSONObject body) throws JSONException {
        JSONArray answers = new JSONArray();
        JSONArray sent = array(body, "NARZPRZFOTO");
        JSONArray logged = new JSONArray();
        // Each photo is answered 1 unless it decodes to a non-empty byte array and the write
        // succeeds. A missing PHOTO_BASE_64 gives zero bytes and therefore 1. The MIME decoder
        // skips line breaks in the text.
        for (int i = 0; i < sent.length(); i++) {
            JSONObject photo = sent.getJSONObject(i);
            int result = 1;
            try {
                byte[] jpeg = Base64.getMimeDecoder().decode(photo.optString("PHOTO_BASE_64"));
                if (jpeg.length > 0) {
                    // The name comes from the two refs, for example narzprz-12-3.jpg, so a photo
                    // sent again with the same refs overwrites its file.
                    File file = new File(work, "photos/narzprz-" + photo.optLong("NARZPRZ_PK") + "-"
                            + photo.optLong("NARZPRZFOTO_PK") + ".jpg");
                    Files.write(file.toPath(), jpeg);
                    if (!photos.contains(file)) {
                        photos.add(file);
                    }
                    result = 0;
                }
            } catch (IllegalArgumentException | IOException e) {
                result = 1;
            }
            logged.put(new JSONObject().put("NARZPRZFOTO_PK", photo.optLong("NARZPRZFOTO_PK"))
                    .put("NARZPRZ_PK", photo.optLong("NARZPRZ_PK")).put("REZULTAT", result));
            answers.put(new JSONObject().put("REZULTAT", result).put("NARZPRZFOTO_PK", photo.optLong("NARZPRZFOTO_PK")));
        }
        // The log records refs and results only, without the image data. Photos change neither
        // data nor version.
        log("uploadphoto", new JSONObject().put("STANOWISKO_UUID", body.optString("STANOWISKO_UUID"))
                .put("NARZPRZFOTO", logged));
        return new JSONObject().put("NARZPRZFOTO", answers);
    }

    private void startFtp(int port) throws Exception {
        ftpHome = new File(work, "ftp");
        Files.createDirectories(new File(ftpHome, "pwsk/data/import").toPath());
        Files.createDirectories(new File(ftpHome, "pwsk/data/export").toPath());
        // The import files are written before the listener opens, so they are present from the
        // first connection.
        writeFtpFiles();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        // With the clear-text encryptor, HASLO from the FTP object of data is compared exactly as
        // stored. getJSONObject and getString throw when that object or its fields are missing.
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = userManagerFactory.createUserManager();
        JSONObject account = data.getJSONObject("FTP");
        BaseUser user = new BaseUser();
        user.setName(account.getString("LOGIN"));
        user.setPassword(account.getString("HASLO"));
        user.setHomeDirectory(ftpHome.getAbsolutePath());
        // WritePermission lets the account store and rename files, which the export upload needs.
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);
        factory.setUserManager(userManager);
        // The client stores outputdata.<millis>.json.tmp and renames it; a direct store of a final name counts too.
        factory.setFtplets(new HashMap<>(Map.of("export", new DefaultFtplet() {
            @Override
            public FtpletResult onRenameEnd(FtpSession session, FtpRequest request) throws IOException {
                // For a rename, the request is RNTO, so the argument is the new name.
                receiveFtpExport(session, request.getArgument());
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws IOException {
                // Skipping .tmp stores means a store followed by a rename is taken once, at the
                // rename.
                if (!request.getArgument().endsWith(".tmp")) {
                    receiveFtpExport(session, request.getArgument());
                }
                return FtpletResult.DEFAULT;
            }
        })));
        ftp = factory.createServer();
        ftp.start();
        // The port is read back from the listener after the server has started.
        ftpPort = factory.getListener("default").getPort();
    }

    private void receiveFtpExport(FtpSession session, String name) throws IOException {
        try {
            FtpFile file = session.getFileSystemView().getFile(name);
            // The name is resolved against the session's current directory. Only regular files
            // under EXPORT_DIR are read, so uploads elsewhere, such as into import, are ignored.
            if (file.getAbsolutePath().startsWith(EXPORT_DIR) && file.isFile()) {
                try (InputStream in = file.createInputStream(0)) {
                    applyExport(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), "ftp " + file.getName());
                }
            }
        } catch (Exception e) {
            // Bad JSON or a read error is only logged, and the FTP transfer itself still ends
            // normally.
            log("ftp " + name + " not taken: " + e, new JSONObject());
        }
    }

    // The FTP channel reads these whole, as the HTTP channel reads /login and /inputdata.
    private synchronized void writeFtpFiles() throws JSONException {
        // Does nothing until startFtp has set ftpHome.
        if (ftpHome == null) {
            return;
        }
        // Both files use the same envelope as the HTTP replies to /login and /inputdata.
        writeAtomically(new File(ftpHome, "pwsk/data/import/login.0.json"), envelope(0, "", loginContent()).toString());
        writeAtomically(new File(ftpHome, "pwsk/data/import/inputdata.0.json"), envelope(0, "", inputContent()).toString());
    }

    private void writeAtomically(File file, String text) {
        try {
            // The temporary file sits in the work dir, which contains ftpHome, so the move stays
            // on one file system. FTP readers then see either the old file or the new one whole.
            File temp = new File(work, file.getName() + ".part");
            Files.write(temp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // The IOException becomes an unchecked exception. On the HTTP path, handle then
            // answers with REZULTAT 1.
            throw new IllegalStateException(e);
        }
    }

    private void log(String source, JSONObject json) {
        try {
            // Appends one line per call, made of the local time, the source and the JSON, and
            // creates received.log on first use.
            Files.write(new File(work, "received.log").toPath(),
                    (LocalDateTime.now() + " " + source + " " + json + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray table(String name) {
        JSONArray array = data.optJSONArray(name);
        if (array == null) {
            try {
                // A missing table is stored in data, so later reads and writes act on that same
                // array.
                data.put(name, array = new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    private static JSONArray array(JSONObject object, String name) {
        JSONArray array = object.optJSONArray(name);
        // The fallback array is not attached to the object, so anything added to it is lost.
        return array != null ? array : new JSONArray();
    }

    private JSONObject find(String name, String refKey, long ref) {
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            // The first row whose ref matches is returned, and a row without the key reads as 0.
            if (rows.optJSONObject(i).optLong(refKey) == ref) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private long maxRef(String name, String refKey) {
        // An empty table gives 0, so the first new ref there is 1.
        long max = 0;
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optLong(refKey));
        }
        return max;
    }

    private static JSONObject envelope(int result, String message, JSONObject content) throws JSONException {
        // Every reply has this shape, and a null content becomes {}.
        return new JSONObject().put("REZULTAT", result).put("KOMUNIKAT", message)
                .put("ZAWARTOSC", content != null ? content : new JSONObject());
    }
}
