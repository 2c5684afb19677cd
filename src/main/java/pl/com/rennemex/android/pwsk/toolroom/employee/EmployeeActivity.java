/*
 * Shows contractor records from the local database as an employee list, filtered by typed text, a
 * camera barcode, an NFC tag id or a UHF tag read by the collector. Every input path ends in
 * refresh(source, condition), which queries on a background thread, posts the rows to the main
 * thread and messages the main-looper dispatcher, which then updates the title, the empty view and
 * the input error. Swiping a row right stores it in EmployeeContext and opens the articles list.
 * On return, the last source and condition, also kept in EmployeeContext, are queried again. The
 * collector is bound to the dispatcher in onResume, and the scanner and NFC reader mode are
 * stopped on pause and on back.
 */
package pl.com.rennemex.android.pwsk.toolroom.employee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.BaseRunnable;
import pl.com.rennemex.android.pwsk.ListDividerDecoration;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.toolroom.Constant;
import pl.com.rennemex.android.pwsk.device.camera.CameraBarcodeActivity;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.device.nfc.NFCTools;
import pl.com.rennemex.android.pwsk.toolroom.Function;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.SharedParams;
import pl.com.rennemex.android.pwsk.toolroom.adapter.EmployeesListAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.EmployeesListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;

@SuppressWarnings("Convert2Lambda")
public class
EmployeeActivity extends AppCompatActivity
{
	// section: debugger interface
	private final String TAG = "EmployeeActivity";

	// section: activity's data and resources
	private Context context;

	// section: data bind and data holder
	private EmployeesListBinding contentView;

	// section: Handler
	private final Handler dispatcher = new Handler(Looper.getMainLooper())
	{
		@Override
		public void
		handleMessage(@NonNull Message message)
		{
			// Only a String payload is kept as text; a tag model or any other object leaves text
			// null, so the cases below check the type they need.
			String text = message.obj instanceof String ? (String) message.obj : null;

			switch (message.what) {
				// toast message
				case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
					if (text != null && !text.isEmpty())
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					break;
				// tag read by the collector
				case CollectorDeviceInterface.STATE_SCANNER_TAG:
					if (message.obj instanceof CollectorTagModel) {
						CollectorTagModel model = (CollectorTagModel) message.obj;
						// RFID mode 0 filters by the tag's TID, and any other mode by its EPC;
						// both go to refresh as source 3, which matches ctr_uhf_code.
						onFilterByScanAction(SharedParams.getRfidMode(context) == 0 ? model.getTID() : model.getEPC());
					}
					break;
				// list item added
				case Constant.employeesListBuildInProgress:
					// Sent once per row while the cursor is read, so the empty view doubles as a
					// progress line showing the row just loaded.
					contentView.empty.setVisibility(View.VISIBLE);
					contentView.empty.setText(text);
					break;
				// list updated
				case Constant.employeesListBuildCompleted:
					// The adapter's list has already been replaced on the main thread before this
					// message is handled, so the count reflects the new query.
					final int count = getListAdapter().getItemCount();
					// The count prefix appears only above one row: 5 rows give "[5] " before the
					// title, while 1 or 0 rows show the bare title.
					setTitle((count > 1 ? "[" + count + "] " : "").concat(getString(R.string.action_menu_employees)));
					getListAdapter().notifyDataSetChanged();
					contentView.empty.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
					contentView.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
					contentView.inputLayout.setError(null);
					// With no rows, the input shows a no-employee error and the empty view stays
					// visible with the empty-list text.
					if (count < 1)
						contentView.inputLayout.setError(getString(R.string.no_employee_error));
					break;
				default:
					super.handleMessage(message);
					break;
			}
		}
	};

	// section: activity result launchers
	@SuppressLint("NotifyDataSetChanged")
	private final ActivityResultLauncher<Intent> startArticlesActivity = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		(ActivityResult result) ->
			refresh( EmployeeContext.source, EmployeeContext.condition )
	);
	/**
	 * Camera result: on RESULT_OK the code is put in the input and filtered as source 1
	 * (ctr_barcode); otherwise the camera's exception text becomes the input error. A null result
	 * intent is ignored.
	 */
	private final ActivityResultLauncher<Intent> startActivityForBarcodeRequest = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		(ActivityResult result) -> {
			if (result.getData() != null) {
				if (result.getResultCode() == RESULT_OK) {
					contentView.input.requestFocus();
					contentView.input.setText(result.getData().getStringExtra(CameraBarcodeActivity.EXTRA_CAMERA_RESULT));
					onFilterByBarcodeAction();
				}
				else
					contentView.inputLayout.setError(result.getData().getStringExtra(CameraBarcodeActivity.EXTRA_CAMERA_EXCEPTION));
			}
		}
	);

	// section: swipe action
	final private Paint touchSwipePaint = new Paint();
	/**
	 * Icon, paint and left offset are built once in onCreate and reused on every swipe frame by
	 * onChildDraw.
	 */
	private Bitmap touchSwipeIcon;
	private int touchSwipeShift;
	private RecyclerView getListView()
	{
		return contentView.recycler;
	}
	/**
	 * Valid only after refresh has set an EmployeesListAdapter; before the first refresh the
	 * recycler has no adapter.
	 */
	private EmployeesListAdapter getListAdapter() {return (EmployeesListAdapter) getListView().getAdapter(); }
	private void
	buildTouchSwipeBitmaps()
	{
		touchSwipePaint.setColor( ContextCompat.getColor(this, pl.com.rennemex.android.pwsk.R.color.pwsk_color_touch_swipe) );
		touchSwipeIcon = PwskFunction.getBitmapFromDrawable( ContextCompat.getDrawable(this, pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_arrow_forward), 1 );
		// Horizontal gap, 8 dp converted to pixels, between the row's left edge and the drawn
		// arrow.
		touchSwipeShift = PwskFunction.dp2px(this, 8);
	}

	// section: life-cycle
	@Override
	protected void
	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Back gestures and the toolbar home button both route to onMyBackPressed, so the scanner
		// and NFC reader are stopped before finishing.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void
			handleOnBackPressed()
			{
				onMyBackPressed();
			}
		});
		// Kept so the handler, lambdas and background task can show toasts and read settings.
		context = this;

		contentView = EmployeesListBinding.inflate( getLayoutInflater() );
		contentView.inputLayout.setStartIconOnClickListener(view -> {
			PwskFunction.hideSoftKeyboard(view);
			contentView.inputLayout.setError(null);
			startActivityForBarcodeRequest.launch( new Intent(context, CameraBarcodeActivity.class) );
		});
		contentView.inputLayout.setEndIconOnClickListener(view -> {
			PwskFunction.hideSoftKeyboard(view);
			contentView.input.setText(null);
		});
		// A tap released over the end-icon area while the field is empty starts NFC reading and
		// consumes the event. With text present, the end icon's click listener clears the field
		// instead.
		contentView.input.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				EditText editText = (EditText) view;
				if ( PwskFunction.toString(editText.getText()).isEmpty() && event.getRawX() >= (view.getRight() - editText.getTotalPaddingRight()) ) {
					onFilterByNFCAction(view);
					return true;
				}
			}
			return false;
		});
		contentView.filterByInput.setOnClickListener(this::onFilterByInputAction);
		// The scanner button is hidden when UHF is not ready; the hardware trigger keys in onKeyUp
		// check the same condition.
		contentView.filterByScanner.setVisibility( SharedParams.isUHFReady(this) ? View.VISIBLE : View.GONE );
		contentView.filterByScanner.setOnClickListener(view -> collectorToggle() );

		setContentView( contentView.getRoot() );

		getListView().setLayoutManager( new LinearLayoutManager(this, RecyclerView.VERTICAL, false) );
		getListView().addItemDecoration( new ListDividerDecoration(this, DividerItemDecoration.VERTICAL, 12) );

		buildTouchSwipeBitmaps();
		// Only right swipes are enabled and dragging is off, so onMove never reorders rows.
		final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
			new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
				@Override
				public boolean
				onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target)
				{
					return false;
				}

				@Override
				public void
				onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
				{
					onSwipe( viewHolder.getAbsoluteAdapterPosition() );
				}

				@Override
				public void onChildDraw(
					@NonNull Canvas canvas,
					@NonNull RecyclerView recyclerView,
					@NonNull RecyclerView.ViewHolder viewHolder,
					float dX,
					float dY,
					int actionState,
					boolean isCurrentlyActive
				) {
					// Background and arrow are drawn only while the finger is moving the row; a
					// settling or idle row gets just the default drawing.
					if ( isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {

						final View
							itemView = viewHolder.itemView;

						final float
							touchSwipeTop   = itemView.getTop(),
							touchSwipeBot   = itemView.getBottom(),
							touchSwipeLeft  = itemView.getLeft(),
							touchSwipeIconTop = touchSwipeTop + (touchSwipeBot - touchSwipeTop - touchSwipeIcon.getHeight()) * 0.5f ;

						if ( dX > 0 ) {
							// The coloured strip grows with the swipe distance dX, from the row's
							// left edge.
							canvas.drawRect(touchSwipeLeft, touchSwipeTop, touchSwipeLeft + dX, touchSwipeBot, touchSwipePaint);

							if (touchSwipeIcon != null)
								canvas.drawBitmap(touchSwipeIcon, touchSwipeLeft + touchSwipeShift, touchSwipeIconTop, touchSwipePaint);
						}
					}

					super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				}
			}
		);
		itemTouchHelper.attachToRecyclerView( getListView() );

	}

	@Override
	protected void
	onResume()
	{
		super.onResume();
		if ( SharedParams.isUHFReady(this) ) {
			// Clears earlier handlers so collector events reach only this activity's dispatcher.
			Collector.clearHandlers();
			Collector.getInstance(
				getApplicationContext(),
				SharedParams.getDeviceType(this),
				Function.getDevicePower(this, R.string.pref_uhf_power_finder_key),
				false,
				false,
				dispatcher
			);
		}
	}

	@Override
	protected void
	onPause() {
		super.onPause();
		Collector.stopScanner();
		if (NFCTools.adapter != null && NFCTools.adapter.isEnabled()) {
			NFCTools.adapter.disableReaderMode(this);
		}
		// Nulled so the next NFC tap fetches the default adapter again and re-enables reader mode.
		NFCTools.adapter = null;
	}

	// section: top bar actions
	@Override
	public boolean
	onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			onMyBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// section: key actions
	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean
	onKeyUp(int keyCode, KeyEvent event)
	{
		// Hardware RFID trigger keys toggle the collector only when UHF is ready. Both handled
		// branches return true, so the key is consumed.
		if ( PwskDeviceConstant.keyCodesRfid.contains(keyCode) ) {
			if ( SharedParams.isUHFReady(this) )
				collectorToggle();
		} else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			onMyBackPressed();
		} else
			return super.onKeyUp(keyCode, event);
		return true;
	}

	private void
	collectorToggle()
	{
		PwskFunction.hideSoftKeyboard( contentView.input );
		// A second toggle stops a running scan. A new scan first clears the input and its error,
		// so stale text does not sit beside the tag result.
		if ( Collector.isScannerRunning() )
			Collector.stopScanner();
		else {
			contentView.inputLayout.setError(null);
			contentView.input.setText(null);
			Collector.startReadingMode();
			Collector.startScanner(false);
		}
	}

	private void
	onMyBackPressed()
	{
		Collector.stopScanner();
		if ( NFCTools.adapter != null && NFCTools.adapter.isEnabled() ) {
			NFCTools.adapter.disableReaderMode(this);
		}
		finish();
	}

	private void
	onFilterByScanAction(String epc)
	{
		refresh(3, epc);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void
	onFilterByNFCAction(View view)
	{
		PwskFunction.hideSoftKeyboard( view );
		if (NFCTools.adapter == null)
			NFCTools.adapter = NfcAdapter.getDefaultAdapter(this);
		if (NFCTools.adapter != null) {
			if (NFCTools.adapter.isEnabled()) {
				Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_hold_hint, Toast.LENGTH_SHORT).show();
				// The tag callback arrives off the UI thread, so its work is moved to the UI
				// thread before touching toasts or the list.
				NFCTools.adapter.enableReaderMode(this, tag -> runOnUiThread(() -> {
						Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_slide_away_hint, Toast.LENGTH_SHORT).show();
						// From API 24 the tag is ignored with a 250 ms debounce, and the query
						// runs only when the tag leaves the field. Older versions query at once.
						// Either way the tag id, as hex, is searched as source 2 in ctr_rfid_code.
						if (Build.VERSION.SDK_INT >= 24)
							NFCTools.adapter.ignore(tag, 250, () -> refresh(2, PwskFunction.toHexString(tag.getId())), null);
						else
							refresh(2, PwskFunction.toHexString(tag.getId()));
					}),
					NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
						| NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE
						| NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
					NFCTools.getOptions()
				);
			}
			else {
				Toast.makeText(context, getString(pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_adapter_disabled), Toast.LENGTH_SHORT).show();
				// With NFC switched off, the system NFC settings screen is opened so the user can
				// enable it.
				startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
		else
			Toast.makeText(context, getString(pl.com.rennemex.android.pwsk.R.string.pwsk_NFC_no_adapter), Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("NotifyDataSetChanged")
	private void
	onFilterByBarcodeAction()
	{
		// Source 1 matches the input, upper-cased in refresh, against upper(ctr_barcode).
		refresh(1, PwskFunction.toString( contentView.input.getText() ));
	}

	@SuppressLint("NotifyDataSetChanged")
	private void
	onFilterByInputAction(View view)
	{
		PwskFunction.hideSoftKeyboard(view);
		// Source 0 falls to the free-text branch in refresh: an empty input lists every contractor
		// with ctr_pwsk_ref above 6.
		refresh( 0, PwskFunction.toString( contentView.input.getText() ) );
	}

	private void
	onSwipe(int position)
	{
		// Rebinds the swiped row so it slides back into place instead of staying off screen.
		getListAdapter().notifyItemChanged( position );
		EmployeeContext.employee = getListAdapter().getEmployee( position );
		// The articles screen opens only when the adapter returns an employee for that position;
		// its result re-runs the last query.
		if ( EmployeeContext.employee != null )
			startArticlesActivity.launch( new Intent(this, EmployeeArticlesListActivity.class) );
	}

	private void
	refresh(int source, String condition)
	{
		if ( getListView().getAdapter() == null ) {
			// The adapter is created lazily on the first refresh, and later refreshes reuse it and
			// replace its list contents.
			getListView().setAdapter( new EmployeesListAdapter() );
		}

		// Each call starts a new single-thread executor, so the database query never runs on the
		// main thread.
		Executors.newSingleThreadExecutor().execute( new BaseRunnable(dispatcher) {
			@SuppressLint("NotifyDataSetChanged")
			@Override
			public void run()
			{
				super.run();

				// The query defaults to ctr_rfid_code. Source 1 switches to ctr_barcode, 2 keeps
				// it, 3 to ctr_uhf_code, and any other value is a free-text search. The
				// argument is upper-cased to match upper() on the column.
				String
					expr = "select * from contractors where upper(ctr_rfid_code)=?",
					args[] = {condition.toUpperCase()};

				switch (source) {
				case 1:
					expr = "select * from contractors where upper(ctr_barcode)=?";
					break;
				case 2:
					break;
				case 3:
					expr = "select * from contractors where upper(ctr_uhf_code)=?";
					break;
				default:
					if (condition.isEmpty()) {
						expr = "select * from contractors where ctr_pwsk_ref>6 order by ctr_description";
						args = null;
					}
					else {
						// Description is a case-sensitive substring match, or barcode an exact
						// match. For "kow" the args become {"%kow%", "kow"}, not the upper-cased
						// value set above.
						expr = "select * from contractors where (ctr_pwsk_ref>6) and ((ctr_description like ?) or (ctr_barcode=?)) order by ctr_description";
						args = new String[] {"%" + condition + "%", condition};
					}
					break;
				}

				final List<ContractorModel> rows = new ArrayList<>();
				try (Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery(expr, args)) {
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								ContractorModel model = new ContractorModel(cursor);
								rows.add(model);
								sendMessage(Constant.employeesListBuildInProgress, model.toString());
							} while (cursor.moveToNext());
						}
					}
				} catch (Exception ex) {
					// A query failure is reported as a toast, but the rows read before it still
					// replace the list, and the completion message is still sent.
					runOnUiThread(() -> Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show());
				}
				// Posted to the main thread before the completion message is sent to the
				// main-looper dispatcher, so the list is filled before the handler counts it.
				runOnUiThread(() -> {
					getListAdapter().getList().clear();
					for (ContractorModel row : rows)
						getListAdapter().getList().add(row);
				});

				// Stored so returning from the articles screen repeats exactly this search.
				EmployeeContext.source = source;
				EmployeeContext.condition = condition;

				sendMessage( Constant.employeesListBuildCompleted );
			}
		});
	}
}
