/*
 * Holds one tool_card_details record and converts it between server JSON (setFields(JSONObject)
 * in, toJSON out), SQLite rows (setFields(Cursor) in; insert, update and the narrow update methods
 * out) and Spannable text listing its terms. sync reconciles a server record with the local table:
 * it updates the row with the same tcd_pwsk_ref or inserts a new one, then rebuilds that record's
 * tool_kits rows from the kit JSON text. Setters normalise input. Notes, serial number, inventory
 * number and problem description are never null, counter is never negative, dates use -1 for
 * unknown, and kit and terms default to empty JSON arrays. The bind calls in the SQL methods
 * depend on these defaults.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.ArticleDetailsTable;

/**
 * Record id, UID, inner ref, pwsk ref, barcode and UHF code are held by BaseModel and reached here
 * only through its accessors.
 */
public class ArticleDetailsModel extends BaseModel implements ArticleDetailsTable {
	public static final String TAG = "ArticleDetailsModel";

	/**
	 * Stored in tcd_card_master and exchanged as NARZBASE_PK.
	 */
	private long headerPwskRef;
	private long statusPwskRef;
	private String notes;
	private String serialNumber;
	private BigDecimal price;
	private String inventoryNumber;
	/**
	 * Stored as 1/0 in tcd_accept_goods_receipt and exchanged as "T"/"N" in JSON.
	 */
	private boolean goodsReceiptAcceptance;
	/**
	 * JSON array text, "[]" when empty; sync and init parse it into one tool_kits row per element.
	 */
	private String kit;
	private long insertWarehouseRef;
	private long insertUserRef;
	/**
	 * -1 means unknown; the long setter maps any value of 0 or below to -1.
	 */
	private long insertDate; // ms
	private boolean problem;
	private String problemDescription;
	private long editUserRef;
	private long editDate; // ms
	private boolean liquidated;
	/**
	 * Kept at 0 or above by setCounter.
	 */
	private int counter;
	/**
	 * Never null after setTerms, which stores the given array by reference rather than copying it.
	 */
	private JSONArray terms;

	public ArticleDetailsModel() {
		super();
	}

	public ArticleDetailsModel(final JSONObject json) {
		super(json);
	}

	public ArticleDetailsModel(final Cursor cursor) {
		super(cursor);
	}

	public ArticleDetailsModel(final long pwskRef) {
		// Hands a parameterised query for the row whose tcd_pwsk_ref matches to the base
		// constructor, so the lookup is by server reference, not by _id.
		super("select * from tool_card_details where tcd_pwsk_ref=?",
				new String[]{Long.toString(pwskRef)});
	}

	@Override
	public synchronized void clear() {
		// Resets to the same defaults the setters produce: empty strings, zero price, "[]" kit, an
		// empty terms array and -1 dates.
		super.clear();
		this.setHeaderPwskRef(0L);
		this.setStatusPwskRef(0L);
		this.setNotes(null);
		this.setSerialNumber(null);
		this.setPrice(BigDecimal.ZERO);
		this.setInventoryNumber(null);
		this.setGoodsReceiptAcceptance(false);
		this.setLiquidated(false);
		this.setKit(null);
		this.setCounter(0);
		this.setTerms(null);
		this.setProblem(false);
		this.setProblemDescription(null);
		this.setInsertWarehouseRef(0L);
		this.setInsertUserRef(0L);
		this.setInsertDate(-1);
		this.setEditUserRef(0L);
		this.setEditDate(-1);
	}

	@Override
	public synchronized void setFields(final JSONObject json) {
		super.setFields(json);
		// A null object leaves whatever state super.setFields produced.
		if (json == null) return;

		// A missing NARZPRZ_ID gives -1; other missing numeric keys give 0 and missing text keys
		// give "".
		this.setRecordUID(json.optLong("NARZPRZ_ID", -1L));
		this.setPwskRef(json.optLong("NARZPRZ_PK"));
		this.setHeaderPwskRef(json.optLong("NARZBASE_PK"));
		this.setStatusPwskRef(json.optLong("STATUS_PK"));
		this.setNotes(json.optString("UWAGI"));
		this.setSerialNumber(json.optString("NUMER_SERYJNY"));
		this.setPrice(json.optString("CENA"));
		this.setInventoryNumber(json.optString("NR_INWENTARZ"));
		// Only "t" in either case is true; a missing key yields "", so the flag becomes false.
		this.setGoodsReceiptAcceptance(json.optString("CZY_PZ").equalsIgnoreCase("t"));
		this.setLiquidated(json.optString("ZLIKWIDOWANE").equalsIgnoreCase("t"));
		this.setCounter(json.optInt("LICZNIK"));
		this.setTerms(json.optJSONArray("TERMIN"));

		// KOMPLET is kept as text. A missing or non-array value gives null, which setKit turns
		// into "[]".
		final JSONArray kit = json.optJSONArray("KOMPLET");
		this.setKit((kit == null) ? null : kit.toString());

		this.setProblem(json.optString("PROBLEM").equalsIgnoreCase("t"));
		this.setProblemDescription(json.optString("KOMUNIKAT"));
		this.setInsertWarehouseRef(json.optLong("MAG_PK"));
		this.setInsertUserRef(json.optLong("OPER_WPR_PK"));
		// Parsed with the pattern "yyyy-MM-dd HH:mm:ss"; missing or unparseable text stores -1.
		this.setInsertDate(json.optString("DATA_WPR"));
		this.setEditUserRef(json.optLong("OPER_POP_PK"));
		this.setEditDate(json.optString("DATA_POP"));
	}

	@Override
	public synchronized void setFields(final Cursor cursor) {
		super.setFields(cursor);
		// Cursors without a tcd_pwsk_ref column, or whose value there is null, are skipped, so a
		// query that does not include this table leaves the object as the base class set it.
		if ((cursor == null) || (cursor.getColumnIndex("tcd_pwsk_ref") == -1) ||
				cursor.isNull(cursor.getColumnIndexOrThrow("tcd_pwsk_ref"))) return;

		// The record id comes from column 0, so cursors passed here must have the row id as their
		// first column.
		this.setRecordId(cursor.getLong(0));
		this.setRecordUID(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_uid")));
		this.setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_inner_ref")));
		this.setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_pwsk_ref")));
		this.setHeaderPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_card_master")));
		this.setStatusPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_status")));
		this.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("tcd_notes")));
		this.setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("tcd_barcode")));
		this.setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("tcd_uhf_code")));
		this.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("tcd_serial_no")));
		this.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("tcd_price")));
		this.setInventoryNumber(cursor.getString(cursor.getColumnIndexOrThrow("tcd_inventory_id")));
		// Only a stored 1 is true; 0 or any other number is false.
		this.setGoodsReceiptAcceptance(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_accept_goods_receipt")) == 1L);
		this.setLiquidated(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_liquidated")) == 1L);
		this.setCounter(cursor.getInt(cursor.getColumnIndexOrThrow("tcd_counter")));
		// tcd_terms holds the JSON text written by insert and update and is turned back into an
		// array here.
		this.setTerms(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("tcd_terms"))));
		this.setProblem(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_problem")) == 1L);
		this.setProblemDescription(cursor.getString(cursor.getColumnIndexOrThrow("tcd_problem_desc")));
		this.setInsertWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_insert_warehouse")));
		this.setInsertUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_insert_user")));
		this.setInsertDate(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_insert_date")));
		this.setEditUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_edit_user")));
		this.setEditDate(cursor.getLong(cursor.getColumnIndexOrThrow("tcd_edit_date")));
	}

	@Override
	public synchronized void copyFields(final Object other) {
		super.copyFields(other);

		// For any other type, only the base-class fields are copied.
		if (!(other instanceof ArticleDetailsModel)) return;

		final ArticleDetailsModel model = (ArticleDetailsModel) other;
		this.setHeaderPwskRef(model.getHeaderPwskRef());
		this.setStatusPwskRef(model.getStatusPwskRef());
		this.setNotes(model.getNotes());
		this.setSerialNumber(model.getSerialNumber());
		this.setPrice(model.getPrice());
		this.setInventoryNumber(model.getInventoryNumber());
		this.setGoodsReceiptAcceptance(model.isGoodsReceiptAcceptance());
		this.setLiquidated(model.isLiquidated());
		this.setKit(model.getKit());
		this.setCounter(model.getCounter());
		// Both models then share one terms array, because setTerms does not copy it.
		this.setTerms(model.getTerms());
		this.setProblem(model.isProblem());
		this.setProblemDescription(model.getProblemDescription());
		this.setInsertWarehouseRef(model.getInsertWarehouseRef());
		this.setInsertUserRef(model.getInsertUserRef());
		this.setInsertDate(model.getInsertDate());
		this.setEditUserRef(model.getEditUserRef());
		this.setEditDate(model.getEditDate());
	}

	@Override
	public JSONObject toJSON(final String uuid) {
		try {
			// UUID is sent only when the record has an inner ref and a uuid was given, otherwise
			// as "". Zero or negative prices go out as 0. Flags go out as "T"/"N", and dates are
			// converted from milliseconds by PwskUtils.
			return new JSONObject().put("UUID", ((this.getInnerRef() == 0) || (uuid == null)) ? "" : uuid).put("NARZPRZ_ID", this.getRecordUID())
					.put("NARZPRZ_PK", this.getPwskRef())
					.put("NARZBASE_PK", this.getHeaderPwskRef())
					.put("STATUS_PK", this.getStatusPwskRef())
					.put("UWAGI", this.getNotes())
					.put("NUMER_SERYJNY", this.getSerialNumber())
					.put("RFID_UHF", this.getUhfCode())
					.put("BARCODE", this.getBarcode())
					.put("CENA", (this.getPrice().compareTo(BigDecimal.ZERO) <= 0) ? BigDecimal.ZERO : this.getPrice())
					.put("NR_INWENTARZ", this.getInventoryNumber())
					.put("CZY_PZ", (this.isGoodsReceiptAcceptance() ? "t" : "n").toUpperCase())
					.put("ZLIKWIDOWANE", (this.isLiquidated() ? "t" : "n").toUpperCase())
					.put("KOMPLET", this.getKit())
					.put("LICZNIK", this.getCounter())
					.put("TERMIN", this.getTerms())
					.put("PROBLEM", (this.isProblem() ? "t" : "n").toUpperCase())
					.put("KOMUNIKAT", this.getProblemDescription())
					.put("MAG_PK", this.getInsertWarehouseRef())
					.put("OPER_WPR_PK", this.getInsertUserRef())
					.put("DATA_WPR", PwskUtils.millisecondsToDateTimeString(this.getInsertDate()))
					.put("OPER_POP_PK", this.getEditUserRef())
					.put("DATA_POP", PwskUtils.millisecondsToDateTimeString(this.getEditDate()));
		} catch (JSONException e) {
			// Callers get null instead of a partial object when any put fails.
			PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
			return null;
		}
	}

	@Override
	public long sync(final SQLiteDatabase db) {
		final SQLAccess dbAccess = new SQLAccess(db);
		try (final Cursor cursor = dbAccess.rawQuery(TAG, "select * from tool_card_details where (tcd_pwsk_ref=?)", new String[]{this.getPwskRefString()})) {
			// An existing row keeps its _id. The local-only fields are reset first, so the update
			// writes edit user 0, edit date -1 and problem 0 over that row.
			if (cursor.moveToFirst()) {
				this.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				this.setInnerRef(0L);
				this.setInsertUserRef(0L);
				this.setInsertDate(-1L);
				this.setEditUserRef(0L);
				this.setEditDate(-1L);
				this.setProblem(false);
				this.setProblemDescription(null);
				// With clientSideUpdate false, the edit user and date come from the model (just
				// reset) instead of the current user and clock.
				this.update(db, false);
			} else {
				// A new server record is inserted under its own pwsk ref, because generatePwskRef
				// is false.
				this.insert(db, false);
			}
		}
		// Old kit rows for this record are removed before the kit list is inserted again, so
		// repeated syncs do not accumulate duplicates.
		try (final SQLiteStatement stmt = db.compileStatement("delete from tool_kits where tk_bag_card_item=?")) {
			stmt.bindLong(1, this.getPwskRef());
			stmt.executeUpdateDelete();
			try {
				// If the kit text is not a JSON array, the exception is logged and the record is
				// left with no kit rows.
				final JSONArray kits = new JSONArray(this.getKit());
				final int numOfKits = kits.length();
				for (int idx = 0; idx < numOfKits; idx++) {
					new ToolKitModel(kits.optJSONObject(idx), this.getPwskRef()).insert(db, false);
				}
			} catch (JSONException e) {
				PwskTracer.logDebug(TAG, e.toString());
			}
		}
		return super.sync(db);
	}

	public long init(final SQLiteDatabase db) throws JSONException {
		// Inserts without the delete-and-rebuild step sync uses. A non-object kit entry makes
		// getJSONObject throw, which leaves the main row and earlier kit rows already inserted.
		this.insert(db, false);
		final JSONArray kits = new JSONArray(this.getKit());
		final int numOfKits = kits.length();
		for (int idx = 0; idx < numOfKits; idx++) {
			new ToolKitModel(kits.getJSONObject(idx), this.getPwskRef()).insert(db, false);
		}
		return this.getPwskRef();
	}

	@Override
	public long insert(final SQLiteDatabase db, final boolean generatePwskRef) {
		// Only 15 columns are written. The problem, insert-metadata and edit columns are filled by
		// onAfterInsert or updateSetInnerData.
		try (final SQLiteStatement stmt = db.compileStatement("insert into tool_card_details " +
				"(tcd_inner_ref,tcd_pwsk_ref,tcd_card_master,tcd_status,tcd_notes,tcd_serial_no," +
				"tcd_uhf_code,tcd_barcode,tcd_price,tcd_inventory_id,tcd_accept_goods_receipt," +
				"tcd_uid,tcd_liquidated,tcd_counter,tcd_terms) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			stmt.bindLong(1, this.getInnerRef());
			stmt.bindLong(2, this.getPwskRef());
			stmt.bindLong(3, this.getHeaderPwskRef());
			stmt.bindLong(4, this.getStatusPwskRef());
			// bindString rejects null. Notes, serial number and inventory number are non-null here
			// because their setters map null to "".
			stmt.bindString(5, this.getNotes());
			stmt.bindString(6, this.getSerialNumber());
			stmt.bindString(7, this.getUhfCode());
			stmt.bindString(8, this.getBarcode());
			// toPlainString avoids exponent notation, so the stored text reads back through
			// PwskUtils.toBigDecimal in setFields(Cursor).
			stmt.bindString(9, this.getPrice().toPlainString());
			stmt.bindString(10, this.getInventoryNumber());
			stmt.bindLong(11, this.isGoodsReceiptAcceptance() ? 1L : 0L);
			// the record UID is the current time in milliseconds
			stmt.bindLong(12, Calendar.getInstance().getTimeInMillis());
			stmt.bindLong(13, this.isLiquidated() ? 1L : 0L);
			stmt.bindLong(14, this.getCounter());
			stmt.bindString(15, this.getTerms().toString());
			// executeInsert returns -1 on failure, and onAfterInsert checks for that value.
			this.setRecordId(stmt.executeInsert());
			return this.onAfterInsert(db, generatePwskRef);
		}
	}

	/**
	 * Returns the record's pwsk ref after a successful insert, or -1 if the insert failed. When
	 * asked, it first assigns a new local reference.
	 */
	private long onAfterInsert(final SQLiteDatabase db, final boolean generatePwskRef) {
		if (this.getRecordId() != -1L) {
			if (generatePwskRef) {
				final SQLAccess dbAccess = new SQLAccess(db);
				// The new reference is the table maximum plus one; coalesce makes an empty table
				// yield 0, so the first reference is 1. For example, with a maximum of 41, both
				// tcd_inner_ref and tcd_pwsk_ref become 42.
				try (final Cursor cursor = dbAccess.rawQuery(TAG, "select coalesce(max(tcd_pwsk_ref),0) from tool_card_details", null);
				     final SQLiteStatement stmt = db.compileStatement("update tool_card_details set tcd_inner_ref=?,tcd_pwsk_ref=?," +
							     "tcd_insert_warehouse=?,tcd_insert_user=?,tcd_insert_date=? where _id=?")) {
					if (cursor.moveToFirst()) {
						final long pwskRef = cursor.getLong(0) + 1L;
						stmt.bindLong(1, pwskRef);
						stmt.bindLong(2, pwskRef);
						// Insert metadata is stamped from the logged-in warehouse and user and the
						// current clock, so UserContext must be populated before a generating
						// insert.
						stmt.bindLong(3, UserContext.getWarehouse().getPwskRef());
						stmt.bindLong(4, UserContext.getUser().getPwskRef());
						stmt.bindLong(5, Calendar.getInstance().getTimeInMillis());
						stmt.bindLong(6, this.getRecordId());
						stmt.executeUpdateDelete();
						// The model is updated only after the row update, keeping both in step.
						this.setInnerRef(pwskRef);
						this.setPwskRef(pwskRef);
					}
				}
			}
			return this.getPwskRef();
		} else {
			return -1L;
		}
	}

	@Override
	public int update(final SQLiteDatabase db, final boolean clientSideUpdate) {
		try (final SQLiteStatement stmt = db.compileStatement("update tool_card_details set " +
				"tcd_card_master=?,tcd_status=?,tcd_notes=?,tcd_serial_no=?,tcd_uhf_code=?," +
				"tcd_barcode=?,tcd_price=?,tcd_inventory_id=?,tcd_accept_goods_receipt=?," +
				"tcd_problem=?,tcd_edit_user=?,tcd_edit_date=?," +
				"tcd_liquidated=?,tcd_counter=?,tcd_terms=?" +
				" where tcd_pwsk_ref=?")) {
			stmt.bindLong(1, this.getHeaderPwskRef());
			stmt.bindLong(2, this.getStatusPwskRef());
			stmt.bindString(3, this.getNotes());
			stmt.bindString(4, this.getSerialNumber());
			stmt.bindString(5, this.getUhfCode());
			stmt.bindString(6, this.getBarcode());
			stmt.bindString(7, this.getPrice().toPlainString());
			stmt.bindString(8, this.getInventoryNumber());
			stmt.bindLong(9, this.isGoodsReceiptAcceptance() ? 1L : 0L);
			stmt.bindLong(10, PwskUtils.toInteger(this.isProblem()));
			// A client-side edit stamps the current user and time; otherwise the model's own edit
			// fields are written unchanged.
			stmt.bindLong(11, clientSideUpdate ? UserContext.getUser().getPwskRef() : this.getEditUserRef());
			stmt.bindLong(12, clientSideUpdate ? Calendar.getInstance().getTimeInMillis() : this.getEditDate());
			stmt.bindLong(13, this.isLiquidated() ? 1L : 0L);
			stmt.bindLong(14, this.getCounter());
			stmt.bindString(15, this.getTerms().toString());
			stmt.bindLong(16, this.getPwskRef());
			return stmt.executeUpdateDelete();
		}
	}

	/**
	 * Changes the key in the table only. The model keeps its old pwsk ref, so later calls on this
	 * object match nothing until setPwskRef is called. Returns the number of rows changed.
	 */
	public int updateSetPwskRef(final SQLiteDatabase db, final long pwskRef) {
		try (final SQLiteStatement stmt = db.compileStatement("update tool_card_details set tcd_pwsk_ref=? where tcd_pwsk_ref=?")) {
			stmt.bindLong(1, pwskRef);
			stmt.bindLong(2, this.getPwskRef());
			return stmt.executeUpdateDelete();
		}
	}

	/**
	 * Writes the local-only columns that update() leaves out, keyed on the current pwsk ref.
	 */
	public int updateSetInnerData(final SQLiteDatabase db) {
		try (final SQLiteStatement stmt = db.compileStatement("update tool_card_details set " +
				"tcd_inner_ref=?,tcd_insert_user=?,tcd_insert_date=?,tcd_edit_user=?,tcd_edit_date=?," +
				"tcd_problem=?,tcd_problem_desc=? where tcd_pwsk_ref=?")) {
			stmt.bindLong(1, this.getInnerRef());
			stmt.bindLong(2, this.getInsertUserRef());
			stmt.bindLong(3, this.getInsertDate());
			stmt.bindLong(4, this.getEditUserRef());
			stmt.bindLong(5, this.getEditDate());
			stmt.bindLong(6, PwskUtils.toInteger(this.isProblem()));
			// Problem description is never null here because setProblemDescription maps null to
			// "".
			stmt.bindString(7, this.getProblemDescription());
			stmt.bindLong(8, this.getPwskRef());
			return stmt.executeUpdateDelete();
		}
	}

	/**
	 * Changes only the stored flag; the model's goodsReceiptAcceptance field is left as it was.
	 */
	public int updateGoodsReceiptAcceptance(final SQLiteDatabase db, final boolean accept) {
		final SQLiteStatement stmt = db.compileStatement("update tool_card_details set " +
				"tcd_accept_goods_receipt=? where tcd_pwsk_ref=?");
		final long acceptGoodsReceipt = accept ? 1L : 0L;
		try {
			stmt.bindLong(1, acceptGoodsReceipt);
			stmt.bindLong(2, this.getPwskRef());
			return stmt.executeUpdateDelete();
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Changes only the stored flag; the model's liquidated field is left as it was.
	 */
	public int updateFlagLiquidate(final SQLiteDatabase db, final boolean liquidated) {
		final SQLiteStatement stmt = db.compileStatement("update tool_card_details set " +
				"tcd_liquidated=? where tcd_pwsk_ref=?");
		final long longLiquidated = liquidated ? 1L : 0L;
		try {
			stmt.bindLong(1, longLiquidated);
			stmt.bindLong(2, this.getPwskRef());
			return stmt.executeUpdateDelete();
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Writes the given value straight to tcd_counter; the model's counter field is not changed.
	 */
	public int updateCounter(final SQLiteDatabase db, final int counter) {
		final SQLiteStatement stmt = db.compileStatement("update tool_card_details set " +
				"tcd_counter=? where tcd_pwsk_ref=?");
		try {
			stmt.bindLong(1, counter);
			stmt.bindLong(2, this.getPwskRef());
			return stmt.executeUpdateDelete();
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	@Override
	public int delete(final SQLiteDatabase db) {
		// Removes the tool_card_details row matched by pwsk ref and returns the number of rows
		// deleted.
		try (final SQLiteStatement stmt = db.compileStatement("delete from tool_card_details where tcd_pwsk_ref=?")) {
			stmt.bindLong(1, this.getPwskRef());
			return stmt.executeUpdateDelete();
		}
	}

	public long getHeaderPwskRef() {
		return this.headerPwskRef;
	}

	public void setHeaderPwskRef(final long headerPwskRef) {
		this.headerPwskRef = headerPwskRef;
	}

	public long getStatusPwskRef() {
		return this.statusPwskRef;
	}

	public void setStatusPwskRef(final long statusPwskRef) {
		this.statusPwskRef = statusPwskRef;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(final String notes) {
		// Surrounding whitespace is trimmed, so "  A1 " is stored as "A1".
		this.notes = (notes == null) ? "" : notes.trim();
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setSerialNumber(final String serialNumber) {
		this.serialNumber = (serialNumber == null) ? "" : serialNumber.trim();
	}

	public BigDecimal getPrice() {
		return this.price;
	}

	public void setPrice(final String price) {
		// The text is parsed by PwskUtils.toBigDecimal with no clamping in this overload.
		this.price = PwskUtils.toBigDecimal(price);
	}

	public void setPrice(final BigDecimal price) {
		// Negative amounts are clamped, so -2.50 becomes 0 while 3.10 is kept.
		this.price = (price.compareTo(BigDecimal.ZERO) < 0) ? BigDecimal.ZERO : price;
	}

	public String getInventoryNumber() {
		return this.inventoryNumber;
	}

	public void setInventoryNumber(final String inventoryNumber) {
		this.inventoryNumber = (inventoryNumber == null) ? "" : inventoryNumber.trim();
	}

	public boolean isGoodsReceiptAcceptance() {
		return this.goodsReceiptAcceptance;
	}

	public void setGoodsReceiptAcceptance(final boolean goodsReceiptAcceptance) {
		this.goodsReceiptAcceptance = goodsReceiptAcceptance;
	}

	public String getKit() {
		return this.kit;
	}

	public void setKit(final String kit) {
		// Null, empty or blank input is stored as "[]", so new JSONArray(getKit()) in sync and
		// init always has text to parse.
		this.kit = ((kit == null) || kit.trim().isEmpty()) ? new JSONArray().toString() : kit.trim();
	}

	public long getInsertWarehouseRef() {
		return this.insertWarehouseRef;
	}

	public void setInsertWarehouseRef(final long insertWarehouseRef) {
		this.insertWarehouseRef = insertWarehouseRef;
	}

	public long getInsertUserRef() {
		return this.insertUserRef;
	}

	public void setInsertUserRef(final long insertUserRef) {
		this.insertUserRef = insertUserRef;
	}

	public long getInsertDate() {
		return this.insertDate;
	}

	public void setInsertDate(final long insertDate) {
		// Both 0 and negative inputs collapse to the single sentinel -1.
		this.insertDate = (insertDate <= 0) ? -1L : insertDate;
	}

	public void setInsertDate(final String insertDate) {
		final Calendar calendar = PwskUtils.toCalendar(insertDate, "yyyy-MM-dd HH:mm:ss");
		this.insertDate = (calendar == null) ? -1L : calendar.getTimeInMillis();
	}

	public boolean isProblem() {
		return this.problem;
	}

	public void setProblem(final boolean problem) {
		this.problem = problem;
	}

	public String getProblemDescription() {
		return this.problemDescription;
	}

	public void setProblemDescription(final String problemDescription) {
		// Unlike the other text setters, this one does not trim.
		this.problemDescription = (problemDescription == null) ? "" : problemDescription;
	}

	public long getEditUserRef() {
		return this.editUserRef;
	}

	public void setEditUserRef(final long editUserRef) {
		this.editUserRef = editUserRef;
	}

	public long getEditDate() {
		return this.editDate;
	}

	public void setEditDate(final long editDate) {
		this.editDate = (editDate <= 0) ? -1L : editDate;
	}

	public void setEditDate(final String editDate) {
		final Calendar calendar = PwskUtils.toCalendar(editDate, "yyyy-MM-dd HH:mm:ss");
		this.editDate = (calendar == null) ? -1L : calendar.getTimeInMillis();
	}

	public boolean isLiquidated() {
		return this.liquidated;
	}

	public void setLiquidated(final boolean liquidated) {
		this.liquidated = liquidated;
	}

	public int getCounter() {
		return this.counter;
	}

	public void setCounter(final int counter) {
		// A value of -3 is stored as 0.
		this.counter = Math.max(counter, 0);
	}

	public JSONArray getTerms() {
		return this.terms;
	}

	public void setTerms(final JSONArray terms) {
		this.terms = (terms == null) ? new JSONArray() : terms;
	}

	public boolean hasTerms() {
		return this.terms.length() > 0;
	}

	public boolean hasTermOfCounterType() {
		// Returns true at the first term whose TermModel has a non-null reference and for which
		// isUnitDate() is false. Entries that are not objects are logged and skipped.
		for (int i = 0; i < this.terms.length(); i++) {
			try {
				// A missing TERMIN_PK gives 0.
				final TermModel termUid = new TermModel(this.terms.getJSONObject(i).optLong("TERMIN_PK", 0L));
				if (!termUid.isNullPwskRef() && !termUid.isUnitDate()) return true;
			} catch (JSONException e) {
				PwskTracer.logDebug(TAG, e.toString());
			}
		}
		return false;
	}

	public Spannable buildTermsText(final String dateFormat) {
		// Returns an empty Spannable when there are no terms.
		if (this.terms.length() == 0) return new SpannableString("");

		final SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < this.terms.length(); i++) {
			try {
				final JSONObject term = this.terms.getJSONObject(i);
				final TermModel termUid = new TermModel(term.optLong("TERMIN_PK", 0L));
				// Terms with a null reference produce no line at all.
				if (!termUid.isNullPwskRef()) {
					final String termDate = term.optString("TERMIN_DATA");
					final Spannable termInfo = new SpannableString(termUid.getInfo(termDate, dateFormat));
					// Expired terms are coloured opaque red across their whole text.
					if (termUid.hasExpired(false, termDate)) {
						termInfo.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, termInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// A separator goes only between entries. For example, three terms where the
					// middle one has a null reference give two lines with one line break between
					// them.
					builder.append((builder.length() > 0) ? System.lineSeparator() : "").append(termInfo);
				}
			} catch (JSONException e) {
				PwskTracer.logDebug(TAG, e.toString());
			}
		}
		return builder;
	}
}
