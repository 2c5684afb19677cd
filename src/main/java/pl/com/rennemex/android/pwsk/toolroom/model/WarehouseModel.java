/*
 * Holds one warehouse's settings and moves them between three forms: a server JSON object, a row
 * of the local warehouses table read through a Cursor, and another WarehouseModel. Writes go back
 * through insert, update and delete, which all key on wh_pwsk_ref, the server reference, rather
 * than on the local record id. Yes/no settings arrive in JSON as "t" strings, are stored in SQLite
 * as 0/1 integers and kept in memory as booleans. The authorization setting is the exception, with
 * three states. sync chooses between update and insert by first looking the reference up in the
 * table, then hands over to the base class.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.WarehouseTable;

public final class WarehouseModel extends BaseModel implements WarehouseTable {

	/**
	 * Passed as the tag argument of SQLAccess.rawQuery in sync.
	 */
	private final String TAG = "WarehouseModel";
	private long anotherWarehouseRef;
	private long statusOnReleaseRef;
	private long statusOnReturnRef;
	private boolean wholeSetReturn;
	/**
	 * Kept as an int rather than a boolean because it has three states (0, 1, 2); it is stored
	 * unchanged in wh_doc_authorization_required.
	 */
	private int authorizationRequired;
	private boolean workplaceHealthAndSafety;
	private long placeDefaultRef;
	private boolean placeRequired;
	private long costCenterDefaultRef;
	private boolean costCenterDefaultFromCustomer;
	private boolean costCenterRequired;
	private long orderDefaultRef;
	private boolean orderRequired;
	private long disposalReasonDefaultRef;
	private boolean documentExtraDateTime;

	public WarehouseModel() {
		super();
	}

	/**
	 * Loads by server reference; the reference is bound as its decimal string, since
	 * rawQuery-style parameters are strings.
	 */
	public WarehouseModel(final long pwskRef) {
		super("select * from warehouses where wh_pwsk_ref=?",
				new String[] { Long.toString(pwskRef) });
	}

	public WarehouseModel(final Cursor cursor) {
		super(cursor);
	}

	public WarehouseModel(final String sql, final String[] params) {
		super(sql, params);
	}

	public WarehouseModel(final JSONObject object) {
		super(object);
	}

	/**
	 * Resets every warehouse field after the base fields are cleared. placeRequired is the one
	 * flag that defaults to true; all the other flags default to false, and all the references and
	 * the authorization level default to 0.
	 */
	@Override
	public synchronized void clear() {
		super.clear();
		setAnotherWarehouseRef(0);
		setStatusOnReleaseRef(0);
		setStatusOnReturnRef(0);
		setWholeSetReturn(false);
		setAuthorizationRequired(0);
		setWorkplaceHealthAndSafety(false);
		setPlaceDefaultRef(0);
		setCostCenterDefaultRef(0);
		setCostCenterDefaultFromCustomer(false);
		setOrderDefaultRef(0);
		setDisposalReasonDefaultRef(0);
		setPlaceRequired(true);
		setCostCenterRequired(false);
		setOrderRequired(false);
		setDocumentExtraDateTime(false);
	}

	@Override
	public synchronized void setFields(final JSONObject object) {
		super.setFields(object);
		// A null object leaves the warehouse fields as they were after the base class handled it.
		if (object != null) {
			// optLong yields 0 when the key is missing or not numeric, so a JSON object without
			// MAG_PK gives reference 0.
			setPwskRef(object.optLong("MAG_PK"));
			setAnotherWarehouseRef(object.optLong("ZWROT_MAG_PK"));
			// The mnemonic is read from the same MAG_PK key as the reference, as text. For
			// example, MAG_PK 17 gives pwskRef 17 and mnemonic "17"; a missing key gives "".
			setMnemonic(object.optString("MAG_PK"));
			setDescription(object.optString("NAZWA"));
			setStatusOnReleaseRef(object.optLong("WYDANIE_STATUS_PK"));
			setStatusOnReturnRef(object.optLong("ZWROT_STATUS_PK"));
			// Only "t" or "T" counts as true. Any other value, including a missing key read as "",
			// gives false.
			setWholeSetReturn(object.optString("ZWROT_CALY_KOMPLET")
					.equalsIgnoreCase("t"));
			// Uses the String overload, which maps "a" to 2, "t" to 1 and anything else to 0.
			setAuthorizationRequired(object.optString("AUTORYZACJA"));
			setWorkplaceHealthAndSafety(object.optString("BHP")
					.equalsIgnoreCase("t"));
			setPlaceDefaultRef(object.optLong("MIEJSCE_PK"));
			setCostCenterDefaultRef(object.optLong("MPK_PK"));
			setCostCenterDefaultFromCustomer(object.optString(
					"PODPOWIADAJ_MPK").equalsIgnoreCase("t"));
			setOrderDefaultRef(object.optLong("ZLECENIE_PK"));
			setDisposalReasonDefaultRef(object
					.optLong("POWOD_LIKWIDACJI_PK"));
			// Unlike clear, a missing WYPELNIONE_MIEJSCE key sets placeRequired to false here,
			// because optString returns "" and "" does not match "t".
			setPlaceRequired(object.optString("WYPELNIONE_MIEJSCE")
					.equalsIgnoreCase("t"));
			setCostCenterRequired(object.optString("WYPELNIONE_MPK")
					.equalsIgnoreCase("t"));
			setOrderRequired(object.optString("WYPELNIONE_ZLECENIE")
					.equalsIgnoreCase("t"));
			setDocumentExtraDateTime(object.optString(
					"DODATKOWA_DATA_CZAS").equalsIgnoreCase("t"));
		}
	}

	@Override
	public synchronized void setFields(final Cursor cursor) {
		super.setFields(cursor);
		if (cursor != null) {
			// The whole block is skipped when the cursor has no wh_pwsk_ref column, and also when
			// that column is NULL, so such a row leaves the warehouse fields untouched.
			if (cursor.getColumnIndex("wh_pwsk_ref") != -1) { // if
																// column
																// exists
				if (!cursor
						.isNull(cursor
								.getColumnIndexOrThrow("wh_pwsk_ref"))) {
					// The record id is read by position 0, not by name, so this relies on the
					// query putting the row id in the first column.
					setRecordId(cursor.getLong(0));
					// Once wh_pwsk_ref is present, every other warehouse column must be present
					// too. Otherwise getColumnIndexOrThrow throws IllegalArgumentException partway
					// through, leaving some fields set and others not.
					setInnerRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_inner_ref")));
					setPwskRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_pwsk_ref")));
					setAnotherWarehouseRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_return_another_wh_ref")));
					setMnemonic(cursor.getString(cursor
							.getColumnIndexOrThrow("wh_mnemonic")));
					setDescription(cursor.getString(cursor
							.getColumnIndexOrThrow("wh_description")));
					setStatusOnReleaseRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_on_release_status")));
					setStatusOnReturnRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_on_return_status")));
					// Only the stored value 1 means true; 0, 2 or any other integer gives false.
					setWholeSetReturn(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("wh_whole_set_return")) == 1);
					// Read as a plain int so that all three authorization states survive the round
					// trip.
					setAuthorizationRequired(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("wh_doc_authorization_required")));
					setWorkplaceHealthAndSafety(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("wh_whs")) == 1);
					setPlaceDefaultRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_placeDefaultRef")));
					setCostCenterDefaultRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_costCenterDefaultRef")));
					setOrderDefaultRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_orderDefaultRef")));
					setDisposalReasonDefaultRef(cursor.getLong(cursor
							.getColumnIndexOrThrow("wh_disposalReasonDefaultRef")));
					setPlaceRequired(cursor.getInt(cursor
							.getColumnIndexOrThrow("wh_placeRequired")) == 1);
					setCostCenterRequired(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("wh_costCenterRequired")) == 1);
					setCostCenterDefaultFromCustomer(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("wh_costCenterDefaultFromCustomer")) == 1);
					setOrderRequired(cursor.getInt(cursor
							.getColumnIndexOrThrow("wh_orderRequired")) == 1);
					setDocumentExtraDateTime(cursor
							.getInt(cursor
									.getColumnIndexOrThrow("wh_doc_extra_data_time")) == 1);
				}
			}
		}
	}

	/**
	 * After the base copy, warehouse fields are copied only when the source is a WarehouseModel;
	 * any other source gets just the base fields.
	 */
	@Override
	public synchronized void copyFields(final Object source) {
		super.copyFields(source);
		if (source instanceof WarehouseModel) {
			WarehouseModel model = (WarehouseModel) source;
			setAnotherWarehouseRef(model.getAnotherWarehouseRef());
			setStatusOnReleaseRef(model.getStatusOnReleaseRef());
			setStatusOnReturnRef(model.getStatusOnReturnRef());
			setWholeSetReturn(model.isWholeSetReturn());
			setAuthorizationRequired(model.getAuthorizationRequired());
			setWorkplaceHealthAndSafety(model.isWorkplaceHealthAndSafety());
			setPlaceDefaultRef(model.getPlaceDefaultRef());
			setCostCenterDefaultRef(model.getCostCenterDefaultRef());
			setOrderDefaultRef(model.getOrderDefaultRef());
			setDisposalReasonDefaultRef(model.getDisposalReasonDefaultRef());
			setPlaceRequired(model.isPlaceRequired());
			setCostCenterRequired(model.isCostCenterRequired());
			setCostCenterDefaultFromCustomer(model
					.isCostCenterDefaultFromCustomer());
			setOrderRequired(model.isOrderRequired());
			setDocumentExtraDateTime(model.isDocumentExtraDateTime());
		}
	}

	/**
	 * Looks the row up by server reference. If a row is found, its _id becomes the record id and
	 * the row is updated; otherwise a new row is inserted and insert sets the record id. The
	 * cursor is closed by try-with-resources before super.sync runs, and the value returned is the
	 * base class's result.
	 */
	@Override
	public long sync(final SQLiteDatabase db) {
		try (Cursor c = new SQLAccess(db)
				.rawQuery(
						TAG,
						"select * from warehouses where (wh_pwsk_ref=?)",
						new String[] { getPwskRefString() });) {
			if (c.moveToFirst()) {
				setRecordId(c.getLong(c
						.getColumnIndexOrThrow("_id")));
				update(db, false);
			} else {
				insert(db, false);
			}
		}
		return super.sync(db);
	}

	/**
	 * Inserts with no lookup first, so calling it for a reference already in the table adds a
	 * second row with the same wh_pwsk_ref, unless a constraint rejects it, in which case insert
	 * returns -1.
	 */
	public long init(final SQLiteDatabase db) {
		return insert(db, false);
	}

	/**
	 * The 19 placeholders are bound by position in the same order as the column list, so adding or
	 * moving a column means renumbering every later bind. bindString throws
	 * IllegalArgumentException on null, so the mnemonic and description must not be null.
	 */
	@Override
	public long insert(final SQLiteDatabase db, boolean importOperation) {
		try (SQLiteStatement stmt = db
				.compileStatement("insert into warehouses ("
						+ "wh_inner_ref,"
						+ "wh_pwsk_ref,"
						+ "wh_return_another_wh_ref,"
						+ "wh_mnemonic,"
						+ "wh_description,"
						+ "wh_on_release_status,"
						+ "wh_on_return_status,"
						+ "wh_whole_set_return,"
						+ "wh_doc_authorization_required,"
						+ "wh_whs,"
						+ "wh_placeDefaultRef,"
						+ "wh_placeRequired,"
						+ "wh_costCenterDefaultRef,"
						+ "wh_costCenterRequired,"
						+ "wh_costCenterDefaultFromCustomer,"
						+ "wh_orderDefaultRef,"
						+ "wh_orderRequired,"
						+ "wh_disposalReasonDefaultRef,"
						+ "wh_doc_extra_data_time"
						+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			stmt.bindLong(1, getInnerRef());
			stmt.bindLong(2, getPwskRef());
			stmt.bindLong(3, getAnotherWarehouseRef());
			stmt.bindString(4, getMnemonic());
			stmt.bindString(5, getDescription());
			stmt.bindLong(6, getStatusOnReleaseRef());
			stmt.bindLong(7, getStatusOnReturnRef());
			// PwskUtils.toInteger turns each boolean into the integer that the cursor reader later
			// compares with 1.
			stmt.bindLong(8,
					PwskUtils.toInteger(isWholeSetReturn()));
			stmt.bindLong(9,
					getAuthorizationRequired());
			stmt.bindLong(10,
					PwskUtils.toInteger(isWorkplaceHealthAndSafety()));
			stmt.bindLong(11, getPlaceDefaultRef());
			stmt.bindLong(12,
					PwskUtils.toInteger(isPlaceRequired()));
			stmt.bindLong(13, getCostCenterDefaultRef());
			stmt.bindLong(14,
					PwskUtils.toInteger(isCostCenterRequired()));
			stmt.bindLong(15,
					PwskUtils.toInteger(isCostCenterDefaultFromCustomer()));
			stmt.bindLong(16, getOrderDefaultRef());
			stmt.bindLong(17,
					PwskUtils.toInteger(isOrderRequired()));
			stmt.bindLong(18,
					getDisposalReasonDefaultRef());
			stmt.bindLong(19,
					PwskUtils.toInteger(isDocumentExtraDateTime()));
			// executeInsert returns the new row id, or -1 if the insert failed. On success the
			// method returns the server reference rather than the row id, and -1 on failure.
			setRecordId(stmt.executeInsert());
			return (getRecordId() == -1) ? -1 : getPwskRef();
		}
	}

	/**
	 * Matches rows on wh_pwsk_ref, so the record id set by sync plays no part. wh_inner_ref and
	 * wh_pwsk_ref are left unchanged. Returns the number of rows changed, which is 0 when no row
	 * has this reference.
	 */
	@Override
	public int update(final SQLiteDatabase db, boolean importOperation) {
		try (SQLiteStatement stmt = db
				.compileStatement("update warehouses set "
						+ "wh_return_another_wh_ref=?,"
						+ "wh_mnemonic=?,"
						+ "wh_description=?,"
						+ "wh_on_release_status=?,"
						+ "wh_on_return_status=?,"
						+ "wh_whole_set_return=?,"
						+ "wh_doc_authorization_required=?,"
						+ "wh_whs=?,"
						+ "wh_placeDefaultRef=?,"
						+ "wh_placeRequired=?,"
						+ "wh_costCenterDefaultRef=?,"
						+ "wh_costCenterRequired=?,"
						+ "wh_costCenterDefaultFromCustomer=?,"
						+ "wh_orderDefaultRef=?,"
						+ "wh_orderRequired=?,"
						+ "wh_disposalReasonDefaultRef=?,"
						+ "wh_doc_extra_data_time=? where wh_pwsk_ref=?")) {
			stmt.bindLong(1, getAnotherWarehouseRef());
			stmt.bindString(2, getMnemonic());
			stmt.bindString(3, getDescription());
			stmt.bindLong(4, getStatusOnReleaseRef());
			stmt.bindLong(5, getStatusOnReturnRef());
			stmt.bindLong(6,
					PwskUtils.toInteger(isWholeSetReturn()));
			stmt.bindLong(7,
					getAuthorizationRequired());
			stmt.bindLong(8,
					PwskUtils.toInteger(isWorkplaceHealthAndSafety()));
			stmt.bindLong(9, getPlaceDefaultRef());
			stmt.bindLong(10,
					PwskUtils.toInteger(isPlaceRequired()));
			stmt.bindLong(11, getCostCenterDefaultRef());
			stmt.bindLong(12,
					PwskUtils.toInteger(isCostCenterRequired()));
			stmt.bindLong(13,
					PwskUtils.toInteger(isCostCenterDefaultFromCustomer()));
			stmt.bindLong(14, getOrderDefaultRef());
			stmt.bindLong(15,
					PwskUtils.toInteger(isOrderRequired()));
			stmt.bindLong(16,
					getDisposalReasonDefaultRef());
			stmt.bindLong(17,
					PwskUtils.toInteger(isDocumentExtraDateTime()));
			// Parameter 18 is the where key, bound after the 17 SET values in the same order as
			// they appear in the SQL.
			stmt.bindLong(18, getPwskRef());
			return stmt.executeUpdateDelete();
		}
	}

	/**
	 * Removes every row carrying this server reference and returns how many were deleted, which is
	 * 0 when none match.
	 */
	@Override
	public int delete(SQLiteDatabase db) {
			try (SQLiteStatement stmt = db
					.compileStatement("delete from warehouses"
							+ " where wh_pwsk_ref=?")) {
				stmt.bindLong(1, getPwskRef());
				return stmt.executeUpdateDelete();
			}
	}

	public long getAnotherWarehouseRef() {
		return anotherWarehouseRef;
	}

	public void setAnotherWarehouseRef(long anotherWarehouseRef) {
		this.anotherWarehouseRef = anotherWarehouseRef;
	}

	public long getStatusOnReleaseRef() {
		return statusOnReleaseRef;
	}

	public void setStatusOnReleaseRef(long statusOnReleaseRef) {
		this.statusOnReleaseRef = statusOnReleaseRef;
	}

	public long getStatusOnReturnRef() {
		return statusOnReturnRef;
	}

	public void setStatusOnReturnRef(long statusOnReturnRef) {
		this.statusOnReturnRef = statusOnReturnRef;
	}

	public boolean isWholeSetReturn() {
		return wholeSetReturn;
	}

	public void setWholeSetReturn(boolean wholeSetReturn) {
		this.wholeSetReturn = wholeSetReturn;
	}

	public boolean isWorkplaceHealthAndSafety() {
		return workplaceHealthAndSafety;
	}

	public void setWorkplaceHealthAndSafety(boolean workplaceHealthAndSafety) {
		this.workplaceHealthAndSafety = workplaceHealthAndSafety;
	}

	public int getAuthorizationRequired() {
		return authorizationRequired;
	}

	/**
	 * 
	 * @param authorizationRequired
	 *            :
	 *            <ul>
	 *            <li>0 - false</li>
	 *            <li>1 - true ('T')</li>
	 *            <li>2 - 'A'</li>
	 *            </ul>
	 */
	public void setAuthorizationRequired(int authorizationRequired) {
		this.authorizationRequired = authorizationRequired;
	}

	/**
	 * Maps text to the three authorization levels: null or blank gives 0, "t" in any case gives 1
	 * and "a" in any case gives 2, after surrounding spaces are trimmed. For example, " A "
	 * becomes "a" and gives 2, while "N" gives 0.
	 */
	public void setAuthorizationRequired(String value) {
		value = value == null ? "" : value.trim().toLowerCase();
		if (value.equalsIgnoreCase("a"))
			setAuthorizationRequired(2);
		else if (value.equalsIgnoreCase("t"))
			setAuthorizationRequired(1);
		else
			setAuthorizationRequired(0);
	}

	public long getPlaceDefaultRef() {
		return placeDefaultRef;
	}

	public void setPlaceDefaultRef(long placeDefaultRef) {
		this.placeDefaultRef = placeDefaultRef;
	}

	public boolean isPlaceRequired() {
		return placeRequired;
	}

	public void setPlaceRequired(boolean placeRequired) {
		this.placeRequired = placeRequired;
	}

	public long getCostCenterDefaultRef() {
		return costCenterDefaultRef;
	}

	public void setCostCenterDefaultRef(long costCenterDefaultRef) {
		this.costCenterDefaultRef = costCenterDefaultRef;
	}

	public boolean isCostCenterRequired() {
		return costCenterRequired;
	}

	public void setCostCenterRequired(boolean costCenterRequired) {
		this.costCenterRequired = costCenterRequired;
	}

	public boolean isCostCenterDefaultFromCustomer() {
		return costCenterDefaultFromCustomer;
	}

	public void setCostCenterDefaultFromCustomer(
			boolean costCenterDefaultFromCustomer) {
		this.costCenterDefaultFromCustomer = costCenterDefaultFromCustomer;
	}

	public long getOrderDefaultRef() {
		return orderDefaultRef;
	}

	public void setOrderDefaultRef(long orderDefaultRef) {
		this.orderDefaultRef = orderDefaultRef;
	}

	public boolean isOrderRequired() {
		return orderRequired;
	}

	public void setOrderRequired(boolean orderRequired) {
		this.orderRequired = orderRequired;
	}

	public long getDisposalReasonDefaultRef() {
		return disposalReasonDefaultRef;
	}

	public void setDisposalReasonDefaultRef(long disposalReasonDefaultRef) {
		this.disposalReasonDefaultRef = disposalReasonDefaultRef;
	}

	public boolean isDocumentExtraDateTime() {
		return documentExtraDateTime;
	}

	public void setDocumentExtraDateTime(boolean documentExtraDateTime) {
		this.documentExtraDateTime = documentExtraDateTime;
	}

}
