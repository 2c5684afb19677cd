/*
 * Base for the local-database models: it holds the identifiers and codes they all share and gives
 * default, do-nothing persistence methods that subclasses override. Each constructor first calls
 * clear and then fills the fields from JSON, from a cursor, or from the first row of a query run
 * on the readable database. Because clear and setFields are overridden, subclass versions run from
 * inside these constructors. The string setters turn null into "", so getters never return null
 * once clear has run.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.DatabaseRecord;
import pl.com.rennemex.android.pwsk.database.DatabaseTable;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class BaseModel implements DatabaseTable, DatabaseRecord {
	private final static String TAG=
		"BaseModel";
    /**
     * -1 means the object has no local row yet; clear sets that value.
     */
    private long recordId;

    private long innerRef;

	private long recordUID;
	private long pwskRef;

	private String barcode;
	private String uhfCode;
	private String nfcCode;
	private String rfidCode;

    private String mnemonic;
    private String description;

	public BaseModel() {
		clear();
	}

	public BaseModel(final JSONObject jsonObject) {
		clear();

		setFields(jsonObject);
	}

	public BaseModel(final Cursor cursor) {
		clear();

		setFields(cursor);
	}

	/**
	 * Only the first row of the result is used; an empty result leaves the object cleared, and the
	 * cursor is closed by the try-with-resources block.
	 */
	public BaseModel(String query, String[] queryArgs) {
		clear();

		try (Cursor cursor= new SQLAccess(Database.getReadable()).
				rawQuery(TAG, query, queryArgs)) {
			if (cursor.moveToFirst()) {
				setFields(cursor);
			}
		}
	}

	@Override
	public void clear() {
		// The identifiers get -1 and the references get 0, so isNullPwskRef is true for a cleared
		// object.
		setRecordId(-1L);
		setRecordUID(-1L);
		setInnerRef(0L);
		setPwskRef(0L);

		setMnemonic(null);
		setDescription(null);
		setBarcode(null);
		setUhfCode(null);
		setRfidCode(null);
	}

	@Override
    public boolean isNullPwskRef() {
        return(this.getPwskRef() == 0L);
    }

	@Override
	public void refreshRecord(SQLiteDatabase db) {
	}

	@Override
	public void setFields(final JSONObject jsonObject) {
		clear();

		// A key that is missing gives "" through optString, and the setters keep it as "".
		if (jsonObject != null) {
			setUhfCode(jsonObject.optString("RFID_UHF"));
			setRfidCode(jsonObject.optString("RFID"));
			setBarcode(jsonObject.optString("BARCODE"));
		}
	}

	@Override
	public void setFields(final Cursor cursor) {
		// Only resets the fields; subclasses map their own columns after calling this.
		clear();
	}

	@Override
	public void copyFields(final Object object) {
		// Resets first, so when the object passed in is not a BaseModel the result is a cleared
		// object.
		clear();

    	if (object instanceof BaseModel) {
			final BaseModel model= (BaseModel)object;

			setRecordId(model.getRecordId());
			setRecordUID(model.getRecordUID());
			setInnerRef(model.getInnerRef());
			setPwskRef(model.getPwskRef());

			setMnemonic(model.getMnemonic());
			setDescription(model.getDescription());
			setUhfCode(model.getUhfCode());
			setRfidCode(model.getRfidCode());
			setBarcode(model.getBarcode());
		}
	}

	/**
	 * The default persistence methods below do nothing and return null or 0; subclasses that store
	 * data override them.
	 */
	@Override
	public JSONObject toJSON(final String parentTableName) {
		return(null);
	}

	@Override
	public long insert(SQLiteDatabase db, boolean update) {
		return(0L);
	}

	@Override
	public int update(SQLiteDatabase db, boolean refresh) {
		return(0);
	}

	@Override
	public int delete(SQLiteDatabase db) {
		return(0);
	}

	/**
	 * Subclasses that override this return super.sync, so the result is the remote reference and
	 * not the local row id.
	 */
	@Override
    public long sync(final SQLiteDatabase db) {
        return(this.getPwskRef());
    }

	@Override
	public long insertIfNotExists(SQLiteDatabase db, boolean update) {
		return(0L);
	}

    public long getRecordId() {
        return(this.recordId);
    }

    public void setRecordId(long recordId) {
        this.recordId= recordId;
    }

	public long getRecordUID() {
		return(this.recordUID);
	}

	public void setRecordUID(final long recordUID) {
		this.recordUID= recordUID;
	}

	public long getInnerRef() {
		return(this.innerRef);
	}

	public void setInnerRef(final long innerRef) {
		this.innerRef= innerRef;
	}

    public long getPwskRef() {
        return(this.pwskRef);
    }

	public String getPwskRefString() {
		return(Long.toString(this.pwskRef));
	}

    public void setPwskRef(long pwskRef) {
        this.pwskRef= pwskRef;
    }

    public String getDescription() {
        return(this.description);
    }

    public void setDescription(String description) {
        this.description= (description == null ? "" : description.trim());
    }

	public String getMnemonic() {
		return(this.mnemonic);
	}

	public void setMnemonic(String mnemonic) {
		this.mnemonic= (mnemonic == null ? "" : mnemonic.trim());
	}

	public String getBarcode() {
		return(this.barcode);
	}

	public void setBarcode(String barcode) {
		this.barcode= (barcode == null ? "" : barcode.trim());
	}

	public String getUhfCode() {
		return(this.uhfCode);
	}

	public void setUhfCode(String uhfCode) {
		// Uppercases and then trims, so " ab1 " is stored as "AB1"; the other code setters do not
		// change case.
		this.uhfCode= (uhfCode == null ? "" : uhfCode.toUpperCase().trim());
	}

	public String getRfidCode() {
		return(this.rfidCode);
	}

	public void setRfidCode(String rfidCode) {
		// Unlike the other string setters, this one does not trim.
		this.rfidCode= (rfidCode == null ? "" : rfidCode);
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits, so the references 1 and 4294967297 give the same
		// hash value.
		return((int)getPwskRef());
	}

	@Override
	public String toString() {
		return(getDescription());
	}
}
