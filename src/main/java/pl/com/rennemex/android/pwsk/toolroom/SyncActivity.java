/*
 * Runs a synchronization on a background single-thread executor and shows its progress on screen.
 * The worker reports through a Handler bound to the main looper, which updates the progress views
 * or ends the run through onSyncExit. Cancellation works by a shared preference flag: back, home
 * and the cancel button set "sync.cancelled", and the worker runnables read it. onSyncExit reads
 * local tables to set the module-location flag and store "sync.problem". It then finishes, starts
 * a photo upload that reports to the same handler, or shows a blocking error dialog.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.SyncProgressBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;

public final class SyncActivity extends PwskBaseActivity {
	private final String TAG = SyncActivity.class.getSimpleName();

	private SyncProgressBinding binding;
	private AlertDialog dialog;
	private Context context;
	/**
	 * Created in the constructor rather than in onCreate, so it already exists when onCreate
	 * passes it to the worker; the main looper makes every message run on the UI thread.
	 */
	private final Handler handler;

	public SyncActivity()
	{
		super();
		handler = new Handler(Looper.getMainLooper())
		{
			@Override public void handleMessage(@NonNull Message message)
			{
				// A non-string payload becomes an empty string, so failure codes fall back to a
				// resource text; for example, SYNC_EXPORT_FAILURE with a null obj shows
				// pwsk_export_failure.
				String str = (message.obj instanceof String) ? (String) message.obj : "";
				switch (message.what)
				{
				case ToolroomConstant.SYNC_COMPLETED:
						// A null message selects the success path in onSyncExit (toast, then
						// finish or photo upload); any non-null text leads to the error dialog.
						onSyncExit(null);
						return;
				case ToolroomConstant.SYNC_CANCELLED:
						onSyncExit(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled));
						return;
				case ToolroomConstant.SYNC_EXCEPTION:
						onSyncExit(str.isEmpty() ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_failure_unknown) : str);
						return;
				case ToolroomConstant.SYNC_EXPORT_FAILURE:
						onSyncExit(str.isEmpty() ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_export_failure) : str);
						return;
				case ToolroomConstant.SYNC_IMPORT_FAILURE:
						onSyncExit(str.isEmpty() ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_import_failure) : str);
						return;
				case ToolroomConstant.SYNC_IN_PROGRESS:
						// Payloads that are not SyncProgress are dropped; the maximum is set
						// before the progress so the current value is measured against the new
						// range.
						if (message.obj instanceof ToolroomUtils.SyncProgress)
						{
							final ToolroomUtils.SyncProgress syncProgress = (ToolroomUtils.SyncProgress)message.obj;
							runOnUiThread(() ->
							{
								binding.syncMessage.setText(syncProgress.getText());
								binding.syncProgress.setMax(syncProgress.getMaxValue());
								binding.syncProgress.setProgress(syncProgress.getCurrentValue());
							});
						}
						return;
				case ToolroomConstant.SYNC_MESSAGE:
						// An empty text leaves the previous message on screen.
						if (! str.isEmpty()) binding.syncMessage.setText(str);
						return;
				case ToolroomConstant.SYNC_PHOTO_COMPLETED:
						// Every photo outcome ends with RESULT_OK, because the photo phase is
						// started only from the success path of onSyncExit; only the toast
						// differs.
						setResult(RESULT_OK);
						finish();
						return;
				case ToolroomConstant.SYNC_PHOTO_EXCEPTION:
						if (! str.isEmpty()) Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						return;
				case ToolroomConstant.SYNC_PHOTO_CANCELLED:
						Toast.makeText(context, getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						return;
				default:
						// Unknown codes fall through to the default Handler behaviour.
						super.handleMessage(message);
				}
			}
		};
	}

	/**
	 * Back never leaves this screen; it only requests cancellation, and the flag check makes
	 * repeated presses do nothing more.
	 */
	public void onMyBackPressed()
	{
		if (! PwskUtils.getPreference(context).getBoolean("sync.cancelled", false))
		{
			binding.actionCancel.setEnabled(false);
			binding.syncMessage.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancellation);
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sync.cancelled",true).apply();
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The callback is enabled from the start, so it consumes every back press; the activity
		// closes only through handler messages or the dialog button.
		getOnBackPressedDispatcher().addCallback(this,
			new OnBackPressedCallback(true)
			{
				@Override public void handleOnBackPressed()
				{
					onMyBackPressed();
				}
			}
		);

		// Kept for the toasts and preference reads done later inside handler callbacks.
		context = this;

		binding = SyncProgressBinding.inflate(getLayoutInflater());

		PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

		setContentView(binding.getRoot());

		binding.actionCancel.setEnabled(true);
		// Same effect as back but without checking the flag; disabling the button is what stops
		// repeat requests.
		binding.actionCancel.setOnClickListener((view) -> runOnUiThread(() ->
		{
			binding.actionCancel.setEnabled(false);
			binding.syncMessage.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancellation);
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sync.cancelled",true).apply();
		}));
		binding.syncMessage.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_starting);

		// Reset before the worker starts so a cancel or problem flag left by an earlier run is not
		// seen by this one; apply updates the in-memory preferences at once.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putBoolean("sync.cancelled", false)
			.putBoolean("sync.problem", false)
			.putString("sync.file.name", "inputdata.0.json")
			.apply();

		// A new executor per onCreate, so a recreated activity starts another sync.
		Executors.newSingleThreadExecutor().execute(new SyncHandlerRunnable(this, handler));
	}

	protected void onPause()
	{
		super.onPause();
		// The dialog is hidden on pause so that it is never shown against a paused activity, and
		// it is shown again on resume.
		if ((dialog != null) && dialog.isShowing())
		    dialog.dismiss();
	}

	protected void onResume()
	{
		super.onResume();
		if ((dialog != null) && ! dialog.isShowing())
			dialog.show();
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onMyBackPressed();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * RESULT_OK is set first; only the dialog's OK button later replaces it with RESULT_CANCELED.
	 */
	public void onSyncExit(String message)
	{
		setResult(RESULT_OK);

		SQLAccess access = new SQLAccess(Database.getReadable());

		// w pierwszej kolejnoci sprawdzamy czy istniej lokalizacje moduowe
		// jeeli nie ma to znaczy e moduu magazynowego nie instalujemy
		DocumentContext.setModuleLocationInstalled(! access.isQueryEmpty("select * from locations where loc_pwsk_ref>0", null));

		// sprawdzanie czy mamy jakie problemy z tworzeniem dokumentw
		access = new SQLAccess(Database.getReadable());
		// A problem is any tool card header or detail, or any document or item, flagged with 1;
		// the left joins still match headers and items that have no joined row.
		boolean synchronizationProblems = (! access.isQueryEmpty("select * from tool_card_headers left join tool_card_details on (tcd_card_master=tch_pwsk) where (tch_problem=1) or (tcd_problem=1)", null))
			|| (! access.isQueryEmpty("select * from document_items left join documents on (doc_pwsk_ref=di_document) where (di_problem=1) or (doc_problem=1)", null));

		PwskUtils.getPreference(this).edit().putBoolean("sync.problem", synchronizationProblems).apply();

		if (message == null)
		{
			Toast.makeText(
				context,
				synchronizationProblems ? pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed_with_problems : pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed,
				Toast.LENGTH_SHORT
			).show();

			// With no rows in article_photos the activity finishes now; otherwise the photo
			// runnable's completion messages finish it.
			if ((new SQLAccess(Database.getReadable())).isQueryEmpty("select * from article_photos", null))
				finish();
			else
				Executors.newSingleThreadExecutor().execute(new SyncPhotoHandlerRunnable(this, handler));
			return;
		}

		// Stored in the field so onPause and onResume can hide and reshow it; not cancelable, so
		// only the OK button closes it and the activity.
		dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
			.setTitle(R.string.action_menu_synchronization)
			.setIcon(R.mipmap.synchronization)
			.setMessage(message.isEmpty() ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_failure_unknown) : message)
			.setCancelable(false)
			.setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_ok, (a, b) ->
			{
				setResult(RESULT_CANCELED);
				finish();
			})
			.show();
	}
}
