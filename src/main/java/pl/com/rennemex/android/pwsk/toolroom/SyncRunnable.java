/*
 * Runs one two-way sync of the local toolroom database with a server inside a single SQLite
 * transaction. run() gathers locally created documents, accepted buffer documents and edited tool
 * cards into one JSON payload; if any exist it sends them over the configured channel and
 * exportAnalyzeResponseTask applies the per-record verdicts before importing, otherwise it goes
 * straight to importAction. importAction pulls reference tables and paged tool, quantity and
 * contractor data, renumbers temporary negative refs, prunes orphan rows and is where the
 * transaction gets marked successful. Progress goes out through sendMessage, each step appends a
 * timestamped line to report, and run writes that report to report.txt when it finishes, with
 * cancellation polled through isCancel throughout.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.BaseRunnable;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.toolroom.channel.ChannelService;
import pl.com.rennemex.android.pwsk.toolroom.channel.ResponseExportDocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.channel.ResponseExportDocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.channel.ResponseExportToolItemModel;
import pl.com.rennemex.android.pwsk.toolroom.channel.ResponseExportToolMasterModel;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.WHSContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ExchangeReasonModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.OrderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.PlaceModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityWarehouseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.UserModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSWorkplaceModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

@SuppressWarnings({"ThrowablePrintedToSystemOut", "SameParameterValue", "HardCodedStringLiteral", "StringConcatenationMissingWhitespace", "CollectionWithoutInitialCapacity"})
public class SyncRunnable extends BaseRunnable {

    private final String TAG = SyncRunnable.class.getSimpleName();
    private final Context context;
    // Paging cursor shared by the four fetch loops in importAction; each loop resets it and the
    // row callbacks raise it to the largest ref seen. It is a field rather than a local because
    // those lambdas assign to it.
    private long maxID;
    // Problem notes for tool card headers the server rejected in the export reply and that had no
    // inner ref, keyed by the header ref; importAction looks them up by ref during an incremental
    // import and re-flags the matching incoming rows.
    private final Map<Long, String> problemHeaders = new HashMap<>();
    // Same as problemHeaders, for tool card details; filled when a detail's result is non-zero or
    // its header failed, and the detail had no inner ref.
    private final Map<Long, String> problemDetails = new HashMap<>();
    // Lines of the sync log. The heading ends with a line separator and every later entry starts
    // with one, so run writes them joined with nothing in between.
    private final List<String> report = new ArrayList<>();
    // Wall-clock start in milliseconds, used for the elapsed time reported at the end of run.
    private final long syncStart;
    // Time-of-day pattern for report stamps, shared by every syncReport call.
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    // Number of the first document rejected in the current export reply; empty until then. Once
    // set, later accepted documents are kept instead of deleted. It is a field so the lambda in
    // exportAnalyzeResponseTask can write it.
    private String rejectedDocument = "";

    // Records the start time and seeds the report with a heading holding today's date and the
    // stored import version, printed unsigned so a value with the top bit set shows as a large
    // positive number rather than a negative one.
    public SyncRunnable(Context context, Handler uiHandler) {
        super(uiHandler);
        this.context = context;
        problemHeaders.clear();
        problemDetails.clear();
        syncStart = Calendar.getInstance().getTimeInMillis();
        report.clear();
        report.add(getString(R.string.pwsk_sync_report_0) + " " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime()) + " ( version#: " + Long.toUnsignedString(SharedParams.getSyncImportVersion(context)) + ")" + System.lineSeparator());
    }

    @Override
    public boolean isCancel() {
        // Cancellation comes from the base class or from the sync.cancelled preference. Each call
        // that sees it sends message 5202, appends a cancel line and clears the handler, so a loop
        // that polls again after cancelling adds another report line.
        if (super.isCancel() || PwskFunction.getPreference(context).getBoolean("sync.cancelled", false)) {
            sendMessage(5202);
            syncReport(getString(R.string.pwsk_sync_report_97));
            // noinspection AssignmentToNull
            setHandler(null);
            return true;
        }
        return false;
    }

    // Each entry starts with a line break and an HH:mm:ss.SSS stamp; a call at 14:03:07.250 with
    // "users" adds a new line reading "14:03:07.250: users".
    private void syncReport(String report) {
        this.report.add(System.lineSeparator() + sdf.format(Calendar.getInstance().getTime()) + ": " + report);
    }

    @SuppressWarnings({"HardCodedStringLiteral", "UseOfSystemOutOrSystemErr", "ConstantConditions", "CallToPrintStackTrace", "RedundantThrows"})
    @Override
    public void run() {
        super.run();

        sendMessage(5102, getString(R.string.pwsk_sync_starting));
        syncReport(getString(R.string.pwsk_sync_report_1));

        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        // Everything from here through importAction shares this one transaction. Since
        // setTransactionSuccessful is only reached near the end of importAction, an exception, a
        // cancel or an unknown channel discards every database change made by both the export
        // handling and the import.
        db.beginTransaction();
        String sql;
        try {

            // The old report file is removed up front; the finally block writes a new report.txt
            // in its place.
            final File file = new File(context.getExternalFilesDir(null), "report.txt");
            //noinspection ResultOfMethodCallIgnored
            if (file.exists()) PwskFunction.ignore(file.delete());

            // An import version of 0 means no import has completed yet, so all 27 local tables are
            // emptied first. Because documents, buffer documents and tool cards are wiped too, the
            // export below finds nothing on such a run and goes straight to import, where models
            // are written with init instead of sync.
            if (SharedParams.getSyncImportVersion(context) == 0) {
                int progress = 1;

                syncReport(getString(R.string.pwsk_sync_report_2));

                @SuppressWarnings("SpellCheckingInspection")
                final String[] tabs = {"users",
                        "user_permissions",
                        "status",
                        "warehouses",
                        "contractors",
                        "cost_centers",
                        "document_types",
                        "exchange_reasons",
                        "locations",
                        "orders",
                        "places",
                        "tool_manufactures",
                        "tool_types",
                        "tool_groups",
                        "quantities_warehouse",
                        "quantities_inside",
                        "quantities_outside",
                        "tool_card_details",
                        "tool_card_headers",
                        "tool_kits",
                        "whs_groups",
                        "whs_sizes",
                        "whs_workplaces",
                        "documents",
                        "document_items",
                        "documents_buffer",
                        "documents_buffer_items"};

                for (String tab : tabs) {
                    sql = "delete from " + tab;
                    try (SQLiteStatement st = db.compileStatement(sql)) {
                        // Progress carries the table name, the total of 27 and a 1-based index,
                        // since progress++ hands over the value before incrementing.
                        sendMessage(5101, new Object[]{tab, tabs.length, progress++});
                        syncReport(tab);
                        st.executeUpdateDelete();
                    }
                }
            }

            sendMessage(5102, getString(R.string.pwsk_export_started));

            // Maps each locally created tool detail (non-zero inner ref) that a document item
            // points at to the warehouse of the joined quantity row. Only the first row per detail
            // is kept: if detail 42 is used by items in warehouses 3 and then 5, the map holds 42
            // to 3. The tool card export below stamps this as the detail's insert warehouse.
            Map<Long, Long> warehouses = new HashMap<>();
            sql = "select * from document_items left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) left join tool_card_details on (tcd_pwsk_ref=qw_card_item) where tcd_inner_ref<>0";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int pwskRefIndex = cursor.getColumnIndex("tcd_pwsk_ref");
                        int warehouseIndex = cursor.getColumnIndex("qw_warehouse");
                        do {
                            long pwskRef = cursor.getLong(pwskRefIndex);
                            if (warehouses.get(pwskRef) == null) {
                                warehouses.put(pwskRef, cursor.getLong(warehouseIndex));
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    //noinspection ConstantConditions
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            syncReport(getString(R.string.pwsk_sync_report_3));
            // Accepted buffer documents go out with their items nested under WYDP. A model whose
            // toJSON returns null is dropped by collect, and its items are then never queried.
            sql = "select * from documents_buffer where dbuf_accepted=1";
            JSONArray buffer = collect(sql, null, cursor1 -> {
                DocumentBufferModel d = new DocumentBufferModel(cursor1);
                sendMessage(5102, Integer.valueOf(d.getNumber()));
                JSONObject o = d.toJSON(null);
                if (o != null) {
                    String sql1 = "select * from documents_buffer_items where dbufi_document_ref=?";
                    // This nested collect runs while the outer cursor is still open, querying the
                    // items of one buffer document by its ref.
                    JSONArray dbItemList = collect(sql1, new String[]{d.getPwskRefString()}, cursor11 -> {
                        sendMessage(5102, d.getNumber() + "." + (cursor11.getPosition() + 1));
                        DocumentBufferItemModel dbi = new DocumentBufferItemModel(cursor11);
                        return dbi.toJSON(null);
                    });
                    o.put("WYDP", dbItemList);
                }
                return o;
            });

            syncReport(getString(R.string.pwsk_sync_report_4));
            // Every local document is exported; UUID and the problem fields are stripped from each
            // document and each item before sending.
            sql = "select * from documents";
            JSONArray documents = collect(sql, null, cursor2 -> {
                DocumentModel d = new DocumentModel(cursor2);
                sendMessage(5102, d.getNumber());
                JSONObject o = d.toJSON(null);
                if (o != null) {
                    o.remove("UUID");
                    o.remove("PROBLEM");
                    o.remove("PROBLEM_OPIS");

                    syncReport(getString(R.string.pwsk_sync_report_5) + ": " + d.getNumber());
                    String sql2;
                    sql2 = "select * from document_items left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) left join tool_card_details on (tcd_pwsk_ref=qw_card_item) left join tool_card_headers on (tch_pwsk=tcd_card_master) where (di_document=?)";
                    JSONArray diList = collect(sql2, new String[]{d.getPwskRefString()}, cursor3 -> {
                        DocumentItemModel di = new DocumentItemModel(cursor3);
                        sendMessage(5102, d.getNumber() + "." + (cursor3.getPosition() + 1));
                        JSONObject o1 = di.toJSON(null);
                        if (o1 != null) {
                            o1.remove("UUID");
                            o1.remove("WYD_PK");
                            o1.remove("PROBLEM");
                            o1.remove("PROBLEM_OPIS");
                            // NARZPRZ_PK is the tool detail ref reached through the item's
                            // quantity_warehouse join, taken from the joined tcd_pwsk_ref column
                            // rather than from the item model.
                            long nar = cursor3.getLong(cursor3.getColumnIndexOrThrow("tcd_pwsk_ref"));
                            o1.put("NARZPRZ_PK", nar);
                        }
                        return o1;
                    });
                    o.put("WYDP", diList);
                }
                return o;
            });

            syncReport(getString(R.string.pwsk_sync_report_6));
            // Picks headers that are new or edited themselves or own a new or edited detail; group
            // by tch_pwsk collapses the join back to one row per header. Details are then queried
            // again per header with the date filter alone, so unchanged details stay out of
            // NARZPRZ.
            sql = "select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master) where (tch_insert_date>0) or (tch_edit_date>0) or (tcd_insert_date>0) or (tcd_edit_date>0) group by tch_pwsk";
            JSONArray toolcards = collect(sql, null, cursor4 -> {
                ArticleHeaderModel t = new ArticleHeaderModel(cursor4);
                sendMessage(5102, t.getName());
                JSONObject o = t.toJSON(null);
                if (o != null) {
                    o.remove("UUID");
                    o.remove("MAG_PK");
                    o.remove("PROBLEM");
                    o.remove("KOMUNIKAT");
                    String sql3;
                    sql3 = "select * from tool_card_details where ((tcd_insert_date>0) or (tcd_edit_date>0)) and (tcd_card_master=?)";
                    JSONArray details = collect(sql3, new String[]{t.getPwskRefString()}, cursor5 -> {
                        ArticleDetailsModel d = new ArticleDetailsModel(cursor5);
                        // This label uses the 0-based cursor position, unlike the document item
                        // labels above, which add 1.
                        sendMessage(5102, t.getName() + "." + cursor5.getPosition());

                        // Only locally created details are looked up in warehouses; a detail that
                        // no document item uses keeps whatever insert warehouse its model already
                        // holds.
                        if (d.getInnerRef() != 0) {
                            Long wh = warehouses.get(d.getPwskRef());
                            if (wh != null) {
                                d.setInsertWarehouseRef(wh);
                            }
                        }
                        JSONObject o1 = d.toJSON(null);
                        if (o1 != null) {
                            o1.remove("UUID");
                            o1.remove("NARZBASE_PK");
                            o1.remove("DOSTEP");
                            o1.remove("KOMPLET");
                            o1.remove("PROBLEM");
                            o1.remove("KOMUNIKAT");
                            o1.remove("CZY_PZ");
                            o1.remove("CENA");
                        }
                        return o1;
                    });
                    o.put("NARZPRZ", details);
                }
                return o;
            });

            // Any non-empty array triggers an export; with nothing to send, importAction runs
            // directly. WERSJA is the export counter that exportAnalyzeResponseTask raises by one
            // after a round that is not cancelled.
            if (documents.length() > 0 || buffer.length() > 0 || toolcards.length() > 0) {
                syncReport(getString(R.string.pwsk_sync_report_7));
                JSONObject o = new JSONObject()
                        .put("WERSJA", PwskFunction.getPreference(context).getLong("sync.export.version", 0))
                        .put("STANOWISKO_UUID", SharedParams.getAppPrivateKey(context))
                        .put("STANOWISKO_OPIS", SharedParams.getAppDeviceName(context))
                        .put("WYD", documents)
                        .put("BUFOR_MM", buffer)
                        .put("NARZBASE", toolcards);

                // A cancel here skips both the send and the import, so the transaction is never
                // marked and rolls back.
                if (!isCancel()) {
                    // Channel 0 posts the payload to the URL built by ChannelService, while 1 and
                    // 2 hand it to ChannelService's FTP and HD exporters; each of these feeds the
                    // reply into exportAnalyzeResponseTask. Any other value only sends message
                    // 5122 and leaves the transaction unmarked.
                    switch (SharedParams.getSyncChannel(context)) {
                        case "0":
                            String url = ChannelService.buildSyncOutputRequest(context);
                            syncReport(url);
                            PwskHttpResponse response = PwskHttpHelper.postHttpContent(3000, url, o.toString());
                            exportAnalyzeResponseTask(db, response);
                            break;
                        case "1":
                            exportAnalyzeResponseTask(db, ChannelService.exportFTPTextContent(context, o.toString()));
                            break;
                        case "2":
                            exportAnalyzeResponseTask(db, ChannelService.exportHDTextContent(context, o.toString()));
                            break;
                        default:
                            sendMessage(5122);
                            break;
                    }
                }

            } else {
                syncReport(getString(R.string.pwsk_sync_report_8));
                importAction(db);
            }
        } catch (Exception e) {
            // Any failure in export, reply handling or import lands here; setTransactionSuccessful
            // was not reached, so endTransaction below discards all changes.
            sendMessage(5203, e.toString());
            syncReport("Export Exception: " + e);

        } finally {
            db.endTransaction();

            // Elapsed time is reported as minutes:seconds without zero padding, so 125 seconds
            // gives "2:5".
            long seconds = (Calendar.getInstance().getTimeInMillis() - syncStart) / 1000;
            syncReport(getString(R.string.pwsk_sync_report_100) + " " + seconds / 60 + ":" + seconds % 60);

            // The report lines are concatenated and written as UTF-8; a write failure is only
            // logged, leaving the sync outcome untouched.
            try (FileOutputStream fos = new FileOutputStream(new File(context.getExternalFilesDir(null), "report.txt"))) {
                StringBuilder sb = new StringBuilder();
                for (String line : report) {
                    sb.append(line);
                }
                fos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                fos.flush();
            } catch (Exception e1) {
                Log.e(TAG, e1.toString());
            }
        }
    }

    private String getString(int id) {
        return context.getString(id);
    }

    // Applies the server's reply to an export: deletes or flags documents, resolves locally
    // created tool cards to server refs or parks them under negative refs, then runs importAction
    // and raises the export counter. A non-zero response result throws with the response message,
    // which run reports before rolling back.
    private void exportAnalyzeResponseTask(SQLiteDatabase db, PwskHttpResponse response) throws Exception {
        String sql;
        if (response.getResult() == 0) {
            syncReport(getString(R.string.pwsk_sync_report_20));

            // Each WYD entry decides one document. With results [0, 1, 0] the first document is
            // deleted, the second is flagged with the server note and its items are flagged one by
            // one, and the third is kept because rejectedDocument is already set, its report line
            // naming the rejected document.
            JSONArray docArray = response.getContent().optJSONArray("WYD");
            if (docArray != null && docArray.length() > 0) {

                rejectedDocument = "";
                iterate(docArray, o -> {
                    ResponseExportDocumentModel doc = new ResponseExportDocumentModel(o);
                    DocumentModel d = new DocumentModel(doc.getPwskRef());
                    sendMessage(5102, d.getNumber());

                    if (doc.getResult() == 0) {
                        if (rejectedDocument.isEmpty()) {
                            syncReport(getString(R.string.pwsk_sync_report_21) + ": " + d.getNumber());
                            d.deleteCascade(db);
                        } else {
                            syncReport(getString(R.string.pwsk_export_document_rejected) + ": " + rejectedDocument);
                        }
                    } else {
                        rejectedDocument = d.getNumber();
                        syncReport(getString(R.string.pwsk_sync_report_22) + ": " + d.getNumber());
                        String note = doc.getNote();
                        d.setProblem(true);
                        // An empty server note falls back to the generic failure text, so a
                        // flagged document always carries a description.
                        d.setProblemDescription(note.isEmpty() ? getString(R.string.pwsk_export_failure) : note);
                        d.update(db, true);

                        iterate(doc.getDocItems(), i -> {
                            ResponseExportDocumentItemModel item = new ResponseExportDocumentItemModel(i);
                            DocumentItemModel di = new DocumentItemModel(item.getPwskRef());
                            sendMessage(5102, di.getPwskRefString());
                            // Items are flagged only where their own result is non-zero; accepted
                            // items get a null description, which clears any earlier one.
                            di.setProblem(item.getResult() != 0);
                            di.setProblemDescription(di.isProblem() ? item.getNote() : null);
                            di.update(db, true);
                        });
                    }
                });

            } else {
                // A missing or empty WYD list is treated as acceptance of everything: every local
                // document is deleted together with its dependants.
                sql = "select * from documents";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                DocumentModel d = new DocumentModel(cursor);
                                sendMessage(5102, d.getNumber());
                                syncReport(getString(R.string.pwsk_sync_report_21) + ": " + d.getNumber());
                                d.deleteCascade(db);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        //noinspection ConstantConditions
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            // Each NARZBASE entry is the server's verdict on one exported header and its details.
            // isProblem records whether the header was created locally (non-zero inner ref),
            // captured before its inner data is changed below.
            JSONArray toolCardArray = response.getContent().optJSONArray("NARZBASE");
            if (toolCardArray != null && toolCardArray.length() > 0) {

                syncReport(getString(R.string.pwsk_sync_report_24));
                iterate(toolCardArray, o -> {
                    ResponseExportToolMasterModel item = new ResponseExportToolMasterModel(o);
                    ArticleHeaderModel tc = new ArticleHeaderModel(item.getPwskRef());
                    if (!tc.isNullPwskRef()) {
                        syncReport(getString(R.string.pwsk_sync_report_25) + ": " + tc.getName());
                        boolean isProblem = tc.getInnerRef() != 0;

                        // Headers fail only when the result is above 1, so a result of 1 counts as
                        // accepted; details below fail on any non-zero result.
                        tc.setProblem(item.getResult() > 1);
                        if (tc.isProblem()) {
                            tc.setProblemDescription(item.getNote());
                            // The note goes into problemHeaders only for headers without an inner
                            // ref, which keep their ref here; importAction later looks notes up by
                            // the incoming row's ref.
                            if (!isProblem) {
                                problemHeaders.put(tc.getPwskRef(), item.getNote());
                            }
                        } else {
                            // Accepted headers lose their local-creation markers: inner ref and
                            // both user refs become 0 and both dates become -1.
                            tc.setProblemDescription(null);
                            tc.setInnerRef(0);
                            tc.setInsertUserRef(0);
                            tc.setInsertDate(-1);
                            tc.setEditUserRef(0);
                            tc.setEditDate(-1);
                        }

                        // Each of these updates must touch at least one row; otherwise the thrown
                        // exception aborts the sync and the transaction rolls back.
                        if (tc.updateSetInnerData(db) < 1) {
                            throw new Exception(getString(R.string.pwsk_database_failure));
                        }
                        // A locally created header is renumbered with its dependants: to the
                        // negative of its ref when rejected (17 becomes -17), or to the server's
                        // new ref when accepted. Negative header refs get fresh positive numbers
                        // in the import tidy-up.
                        if (isProblem && tc.updateCascadePwskRef(db, (tc.isProblem() ? -tc.getPwskRef() : item.getPwskNewRef())) < 1) {
                            throw new Exception(getString(R.string.pwsk_database_failure));
                        }

                        JSONArray toolArray = item.getDetailsList();
                        if (toolArray != null && toolArray.length() > 0) {
                            iterate(toolArray, j -> {
                                ResponseExportToolItemModel tool = new ResponseExportToolItemModel(j);
                                ArticleDetailsModel tci = new ArticleDetailsModel(tool.getPwskRef());
                                long tciPwskRef = tci.getPwskRef();
                                if (!tci.isNullPwskRef()) {
                                    // tciProblem marks a detail created locally, captured before
                                    // its inner data is reset.
                                    boolean tciProblem = tci.getInnerRef() != 0;

                                    tci.setProblem(tool.getResult() != 0);
                                    // A detail is cleared only when both it and its header were
                                    // accepted; a rejected header makes its details keep the
                                    // server note as well, even when their own result is 0.
                                    if (!tc.isProblem() && !tci.isProblem()) {
                                        tci.setProblemDescription(null);
                                        tci.setInnerRef(0);
                                        tci.setInsertUserRef(0);
                                        tci.setInsertDate(-1);
                                        tci.setEditUserRef(0);
                                        tci.setEditDate(-1);
                                    } else {
                                        tci.setProblemDescription(tool.getNote());
                                        if (!tciProblem) {
                                            problemDetails.put(tciPwskRef, tool.getNote());
                                        }
                                    }

                                    if (tci.updateSetInnerData(db) < 1) {
                                        throw new Exception(getString(R.string.pwsk_database_failure));
                                    }
                                    // For a locally created detail, its own ref and every quantity
                                    // row pointing at it move together, to the negative ref on
                                    // rejection or the server's new ref on acceptance; detail 42
                                    // with new ref 300 becomes 300 in tool_card_details and in
                                    // qw_card_item. These two updates do not check their row
                                    // counts.
                                    if (tciProblem) {
                                        long pwskRef = (tc.isProblem() || tci.isProblem() ? -tciPwskRef : tool.getPwskNewRef());

                                        try (SQLiteStatement cardStatement = db.compileStatement("update tool_card_details set tcd_pwsk_ref=? where tcd_pwsk_ref=?")) {
                                            cardStatement.bindLong(1, pwskRef);
                                            cardStatement.bindLong(2, tciPwskRef);
                                            cardStatement.executeUpdateDelete();
                                        }

                                        try (SQLiteStatement qwHeaderStatement = db.compileStatement("update quantities_warehouse set qw_card_item=? where qw_card_item=?")) {
                                            qwHeaderStatement.bindLong(1, pwskRef);
                                            qwHeaderStatement.bindLong(2, tciPwskRef);
                                            qwHeaderStatement.executeUpdateDelete();
                                        }
                                    }

                                    // This query runs again for every detail in the response. Each
                                    // positive quantities_warehouse ref used by a document item whose
                                    // detail still has a non-zero inner ref is negated (e.g. 17
                                    // becomes -17) in all four tables. Negative refs get fresh
                                    // positive numbers during the import tidy-up.
                                    try (Cursor c = db.rawQuery("select distinct di_quantity_warehouse from document_items left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) left join tool_card_details on (tcd_pwsk_ref=qw_card_item) where tcd_inner_ref<>0 and di_quantity_warehouse>0", null)) {
                                        // The four statements are compiled once per detail and
                                        // rebound for each ref; the di_quantity_warehouse>0 filter
                                        // keeps refs negated on an earlier detail's pass from
                                        // being flipped back to positive.
                                        try (SQLiteStatement qwItemStatement = db.compileStatement("update quantities_warehouse set qw_pwsk_ref=? where qw_pwsk_ref=?");
                                             SQLiteStatement qiQuantityStatement = db.compileStatement("update quantities_inside set qi_quantity_warehouse=? where qi_quantity_warehouse=?");
                                             SQLiteStatement qoQuantityStatement = db.compileStatement("update quantities_outside set qo_quantity_warehouse=? where qo_quantity_warehouse=?");
                                             SQLiteStatement diStatement = db.compileStatement("update document_items set di_quantity_warehouse=? where di_quantity_warehouse=?")) {

                                            if (c != null && c.moveToFirst()) {
                                                int diQuantityWarehouse = c.getColumnIndex("di_quantity_warehouse");
                                                do {
                                                    long pk = c.getLong(diQuantityWarehouse);
                                                    long newpk = -pk;

                                                    qwItemStatement.clearBindings();
                                                    qwItemStatement.bindLong(1, newpk);
                                                    qwItemStatement.bindLong(2, pk);
                                                    // Each of the four updates must change at least one
                                                    // row, so a quantity ref absent from
                                                    // quantities_inside or quantities_outside throws and
                                                    // rolls back the whole sync.
                                                    if (qwItemStatement.executeUpdateDelete() < 1) {
                                                        throw new Exception(getString(R.string.pwsk_database_failure));
                                                    }

                                                    qiQuantityStatement.clearBindings();
                                                    qiQuantityStatement.bindLong(1, newpk);
                                                    qiQuantityStatement.bindLong(2, pk);
                                                    if (qiQuantityStatement.executeUpdateDelete() < 1) {
                                                        throw new Exception(getString(R.string.pwsk_database_failure));
                                                    }

                                                    qoQuantityStatement.clearBindings();
                                                    qoQuantityStatement.bindLong(1, newpk);
                                                    qoQuantityStatement.bindLong(2, pk);
                                                    if (qoQuantityStatement.executeUpdateDelete() < 1) {
                                                        throw new Exception(getString(R.string.pwsk_database_failure));
                                                    }

                                                    diStatement.clearBindings();
                                                    diStatement.bindLong(1, newpk);
                                                    diStatement.bindLong(2, pk);
                                                    if (diStatement.executeUpdateDelete() < 1) {
                                                        throw new Exception(getString(R.string.pwsk_database_failure));
                                                    }

                                                } while (c.moveToNext());
                                            }

                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Without NARZBASE in the reply, every locally created detail and header is
                // deleted outright, details first.
                syncReport(getString(R.string.pwsk_sync_report_23));
                sql = "delete from tool_card_details where tcd_inner_ref<>0";
                try (SQLiteStatement t = db.compileStatement(sql)) {
                    t.executeUpdateDelete();
                }

                sql = "delete from tool_card_headers where tch_inner<>0";
                try (SQLiteStatement t = db.compileStatement(sql)) {
                    t.executeUpdateDelete();
                }
            }

            // importAction runs only when not cancelled. The export counter is raised after it
            // returns without throwing, including when it found no channel; the counter lives in
            // preferences, outside the database transaction.
            if (!isCancel()) {

                importAction(db);

                long version = PreferenceManager.getDefaultSharedPreferences(context).getLong("sync.export.version", 0);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("sync.export.version", version + 1).apply();
            }
        } else {
            throw new Exception(response.getMessage());
        }
    }

    @SuppressWarnings({"UnnecessaryUnicodeEscape", "TypeMayBeWeakened"})
    private void importAction(SQLiteDatabase db) throws Exception {
        String url;
        String sql;

        if (isCancel()) {
            return;
        }

        syncReport(getString(R.string.pwsk_sync_report_70));
        sendMessage(5102, getString(R.string.pwsk_import_start));

        @SuppressWarnings("StringEquality") String channel = SharedParams.getSyncChannel(context);
        PwskHttpResponse response = null;
        // The FTP and HD channels read the fixed file inputdata.0.json; channel 0 builds its URL
        // through ChannelService, and any other value leaves response null.
        switch (channel) {
            case "0": {
                url = ChannelService.buildSyncInputRequest(context);
                syncReport(url);
                response = PwskHttpHelper.getHttpContent(3000, url);
                break;
            }
            case "1":
                syncReport(getString(R.string.pwsk_sync_report_72));
                url = "inputdata.0.json";
                syncReport(url);
                response = ChannelService.importFTPTextContent(context, url);
                break;
            case "2":
                syncReport(getString(R.string.pwsk_sync_report_73));
                url = "inputdata.0.json";
                syncReport(url);
                response = ChannelService.importHDTextContent(context, url);
                break;
            default:
                break;
        }

        if (response != null) {
            if (response.getResult() == 0) {
                // init is true when no import has completed; models are then written with init(db)
                // instead of sync(db), and the USUNIETE deletions are skipped because run already
                // emptied the tables.
                boolean init = SharedParams.getSyncImportVersion(context) == 0;
                JSONObject content = response.getContent();
                // The server's WERSJA is stored as the import version only at the end, after the
                // tidy-up and after the transaction is marked.
                long version = content.optLong("WERSJA");
                int count;

                // Both buffer tables are emptied on every import and refilled from BUFOR_MM below,
                // whatever the init mode.
                sql = "delete from documents_buffer";
                try (SQLiteStatement statement = db.compileStatement(sql)) {
                    if ((count = statement.executeUpdateDelete()) > 0) {
                        syncReport(getString(R.string.pwsk_sync_report_11) + ": [" + count + "]");
                    }
                }

                sql = "delete from documents_buffer_items";
                try (SQLiteStatement statement = db.compileStatement(sql)) {
                    if ((count = statement.executeUpdateDelete()) > 0) {
                        syncReport(getString(R.string.pwsk_sync_report_12) + ": [" + count + "]");
                    }
                }

                JSONObject usunJsonObject = content.optJSONObject("USUNIETE");
                if (!init && usunJsonObject != null) {
                    // Each TableBatchDelete turns one USUNIETE array into "in (...)" SQL; MAG [5,
                    // 9] yields "delete from warehouses where wh_pwsk_ref in (5,9)". An absent or
                    // empty array gives null SQL and that table is skipped, though progress still
                    // counts all 18 entries.
                    TableBatchDelete[] deletes = {
                            new TableBatchDelete("warehouses", "delete from warehouses where wh_pwsk_ref in LIST", usunJsonObject.optJSONArray("MAG")),
                            new TableBatchDelete("document_types", "delete from document_types where dt_pwsk_ref in LIST", usunJsonObject.optJSONArray("RODZAJ_DOK")),
                            new TableBatchDelete("orders", "delete from orders where ord_pwsk_ref in LIST", usunJsonObject.optJSONArray("ZLECENIE")),
                            new TableBatchDelete("places", "delete from places where pl_pwsk_ref in LIST", usunJsonObject.optJSONArray("MIEJSCE")),
                            new TableBatchDelete("whs_groups", "delete from whs_groups where whsg_pwsk_ref in LIST", usunJsonObject.optJSONArray("BHP_GRUPA")),
                            new TableBatchDelete("whs_sizes", "delete from whs_sizes where whss_pwsk_ref in LIST", usunJsonObject.optJSONArray("BHP_ROZMIAR")),
                            new TableBatchDelete("whs_workplaces", "delete from whs_workplaces where whsw_pwsk_ref in LIST", usunJsonObject.optJSONArray("BHP_STANOWISKO")),
                            new TableBatchDelete("contractors", "delete from contractors where ctr_pwsk_ref in LIST", usunJsonObject.optJSONArray("KONT")),
                            new TableBatchDelete("cost_centers", "delete from cost_centers where cc_pwsk_ref in LIST", usunJsonObject.optJSONArray("MPK")),
                            new TableBatchDelete("locations", "delete from locations where loc_pwsk_ref in LIST", usunJsonObject.optJSONArray("LOKALIZACJA")),
                            new TableBatchDelete("status", "delete from status where st_pwsk_ref in LIST", usunJsonObject.optJSONArray("STATUS")),
                            new TableBatchDelete("tool_card_details", "delete from tool_card_details where tcd_pwsk_ref in LIST", usunJsonObject.optJSONArray("NARZPRZ")),
                            new TableBatchDelete("tool_card_headers", "delete from tool_card_headers where tch_pwsk in LIST", usunJsonObject.optJSONArray("NARZBASE")),
                            new TableBatchDelete("tool_groups", "delete from tool_groups where tg_pwsk_ref in LIST", usunJsonObject.optJSONArray("GRUPA")),
                            new TableBatchDelete("tool_manufactures", "delete from tool_manufactures where tm_pwsk_ref in LIST", usunJsonObject.optJSONArray("PRODUCENT")),
                            new TableBatchDelete("tool_types", "delete from tool_types where tt_pwsk_ref in LIST", usunJsonObject.optJSONArray("RODZAJ")),
                            new TableBatchDelete("exchange_reasons", "delete from exchange_reasons where er_pwsk_ref in LIST", usunJsonObject.optJSONArray("POWOD_WYMIANY")),
                            new TableBatchDelete("users", "delete from users where usr_pwsk_ref in LIST", usunJsonObject.optJSONArray("OPER")),
                    };
                    int progress = 1;
                    syncReport(getString(R.string.pwsk_sync_report_13));
                    for (TableBatchDelete t : deletes) {
                        sendMessage(5101, new Object[]{t.getTableName(), deletes.length, progress++});
                        if (t.getDeleteSQL() != null) {
                            try (SQLiteStatement statement = db.compileStatement(t.getDeleteSQL())) {
                                syncReport(t.getTableName() + ": [" + statement.executeUpdateDelete() + "]");
                            }
                        }
                    }
                }

                syncReport(getString(R.string.pwsk_sync_report_10));
                // Tables are written in this fixed order; each callback returns the model's
                // affected-row count, narrowed to int, only for the progress text.
                syncTable(content, "OPER", json -> {
                    UserModel model = new UserModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "STATUS", json -> {
                    StatusModel model = new StatusModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "BHP_GRUPA", json -> {
                    WHSGroupModel model = new WHSGroupModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "BHP_ROZMIAR", json -> {
                    WHSSizeModel model = new WHSSizeModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "BHP_STANOWISKO", json -> {
                    WHSWorkplaceModel model = new WHSWorkplaceModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "MAG", json -> {
                    WarehouseModel model = new WarehouseModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "MPK", json -> {
                    CostCenterModel model = new CostCenterModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "RODZAJ_DOK", json -> {
                    DocumentTypeModel model = new DocumentTypeModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "LOKALIZACJA", json -> {
                    LocationModel model = new LocationModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "ZLECENIE", json -> {
                    OrderModel model = new OrderModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "MIEJSCE", json -> {
                    PlaceModel model = new PlaceModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "PRODUCENT", json -> {
                    ToolManufacturerModel model = new ToolManufacturerModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "RODZAJ", json -> {
                    ToolTypeModel model = new ToolTypeModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "GRUPA", json -> {
                    ToolGroupModel model = new ToolGroupModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "POWOD_WYMIANY", json -> {
                    ExchangeReasonModel model = new ExchangeReasonModel(json);
                    return (int) (init ? model.init(db) : model.sync(db));
                });

                syncTable(content, "BUFOR_MM", json -> {
                    // BUFOR_MM always goes through init, matching the buffer tables emptied above.
                    DocumentBufferModel model = new DocumentBufferModel(json);
                    return (int) model.init(db);
                });

                syncReport(getString(R.string.pwsk_sync_report_34));
                // Only the first USTAWIENIA entry is read. Flags are true when their text equals
                // "t" ignoring case; missing numbers default to 0, except LEN_TID, which defaults
                // to 6. The device key-code JSON is saved with the same edit.
                JSONArray ustArray = content.optJSONArray("USTAWIENIA");
                if (ustArray != null && ustArray.length() > 0) {
                    JSONObject ust = ustArray.getJSONObject(0);
                    if (ust != null) {
                        syncReport(ust.toString());
                        boolean indexUniqueness = ust.optString("UNIKALNY_INDEKS").equalsIgnoreCase("t");
                        boolean useLastPrice = ust.optString("PODPOWIADAJ_OSTATNI_ZAKUP").equalsIgnoreCase("t");
                        int afterInspectionDeadline = ust.optInt("BADANIE_BLOKADA");
                        int maxDaysWithoutSync = ust.optInt("MAX_DNI_BEZ_SYNCHRO");
                        int tidOrEpcMode = ust.optInt("TRYB_PRACY");
                        int tidAddress = ust.optInt("ADR_TID");
                        int tidLength = ust.optInt("LEN_TID", 6);
                        PwskFunction.getPreference(context)
                                .edit()
                                .putBoolean(ToolroomConstant.PARAM_INDEX_UNIQUENESS, indexUniqueness)
                                .putBoolean(ToolroomConstant.PARAM_USE_LAST_PRICE, useLastPrice)
                                .putInt(ToolroomConstant.PARAM_AFTER_INSPECTION_DEADLINE, afterInspectionDeadline)
                                .putInt(ToolroomConstant.PARAM_MAX_DAYS_WITHOUT_SYNC, maxDaysWithoutSync)
                                .putInt(ToolroomConstant.PARAM_TID_OR_EPC, tidOrEpcMode)
                                .putInt(ToolroomConstant.PARAM_TID_ADDRESS, tidAddress)
                                .putInt(ToolroomConstant.PARAM_TID_LENGTH, tidLength)
                                .putString("param.collector.key.codes", PwskDeviceConstant.keyCodesRfidJson.toString())
                                .apply();
                    }
                }

                // Paged fetch: each request carries maxID and the row callback raises maxID to the
                // largest ref in the page, so the next request starts from there. The loop ends on
                // a missing or empty NARZPRZ array or on cancel, and a failed response throws.
                // These pages always come over HTTP, whichever channel served the first response.
                maxID = 0;
                while (!isCancel()) {
                    sendMessage(5102, "NARZPRZ: " + getString(R.string.pwsk_import_data_fetching));
                    url = ChannelService.buildSyncInputArticleDetailsRequest(context, maxID);
                    if (maxID == 0) {
                        syncReport(getString(R.string.pwsk_sync_report_30));
                        syncReport(url);
                    }

                    response = PwskHttpHelper.getHttpContent(3000, url);
                    if (response.getResult() == 0) {
                        JSONObject object = response.getContent();
                        JSONArray a = object.optJSONArray("NARZPRZ");
                        if (a == null || a.length() == 0) {
                            break;
                        }
                        syncTable(object, "NARZPRZ", json -> {
                            ArticleDetailsModel model = new ArticleDetailsModel(json);
                            // Notes saved from the export reply re-flag matching incoming details,
                            // but only in an incremental import.
                            String note = problemDetails.get(model.getPwskRef());
                            if (!init && note != null) {
                                model.setProblem(true);
                                model.setProblemDescription(note);
                            }
                            maxID = Math.max(maxID, model.getPwskRef());
                            return (int) (init ? model.init(db) : model.sync(db));
                        });
                    } else {
                        throw new Exception(response.getMessage());
                    }
                }

                // Same paging for tool headers, with notes from problemHeaders applied the same
                // way.
                maxID = 0;
                while (!isCancel()) {
                    sendMessage(5102, "NARZBASE: " + getString(R.string.pwsk_import_data_fetching));
                    url = ChannelService.buildSyncInputArticleMasterRequest(context, maxID);
                    if (maxID == 0) {
                        syncReport(getString(R.string.pwsk_sync_report_31));
                        syncReport(url);
                    }

                    response = PwskHttpHelper.getHttpContent(3000, url);
                    if (response.getResult() == 0) {
                        JSONObject object = response.getContent();
                        JSONArray a = object.optJSONArray("NARZBASE");
                        if (a == null || a.length() == 0) {
                            break;
                        }
                        syncTable(object, "NARZBASE", json -> {
                            ArticleHeaderModel model = new ArticleHeaderModel(json);
                            String note = problemHeaders.get(model.getPwskRef());
                            if (!init && note != null) {
                                model.setProblem(true);
                                model.setProblemDescription(note);
                            }
                            maxID = Math.max(maxID, model.getPwskRef());
                            return (int) (init ? model.init(db) : model.sync(db));
                        });
                    } else {
                        throw new Exception(response.getMessage());
                    }
                }

                // Same paging for quantity rows, which carry no problem notes.
                maxID = 0;
                while (!isCancel()) {
                    sendMessage(5102, "NARZ: " + getString(R.string.pwsk_import_data_fetching));
                    url = ChannelService.buildSyncInputWarehousesRequest(context, maxID);
                    if (maxID == 0) {
                        syncReport(getString(R.string.pwsk_sync_report_32));
                        syncReport(url);
                    }

                    response = PwskHttpHelper.getHttpContent(3000, url);
                    if (response.getResult() == 0) {
                        JSONObject object = response.getContent();
                        JSONArray a = object.optJSONArray("NARZ");
                        if (a == null || a.length() == 0) {
                            break;
                        }
                        syncTable(object, "NARZ", json -> {
                            QuantityWarehouseModel model = new QuantityWarehouseModel(json);
                            maxID = Math.max(maxID, model.getPwskRef());
                            return (int) (init ? model.init(db) : model.sync(db));
                        });
                    } else {
                        throw new Exception(response.getMessage());
                    }
                }

                // Contractor paging starts from -1000 instead of 0, and the first-page report
                // check compares against that starting value.
                maxID = -1000;
                while (!isCancel()) {
                    sendMessage(5102, "KONT: " + getString(R.string.pwsk_import_data_fetching));
                    url = ChannelService.buildSyncInputContractorsRequest(context, maxID);
                    if (maxID == -1000) {
                        syncReport(getString(R.string.pwsk_sync_report_33));
                        syncReport(url);
                    }

                    response = PwskHttpHelper.getHttpContent(3000, url);
                    if (response.getResult() == 0) {
                        JSONObject object = response.getContent();
                        JSONArray a = object.optJSONArray("KONT");
                        if (a == null || a.length() == 0) {
                            break;
                        }
                        syncTable(object, "KONT", json -> {
                            ContractorModel model = new ContractorModel(json);
                            // The list returned by getWorkplaceHealthAndSafety is passed to
                            // WHSContext for each contractor before the row is saved.
                            WHSContext.syncContractorWHSList(model.getWorkplaceHealthAndSafety());
                            maxID = Math.max(maxID, model.getPwskRef());
                            return (int) (init ? model.init(db) : model.sync(db));
                        });
                    } else {
                        throw new Exception(response.getMessage());
                    }
                }


                sendMessage(5102, getString(R.string.pwsk_data_tidy_up));
                syncReport(getString(R.string.pwsk_sync_report_50));

                // Headers still holding negative refs, such as those parked by
                // exportAnalyzeResponseTask, get fresh refs above the current maximum: with a
                // maximum of 120 and rows -17 and -18, they become 121 and 122. coalesce gives 0
                // when the table is empty, and updateCascadePwskRef carries each new ref to
                // dependants.
                sql = "select * from tool_card_headers where tch_pwsk<0";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    if (cursor != null && cursor.moveToFirst()) {

                        sql = "select coalesce(max(tch_pwsk),0) from tool_card_headers";
                        Cursor c = db.rawQuery(sql, null);
                        long max = 0;
                        if (c != null) {
                            try {
                                if (c.moveToFirst()) {
                                    max = c.getLong(0);
                                }
                            } finally {
                                //noinspection ConstantConditions
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }

                        syncReport(getString(R.string.pwsk_sync_report_51));
                        do {
                            ArticleHeaderModel a = new ArticleHeaderModel(cursor);
                            if (!a.isNullPwskRef()) {
                                max = max + 1;
                                if (a.updateCascadePwskRef(db, max) < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // Details are renumbered the same way, but updateSetPwskRef changes only the
                // detail row, so qw_card_item is moved by hand from the old ref to the new one.
                sql = "select * from tool_card_details where tcd_pwsk_ref<0";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        sql = "select coalesce(max(tcd_pwsk_ref),0) from tool_card_details";
                        Cursor c = db.rawQuery(sql, null);
                        long max = 0;
                        if (c != null) {
                            try {
                                if (c.moveToFirst()) {
                                    max = c.getLong(0);
                                }
                            } finally {
                                //noinspection ConstantConditions
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }

                        syncReport(getString(R.string.pwsk_sync_report_52));
                        do {
                            ArticleDetailsModel a = new ArticleDetailsModel(cursor);
                            if (!a.isNullPwskRef()) {
                                long oldPwskRef = a.getPwskRef();
                                max = max + 1;
                                if (a.updateSetPwskRef(db, max) < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                                sql = "update quantities_warehouse set qw_card_item=? where qw_card_item=?";
                                try (SQLiteStatement qwStatement = db.compileStatement(sql)) {
                                    qwStatement.bindLong(1, max);
                                    qwStatement.bindLong(2, oldPwskRef);
                                    qwStatement.executeUpdateDelete();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // Negative quantity refs are renumbered the same way. Document items and inside
                // and outside quantities are moved first without count checks; only the
                // quantities_warehouse update must hit a row, otherwise the sync aborts.
                sql = "select qw_pwsk_ref from quantities_warehouse where qw_pwsk_ref<0";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    try (SQLiteStatement qwStatement = db.compileStatement("update quantities_warehouse set qw_pwsk_ref=? where qw_pwsk_ref=?");
                         SQLiteStatement qiStatement = db.compileStatement("update quantities_inside set qi_quantity_warehouse=? where qi_quantity_warehouse=?");
                         SQLiteStatement qoStatement = db.compileStatement("update quantities_outside set qo_quantity_warehouse=? where qo_quantity_warehouse=?");
                         SQLiteStatement iStatement = db.compileStatement("update document_items set di_quantity_warehouse=? where di_quantity_warehouse=?")) {

                        if (cursor != null && cursor.moveToFirst()) {

                            sql = "select coalesce(max(qw_pwsk_ref),0) from quantities_warehouse";
                            Cursor c = db.rawQuery(sql, null);
                            long max = 0;
                            if (c != null) {
                                try {
                                    if (c.moveToFirst()) {
                                        max = c.getLong(0);
                                    }
                                } finally {
                                    //noinspection ConstantConditions
                                    if (c != null) {
                                        c.close();
                                    }
                                }
                            }

                            syncReport(getString(R.string.pwsk_sync_report_53));
                            do {
                                long oldPwskRef = cursor.getLong(0);
                                max = max + 1;

                                iStatement.clearBindings();
                                iStatement.bindLong(1, max);
                                iStatement.bindLong(2, oldPwskRef);
                                iStatement.executeUpdateDelete();

                                qiStatement.clearBindings();
                                qiStatement.bindLong(1, max);
                                qiStatement.bindLong(2, oldPwskRef);
                                qiStatement.executeUpdateDelete();

                                qoStatement.clearBindings();
                                qoStatement.bindLong(1, max);
                                qoStatement.bindLong(2, oldPwskRef);
                                qoStatement.executeUpdateDelete();

                                qwStatement.clearBindings();
                                qwStatement.bindLong(1, max);
                                qwStatement.bindLong(2, oldPwskRef);
                                if (qwStatement.executeUpdateDelete() < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }

                // Locally created quantity rows that no document item refers to are removed with
                // their dependants; a failed delete is only reported, not thrown.
                sql = "select * from quantities_warehouse where (qw_inner_ref<>0) and (qw_pwsk_ref not in (select distinct di_quantity_warehouse from document_items))";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        syncReport(getString(R.string.pwsk_sync_report_54) + " [" + cursor.getCount() + "]");
                        do {
                            QuantityWarehouseModel qw = new QuantityWarehouseModel(cursor);
                            if (!qw.isNullPwskRef()) {
                                if (qw.deleteCascade(db) < 1) {
                                    syncReport(getString(R.string.pwsk_database_failure) + ": " + qw.getPwskRef());
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // Liquidated details are deleted, and the quantity row joined to each is deleted
                // with its dependants only when the detail delete touched a row; failures are
                // reported and the tidy-up continues.
                sql = "select * from tool_card_details left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref) where tcd_liquidated=1";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        syncReport(getString(R.string.pwsk_sync_report_56) + " [" + cursor.getCount() + "]");
                        do {
                            ArticleDetailsModel ci = new ArticleDetailsModel(cursor);
                            if (ci.delete(db) < 1) {
                                syncReport(getString(R.string.pwsk_database_failure) + ": " + ci.getPwskRef());
                            } else {
                                QuantityWarehouseModel qw = new QuantityWarehouseModel(cursor);
                                if (qw.deleteCascade(db) < 1) {
                                    syncReport(getString(R.string.pwsk_database_failure) + ": " + qw.getPwskRef());
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }

                sql = "select * from tool_card_headers";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            ArticleHeaderModel tc = new ArticleHeaderModel(cursor);
                            // headers without any details are removed
                            if (Database.isEmpty("select * from tool_card_details where tcd_card_master=?", new String[]{tc.getPwskRefString()})) {
                                if (tc.delete(db) < 1) {
                                    syncReport(getString(R.string.pwsk_database_failure) + ": " + tc.getPwskRef());
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // Buffer items copy the UHF, RFID and barcode values of the tool detail reached
                // through their quantity row, after all detail data has been imported.
                sql = "select * from documents_buffer_items left join quantities_warehouse on (qw_pwsk_ref=dbufi_quantity_warehouse_ref) left join tool_card_details on (tcd_pwsk_ref=qw_card_item) left join tool_card_headers on (tch_pwsk=tcd_card_master)";
                try (Cursor cursor = db.rawQuery(sql, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        syncReport(getString(R.string.pwsk_sync_report_57) + " [" + cursor.getCount() + "]");
                        do {
                            ArticleDetailsModel ci = new ArticleDetailsModel(cursor);
                            DocumentBufferItemModel dbi = new DocumentBufferItemModel(cursor);
                            dbi.setUhfCode(ci.getUhfCode());
                            dbi.setRfidCode(ci.getRfidCode());
                            dbi.setBarcode(ci.getBarcode());
                            if (dbi.updateCodes(db) < 1) {
                                syncReport(getString(R.string.pwsk_database_failure) + ": " + dbi.getPwskRef());
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // The only place the sync transaction is marked successful; the commit happens
                // when run calls endTransaction. The preferences below are written before that
                // commit.
                db.setTransactionSuccessful();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Besides the import version, this stores a stamp that ChannelService derives from
                // the sync.file.name preference (defaulting to inputdata.0.json) and the version,
                // plus the current time as the last sync date.
                preferences.edit()
                        .putLong(ChannelService.SYNC_importVersionKey, version)
                        .putString("sync stamp data", ChannelService.setDataVersion(preferences.getString("sync.file.name", "inputdata.0.json"), version))
                        .putLong("sync last date", Calendar.getInstance().getTimeInMillis())
                        .apply();

                sendMessage(5200);
                return;

            } else {
                throw new Exception(response.getMessage());
            }
        }

        // Reached only when no response was obtained; the transaction stays unmarked and rolls
        // back in run.
        sendMessage(5131);
        syncReport(getString(R.string.pwsk_sync_report_75));
    }

    // Runs the callback on each object of the named array, sending progress before the array is
    // read, once its size is known and after every row. A missing array sends only the first
    // message. Cancel is checked before the loop and before each row, so a cancel leaves the table
    // partly written until the rollback.
    private void syncTable(JSONObject object, String tableName, OnTableInterface onTableInterface) throws Exception {
        sendMessage(5101, new Object[]{tableName, 0, 0});
        JSONArray jsonArray = object.optJSONArray(tableName);
        if (jsonArray != null && !isCancel()) {
            int size = jsonArray.length();
            sendMessage(5101, new Object[]{tableName, size, 0});
            syncReport(tableName + " [" + size + "]");
            for (int i = 0; i < size && !isCancel(); i++) {
                int count = onTableInterface.insert(jsonArray.getJSONObject(i));
                sendMessage(5101, new Object[]{tableName + ": " + count, size, i});
            }
        }
    }

    // Callback for syncTable; its return value only feeds the progress text.
    private interface OnTableInterface {
        int insert(JSONObject json) throws JSONException;
    }

    // Runs the query and turns each row into JSON through the callback, skipping nulls. Cancel is
    // checked after each row, so the first row is always processed; no rows gives an empty array
    // and a report line. Callbacks nest collect calls of their own for child rows.
    private JSONArray collect(String sql, String[] args, OnCollectInterface onCursorCollection) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = Database.getInstance().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            if (cursor != null && cursor.moveToFirst()) {
                syncReport(getString(R.string.pwsk_sync_report_98) + ": " + cursor.getCount());
                do {
                    JSONObject json = onCursorCollection.addToList(cursor);
                    if (json != null) {
                        jsonArray.put(json);
                    }
                } while (cursor.moveToNext() && !isCancel());
            } else {
                syncReport(getString(R.string.pwsk_sync_report_99));
            }
        }
        return jsonArray;
    }

    // Hands each array object to the callback in order, stopping early on cancel. A null callback
    // does nothing, and an exception from the callback propagates out and aborts the sync.
    public void iterate(JSONArray jsonArray, OnAnalyseInterface onAnalyseInterface) throws Exception {
        if (onAnalyseInterface != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size && !isCancel(); i++) {
                onAnalyseInterface.update(jsonArray.getJSONObject(i));
            }
        }
    }

    public interface OnAnalyseInterface {
        void update(JSONObject json) throws Exception;
    }

    private interface OnCollectInterface {
        JSONObject addToList(Cursor cursor) throws JSONException;
    }

    // Holds one table's deletion: the USUNIETE array and the SQL with LIST replaced by the refs,
    // or null when there is nothing to delete.
    private static class TableBatchDelete {

        private final String tableName;
        private final JSONArray list;
        private final String deleteSQL;

        public TableBatchDelete(String tableName, String deleteSQL, JSONArray array) {
            this.tableName = tableName;
            this.list = array;
            // list must be assigned before this call, because insetListValue reads it.
            this.deleteSQL = insetListValue(deleteSQL);
        }

        public String getTableName() {
            return tableName;
        }

        public String getDeleteSQL() {
            return deleteSQL;
        }

        public String insetListValue(String sql) {
            if (list == null || list.length() < 1) {
                return null;
            }
            // only numeric references are written into the statement
            StringBuilder values = new StringBuilder("(");
            for (int i = 0; i < list.length(); i++) {
                if (i > 0) {
                    values.append(",");
                }
                // optLong gives 0 for an entry that cannot be read as a number.
                values.append(list.optLong(i));
            }
            values.append(")");
            return sql.replace("LIST", values.toString());
        }

    }
}
