/*
 * Shows the contents of report.txt from the app's external files directory and lets the user save
 * a copy to the root of public external storage. The file is read on a background thread, and the
 * text is posted to the view through runOnUiThread. The copy runs on the UI thread after a storage
 * permission check, which may open system settings instead.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.databinding.SyncReportBinding;

@SuppressWarnings("WeakerAccess")
public class SyncReportActivity extends PwskBaseActivity {
	public static final String TAG = SyncReportActivity.class.getSimpleName();

	private SyncReportBinding binding;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = SyncReportBinding.inflate(getLayoutInflater());
		binding.reportContent.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_wait);
		binding.reportCopy.setOnClickListener((view) -> copyToFolder());
		PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
		setContentView(binding.getRoot());

		// The runnable gets a null handler and is used only as a background task.
		Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(null) {
			@Override public void run() {
				super.run();

				File file = new File(getExternalFilesDir(null), "report.txt");
				if (! file.exists())
				{
					runOnUiThread(() -> binding.reportContent.setText(R.string.sync_no_report));
					return;
				}

				try (BufferedReader reader = new BufferedReader(new FileReader(file)))
				{
					String line;
					StringBuilder buffer = new StringBuilder();
					while ((line = reader.readLine()) != null) buffer.append(line).append(System.lineSeparator());
					runOnUiThread(() -> binding.reportContent.setText(buffer.toString()));
				}
				catch (Exception ex)
				{
					runOnUiThread(() -> binding.reportContent.setText(PwskUtils.getExceptionMessage(ex)));
				}
			}
		});
	}

	/**
	 * Returns true only when access is already granted. Otherwise it shows a toast, opens settings
	 * and returns false, so the user must press copy again after granting. On R and later the
	 * general all-files screen is the fallback if the app-specific one cannot be started.
	 */
	private boolean isStoragePermissionGranted()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if (! Environment.isExternalStorageManager())
			{
				try
				{
					Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_sdcard_permission_missing, Toast.LENGTH_SHORT).show();
					startActivity(
						(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION))
						.setData(Uri.fromParts("package", getPackageName(), null))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					);
				}
				catch (Exception ex)
				{
					startActivity(
						(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					);
				}
				return false;
			}
			return true;
		}
		else
		{
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_sdcard_permission_missing, Toast.LENGTH_SHORT).show();
				startActivity(
					(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
						.setData(Uri.fromParts("package", getPackageName(), null))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				);
				return false;
			}
			return true;
		}
	}

	private void copyToFolder()
	{
		if (! isStoragePermissionGranted()) return;

		// The name is built from the current time, so each copy gets its own file.
		String filename = "report_" + PwskUtils.millisecondsToDateTimeString2(Calendar.getInstance().getTimeInMillis()) + ".txt";
		// false opens the file to overwrite rather than append.
		try (FileOutputStream stream = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(""), filename), false))
		{
		    // Saves whatever the view shows, which may still be the wait text, the no-report text
		    // or an error message.
		    byte[] bytes = (binding.reportContent.getText().toString()).getBytes(StandardCharsets.UTF_8);
		    stream.write(bytes);
			stream.flush();

			Toast.makeText(this, getString(R.string.sync_report_saved) + System.lineSeparator() + filename, Toast.LENGTH_SHORT).show();
		}
		catch (IOException ex)
		{
			Toast.makeText(this, PwskUtils.getExceptionMessage(ex), Toast.LENGTH_SHORT).show();
			PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
		}
	}
}
