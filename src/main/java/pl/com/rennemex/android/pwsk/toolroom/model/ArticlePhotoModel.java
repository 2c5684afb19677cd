/*
 * Keeps one article photo, meaning an article reference and a file URI, in the local
 * article_photos table and turns it into JSON for sending. A row is loaded either by record id,
 * through the query constructor of BaseModel, or from a cursor passed in, and both routes end in
 * setFields. toJSON reads the image file named by the URI and sends it as Base64 text, so the file
 * must still exist when the photo is exported. Fields declared here have no initializers, because
 * BaseModel constructors call the overridden clear and setFields before this class's own
 * initialization runs.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.database.ArticlePhotoTable;

public class ArticlePhotoModel extends BaseModel implements ArticlePhotoTable {
	private final String TAG=
		"ArticlePhotoModel";
	private long articleRef;
	private String photoURI;

	public ArticlePhotoModel(final long articleRef,
							 final String photoURI) {
		super();

		this.articleRef = articleRef;
		this.photoURI = photoURI;
	}

	/**
	 * Loads the row whose _id matches; if there is no such row, the object keeps the cleared
	 * state: record id -1, article reference 0 and an empty URI.
	 */
	public ArticlePhotoModel(final long recordId) {
		super("select * from article_photos where _id=?",
			new String[] {Long.toString(recordId)}
		);
	}

	public ArticlePhotoModel(final Cursor cursor) {
		super(cursor);
	}

	@Override
	public void clear() {
		super.clear();

		setArticleRef(0L);
		setPhotoURI(null);
	}

	/**
	 * The cursor's column 0 is taken as the row id, so queries passed in must select _id first; a
	 * row with a null aph_article_ref leaves the object cleared.
	 */
	@Override
	public void setFields(Cursor cursor) {
		super.setFields(cursor);

		if (cursor != null) {
			if (cursor.getColumnIndexOrThrow("aph_article_ref") != -1) {
				if (!cursor.isNull(cursor.getColumnIndexOrThrow("aph_article_ref"))) {
					setRecordId(cursor.getLong(0));
					setArticleRef(cursor.getLong(cursor.getColumnIndexOrThrow("aph_article_ref")));
					setPhotoURI(cursor.getString(cursor.getColumnIndexOrThrow("aph_uri")));
				}
			}
		}
	}

	/**
	 * Returns null when the stored URI is empty or has no path, so callers must check for null
	 * before they use the file.
	 */
	public File getPhotoFile() {
		File photoFile = null;

		if (this.getPhotoURI().isEmpty() == false) {
			Uri photoUri = Uri.parse(this.getPhotoURI());
			if (photoUri != null) {
				if (photoUri.getPath() != null) {
					photoFile = new File(photoUri.getPath());
				}
			}
		}

		return(photoFile);
	}

	/**
	 * Returns null when there is no file, the image cannot be decoded, encoding fails or any
	 * exception occurs, so a null result means the photo cannot be sent.
	 */
	@Override
	public JSONObject toJSON(final String parentTableName) {
		JSONObject jsonObject= null;

		try {
			final File photoFile= getPhotoFile();

			if (photoFile != null) {
				Bitmap bitmap= BitmapFactory.decodeFile(photoFile.getPath());

				if (bitmap != null) {
					final String encodedImage= PwskUtils.convertBitmapToBase64(bitmap);

					if (encodedImage != null) {
						jsonObject= new JSONObject().
							put(ArticlePhotoJSON.JSON_PHOTO_ID, getRecordId()).
							put(ArticlePhotoJSON.JSON_ARTICLE_DETAIL_REF, getArticleRef()).
							put(ArticlePhotoJSON.JSON_PHOTO, encodedImage);
					}
				}
			}
		} catch (Exception ex) {
			PwskTracer.logDebug(TAG, ex.toString());
		}

		return(jsonObject);
	}

	/**
	 * The update flag is not used here; every call inserts a new row and stores the new row id,
	 * which is -1 if the insert fails.
	 */
	@Override
	public long insert(SQLiteDatabase db, boolean update) {
		try (SQLiteStatement statement=
			db.compileStatement("insert into article_photos (aph_article_ref,aph_uri) values (?,?)")) {
			statement.bindLong(1, getArticleRef()); // APH_ARTICLE_REF
			statement.bindString(2, getPhotoURI()); // APH_PHOTO_URI

			setRecordId(statement.executeInsert());

			return(getRecordId());
		}
	}

	/**
	 * Deletes by local row id, so it only works after insert or a load has set the record id.
	 */
	@Override
	public int delete(SQLiteDatabase db) {
		try (SQLiteStatement statement=
			db.compileStatement("delete from article_photos where _id=?")) {
			statement.bindLong(1, getRecordId()); // APH_ROWID

			return(statement.executeUpdateDelete());
		}
	}

	public long getArticleRef() {
		return this.articleRef;
	}

	public void setArticleRef(final long articleRef) {
		this.articleRef = articleRef;
	}

	public String getPhotoURI() {
		return this.photoURI;
	}

	/**
	 * Any URI that PwskUtils.isValidURI rejects, null included, is stored as "", which keeps
	 * getPhotoURI non-null for getPhotoFile and for bindString in insert.
	 */
	public void setPhotoURI(final String photoURI) {
		this.photoURI= !PwskUtils.isValidURI(photoURI) ? "" : photoURI;
	}
}
