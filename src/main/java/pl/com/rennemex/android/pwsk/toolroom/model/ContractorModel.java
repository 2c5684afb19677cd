/*
 * Keeps one contractor: its identifiers, the group, department, workplace and cost-center
 * references, a blocked-items flag and two JSON arrays. It fills from the remote JSON or from a
 * row of the local contractors table, and writes back to that table by ctr_pwsk_ref rather than by
 * local row id. sync is the usual way to store a contractor, because it chooses update or insert
 * depending on whether a row already exists for the reference. Most methods are synchronized on
 * the instance, and clear and setFields also run from inside the BaseModel constructors, so the
 * fields declared here need no initializers.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.ContractorTable;

public final class ContractorModel extends BaseModel implements ContractorTable {
    private static final String TAG=
		"ContractorModel";
	private long groupRef;
	private long departmentRef;
	private long workplaceRef;
	private long costCenterRef;
	private boolean canIssueBlockedItems;
    /**
     * Never null after clear, because the setter swaps null for an empty array; this lets insert
     * and update call toString on it without a check.
     */
    private JSONArray workplaceHealthAndSafety;
    /**
     * Kept non-null in the same way as workplaceHealthAndSafety and stored as its JSON text.
     */
    private JSONArray terms;

    public ContractorModel() {
		super();
    }

    public ContractorModel(final JSONObject jsonObject) {
        super(jsonObject);
    }

    public ContractorModel(final Cursor cursor) {
        super(cursor);
    }

	public ContractorModel(final String query, final String[] queryArgs) {
		super(query, queryArgs);
	}

	/**
	 * Looks up by remote reference, not by _id; if no row matches, the object stays cleared, with
	 * record id -1 and reference 0.
	 */
	public ContractorModel(long pwskRef) {
		super("select * from contractors where ctr_pwsk_ref=?",
			new String[] {Long.toString(pwskRef)}
		);
	}

	@Override
    public synchronized void clear() {
        super.clear();

		setGroupRef(0L);
		setDepartmentRef(0L);
		setWorkplaceRef(0L);
		setCostCenterRef(0L);
		setCanIssueBlockedItems(false);
		setWorkplaceHealthAndSafety(null);
		setTerms(null);
    }

	@Override
	public synchronized void setFields(JSONObject jsonObject) {
		super.setFields(jsonObject);

		if (jsonObject != null) {
			setPwskRef(jsonObject.optLong(ContractorJSON.JSON_PWSK_REF));
			// The mnemonic is the reference read again as text, so a reference of 42 gives the
			// mnemonic "42".
			setMnemonic(jsonObject.optString(ContractorJSON.JSON_PWSK_REF));
			setDescription(jsonObject.optString(ContractorJSON.JSON_DESCRIPTION));
			setGroupRef(jsonObject.optLong(ContractorJSON.JSON_GROUP_REF));
			setDepartmentRef(jsonObject.optLong(ContractorJSON.JSON_DEPARTMENT_REF));
			setWorkplaceRef(jsonObject.optLong(ContractorJSON.JSON_WORKPLACE_REF));
			setCostCenterRef(jsonObject.optLong(ContractorJSON.JSON_COST_CENTER_REF));
			setCanIssueBlockedItems(jsonObject.optString(ContractorJSON.JSON_CAN_ISSUE_BLOCKED_TOOLS).equalsIgnoreCase("t"));
			setWorkplaceHealthAndSafety(jsonObject.optJSONArray(ContractorJSON.JSON_WHS));
			setTerms(jsonObject.optJSONArray(ContractorJSON.JSON_TERM));
		}
	}

	@Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);

        if (cursor != null) {
            if (cursor.getColumnIndex("ctr_pwsk_ref") != -1) {
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("ctr_pwsk_ref"))) {
                    setRecordId(cursor.getLong(0));
					// Header
                    setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_inner_ref")));
                    setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_pwsk_ref")));
                    setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("ctr_mnemonic")));
                    setDescription(cursor.getString(cursor.getColumnIndexOrThrow("ctr_description")));
					// Details
					setGroupRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_group")));
					setDepartmentRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_department")));
					setWorkplaceRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_workplace")));
					setCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_cost_center")));
					setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("ctr_barcode")));
					setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("ctr_uhf_code")));
					setRfidCode(cursor.getString(cursor.getColumnIndexOrThrow("ctr_rfid_code")));
					// The stored value is 1 for true, as written by insert and update through
					// PwskUtils.toInteger.
					setCanIssueBlockedItems(cursor.getInt(cursor.getColumnIndexOrThrow("ctr_blocked_tools")) == 1);
					setWorkplaceHealthAndSafety(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("ctr_whs"))));
					setTerms(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("ctr_terms"))));
                }
            }
        }
    }

	@Override
    public synchronized void copyFields(final Object object) {
        super.copyFields(object);

    	if (object instanceof ContractorModel) {
			final ContractorModel model = (ContractorModel)object;

			setGroupRef(model.getGroupRef());
			setDepartmentRef(model.getDepartmentRef());
			setWorkplaceRef(model.getWorkplaceRef());
			setCostCenterRef(model.getCostCenterRef());
			setCanIssueBlockedItems(model.canIssueBlockedItems());

			setWorkplaceHealthAndSafety(model.getWorkplaceHealthAndSafety());
			setTerms(model.getTerms());
		}
	}

	@Override
	public long sync(final SQLiteDatabase db) {
		// Refresh current object identifiers
		// A new record will be created if the identifiers are incorrect
		try (Cursor cursor= new SQLAccess(db).rawQuery(TAG,
				"select * from contractors where (ctr_pwsk_ref=?)",
				new String[] {(getPwskRefString())})) {
			if (cursor.moveToFirst()) {
				setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

				update(db, false);
			} else {
				insert(db, false);
			}
		}

		return(super.sync(db));
	}

	/**
	 * Inserts without first checking for an existing row with the same reference; sync is the call
	 * that checks first.
	 */
	public long init(SQLiteDatabase db) {
		return(insert(db, false));
	}

	/**
	 * The update flag is not used. The result is -1 when executeInsert fails, and otherwise it is
	 * the remote reference, not the new row id, which is still stored through setRecordId.
	 */
	@Override
	public long insert(SQLiteDatabase db, boolean update) {
        try (SQLiteStatement statement=
			 db.compileStatement("insert into contractors (ctr_inner_ref,ctr_pwsk_ref,ctr_mnemonic,ctr_description,ctr_group,ctr_department,ctr_workplace,ctr_cost_center,ctr_barcode,ctr_uhf_code,ctr_nfc_code,ctr_rfid_code,ctr_blocked_tools,ctr_whs,ctr_terms) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            statement.bindLong(1, this.getInnerRef());          // CTR_INNER_REF
            statement.bindLong(2, this.getPwskRef());           // CTR_PWSK_REF
            statement.bindString(3, this.getMnemonic());        // CTR_MNEMONIC
            statement.bindString(4, this.getDescription());     // CTR_DESCRIPTION
            statement.bindLong(5, this.getGroupRef());          // CTR_GROUP_REF
            statement.bindLong(6, this.getDepartmentRef());     // CTR_DEPARTMENT_REF
            statement.bindLong(7, this.getWorkplaceRef());      // CTR_WORKPLACE_REF
            statement.bindLong(8, this.getCostCenterRef());     // CTR_COST_CENTER_REF
            statement.bindString(9, this.getBarcode());         // CTR_BARCODE
            statement.bindString(10, this.getUhfCode());        // CTR_UHF_CODE
            statement.bindString(11, this.getRfidCode());       // CTR_NFC_CODE
            statement.bindString(12, this.getRfidCode());       // CTR_RFID_CODE
            statement.bindLong(13, PwskUtils.toInteger(this.canIssueBlockedItems())); // CTR_CAN_ISSUE_BLOCKED_TOOLS
            statement.bindString(14, this.getWorkplaceHealthAndSafety().toString());  // CTR_WHS
            statement.bindString(15, this.getTerms().toString());                     // CTR_TERMS
			setRecordId(statement.executeInsert());

			return(getRecordId() == -1L ?
                -1L : getPwskRef());
		}
    }

	@Override
	public int update(SQLiteDatabase db, boolean refresh) {
		try (SQLiteStatement statement=
			db.compileStatement("update contractors set ctr_mnemonic=?,ctr_description=?,ctr_group=?,ctr_department=?,ctr_workplace=?,ctr_cost_center=?,ctr_barcode=?,ctr_uhf_code=?,ctr_nfc_code=?,ctr_rfid_code=?,ctr_blocked_tools=?,ctr_whs=?,ctr_terms=? where ctr_pwsk_ref=?")) {
			statement.bindString(1, this.getMnemonic());        // CTR_MNEMONIC
			statement.bindString(2, this.getDescription());     // CTR_DESCRIPTION
			statement.bindLong(3, this.getGroupRef());          // CTR_GROUP_REF
			statement.bindLong(4, this.getDepartmentRef());     // CTR_DEPARTMENT_REF
			statement.bindLong(5, this.getWorkplaceRef());      // CTR_WORKPLACE_REF
			statement.bindLong(6, this.getCostCenterRef());     // CTR_COST_CENTER_REF
			statement.bindString(7, this.getBarcode());         // CTR_BARCODE
			statement.bindString(8, this.getUhfCode());         // CTR_UHF_CODE
			statement.bindString(9, this.getRfidCode());        // CTR_NFC_CODE
			statement.bindString(10, this.getRfidCode());       // CTR_RFID_CODE
			statement.bindLong(11, PwskUtils.toInteger(this.canIssueBlockedItems()));   // CTR_CAN_ISSUE_BLOCKED_TOOLS
			statement.bindString(12, this.getWorkplaceHealthAndSafety().toString());    // CTR_WHS
			statement.bindString(13, this.getTerms().toString());                       // CTR_TERMS
			statement.bindLong(14, this.getPwskRef());          // CTR_PWSK_REF

            return(statement.executeUpdateDelete());
		}
	}

	/**
	 * Rewrites only the WHS column of the row with this reference and leaves all other columns as
	 * they are.
	 */
	public int updateWHS(SQLiteDatabase db) {
		try (SQLiteStatement statement=
			db.compileStatement("update contractors set ctr_whs=? where ctr_pwsk_ref=?")) {
			statement.bindString(1, this.getWorkplaceHealthAndSafety().toString()); // CTR_WHS
			statement.bindLong(2, this.getPwskRef());          // CTR_PWSK_REF

			return(statement.executeUpdateDelete());
		}
	}

	/**
	 * Deletes every row with this reference and returns how many were removed.
	 */
	@Override
	public int delete(SQLiteDatabase db) {
		try (SQLiteStatement statement=
			db.compileStatement("delete from contractors where ctr_pwsk_ref=?")) {
			statement.bindLong(1, this.getPwskRef());  // CTR_PWSK_REF

			return(statement.executeUpdateDelete());
		}
	}

	public long getGroupRef() {
		return this.groupRef;
	}

	public void setGroupRef(final long groupRef) {
		this.groupRef = groupRef;
	}

	public long getDepartmentRef() {
		return this.departmentRef;
	}

	public void setDepartmentRef(final long departmentRef) {
		this.departmentRef = departmentRef;
	}

	public long getWorkplaceRef() {
		return this.workplaceRef;
	}

	public void setWorkplaceRef(final long workplaceRef) {
		this.workplaceRef = workplaceRef;
	}

	public long getCostCenterRef() {
		return this.costCenterRef;
	}

	public void setCostCenterRef(final long costCenterRef) {
		this.costCenterRef = costCenterRef;
	}

	public boolean canIssueBlockedItems() {
		return(this.canIssueBlockedItems);
	}

	public void setCanIssueBlockedItems(final boolean canIssueBlockedItems) {
		this.canIssueBlockedItems= canIssueBlockedItems;
	}

	public JSONArray getWorkplaceHealthAndSafety() {
		return(this.workplaceHealthAndSafety);
	}

	/**
	 * null becomes a new empty array, so the stored value serializes as "[]" rather than causing
	 * an exception in insert or update.
	 */
	public void setWorkplaceHealthAndSafety(final JSONArray workplaceHealthAndSafety) {
		this.workplaceHealthAndSafety= (workplaceHealthAndSafety == null) ? new JSONArray() : workplaceHealthAndSafety;
	}

	public JSONArray getTerms() {
		return(this.terms);
	}

	public void setTerms(final JSONArray terms) {
		this.terms= (terms == null) ? new JSONArray() : terms;
	}
}
