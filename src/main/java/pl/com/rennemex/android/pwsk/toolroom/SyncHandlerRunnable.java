/*
 * Runs one two-way synchronisation of the toolroom database on a runnable. It gathers accepted
 * buffer documents, local documents and edited tool cards into one JSON payload and sends it over
 * the configured channel. It then applies the server's verdicts to local rows, imports reference
 * tables and paged tool, quantity and contractor data, and renumbers negative refs to fresh
 * positive ones. run opens one write transaction and drives everything inside it, calling
 * exportAnalyzeResponseTask and importAction in turn. Refs the server flagged during export are
 * kept in problemHeaders and problemDetails and reapplied when those rows come back in the import,
 * while progress goes to the handler and a timestamped report is written to report.txt.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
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
import pl.com.rennemex.android.pwsk.toolroom.model.TermModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.UserModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSWorkplaceModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public class SyncHandlerRunnable extends PwskHandlerRunnable
{
    /**
     * Tag handed to every SQLAccess.rawQuery call in this class.
     */
    private final String TAG = "SyncHandlerRunnable";
    private final Context context;
    /**
     * Wall-clock milliseconds taken at construction; run's finally block subtracts it from the end
     * time to report the duration, so any delay between construction and run is counted too.
     */
    private final long syncStart;
    /**
     * Paging position shared by the four paged import loops in importAction. It is a field rather
     * than a local because the syncTable lambdas raise it for each row, and Java lambdas cannot
     * assign captured locals. Each loop resets it before its first request.
     */
    private long maxID;
    /**
     * Header refs the server reported as a problem, mapped to the server's note.
     * exportAnalyzeResponseTask fills it only for headers whose inner ref was 0, and the NARZBASE
     * import reads it on a later sync to put the flag back on the matching row.
     */
    private final Map<Long, String> problemHeaders = new HashMap<>();
    /**
     * The same for tool card details, keyed by the detail ref as it was before any rewrite.
     * Entries are added when the header or the detail had a problem and the detail's inner ref was
     * 0, so the key still matches the ref the NARZPRZ import brings back.
     */
    private final Map<Long, String> problemDetails = new HashMap<>();
    /**
     * Report entries in order. syncReport starts each with a line separator, so run writes them
     * back to back with no extra separators; the heading from the constructor instead ends with
     * one.
     */
    private final List<String> report = new ArrayList<>();
    /**
     * Time-of-day stamp for report entries, from hours down to milliseconds, e.g. "14:03:07.250".
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Number of the last document the server rejected in the current WYD analysis. It is a field
     * because the analysis lambda assigns it; once it is non-empty, later accepted documents in
     * the same response are kept instead of deleted.
     */
    private String rejectedDocument = "";

    /**
     * Records the start time and writes the report heading: a localized title, today's date as
     * yyyy-MM-dd and the stored import version printed unsigned, so a value with the top bit set
     * shows as a large positive number rather than a negative one. No database work happens here;
     * run does all of it.
     */
    public SyncHandlerRunnable(Context context, Handler handler)
    {
        super(handler);
        this.context = context;
        this.problemHeaders.clear();
        this.problemDetails.clear();
        this.syncStart = Calendar.getInstance().getTimeInMillis();
        this.report.clear();
        //==========================================================================================
        this.report.add(getString(R.string.pwsk_sync_report_0)
                                + " "
                                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime())
                                + " ( version#: " + Long.toUnsignedString(ToolroomUtils.getSyncImportVersion(context)) + ")"
                                + System.lineSeparator());
    }

    /**
     * A cancel is either the base class flag or the shared preference "sync.cancelled". On a hit
     * it posts SYNC_CANCELLED, adds a report line, drops the handler with setHandler(null) and
     * returns true. Nothing is reset, so every later call that still sees the cancel repeats these
     * steps and adds another report line. Callers poll this between rows, pages and phases; a
     * statement that is already running is not interrupted.
     */
    @Override
    public boolean isCanceled()
    {
        if (super.isCanceled() || PwskUtils.getPreference(context).getBoolean("sync.cancelled", false))
        {
            sendMessage(ToolroomConstant.SYNC_CANCELLED);
            syncReport(getString(R.string.pwsk_sync_report_97));
            setHandler(null);
            return true;
        }
        return false;
    }

    /**
     * Appends one entry made of a line separator, the time of day, ": " and the message, e.g. a
     * newline then "14:03:07.250: users". The list reaches disk only in run's finally block.
     */
    private void syncReport(String msg)
    {
        this.report.add(System.lineSeparator()
                                + sdf.format(Calendar.getInstance().getTime())
                                + ": "
                                + msg);
    }

    /**
     * Drives the whole sync: the optional first-sync wipe, export collection, sending over the
     * chosen channel, then either exportAnalyzeResponseTask or importAction directly. Every
     * failure ends in the single catch, which posts SYNC_EXCEPTION and logs the exception text.
     * The finally block ends the transaction and writes the report whatever happened.
     */
    @Override
    public void run()
    {
        super.run();

        sendMessage(ToolroomConstant.SYNC_MESSAGE, getString(R.string.pwsk_sync_starting));

        syncReport(getString(R.string.pwsk_sync_report_1));

        //------------------------------------------------------------------------------------------
        // Export ----------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------------

        SQLiteDatabase database = Database.getWritable();
        // One transaction spans the first-sync wipe, the export bookkeeping and the whole import.
        // Only importAction calls setTransactionSuccessful, so an exception, an unknown channel, a
        // missing import response or a cancel rolls back everything done here, deleted documents
        // included.
        database.beginTransaction();
        try
        {
            //--- Prepare report file -------------------------------------------------------------
            File file = new File(context.getExternalFilesDir(null), "report.txt");
            // Removes the previous run's report first; the finally block writes a new one at the
            // same path, so the file only reflects the latest run. A failed delete is ignored
            // because the later FileOutputStream truncates the file anyway.
            if (file.exists())
            {
                PwskUtils.ignore(file.delete());
            }
            //--- End of Prepare report file ------------------------------------------------------

            boolean firstSync = ToolroomUtils.getSyncImportVersion(context) == 0;
            // An import version of 0 means nothing has been imported yet. Every listed table is
            // then emptied, and the import uses init instead of sync on each model. Since the wipe
            // covers documents, buffer documents and tool cards, the three export lists come out
            // empty and control goes straight to importAction.
            if (firstSync)
            {
                syncReport(getString(R.string.pwsk_sync_report_2));

                String[] tables = {
                        "users",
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
                        "documents_buffer_items",
                        "terms",
                };
                int index = 1;
                // Each table gets its own compiled statement, closed after use. Progress uses a
                // 1-based index against the table count, e.g. "users" is 1 of 28 and "terms" is 28
                // of 28.
                for (String tbl : tables)
                {
                    try (SQLiteStatement stmt = database.compileStatement("delete from " + tbl))
                    {
                        sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(tbl, tables.length, index++));
                        syncReport(tbl);
                        stmt.executeUpdateDelete();
                    }
                }
            }

            sendMessage(ToolroomConstant.SYNC_MESSAGE, getString(R.string.pwsk_export_started));

            //--- Clean up documents --------------------------------------------------------------
            Map<Long, Long> documentItems = new HashMap<>();
            // Maps each tool card detail ref that still has a non-zero inner ref and is used by a
            // document item to the warehouse of that item's quantity row. Only the first row seen
            // per detail is kept, so a detail used by items in two warehouses maps to whichever
            // the cursor returns first. The tool card export below reads this map to set the
            // insert warehouse on such details.
            try (Cursor cursor = new SQLAccess(database).rawQuery(TAG,
                                                                  "select * from document_items" +
                                                                          " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                                                                          " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                                                                          " where tcd_inner_ref<>0",
                                                                  null))
            {
                if (cursor.moveToFirst())
                {
                    int indexTcd = cursor.getColumnIndex("tcd_pwsk_ref");
                    int indexQw = cursor.getColumnIndex("qw_warehouse");
                    do
                    {
                        long tcd_pwsk_ref = cursor.getLong(indexTcd);
                        if (documentItems.get(tcd_pwsk_ref) == null)
                        {
                            documentItems.put(tcd_pwsk_ref, cursor.getLong(indexQw));
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
            // Drops document headers that have no items. It runs after the map above is built and
            // before the document export query, so empty documents are neither exported nor kept.
            try (SQLiteStatement stmt = database.compileStatement("delete from documents where not exists" +
                                                                          " (select 1 from document_items where doc_pwsk_ref=di_document)"))
            {
                stmt.executeUpdateDelete();
            }
            //--- End of Clean up documents -------------------------------------------------------

            //--- Data Buffer documents preparation SQL -------------------------------------------
            syncReport(getString(R.string.pwsk_sync_report_3));
            // Only buffer documents marked accepted are exported. Their items are attached under
            // "WYDP" by a nested collect keyed on the buffer document's ref. A header whose toJSON
            // gives null is returned as null and dropped by collect, and its items are never
            // fetched.
            String sqlDocumentsBufferPrimary = "select * from documents_buffer where dbuf_accepted=1";
            String sqlDocumentsBufferSecondary = "select * from documents_buffer_items where dbufi_document_ref=?";
            JSONArray JDocumentsBufferList = collect(sqlDocumentsBufferPrimary,
                                                     null,
                                                     cursor ->
                                                     {
                                                         DocumentBufferModel model = new DocumentBufferModel(cursor);
                                                         sendMessage(ToolroomConstant.SYNC_MESSAGE, Integer.valueOf(model.getNumber()));
                                                         JSONObject jRoot = model.toJSON(null);
                                                         if (jRoot != null)
                                                         {
                                                             jRoot.put("WYDP", collect(sqlDocumentsBufferSecondary,
                                                                                       new String[]{model.getPwskRefString()},
                                                                                       c ->
                                                                                       {
                                                                                           sendMessage(ToolroomConstant.SYNC_MESSAGE, model.getNumber() + "." + (c.getPosition() + 1));
                                                                                           return new DocumentBufferItemModel(c).toJSON(null);
                                                                                       }));
                                                         }
                                                         return jRoot;
                                                     });
            syncReport(getString(R.string.pwsk_sync_report_4));
            //--- End of Data Buffer documents preparation SQL ------------------------------------

            //--- Documents preparation SQL -------------------------------------------------------
            String sqlDocumentsPrimary = "select * from documents";
            // Each document's items are joined through their quantity row to the tool card detail
            // and header, so the item JSON can carry the detail ref as NARZPRZ_PK. The keys
            // removed below are fields the local models emit that this payload leaves out.
            String sqlDocumentsSecondary = "select * from document_items" +
                    " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                    " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                    " left join tool_card_headers on (tch_pwsk=tcd_card_master)" +
                    " where (di_document=?)";
            JSONArray JDocumentsList = collect(sqlDocumentsPrimary,
                                               null,
                                               cursor ->
                                               {
                                                   DocumentModel model = new DocumentModel(cursor);
                                                   sendMessage(ToolroomConstant.SYNC_MESSAGE, model.getNumber());
                                                   JSONObject header = model.toJSON(null);
                                                   if (header != null)
                                                   {
                                                       header.remove("UUID");
                                                       header.remove("PROBLEM");
                                                       header.remove("PROBLEM_OPIS");
                                                       syncReport(getString(R.string.pwsk_sync_report_5) + ": " + model.getNumber());
                                                       header.put("WYDP", collect(sqlDocumentsSecondary,
                                                                                  new String[]{model.getPwskRefString()},
                                                                                  c ->
                                                                                  {
                                                                                      DocumentItemModel item = new DocumentItemModel(c);
                                                                                      sendMessage(ToolroomConstant.SYNC_MESSAGE, model.getNumber() + "." + (c.getPosition() + 1));
                                                                                      JSONObject jRoot = item.toJSON(null);
                                                                                      if (jRoot != null)
                                                                                      {
                                                                                          jRoot.remove("UUID");
                                                                                          jRoot.remove("WYD_PK");
                                                                                          jRoot.remove("ODMOWA_DOSTEPU");
                                                                                          jRoot.remove("ODMOWA_DOSTEPU_OPIS");
                                                                                          jRoot.remove("STATUS_BLOKADA");
                                                                                          jRoot.remove("STATUS_BLOKADA_OPIS");
                                                                                          jRoot.remove("TERMIN_BLOKADA");
                                                                                          jRoot.remove("TERMIN_BLOKADA_OPIS");
                                                                                          jRoot.remove("TERMIN_PROBLEM");
                                                                                          jRoot.remove("TERMIN_PROBLEM_OPIS");
                                                                                          jRoot.remove("PROBLEM");
                                                                                          jRoot.remove("PROBLEM_OPIS");
                                                                                          // getColumnIndexOrThrow makes the item lambda throw,
                                                                                          // and so ends the sync, if the joined result lacks a
                                                                                          // tcd_pwsk_ref column.
                                                                                          jRoot.put("NARZPRZ_PK", c.getLong(c.getColumnIndexOrThrow("tcd_pwsk_ref")));
                                                                                      }
                                                                                      return jRoot;
                                                                                  }));
                                                   }
                                                   return header;
                                               });
            syncReport(getString(R.string.pwsk_sync_report_6));
            //--- End of Documents preparation SQL ------------------------------------------------

            //--- Tool Card preparation SQL -------------------------------------------------------
            String sqlToolMaster = "select * from tool_card_headers" +
                    " left join tool_card_details on (tch_pwsk=tcd_card_master)" +
                    " where (tch_insert_date>0) or (tch_edit_date>0) or" +
                    " (tcd_insert_date>0) or (tcd_edit_date>0)" +
                    " group by tch_pwsk";

            // A header is exported when it or any of its details has an insert or edit date above
            // 0, and group by keeps one row per header. Its details are limited to those that
            // changed themselves, so an edited header with untouched details is sent with an empty
            // NARZPRZ array. On acceptance exportAnalyzeResponseTask sets these dates to -1, which
            // drops the rows from the next export.
            String sqlToolMasterDetails = "select * from tool_card_details" +
                    " where ((tcd_insert_date>0) or (tcd_edit_date>0))" +
                    " and (tcd_card_master=?)";
            // The header lambda returns the header JSON with its details attached, or null when
            // toJSON gave null, and collect skips nulls. A detail with a non-zero inner ref takes
            // its insert warehouse from the documentItems map when the map has an entry. Detail
            // progress here uses the 0-based cursor position, unlike the 1-based positions in the
            // document lists.
            JSONArray JToolMasterList = collect(sqlToolMaster,
                                                null,
                                                cursor ->
                                                {
                                                    ArticleHeaderModel master = new ArticleHeaderModel(cursor);
                                                    sendMessage(ToolroomConstant.SYNC_MESSAGE, master.getName());
                                                    JSONObject jRoot = master.toJSON(null);
                                                    if (jRoot != null)
                                                    {
                                                        jRoot.remove("UUID");
                                                        jRoot.remove("MAG_PK");
                                                        jRoot.remove("PROBLEM");
                                                        jRoot.remove("KOMUNIKAT");
                                                        jRoot.remove("DOSTEP");
                                                        jRoot.remove("KONT_TERMIN_PK");
                                                        return jRoot.put("NARZPRZ", collect(sqlToolMasterDetails,
                                                                                new String[]{master.getPwskRefString()},
                                                                                c ->
                                                                                {
                                                                                    ArticleDetailsModel details = new ArticleDetailsModel(c);
                                                                                    sendMessage(ToolroomConstant.SYNC_MESSAGE, master.getName() + "." + c.getPosition());
                                                                                    if (details.getInnerRef() != 0)
                                                                                    {
                                                                                        Long warehouse = documentItems.get(details.getPwskRef());
                                                                                        if (warehouse != null)
                                                                                        {
                                                                                            details.setInsertWarehouseRef(warehouse);
                                                                                        }
                                                                                    }
                                                                                    JSONObject item = details.toJSON(null);
                                                                                    if (item != null)
                                                                                    {
                                                                                        item.remove("UUID");
                                                                                        item.remove("NARZBASE_PK");
                                                                                        item.remove("KOMPLET");
                                                                                        item.remove("PROBLEM");
                                                                                        item.remove("KOMUNIKAT");
                                                                                        item.remove("CZY_PZ");
                                                                                        item.remove("CENA");
                                                                                        item.remove("TERMIN");
                                                                                    }
                                                                                    return item;
                                                                                }));
                                                    }
                                                    return null;
                                                });
            //--- End of Tool Card preparation SQL ------------------------------------------------

            if (JDocumentsList.length() > 0 || JDocumentsBufferList.length() > 0 || JToolMasterList.length() > 0)
            {
                syncReport(getString(R.string.pwsk_sync_report_7));

                // Payload root: the export version counter, the device key and name, and the three
                // lists. An empty list is still included when at least one other list has entries.
                JSONObject root = new JSONObject()
                        .put("WERSJA", PwskUtils.getPreference(context).getLong("sync.export.version", 0))
                        .put("STANOWISKO_UUID", ToolroomUtils.getAppPrivateKey(context))
                        .put("STANOWISKO_OPIS", ToolroomUtils.getAppDeviceName(context))
                        .put("WYD", JDocumentsList)
                        .put("BUFOR_MM", JDocumentsBufferList)
                        .put("NARZBASE", JToolMasterList);
                String content = root.toString();

                // A cancel seen here skips sending. run then ends without a commit, so the
                // first-sync wipe and the empty-document cleanup above are rolled back as well.
                if (!isCanceled())
                {
                    // Channels "1" and "2" pass the content to ChannelService's FTP and HD
                    // exporters, and "0" posts it to the built URL over HTTP. Any other value
                    // posts SYNC_EXPORT_FAILURE and ends the run with no import and no commit.
                    switch (ToolroomUtils.getSyncChannel(context))
                    {
                        case "1":
                            exportAnalyzeResponseTask(database, ChannelService.exportFTPTextContent(context, content));
                            break;

                        case "2":
                            exportAnalyzeResponseTask(database, ChannelService.exportHDTextContent(context, content));
                            break;

                        case "0":
                            String url = ChannelService.buildSyncOutputRequest(context);
                            syncReport(url);
                            PwskHttpResponse response = PwskHttpHelper.postHttpContent(3000, url, content);
                            exportAnalyzeResponseTask(database, response);
                            break;

                        default:
                            sendMessage(ToolroomConstant.SYNC_EXPORT_FAILURE);
                    }
                }
            }
            else
            {
                // With nothing to export, the import starts at once. No export response is
                // analysed, and the export version is not raised on this path.
                syncReport(getString(R.string.pwsk_sync_report_8));
                importAction(database);
            }
        }
        catch (Exception exc)
        {
            // Any exception from export, response analysis or import lands here; the handler gets
            // the message and the report gets the full exception text. No success mark was set, so
            // endTransaction below rolls everything back.
            sendMessage(ToolroomConstant.SYNC_EXCEPTION, PwskUtils.getExceptionMessage(exc));
            syncReport("Export Exception: " + exc);
        }
        finally
        {
            // Must run even when an exception escapes, because beginTransaction above has to be
            // paired with endTransaction on the same thread.
            database.endTransaction();
            // Elapsed whole seconds since construction, reported as minutes:seconds without zero
            // padding, e.g. 125 seconds become "2:5".
            long syncTime = (Calendar.getInstance().getTimeInMillis() - syncStart) / 1000L;
            //--------------------------------------------------------------------------------------
            syncReport(getString(R.string.pwsk_sync_report_100) + " " + (syncTime / 60) + ":" + (syncTime % 60));
            // Writes all report entries as UTF-8 to report.txt in the app's external files
            // directory. A write failure is only logged, so it does not replace the outcome
            // already sent to the handler.
            try (FileOutputStream outputStream = new FileOutputStream(new File(context.getExternalFilesDir(null), "report.txt")))
            {
                StringBuilder sb = new StringBuilder();
                for (String line : report)
                {
                    sb.append(line);
                }
                outputStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }
            catch (Exception exc)
            {
                PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(exc));
            }
            //--------------------------------------------------------------------------------------
        }
    }

    /**
     * Reads the import document through the configured channel, empties the buffer tables and
     * applies the server's deletion lists. It then imports the reference tables, runs four paged
     * HTTP imports, moves negative refs to fresh positive numbers, tidies quantities and buffer
     * codes, and marks the transaction successful. run calls it when nothing was exported, and
     * exportAnalyzeResponseTask calls it after applying the export verdicts. A cancel at entry
     * returns without doing anything.
     */
    private void importAction(SQLiteDatabase database) throws Exception
    {
        if (!isCanceled())
        {
            syncReport(getString(R.string.pwsk_sync_report_70));

            sendMessage(ToolroomConstant.SYNC_MESSAGE, getString(R.string.pwsk_import_start));
            PwskHttpResponse response = null;
            // Channels "1" and "2" read a file named "inputdata.0.json" through FTP or HD, and "0"
            // fetches the import URL over HTTP. An unknown channel leaves the response null, which
            // leads to SYNC_IMPORT_FAILURE below.
            switch (ToolroomUtils.getSyncChannel(context))
            {
                case "1":
                    syncReport(getString(R.string.pwsk_sync_report_72));
                    syncReport("inputdata.0.json");
                    response = ChannelService.importFTPTextContent(context, "inputdata.0.json");
                    break;

                case "2":
                    syncReport(getString(R.string.pwsk_sync_report_73));
                    syncReport("inputdata.0.json");
                    response = ChannelService.importHDTextContent(context, "inputdata.0.json");
                    break;

                case "0":
                    String url = ChannelService.buildSyncInputRequest(context);
                    syncReport(url);
                    response = PwskHttpHelper.getHttpContent(3000, url);
                    break;

                default:
                    break;
            }

            if (response != null)
            {
                // A non-zero result throws to run's catch, which rolls back everything done so
                // far, including the export verdicts.
                if (response.getResult() != 0)
                {
                    throw new Exception(response.getMessage());
                }

                // Recomputed from the stored import version, which is rewritten only after the
                // commit mark, so it agrees with the value run saw. A missing WERSJA gives a
                // contentVersion of 0.
                boolean firstSync = ToolroomUtils.getSyncImportVersion(context) == 0;
                JSONObject rootJson = response.getContent();
                long contentVersion = rootJson.optLong("WERSJA");

                //--- Clear Documents Buffer ------------------------------------------------------
                try (SQLiteStatement stmt = database.compileStatement("delete from documents_buffer"))
                {
                    // Both buffer tables are emptied before every import, first sync or not, so
                    // the BUFOR_MM list below replaces their contents completely.
                    int count = stmt.executeUpdateDelete();
                    if (count > 0)
                    {
                        syncReport(getString(R.string.pwsk_sync_report_11) + ": [" + count + "]");
                    }
                }
                //--- Clear Documents Buffer Items ------------------------------------------------
                try (SQLiteStatement stmt = database.compileStatement("delete from documents_buffer_items"))
                {
                    int count = stmt.executeUpdateDelete();
                    if (count > 0)
                    {
                        syncReport(getString(R.string.pwsk_sync_report_12) + ": [" + count + "]");
                    }
                }

                //--- Deletion Table --------------------------------------------------------------
                JSONObject delTable;
                // Deletions run only on a later sync, since a first sync starts from empty tables.
                // Each entry pairs a table with its ref list from USUNIETE. Progress counts every
                // entry, including those skipped because their list is missing or empty.
                if (!firstSync && ((delTable = rootJson.optJSONObject("USUNIETE")) != null))
                {
                    DeleteTable[] deleteTables = {
                            new DeleteTable("warehouses", "delete from warehouses where wh_pwsk_ref in LIST", delTable.optJSONArray("MAG")),
                            new DeleteTable("document_types", "delete from document_types where dt_pwsk_ref in LIST", delTable.optJSONArray("RODZAJ_DOK")),
                            new DeleteTable("orders", "delete from orders where ord_pwsk_ref in LIST", delTable.optJSONArray("ZLECENIE")),
                            new DeleteTable("places", "delete from places where pl_pwsk_ref in LIST", delTable.optJSONArray("MIEJSCE")),
                            new DeleteTable("whs_groups", "delete from whs_groups where whsg_pwsk_ref in LIST", delTable.optJSONArray("BHP_GRUPA")),
                            new DeleteTable("whs_sizes", "delete from whs_sizes where whss_pwsk_ref in LIST", delTable.optJSONArray("BHP_ROZMIAR")),
                            new DeleteTable("whs_workplaces", "delete from whs_workplaces where whsw_pwsk_ref in LIST", delTable.optJSONArray("BHP_STANOWISKO")),
                            new DeleteTable("contractors", "delete from contractors where ctr_pwsk_ref in LIST", delTable.optJSONArray("KONT")),
                            new DeleteTable("cost_centers", "delete from cost_centers where cc_pwsk_ref in LIST", delTable.optJSONArray("MPK")),
                            new DeleteTable("locations", "delete from locations where loc_pwsk_ref in LIST", delTable.optJSONArray("LOKALIZACJA")),
                            new DeleteTable("status", "delete from status where st_pwsk_ref in LIST", delTable.optJSONArray("STATUS")),
                            new DeleteTable("tool_card_details", "delete from tool_card_details where tcd_pwsk_ref in LIST", delTable.optJSONArray("NARZPRZ")),
                            new DeleteTable("tool_card_headers", "delete from tool_card_headers where tch_pwsk in LIST", delTable.optJSONArray("NARZBASE")),
                            new DeleteTable("tool_groups", "delete from tool_groups where tg_pwsk_ref in LIST", delTable.optJSONArray("GRUPA")),
                            new DeleteTable("tool_manufactures", "delete from tool_manufactures where tm_pwsk_ref in LIST", delTable.optJSONArray("PRODUCENT")),
                            new DeleteTable("tool_types", "delete from tool_types where tt_pwsk_ref in LIST", delTable.optJSONArray("RODZAJ")),
                            new DeleteTable("exchange_reasons", "delete from exchange_reasons where er_pwsk_ref in LIST", delTable.optJSONArray("POWOD_WYMIANY")),
                            new DeleteTable("users", "delete from users where usr_pwsk_ref in LIST", delTable.optJSONArray("OPER")),
                            new DeleteTable("terms", "delete from terms where term_pwsk_ref in LIST", delTable.optJSONArray("TERMIN")),
                    };
                    syncReport(getString(R.string.pwsk_sync_report_13));
                    int index = 1;
                    for (DeleteTable table : deleteTables)
                    {
                        sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(table.getTableName(), deleteTables.length, index++));
                        // An empty statement marks a DeleteTable built from a missing or empty
                        // array, so it is skipped. Otherwise the IN list has one placeholder per
                        // value, bound in order by bindValues; e.g. MAG [3,7] runs "delete from
                        // warehouses where wh_pwsk_ref in (?,?)" with 3 and 7.
                        if (!table.getDeleteStatement().isEmpty())
                        {
                            try (SQLiteStatement stmt = database.compileStatement(table.getDeleteStatement()))
                            {
                                table.bindValues(stmt);
                                int count = stmt.executeUpdateDelete();
                                syncReport(table.getTableName() + ": [" + count + "]");
                            }
                        }
                    }
                }
                //--- End of Deletion Table tables ------------------------------------------------

                OnTableInterface onUser = json ->
                {
                    // Each reference-table handler builds its model from one JSON element. It
                    // calls init on a first sync, where the table was just emptied, and sync
                    // otherwise; the long result is narrowed to int for the progress label.
                    UserModel model = new UserModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onStatus = json ->
                {
                    StatusModel model = new StatusModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onWHSGroup = json ->
                {
                    WHSGroupModel model = new WHSGroupModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onWHSSize = json ->
                {
                    WHSSizeModel model = new WHSSizeModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onWHSWorkplace = json ->
                {
                    WHSWorkplaceModel model = new WHSWorkplaceModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onWarehouse = json ->
                {
                    WarehouseModel model = new WarehouseModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onCostCenter = json ->
                {
                    CostCenterModel model = new CostCenterModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onDocumentType = json ->
                {
                    DocumentTypeModel model = new DocumentTypeModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onLocation = json ->
                {
                    LocationModel model = new LocationModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onOrder = json ->
                {
                    OrderModel model = new OrderModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onPlace = json ->
                {
                    PlaceModel model = new PlaceModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onToolManufacturer = json ->
                {
                    ToolManufacturerModel model = new ToolManufacturerModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onToolType = json ->
                {
                    ToolTypeModel model = new ToolTypeModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onToolGroup = json ->
                {
                    ToolGroupModel model = new ToolGroupModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onWhy = json ->
                {
                    ExchangeReasonModel model = new ExchangeReasonModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };
                OnTableInterface onBuffer = json ->
                {
                    // Buffer documents always use init, because both buffer tables were emptied at
                    // the start of this import.
                    DocumentBufferModel model = new DocumentBufferModel(json);
                    return (int)model.init(database);
                };
                OnTableInterface onTerm = json ->
                {
                    TermModel model = new TermModel(json);
                    return (int)(firstSync ? model.init(database) : model.sync(database));
                };

                syncReport(getString(R.string.pwsk_sync_report_10));

                // Tables are imported in this fixed order, each one fully before the next, and
                // each call stops early on a cancel. A key missing from the document is skipped.
                // The paged tool, quantity and contractor data are not read from this document;
                // they are fetched separately below.
                syncTable(rootJson, "OPER", onUser);
                syncTable(rootJson, "STATUS", onStatus);
                syncTable(rootJson, "BHP_GRUPA", onWHSGroup);
                syncTable(rootJson, "BHP_ROZMIAR", onWHSSize);
                syncTable(rootJson, "BHP_STANOWISKO", onWHSWorkplace);
                syncTable(rootJson, "MAG", onWarehouse);
                syncTable(rootJson, "MPK", onCostCenter);
                syncTable(rootJson, "RODZAJ_DOK", onDocumentType);
                syncTable(rootJson, "LOKALIZACJA", onLocation);
                syncTable(rootJson, "ZLECENIE", onOrder);
                syncTable(rootJson, "MIEJSCE", onPlace);
                syncTable(rootJson, "PRODUCENT", onToolManufacturer);
                syncTable(rootJson, "RODZAJ", onToolType);
                syncTable(rootJson, "GRUPA", onToolGroup);
                syncTable(rootJson, "POWOD_WYMIANY", onWhy);
                syncTable(rootJson, "BUFOR_MM", onBuffer);
                syncTable(rootJson, "TERMIN", onTerm);

                // Progress is reset to index 0 of 100 before the paged fetches, whose totals are
                // not known in advance; each page repeats this.
                sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(null, 100, 0));

                //--- Set settings for user location -------------------------------------------------
                syncReport(getString(R.string.pwsk_sync_report_34));
                // Only the first USTAWIENIA entry is used. Flags are true when the value is "t" in
                // any case. Missing integers become 0, except LEN_TID, which defaults to 6, and
                // the inspection deadline setting is removed rather than set. These preferences
                // are applied at once, so they persist even if the database transaction later
                // rolls back.
                JSONArray jUserSettings = rootJson.optJSONArray("USTAWIENIA");
                if (jUserSettings != null && jUserSettings.length() > 0)
                {
                    JSONObject jItem = jUserSettings.getJSONObject(0);
                    if (jItem != null)
                    {
                        syncReport(jItem.toString());
                        PwskUtils.getPreference(context).edit()
                                 .putBoolean(ToolroomConstant.PARAM_INDEX_UNIQUENESS, jItem.optString("UNIKALNY_INDEKS").equalsIgnoreCase("t"))
                                 .putBoolean(ToolroomConstant.PARAM_USE_LAST_PRICE, jItem.optString("PODPOWIADAJ_OSTATNI_ZAKUP").equalsIgnoreCase("t"))
                                 .remove(ToolroomConstant.PARAM_AFTER_INSPECTION_DEADLINE)
                                 .putInt(ToolroomConstant.PARAM_MAX_DAYS_WITHOUT_SYNC, jItem.optInt("MAX_DNI_BEZ_SYNCHRO"))
                                 .putInt(ToolroomConstant.PARAM_TID_OR_EPC, jItem.optInt("TRYB_PRACY"))
                                 .putInt(ToolroomConstant.PARAM_TID_ADDRESS, jItem.optInt("ADR_TID"))
                                 .putInt(ToolroomConstant.PARAM_TID_LENGTH, jItem.optInt("LEN_TID", 6))
                                 .apply();
                    }
                }
                //--- End of Set settings for user location ------------------------------------------

                //--- Tool Card Items (NARZPRZ) ------------------------------------------------------
                maxID = 0;
                // Pages through tool card details. Each request carries maxID, the highest detail
                // ref seen so far, and every imported row raises it; after a first page with refs
                // 1 to 500, the next request is built with 500. An empty or missing NARZPRZ array
                // ends the loop, as does a cancel, while a failed page throws. The pages are
                // fetched over HTTP whatever channel delivered the import document.
                while (!isCanceled())
                {
                    sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(null, 100, 0));
                    sendMessage(ToolroomConstant.SYNC_MESSAGE, "NARZPRZ: " + getString(R.string.pwsk_import_data_fetching));
                    String toolDetailsUrl = ChannelService.buildSyncInputArticleDetailsRequest(context, maxID);
                    if (maxID == 0)
                    {
                        syncReport(getString(R.string.pwsk_sync_report_30));
                        syncReport(toolDetailsUrl);
                    }
                    response = PwskHttpHelper.getHttpContent(3000, toolDetailsUrl);
                    if (response.getResult() != 0)
                    {
                        throw new Exception(response.getMessage());
                    }
                    rootJson = response.getContent();
                    JSONArray jDetails = rootJson.optJSONArray("NARZPRZ");
                    if (jDetails == null || jDetails.length() == 0)
                    {
                        break;
                    }
                    syncTable(rootJson, "NARZPRZ", json ->
                    {
                        ArticleDetailsModel model = new ArticleDetailsModel(json);
                        // On a later sync, a detail the export reported as a problem gets that
                        // flag and the server's note set again before it is stored, so the
                        // imported row keeps the rejection from this session's export.
                        String desc = problemDetails.get(model.getPwskRef());
                        if (!firstSync && desc != null)
                        {
                            model.setProblem(true);
                            model.setProblemDescription(desc);
                        }
                        maxID = Math.max(maxID, model.getPwskRef());
                        return (int)(firstSync ? model.init(database) : model.sync(database));
                    });
                }
                //--- End of Tool Card Items (NARZPRZ) ---------------------------------------------

                //--- Tool Card Headers (NARZBASE) ---------------------------------------------
                maxID = 0;
                // Same paging for tool card headers, restarting from maxID 0; problemHeaders puts
                // the problem flag back on headers the export reported.
                while (!isCanceled())
                {
                    sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(null, 100, 0));
                    sendMessage(ToolroomConstant.SYNC_MESSAGE, "NARZBASE: " + getString(R.string.pwsk_import_data_fetching));
                    String toolMasterUrl = ChannelService.buildSyncInputArticleMasterRequest(context, maxID);
                    if (maxID == 0)
                    {
                        syncReport(getString(R.string.pwsk_sync_report_31));
                        syncReport(toolMasterUrl);
                    }
                    response = PwskHttpHelper.getHttpContent(3000, toolMasterUrl);
                    if (response.getResult() != 0)
                    {
                        throw new Exception(response.getMessage());
                    }
                    rootJson = response.getContent();
                    JSONArray jMaster = rootJson.optJSONArray("NARZBASE");
                    if (jMaster == null || jMaster.length() == 0)
                    {
                        break;
                    }
                    syncTable(rootJson, "NARZBASE", json ->
                    {
                        ArticleHeaderModel model = new ArticleHeaderModel(json);
                        String desc = problemHeaders.get(model.getPwskRef());
                        if (!firstSync && desc != null)
                        {
                            model.setProblem(true);
                            model.setProblemDescription(desc);
                        }
                        maxID = Math.max(maxID, model.getPwskRef());
                        return (int)(firstSync ? model.init(database) : model.sync(database));
                    });
                }
                //--- End of Tool Card Headers (NARZBASE) --------------------------------------------

                //--- Warehouse quantities (NARZ) ----------------------------------------------------
                maxID = 0;
                // Same paging for warehouse quantity rows, restarting from maxID 0.
                while (!isCanceled())
                {
                    sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(null, 100, 0));
                    sendMessage(ToolroomConstant.SYNC_MESSAGE, "NARZ: " + getString(R.string.pwsk_import_data_fetching));
                    String quantitiesWarehouseUrl = ChannelService.buildSyncInputWarehousesRequest(context, maxID);
                    if (maxID == 0)
                    {
                        syncReport(getString(R.string.pwsk_sync_report_32));
                        syncReport(quantitiesWarehouseUrl);
                    }
                    response = PwskHttpHelper.getHttpContent(3000, quantitiesWarehouseUrl);
                    if (response.getResult() != 0)
                    {
                        // As in the tool card loops, a failed page here aborts the whole sync.
                        throw new Exception(response.getMessage());
                    }
                    rootJson = response.getContent();
                    JSONArray jWarehouse = rootJson.optJSONArray("NARZ");
                    if (jWarehouse == null || jWarehouse.length() == 0)
                    {
                        break;
                    }
                    syncTable(rootJson, "NARZ", json ->
                    {
                        QuantityWarehouseModel model = new QuantityWarehouseModel(json);
                        maxID = Math.max(maxID, model.getPwskRef());
                        return (int)(firstSync ? model.init(database) : model.sync(database));
                    });
                }
                //--- End of Warehouse quantities (NARZ) ---------------------------------------------

                //--- Contractors (KONT) -------------------------------------------------------------
                maxID = -1000;
                // Contractors page the same way but start from -1000. The first-request report
                // lines are keyed to that same value, so both must change together.
                while (!isCanceled())
                {
                    sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(null, 100, 0));
                    sendMessage(ToolroomConstant.SYNC_MESSAGE, "KONT: " + getString(R.string.pwsk_import_data_fetching));
                    String contractorUrl = ChannelService.buildSyncInputContractorsRequest(context, maxID);
                    if (maxID == -1000)
                    {
                        syncReport(getString(R.string.pwsk_sync_report_33));
                        syncReport(contractorUrl);
                    }
                    response = PwskHttpHelper.getHttpContent(3000, contractorUrl);
                    if (response.getResult() != 0)
                    {
                        throw new Exception(response.getMessage());
                    }
                    rootJson = response.getContent();
                    JSONArray jContractors = rootJson.optJSONArray("KONT");
                    if (jContractors == null || jContractors.length() == 0)
                    {
                        break;
                    }
                    syncTable(rootJson, "KONT", json ->
                    {
                        ContractorModel model = new ContractorModel(json);
                        // The value from getWorkplaceHealthAndSafety is passed to
                        // WHSContext.syncContractorWHSList for each contractor before the row is
                        // stored or updated.
                        WHSContext.syncContractorWHSList(model.getWorkplaceHealthAndSafety());
                        maxID = Math.max(maxID, model.getPwskRef());
                        return (int)(firstSync ? model.init(database) : model.sync(database));
                    });
                }
                //--- End of Contractors (KONT) ----------------------------------------------------

                sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(null, 100, 0));
                //--- Data cleaning-up --------------------------------------------------------------
                sendMessage(ToolroomConstant.SYNC_MESSAGE, getString(R.string.pwsk_data_tidy_up));
                //----------------------------------------------------------------------------------
                syncReport(getString(R.string.pwsk_sync_report_50));
                // Negative header refs, such as those exportAnalyzeResponseTask gives to rejected
                // cards, are moved one at a time to fresh numbers above the current maximum
                // through updateCascadePwskRef, which must change at least one row. This runs
                // after the paged imports, so the new numbers start above the refs the server just
                // sent. E.g. with a maximum of 120, headers -42 and -43 become 121 and 122.
                try (Cursor toolHeaderCursor = new SQLAccess(database).rawQuery(TAG, "select * from tool_card_headers where tch_pwsk<0", null))
                {
                    if (toolHeaderCursor.moveToFirst())
                    {
                        long id;
                        try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select coalesce(max(tch_pwsk),0) from tool_card_headers", null))
                        {
                            if (cursor.moveToFirst())
                            {
                                id = cursor.getLong(0);
                            }
                            else
                            {
                                id = 0;
                            }
                        }
                        syncReport(getString(R.string.pwsk_sync_report_51));
                        do
                        {
                            ArticleHeaderModel model = new ArticleHeaderModel(toolHeaderCursor);
                            if (!model.isNullPwskRef())
                            {
                                // The maximum is read once and each header takes the next number
                                // in cursor order, so the assigned refs are consecutive.
                                id += 1;
                                if (model.updateCascadePwskRef(database, id) < 1)
                                {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                            }
                        }
                        while (toolHeaderCursor.moveToNext());
                    }
                }
                // Negative detail refs get the same treatment. The detail row is renumbered first,
                // then quantity rows whose qw_card_item holds the old ref are moved to the new
                // one, so the link survives.
                try (Cursor toolDetailsCursor = new SQLAccess(database).rawQuery(TAG, "select * from tool_card_details where tcd_pwsk_ref<0", null))
                {
                    if (toolDetailsCursor.moveToFirst())
                    {
                        long id;
                        try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select coalesce(max(tcd_pwsk_ref),0) from tool_card_details", null))
                        {
                            if (cursor.moveToFirst())
                            {
                                id = cursor.getLong(0);
                            }
                            else
                            {
                                id = 0;
                            }
                        }
                        syncReport(getString(R.string.pwsk_sync_report_52));
                        do
                        {
                            ArticleDetailsModel model = new ArticleDetailsModel(toolDetailsCursor);
                            if (!model.isNullPwskRef())
                            {
                                long oldRef = model.getPwskRef();
                                id += 1;
                                if (model.updateSetPwskRef(database, id) < 1)
                                {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                                try (SQLiteStatement stmt = database.compileStatement("update quantities_warehouse set qw_card_item=? where qw_card_item=?"))
                                {
                                    stmt.bindLong(1, id);
                                    stmt.bindLong(2, oldRef);
                                    stmt.executeUpdateDelete();
                                }
                            }
                        }
                        while (toolDetailsCursor.moveToNext());
                    }
                }
                // Negative quantity refs, produced by the document item step in
                // exportAnalyzeResponseTask, are renumbered above the current maximum. The four
                // update statements are compiled once and rebound for each row.
                try (Cursor warehouseCursor = new SQLAccess(database).rawQuery(TAG, "select qw_pwsk_ref from quantities_warehouse where qw_pwsk_ref<0", null))
                {
                    try (SQLiteStatement qwStmt = database.compileStatement("update quantities_warehouse set qw_pwsk_ref=? where qw_pwsk_ref=?"))
                    {
                        try (SQLiteStatement qiStmt = database.compileStatement("update quantities_inside set qi_quantity_warehouse=? where qi_quantity_warehouse=?"))
                        {
                            try (SQLiteStatement qoStmt = database.compileStatement("update quantities_outside set qo_quantity_warehouse=? where qo_quantity_warehouse=?"))
                            {
                                try (SQLiteStatement diStmt = database.compileStatement("update document_items set di_quantity_warehouse=? where di_quantity_warehouse=?"))
                                {

                                    if (warehouseCursor.moveToFirst())
                                    {
                                        long id;
                                        try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select coalesce(max(qw_pwsk_ref),0) from quantities_warehouse", null))
                                        {
                                            if (cursor.moveToFirst())
                                            {
                                                id = cursor.getLong(0);
                                            }
                                            else
                                            {
                                                id = 0;
                                            }
                                        }
                                        syncReport(getString(R.string.pwsk_sync_report_53));
                                        do
                                        {
                                            // For each old ref, the document item, inside and
                                            // outside tables are moved first and
                                            // quantities_warehouse last. Only that last update
                                            // must hit a row, because a quantity row may have no
                                            // inside, outside or document item rows. E.g. with a
                                            // maximum of 300, -7 becomes 301 in all four tables.
                                            long oldQWRef = warehouseCursor.getLong(0); // only one column query so no need to use getColumnIndex()
                                            id += 1;
                                            diStmt.clearBindings();
                                            diStmt.bindLong(1, id);
                                            diStmt.bindLong(2, oldQWRef);
                                            diStmt.executeUpdateDelete();

                                            qiStmt.clearBindings();
                                            qiStmt.bindLong(1, id);
                                            qiStmt.bindLong(2, oldQWRef);
                                            qiStmt.executeUpdateDelete();

                                            qoStmt.clearBindings();
                                            qoStmt.bindLong(1, id);
                                            qoStmt.bindLong(2, oldQWRef);
                                            qoStmt.executeUpdateDelete();

                                            qwStmt.clearBindings();
                                            qwStmt.bindLong(1, id);
                                            qwStmt.bindLong(2, oldQWRef);
                                            if (qwStmt.executeUpdateDelete() < 1)
                                            {
                                                throw new Exception(getString(R.string.pwsk_database_failure));
                                            }
                                        }
                                        while (warehouseCursor.moveToNext());
                                    }
                                }
                            }
                        }
                    }
                }
                // Removes quantity rows that still carry a non-zero inner ref and are not used by
                // any document item, through deleteCascade. A failed delete is reported but does
                // not stop the sync.
                String sql = "select * from quantities_warehouse" +
                        " where (qw_inner_ref<>0)" +
                        " and (qw_pwsk_ref not in (select distinct di_quantity_warehouse from document_items))";
                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, sql, null))
                {
                    if (cursor.moveToFirst())
                    {
                        syncReport(getString(R.string.pwsk_sync_report_54) + " [" + cursor.getCount() + "]");
                        do
                        {
                            QuantityWarehouseModel model = new QuantityWarehouseModel(cursor);
                            if (!model.isNullPwskRef() && (model.deleteCascade(database) < 1))
                            {
                                syncReport(getString(R.string.pwsk_database_failure) + ": " + model.getPwskRef());
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
                // Liquidated details are deleted, and when that succeeds, the quantity row joined
                // to the detail is deleted with its cascade. Each joined row is its own cursor
                // row, so a detail linked to several quantity rows is visited once per link.
                sql = "select * from tool_card_details" +
                        " left join quantities_warehouse on (qw_card_item=tcd_pwsk_ref)" +
                        " where tcd_liquidated=1";
                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, sql, null))
                {
                    if (cursor.moveToFirst())
                    {
                        syncReport(getString(R.string.pwsk_sync_report_56) + " [" + cursor.getCount() + "]");
                        do
                        {
                            ArticleDetailsModel details = new ArticleDetailsModel(cursor);
                            if (details.delete(database) < 1)
                            {
                                syncReport(getString(R.string.pwsk_database_failure) + ": " + details.getPwskRef());
                            }
                            else
                            {
                                QuantityWarehouseModel model = new QuantityWarehouseModel(cursor);
                                if (model.deleteCascade(database) < 1)
                                {
                                    syncReport(getString(R.string.pwsk_database_failure) + ": " + model.getPwskRef());
                                }
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
                // Copies the UHF, RFID and barcode values of each buffer item's tool card detail,
                // reached through the item's quantity row, into the buffer item through
                // updateCodes. A failed update only adds a report line.
                sql = "select * from documents_buffer_items" +
                        " left join quantities_warehouse on (qw_pwsk_ref=dbufi_quantity_warehouse_ref)" +
                        " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                        " left join tool_card_headers on (tch_pwsk=tcd_card_master)";
                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, sql, null))
                {
                    if (cursor.moveToFirst())
                    {
                        syncReport(getString(R.string.pwsk_sync_report_57) + " [" + cursor.getCount() + "]");
                        do
                        {
                            ArticleDetailsModel details = new ArticleDetailsModel(cursor);
                            DocumentBufferItemModel item = new DocumentBufferItemModel(cursor);
                            item.setUhfCode(details.getUhfCode());
                            item.setRfidCode(details.getRfidCode());
                            item.setBarcode(details.getBarcode());
                            if (item.updateCodes(database) < 1)
                            {
                                syncReport(getString(R.string.pwsk_database_failure) + ": " + item.getPwskRef());
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
                //----------------------------------------------------------------------------------

                // A cancel during the import ends the run uncommitted, so it rolls back and the
                // export version is not raised.
                if (isCanceled()) throw new Exception(getString(R.string.pwsk_sync_cancelled));
                // Commit mark for the whole run, covering the wipe, the export verdicts and the
                // import; after it, endTransaction in run commits even if a later step throws.
                database.setTransactionSuccessful();

                //--- Finishing ------------------------------------------------------------------
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Stored after the commit mark: the import version becomes contentVersion, so a
                // non-zero value ends first-sync mode on the next run while 0 keeps it. The stamp
                // built from the configured file name and the version, and the current time, are
                // recorded too.
                sp.edit()
                  .putLong(ChannelService.SYNC_importVersionKey, contentVersion)
                  .putString("sync stamp data", ChannelService.setDataVersion(sp.getString("sync.file.name", "inputdata.0.json"), contentVersion))
                  .putLong("sync last date", Calendar.getInstance().getTimeInMillis())
                  .apply();
                sendMessage(ToolroomConstant.SYNC_COMPLETED);
            }
            else
            {
                // Reached when no import response was obtained, as with an unknown channel value;
                // nothing is committed.
                sendMessage(ToolroomConstant.SYNC_IMPORT_FAILURE);
                syncReport(getString(R.string.pwsk_sync_report_75));
            }
        }
    }

    /**
     * Feeds every element of one array to the callback. A missing array is skipped without a
     * report line. A cancel stops after the current row. The progress index is 0-based.
     */
    private void syncTable(JSONObject rootJson, String table, OnTableInterface onTable) throws Exception
    {
        // The progress total is the array length, and the index shown after each row is that row's
        // 0-based position.
        JSONArray array = rootJson.optJSONArray(table);
        if (array != null && !isCanceled())
        {
            int count = array.length();
            sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(table, count, 0));
            syncReport(table + " [" + count + "]");
            for (int i = 0; i < count; ++i)
            {
                if (isCanceled())
                {
                    break;
                }
                // Each element must be a JSON object, or getJSONObject throws and ends the sync.
                // The handler's result goes into the progress label, e.g. a result of 1 for the
                // first OPER element shows as "OPER: 1" at index 0.
                int res = onTable.insert(array.getJSONObject(i));
                sendMessage(ToolroomConstant.SYNC_IN_PROGRESS, new ToolroomUtils.SyncProgress(table + ": " + res, count, i));
            }
        }
    }

    /**
     * Runs one query on the readable database and turns each row into JSON through the callback,
     * skipping nulls. The cancel check follows each row, so the first row is processed even after
     * a cancel. An empty result adds a report line and returns an empty array. Callbacks may call
     * collect again for child rows, each with its own cursor.
     */
    private JSONArray collect(String sql, String[] args, OnCollectInterface onCollect) throws JSONException
    {
        JSONArray list = new JSONArray();
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, args))
        {
            if (!cursor.moveToFirst())
            {
                syncReport(getString(R.string.pwsk_sync_report_99));
                return list;
            }
            syncReport(getString(R.string.pwsk_sync_report_98) + ": " + cursor.getCount());
            do
            {
                JSONObject item = onCollect.addToList(cursor);
                if (item != null)
                {
                    list.put(item);
                }
            }
            while (cursor.moveToNext() && !isCanceled());
        }
        return list;
    }

    /**
     * Calls the callback once per element in order, checking for a cancel before each one. A null
     * callback makes it do nothing. Exceptions from the callback propagate and end the sync
     * through run's catch.
     */
    public void iterate(JSONArray array, OnAnalyseInterface onAnalyse) throws Exception
    {
        if (onAnalyse != null)
        {
            int count = array.length();
            for (int i = 0; i < count; ++i)
            {
                if (isCanceled())
                {
                    break;
                }
                JSONObject item = array.getJSONObject(i);
                onAnalyse.update(item);
            }
        }
    }

    /**
     * Resolves a string resource through the stored context; every handler message and report text
     * here goes through it.
     */
    private String getString(int srcID)
    {
        return context.getString(srcID);
    }

    /**
     * Applies the server's verdict on an export: documents first, then tool cards, then it calls
     * importAction and raises the export version. A non-zero transport result throws before any
     * row is touched.
     */
    private void exportAnalyzeResponseTask(SQLiteDatabase database, PwskHttpResponse response) throws Exception
    {
        //------------------------------------------------------------------------------------------
        if (response.getResult() != 0)
        {
            throw new Exception(response.getMessage());
        }

        // Analyze Document Response and delete document from database after doc confirmation
        syncReport(getString(R.string.pwsk_sync_report_20));
        JSONObject rootJson = response.getContent();
        // With a WYD list, each entry decides one document. Without one, every local document
        // counts as accepted and is removed with deleteCascade.
        JSONArray lossDocuments = rootJson.optJSONArray("WYD");
        if (lossDocuments != null && lossDocuments.length() > 0)
        {
            // Verdicts are processed in response order, and after a rejection, later accepted
            // documents are kept. E.g. for A accepted, B rejected, C accepted: A is deleted, B is
            // flagged with its note and its items get their own verdicts, and C stays with a
            // report line naming B.
            rejectedDocument = "";
            OnAnalyseInterface onAnalyse = json ->
            {
                ResponseExportDocumentModel master = new ResponseExportDocumentModel(json);
                DocumentModel document = new DocumentModel(master.getPwskRef());
                sendMessage(ToolroomConstant.SYNC_MESSAGE, document.getNumber());
                if (master.getResult() != 0)
                {
                    rejectedDocument = document.getNumber();
                    syncReport(getString(R.string.pwsk_sync_report_22) + ": " + document.getNumber());
                    String msg = master.getNote();
                    document.setProblem(true);
                    // An empty note is replaced by the generic export failure text, so a rejected
                    // document always has a description. The item loop then sets or clears each
                    // item's problem flag from that item's own result.
                    document.setProblemDescription(msg.isEmpty() ? getString(R.string.pwsk_export_failure) : msg);
                    document.update(database, true);

                    OnAnalyseInterface onSlave = jDocItem ->
                    {
                        ResponseExportDocumentItemModel slave = new ResponseExportDocumentItemModel(jDocItem);
                        DocumentItemModel docItem = new DocumentItemModel(slave.getPwskRef());
                        sendMessage(ToolroomConstant.SYNC_MESSAGE, docItem.getPwskRefString());
                        // An accepted item has its description cleared to null; a rejected one
                        // takes the server's note.
                        docItem.setProblem(slave.getResult() != 0);
                        docItem.setProblemDescription(docItem.isProblem() ? slave.getNote() : null);
                        docItem.update(database, true);
                    };
                    iterate(master.getDocItems(), onSlave);
                }
                else if (rejectedDocument.isEmpty())
                {
                    syncReport(getString(R.string.pwsk_sync_report_21) + ": " + document.getNumber());
                    document.deleteCascade(database);
                }
                else
                {
                    // An accepted document that comes after a rejection only adds a report line
                    // naming the rejected one and stays in the table.
                    syncReport(getString(R.string.pwsk_export_document_rejected) + ": " + rejectedDocument);
                }
            };
            iterate(lossDocuments, onAnalyse);
        }
        else
        {
            try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select * from documents", null))
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        DocumentModel document = new DocumentModel(cursor);
                        sendMessage(ToolroomConstant.SYNC_MESSAGE, document.getNumber());
                        syncReport(getString(R.string.pwsk_sync_report_21) + ": " + document.getNumber());
                        document.deleteCascade(database);
                    }
                    while (cursor.moveToNext());
                }
            }
        }

        // Analyze Tool Card Response
        JSONArray toolMasterList = rootJson.optJSONArray("NARZBASE");
        // Each returned header and detail is matched by its ref, and an entry whose model reports
        // a null ref is skipped. isNew is true when the inner ref is non-zero; for those cards the
        // ref itself is rewritten, to the server's new ref on success or to its negative on a
        // problem.
        if (toolMasterList != null && toolMasterList.length() > 0)
        {
            syncReport(getString(R.string.pwsk_sync_report_24));

            OnAnalyseInterface onAnalyse = master ->
            {
                ResponseExportToolMasterModel toolMaster = new ResponseExportToolMasterModel(master);
                ArticleHeaderModel article = new ArticleHeaderModel(toolMaster.getPwskRef());
                if (article.isNullPwskRef())
                {
                    return;
                }
                syncReport(getString(R.string.pwsk_sync_report_25) + ": " + article.getName());

                boolean isNew = article.getInnerRef() != 0;
                // Header problems are results above 1, so a result of 1 counts as accepted like 0,
                // while details treat any non-zero result as a problem. On acceptance the inner
                // ref, users and dates are reset, with dates set to -1 so the change query in run
                // no longer selects the card.
                article.setProblem(toolMaster.getResult() > 1);
                if (article.isProblem())
                {
                    article.setProblemDescription(toolMaster.getNote());
                    // Only cards that keep their ref are remembered for the import. New cards are
                    // negated below and renumbered later, so their old ref would no longer match.
                    if(!isNew) {
                        problemHeaders.put(article.getPwskRef(), toolMaster.getNote());
                    }
                }
                else
                {
                    article.setProblemDescription(null);
                    article.setInnerRef(0);
                    article.setInsertUserRef(0);
                    article.setInsertDate(-1);
                    article.setEditUserRef(0);
                    article.setEditDate(-1);
                }
                // updateSetInnerData must change at least one row; zero rows throws and rolls the
                // whole sync back.
                if (article.updateSetInnerData(database) < 1)
                {
                    throw new Exception(getString(R.string.pwsk_database_failure));
                }

                // For a new card, the ref becomes its negative on a problem, e.g. 42 becomes -42,
                // and otherwise the server's new ref. importAction's cleanup later moves negative
                // refs to fresh positive numbers.
                if (isNew && article.updateCascadePwskRef(database, article.isProblem() ? -article.getPwskRef() : toolMaster.getPwskNewRef()) < 1)
                {
                    throw new Exception(getString(R.string.pwsk_database_failure));
                }

                JSONArray jToolDetailList = toolMaster.getDetailsList();
                if (jToolDetailList != null && jToolDetailList.length() > 0)
                {
                    OnAnalyseInterface onSlave = slave ->
                    {
                        ResponseExportToolItemModel toolDetail = new ResponseExportToolItemModel(slave);
                        // oldPwskRef is captured before any update; it keys both the
                        // problemDetails entry and the ref rewrites below.
                        ArticleDetailsModel details = new ArticleDetailsModel(toolDetail.getPwskRef());
                        long oldPwskRef = details.getPwskRef();
                        if (details.isNullPwskRef())
                        {
                            return;
                        }
                        boolean isNewDetail = details.getInnerRef() != 0;
                        details.setProblem(toolDetail.getResult() != 0);
                        // A detail under a rejected header is treated as a problem even when its
                        // own result is 0, and it takes the note the server gave for the detail.
                        if (article.isProblem() || details.isProblem())
                        {
                            details.setProblemDescription(toolDetail.getNote());
                            if(!isNewDetail) {
                                problemDetails.put(oldPwskRef, toolDetail.getNote());
                            }
                        }
                        else
                        {
                            details.setProblemDescription(null);
                            details.setInnerRef(0);
                            details.setInsertUserRef(0);
                            details.setInsertDate(-1);
                            details.setEditUserRef(0);
                            details.setEditDate(-1);
                        }
                        if (details.updateSetInnerData(database) < 1)
                        {
                            throw new Exception(getString(R.string.pwsk_database_failure));
                        }
                        // For a new detail, its ref and the quantity rows that point to it move to
                        // the new ref: the negative of the old one on a problem, e.g. 15 becomes
                        // -15, otherwise the server's new ref. Photos move only when the number
                        // changes. These updates do not check row counts.
                        if (isNewDetail)
                        {
                            long newPwskRef;
                            if (article.isProblem() || details.isProblem())
                            {
                                newPwskRef = -oldPwskRef;
                            }
                            else
                            {
                                newPwskRef = toolDetail.getPwskNewRef();
                            }
                            try (SQLiteStatement stmt = database.compileStatement("update tool_card_details set tcd_pwsk_ref=? where tcd_pwsk_ref=?"))
                            {
                                stmt.bindLong(1, newPwskRef);
                                stmt.bindLong(2, oldPwskRef);
                                stmt.executeUpdateDelete();
                            }
                            try (SQLiteStatement stmt = database.compileStatement("update quantities_warehouse set qw_card_item=? where qw_card_item=?"))
                            {
                                stmt.bindLong(1, newPwskRef);
                                stmt.bindLong(2, oldPwskRef);
                                stmt.executeUpdateDelete();
                            }
                            // Photos follow only when the ref actually changes; an item may have
                            // none.
                            if (oldPwskRef != newPwskRef)
                            {
                                //--- Update Photos -----------------------------------------------------
                                try (SQLiteStatement stmt = database.compileStatement("update article_photos set aph_article_ref=? where aph_article_ref=?"))
                                {
                                    stmt.bindLong(1, newPwskRef);
                                    stmt.bindLong(2, oldPwskRef);
                                    stmt.executeUpdateDelete();
                                }
                            }
                        }

                        //--- Update document items -----------------------------------------
                        try (Cursor cursor = new SQLAccess(database).rawQuery(TAG,
                                                                              "select distinct di_quantity_warehouse from document_items" +
                                                                                      " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                                                                                      " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                                                                                      " where tcd_inner_ref<>0 and di_quantity_warehouse>0",
                                                                              null))
                        {
                            // Runs once for every detail in the response. The query picks quantity
                            // refs used by document items whose detail still has a non-zero inner
                            // ref, and only positive ones, so a ref already negated for an earlier
                            // detail is not negated back to positive.
                            try (SQLiteStatement stmt = database.compileStatement("update quantities_warehouse set qw_pwsk_ref=? where qw_pwsk_ref=?");
                                 SQLiteStatement iStmt = database.compileStatement("update quantities_inside set qi_quantity_warehouse=? where qi_quantity_warehouse=?");
                                 SQLiteStatement oStmt = database.compileStatement("update quantities_outside set qo_quantity_warehouse=? where qo_quantity_warehouse=?");
                                 SQLiteStatement diStmt = database.compileStatement("update document_items set di_quantity_warehouse=? where di_quantity_warehouse=?")
                            )
                            {
                                if (cursor.moveToFirst())
                                {
                                    int index = cursor.getColumnIndex("di_quantity_warehouse");
                                    do
                                    {
                                        // The quantity ref is negated in quantities_warehouse,
                                        // quantities_inside, quantities_outside and document_items
                                        // together (7 becomes -7 in all four), so the links stay
                                        // matched. importAction later moves negative quantity refs
                                        // to fresh positive numbers. quantities_warehouse and
                                        // document_items must hold a matching row, or the sync
                                        // fails; a new item may have no quantities_inside or
                                        // quantities_outside row.
                                        long pwskRef = cursor.getLong(index);
                                        //--------------------------------------------------------------
                                        stmt.clearBindings();
                                        stmt.bindLong(1, -pwskRef);
                                        stmt.bindLong(2, pwskRef);
                                        if (stmt.executeUpdateDelete() < 1)
                                        {
                                            throw new Exception(getString(R.string.pwsk_database_failure));
                                        }
                                        //--------------------------------------------------------------
                                        iStmt.clearBindings();
                                        iStmt.bindLong(1, -pwskRef);
                                        iStmt.bindLong(2, pwskRef);
                                        iStmt.executeUpdateDelete();
                                        //--------------------------------------------------------------
                                        oStmt.clearBindings();
                                        oStmt.bindLong(1, -pwskRef);
                                        oStmt.bindLong(2, pwskRef);
                                        oStmt.executeUpdateDelete();
                                        //--------------------------------------------------------------
                                        diStmt.clearBindings();
                                        diStmt.bindLong(1, -pwskRef);
                                        diStmt.bindLong(2, pwskRef);
                                        if (diStmt.executeUpdateDelete() < 1)
                                        {
                                            throw new Exception(getString(R.string.pwsk_database_failure));
                                        }
                                        //--------------------------------------------------------------
                                    }
                                    while (cursor.moveToNext());
                                }
                            }
                        }
                    };
                    iterate(jToolDetailList, onSlave);
                }
            };
            iterate(toolMasterList, onAnalyse);
        }
        else
        {
            syncReport(getString(R.string.pwsk_sync_report_23));

            //--- Clean up uploaded data ---
            try (SQLiteStatement stmt = database.compileStatement("delete from tool_card_details where tcd_inner_ref<>0"))
            {
                // Without a NARZBASE list, all cards that still carry a non-zero inner ref are
                // deleted, details first and then headers.
                stmt.executeUpdateDelete();
            }
            try (SQLiteStatement stmt = database.compileStatement("delete from tool_card_headers where tch_inner<>0"))
            {
                stmt.executeUpdateDelete();
            }
        }
        //------------------------------------------------------------------------------------------
        if (!isCanceled())
        {
            // Unless a cancel was seen, the import follows every processed export response. The
            // stored "sync.export.version" is raised after importAction returns, e.g. from 4 to 5.
            importAction(database);
            //--- Update the export version ----------------------------------------------------
            long version = PreferenceManager.getDefaultSharedPreferences(context).getLong("sync.export.version", 0L);
            PreferenceManager.getDefaultSharedPreferences(context)
                             .edit()
                             .putLong("sync.export.version", version + 1L)
                             .apply();
        }
    }


    /**
     * One entry of the deletion step: the table name for progress and the report, and a delete
     * statement whose LIST marker is replaced with one placeholder per value.
     */
    private static class DeleteTable
    {
        private final String tableName;
        private final String deleteStatement;
        private final List<Object> values = new ArrayList<>();

        /**
         * Copies the array's values, JSON nulls included, so only a missing or empty array leaves
         * the empty statement the caller skips. E.g. three values turn "in LIST" into "in (?,?,?)"
         * through PwskUtils.stamper.
         */
        public DeleteTable(@NonNull String tableName,
                           @NonNull String deleteStatement,
                           JSONArray arrayList)
        {
            this.tableName = tableName;
            if (arrayList != null)
            {
                for (int i = 0; i < arrayList.length(); ++i)
                {
                    this.values.add(arrayList.opt(i));
                }
            }
            if (this.values.isEmpty())
            {
                this.deleteStatement = "";
            }
            else
            {
                StringBuilder list = new StringBuilder("(");
                for (int i = 0; i < this.values.size(); ++i)
                {
                    list.append(i == 0 ? "?" : ",?");
                }
                list.append(")");
                this.deleteStatement = PwskUtils.stamper(deleteStatement, "LIST", list.toString());
            }
        }

        /**
         * Binds the values by 1-based position, in the order they appeared in the JSON array.
         * Integral numbers bind as long, other numbers as double, nulls as SQL NULL, and anything
         * else, booleans included, as its string form.
         */
        public void bindValues(@NonNull SQLiteStatement stmt)
        {
            for (int i = 0; i < values.size(); ++i)
            {
                Object value = values.get(i);
                if (value == null || value == JSONObject.NULL)
                {
                    stmt.bindNull(i + 1);
                }
                else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
                {
                    stmt.bindLong(i + 1, ((Number)value).longValue());
                }
                else if (value instanceof Number)
                {
                    stmt.bindDouble(i + 1, ((Number)value).doubleValue());
                }
                else
                {
                    stmt.bindString(i + 1, value.toString());
                }
            }
        }

        @NonNull
        public String getTableName()
        {
            return tableName;
        }

        @NonNull
        public String getDeleteStatement()
        {
            return deleteStatement;
        }
    }

    /**
     * Takes one JSON element and returns a result; syncTable puts that result into its progress
     * label.
     */
    private interface OnTableInterface
    {
        int insert(JSONObject json) throws JSONException;
    }

    /**
     * Turns the cursor's current row into JSON, and a null return leaves the row out of the
     * collected array. The callback should not move the cursor, because collect advances it.
     */
    private interface OnCollectInterface
    {
        @Nullable
        JSONObject addToList(Cursor cursor) throws JSONException;
    }

    /**
     * Per-element callback for iterate; any exception it throws propagates out of iterate
     * unchanged.
     */
    public interface OnAnalyseInterface
    {
        void update(JSONObject object) throws Exception;
    }
}
