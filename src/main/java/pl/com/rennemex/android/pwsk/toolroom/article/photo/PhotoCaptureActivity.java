/*
 * Extends the camera capture screen so that each saved image is recorded as a photo of the current
 * article, and a device key can trigger a shot. After the base class handles the saved image, a
 * background thread inserts the image URI, linked to the article held in ArticleContext, inside a
 * transaction. The row is kept only when the insert reports success.
 */
package pl.com.rennemex.android.pwsk.toolroom.article.photo;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.camera.CameraPhotoCaptureActivity;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticlePhotoModel;

public class PhotoCaptureActivity extends CameraPhotoCaptureActivity {

	private static final String TAG = PhotoCaptureActivity.class.getSimpleName ();


	@Override
	public void handleImageSaved (final Uri uri) {

		super.handleImageSaved (uri);

		// photo captured successfully - save photo reference to the database
		final ExecutorService executorService = Executors.newSingleThreadExecutor ();
		// The insert runs on its own single-thread executor, so the database write happens off the
		// thread that called handleImageSaved.
		executorService.execute (
			new PwskHandlerRunnable (null) {

				@Override
				public void run () {
					// The base runnable's run is called before any of this method's own work.
					super.run ();

					// A null URI means there is nothing to record, so no transaction is opened.
					if (uri != null) {

						final SQLiteDatabase sqld = Database.getWritable ();
						sqld.beginTransaction ();

						try {

							// The photo is linked to whichever article ArticleContext holds at the
							// moment this runnable executes.
							final ArticlePhotoModel photoModel = new ArticlePhotoModel (ArticleContext.getArticleDetails ().getPwskRef (), uri.toString ());

							// A result of -1 or lower counts as failure, so the transaction is not
							// marked successful and endTransaction rolls the insert back.
							if (photoModel.insert (sqld, true) > -1)
								sqld.setTransactionSuccessful ();

						} catch (Exception e) {

							PwskTracer.logDebug (TAG, PwskUtils.getExceptionMessage (e));

						} finally {

							// endTransaction sits in finally so the transaction is closed even
							// when building or inserting the model throws.
							sqld.endTransaction ();
						}
					}

				}
			}
		);
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		// Whether a key counts as the UHF key depends on the device type. Returning true consumes
		// the key, so the base class's key handling is skipped for it.
		if (PwskDeviceUtils.isUHFKeyCode (ToolroomUtils.getDeviceTypeInt (this), keyCode)) {
			takePicture ();
			return true;
		} else
			return super.onKeyUp (keyCode, event);
	}
}
