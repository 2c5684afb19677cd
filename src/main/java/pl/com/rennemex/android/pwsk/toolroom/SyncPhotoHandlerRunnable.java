/*
 * Uploads the rows of article_photos to the server in packets and deletes the rows, with their
 * files, that the server accepts. run first prunes rows whose photo file is missing or whose
 * article has a null ref. It then serializes the remaining rows, posts each full batch, and posts
 * any remainder at the end. Progress and outcome go to the handler as SYNC_MESSAGE and
 * SYNC_PHOTO_* codes. Cancellation is checked through isCanceled, which also reads the
 * "sync.cancelled" preference.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.channel.ChannelService;
import pl.com.rennemex.android.pwsk.toolroom.channel.ResponseExportPhotoModel;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticlePhotoModel;

public final class SyncPhotoHandlerRunnable extends PwskHandlerRunnable {
	/**
	 * Largest number of photo entries per POST; for example, 23 rows are sent as 10, 10 and 3.
	 */
	static private final int JSON_PACKET_SIZE = 10;

	private final String TAG = SyncPhotoHandlerRunnable.class.getSimpleName();

	private final Context context;

	public SyncPhotoHandlerRunnable(Context context, Handler handler)
	{
		super(handler);
		this.context = context;
	}

	/**
	 * On cancellation it sends SYNC_PHOTO_CANCELLED and detaches the handler. Callers test it in
	 * loop conditions, so any of those checks can be the one that reports the cancel.
	 */
	public boolean isCanceled()
	{
		if (super.isCanceled() || PwskUtils.getPreference(context).getBoolean("sync.cancelled", false))
		{
			sendMessage(ToolroomConstant.SYNC_PHOTO_CANCELLED);

			setHandler(null);
			return true;
		}
		else
			return false;
	}

	private void sendPhotosPacket(@NonNull JSONArray content) throws Exception
	{
		// The body carries the export version (0 when the preference is unset), the device key and
		// name, and the batch under NARZPRZFOTO.
		PwskHttpResponse response = PwskHttpHelper.postHttpContent(3000, ChannelService.buildSyncPhotoUpload(context),
			(new JSONObject())
				.put("WERSJA", PwskUtils.getPreference(context).getLong("sync.export.version", 0L))
				.put("STANOWISKO_UUID", ToolroomUtils.getAppPrivateKey(context))
				.put("STANOWISKO_OPIS", ToolroomUtils.getAppDeviceName(context))
				.put("NARZPRZFOTO", content).toString());

		// A non-zero result becomes an exception, which run catches and reports as
		// SYNC_PHOTO_EXCEPTION.
		if (response.getResult() != 0)
			throw new Exception(response.getMessage());

		JSONArray photos = response.getContent().optJSONArray("NARZPRZFOTO");
		// Without a reply array nothing is deleted, so these photos stay and are sent again on a
		// later run.
		if (photos == null) return;

		SQLiteDatabase db = Database.getWritable();
		// All deletions of one reply share a transaction, and it is marked successful even when
		// cancellation stops the loop, so rows already deleted stay deleted.
		db.beginTransaction();
		try
		{
			int count = photos.length();
			for (int i = 0; ((i < count) && (! isCanceled())); i++)
			{
				ResponseExportPhotoModel packet = new ResponseExportPhotoModel(photos.getJSONObject(i));
				// Entries with a non-zero result keep their row; a file is deleted only when its
				// row delete affected at least one row.
				if (packet.getResult() != 0) continue;
				ArticlePhotoModel articlePhotoModel = new ArticlePhotoModel(packet.getRecordID());
				if (articlePhotoModel.delete(db) <= 0) continue;
				File file = articlePhotoModel.getPhotoFile();
				if (file != null) PwskUtils.ignore(file.delete());
			}
			db.setTransactionSuccessful();
		}
		finally { db.endTransaction(); }
	}

	public void run()
	{
		super.run();

		sendMessage(ToolroomConstant.SYNC_MESSAGE, context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_photo_starting));

		SQLiteDatabase writableDB = Database.getWritable();
		// Pruning errors are only logged, and the upload still goes ahead.
		try (Cursor cursor = new SQLAccess(writableDB).rawQuery(TAG, "select * from article_photos", null))
		{
			if (cursor.moveToFirst()) do
			{
				// The cursor position is zero-based, so the first row reports 1.
				sendMessage(ToolroomConstant.SYNC_MESSAGE, "NARZPRZFOTO_PK." + (cursor.getPosition() + 1));
				ArticlePhotoModel model = new ArticlePhotoModel(cursor);
				ArticleDetailsModel details = new ArticleDetailsModel(model.getArticleRef());
				File file = model.getPhotoFile();
				boolean removeRecord = ((file == null) || (! file.exists()) || details.isNullPwskRef());
				if (removeRecord && (model.delete(writableDB) > 0) && (file != null)) PwskUtils.ignore(file.delete());
			} while (cursor.moveToNext());
		}
		catch (Exception ex) { PwskTracer.logDebug(TAG, ex.toString()); }

		JSONArray content = new JSONArray();
		try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from article_photos", null))
		{
			if (cursor.moveToFirst())
			{
				do
				{
					ArticlePhotoModel model = new ArticlePhotoModel(cursor);
					sendMessage(ToolroomConstant.SYNC_MESSAGE, "NARZPRZ_PK." + model.getArticleRef());
					JSONObject pktJSON = model.toJSON(null);
					if (pktJSON != null) content.put(pktJSON);
					// A null JSON entry is skipped and does not count toward the batch size.
					if ((! isCanceled()) && (content.length() == JSON_PACKET_SIZE))
					{
						sendPhotosPacket(content);
						content = new JSONArray();
					}
				} while (! isCanceled() && cursor.moveToNext());

				// Sends the partial last batch.
				if ((! isCanceled()) && (content.length() > 0))
					sendPhotosPacket(content);
			}

			if (isCanceled())
				sendMessage(ToolroomConstant.SYNC_PHOTO_CANCELLED);
			else
				sendMessage(ToolroomConstant.SYNC_PHOTO_COMPLETED);
		}
		catch (Exception ex)
		{
			PwskTracer.logDebug(TAG, ex.toString());
			sendMessage(ToolroomConstant.SYNC_PHOTO_EXCEPTION, PwskUtils.getExceptionMessage(ex));
		}
	}
}
