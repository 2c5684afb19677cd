/*
 * Lists contractors from the local database and filters them by typed text, a scanned barcode, an
 * NFC tag or a UHF tag; swiping a row to the right opens the articles screen for that contractor.
 * Every filter path ends in refresh(source, condition), which queries on a background thread and
 * posts per-row progress and then the finished list to the main-thread handler, which swaps the
 * adapter rows and updates the title and the empty-list text. The same handler turns barcode and
 * UHF collector events into further refreshes. EmployeeContext keeps the chosen contractor and the
 * last source and condition, so returning from the articles screen reruns the last query. The UHF
 * collector is set up in onResume, and it is stopped in onPause along with NFC reader mode.
 */
package pl.com.rennemex.android.pwsk.toolroom.employee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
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
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.device.nfc.PWSKNFCManager;
import pl.com.rennemex.android.pwsk.device.nfc.PwskNfcUtils;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.adapter.EmployeesListAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.EmployeesListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;

public class EmployeesListActivity extends PwskBaseActivity {

  /**
   * Passed to every rawQuery call as its tag.
   */
  private final String TAG = EmployeesListActivity.class.getSimpleName();
  private EmployeesListBinding binding;
  /**
   * Non-null only from an NFC filter action until the next onPause, which turns reader mode off
   * and drops the reference.
   */
  private PWSKNFCManager nfc;
  /**
   * The activity itself, kept for toasts and preference lookups inside lambdas and the handler.
   */
  private Context context;

  private RecyclerView getListView() {
    return binding.recycler;
  }

  /**
   * The cast holds because onCreate and refresh only ever install an EmployeesListAdapter.
   */
  private EmployeesListAdapter getListAdapter() {
    return (EmployeesListAdapter) getListView().getAdapter();
  }

  /**
   * Shared by the back gesture and the toolbar home button. Both scanners are stopped before
   * finishing, so neither keeps posting to this activity's handler.
   */
  private void onMyBackPressed() {
    stopUHFScanner();
    DeviceBarcodeScanner.getInstance().stopScan();
    setResult(RESULT_OK);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        onMyBackPressed();
      }
    });
    context = this;
    binding = EmployeesListBinding.inflate(getLayoutInflater());
    // Start icon: scan a barcode. On devices with a built-in scanner the result arrives at the
    // handler as HANDLER_MESSAGE_BARCODE; otherwise the camera activity is launched and
    // barcodeScannerLauncher receives the result.
    binding.inputLayout.setStartIconOnClickListener(v -> {
      PwskUtils.hideSoftKeyboard(v);
      if (PwskUtils.isBarcodeDevice(ToolroomUtils.getDeviceTypeInt(context))) {
        DeviceBarcodeScanner.getInstance().startScan(handler);
      } else {
        barcodeScannerLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
      }
    });
    binding.inputLayout.setEndIconOnClickListener(v -> {
      PwskUtils.hideSoftKeyboard(v);
      binding.input.setText(null);
    });
    // A tap that ends on the field's right padding area while the field is empty starts NFC
    // filtering and consumes the event. Once text is present, the same area is left to the end
    // icon, which clears the field.
    binding.input.setOnTouchListener((view, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        EditText editText = (EditText) view;
        if (PwskUtils.toText(editText.getText()).isEmpty()) {
          if (event.getRawX() >= (view.getRight() - editText.getTotalPaddingRight())) {
            onFilterByNFCAction(view);
            return true;
          }
        }
      }
      return false;
    });
    binding.filterByInput.setOnClickListener(this::onFilterByInputAction);
    // The UHF button is shown only on UHF-capable device types; the hardware UHF key in onKeyUp
    // toggles the same collector.
    binding.filterByScanner.setVisibility(
        PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this)) ? View.VISIBLE : View.GONE);
    binding.filterByScanner.setOnClickListener(v -> collectorToggle());
    PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
    setContentView(binding.getRoot());
    getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    getListView().addItemDecoration(new PwskItemSpacingDecoration(this, LinearLayoutManager.VERTICAL, 12));
    // Only right swipes are enabled and dragging to reorder is refused, so a swipe always means
    // "open this contractor".
    new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
      @Override
      public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
      }

      @Override
      public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        onSwipe(viewHolder.getAbsoluteAdapterPosition());
      }

      @Override
      public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                              int actionState, boolean isCurrentlyActive) {
        // Paints the swipe feedback only while the finger is down and the row has moved right: a
        // band from the row's left edge out to dX, and the arrow icon vertically centred. For a
        // row with top 100, bottom 200 and an icon 48 px high, the middle is 150 and the icon top
        // is 126.
        if (isCurrentlyActive) {
          if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dX != 0) {
              View itemView = viewHolder.itemView;
              PwskTouchSwipeDraw helper = new PwskTouchSwipeDraw(itemView.getContext(), null,
                  R.drawable.pwsk_ic_arrow_forward, R.drawable.pwsk_ic_arrow_forward);
              float verticalMiddle = (itemView.getTop() + itemView.getBottom()) * 0.5f;
              float iconCenter = helper.getLeftSwipeIndicator().getHeight() * 0.5f;
              float indicatorTop = verticalMiddle - iconCenter;
              float viewTop = itemView.getTop();
              float viewBottom = itemView.getBottom();
              float viewLeft = itemView.getLeft();
              if (dX > 0) {
                canvas.drawRect(viewLeft, viewTop, viewLeft + dX, viewBottom, helper.getPaint());
                canvas.drawBitmap(helper.getLeftSwipeIndicator(), viewLeft + helper.getShift(), indicatorTop, helper.getPaint());
              }
            }
          }
        }
        // The default drawing still runs, so the row itself is translated by dX.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
    }).attachToRecyclerView(getListView());
    // lista filtrowana
    if (getListView().getAdapter() == null) {
      // jeśli jeszcze nie zainicjowana
      getListView().setAdapter(new EmployeesListAdapter());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
      // Handlers are cleared before getInstance is given this activity's handler, so tag and state
      // messages come here. The power level is read from the finder power preference.
      Collector.clearHandlers();
      Collector.getInstance(getApplicationContext(),
          ToolroomUtils.getDeviceType(this),
          ToolroomUtils.getDevicePower(this, pl.com.rennemex.android.pwsk.toolroom.R.string.pref_uhf_power_finder_key),
          false, false, handler);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    stopUHFScanner();
    // Reader mode is tied to the foreground activity, so it is switched off here; the next NFC
    // action fetches the manager again.
    if (nfc != null) {
      nfc.disableReaderMode(this);
      nfc = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onMyBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
    // Hardware trigger keys are matched per device type: the barcode key starts a scan and the UHF
    // key toggles the collector. Both are consumed.
    int type = ToolroomUtils.getDeviceTypeInt(this);
    if (PwskDeviceUtils.isBarcodeKeyCode(type, keyCode)) {
      DeviceBarcodeScanner.getInstance().startScan(handler);
      return true;
    } else if (PwskDeviceUtils.isUHFKeyCode(type, keyCode)) {
      collectorToggle();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  private void stopUHFScanner() {
    // button's text
    binding.filterByScanner.setText(R.string.pwsk_UHF_label);
    Collector.stopReadingMode();
    Collector.stopScanner();
  }

  private void startUHFScanner() {
    // When the collector is not ready, nothing changes, including the button label.
    if (!Collector.isDeviceReady()) {
      return;
    }
    // The text field is cleared, since UHF results replace it as the filter.
    binding.input.setText(null);
    // button's text
    binding.filterByScanner.setText(R.string.pwsk_UHF_stop_scanning);
    Collector.startReadingMode();
    Collector.startScanner(false);
  }

  private void collectorToggle() {
    PwskUtils.hideSoftKeyboard(binding.input);
    // The button label follows the running state: stop text while scanning, UHF label otherwise.
    if (Collector.isScannerRunning()) {
      stopUHFScanner();
    } else {
      startUHFScanner();
    }
  }

  private void onFilterByNFCAction(View view) {
    PwskUtils.hideSoftKeyboard(view);
    try {
      nfc = PWSKNFCManager.getInstance(this);
      // If NFC is switched off, the action does nothing and shows no message.
      if (nfc.getAdapter().isEnabled()) {
        Toast.makeText(this, R.string.pwsk_NFC_hold_hint, Toast.LENGTH_SHORT).show();
        // The tag callback does not run on the main thread, so every toast in it goes through
        // runOnUiThread. NDEF-capable tags are read as NDEF; all others are read as Mifare.
        nfc.enableReaderMode(this, tag -> {
          String readerData;
          if (PwskNfcUtils.isNDEFCompatible(tag)) {
            readerData = PwskNfcUtils.readNdefTagId(tag);
          } else {
            readerData = PwskNfcUtils.readMifareTagId(tag);
          }
          if (readerData == null) {
            runOnUiThread(() -> {
              Toast.makeText(context, getString(R.string.pwsk_NFC_tag_ndef_data_issue),
                  Toast.LENGTH_SHORT).show();
            });
            return;
          }
          runOnUiThread(() -> {
            Toast.makeText(context, R.string.pwsk_NFC_slide_away_hint,
                Toast.LENGTH_SHORT).show();
          });
          String finalReaderData = readerData;
          // The query waits until the tag has been taken away: the adapter ignores the tag and
          // calls back once it has stayed out of range for 250 ms, so the same tag is not read
          // again meanwhile.
          nfc.getAdapter().ignore(tag, 250, () -> {
            refresh(1, finalReaderData); // 1 - RFID based
          }, null);
        });
      }
    } catch (Exception e) {
      // Any failure while getting the manager or enabling reader mode is shown as a toast and
      // leaves the list unchanged.
      Toast.makeText(this, PwskUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
      return;
    }
  }

  /**
   * Source 2 is an exact barcode match on the field's current text.
   */
  private void onFilterByBarcodeAction() {
    refresh(2, PwskUtils.toText(binding.input.getText()));
  }

  private void onFilterByUHFAction(String data) {
    refresh(3, data);
  }

  /**
   * Source 0: with an empty field every listed contractor is shown, otherwise the text is matched
   * as a description substring or an exact barcode.
   */
  private void onFilterByInputAction(View button) {
    PwskUtils.hideSoftKeyboard(button);
    refresh(0, PwskUtils.toText(binding.input.getText()));
  }

  private void onSwipe(int position) {
    // Rebinding the swiped row returns it to its place in the list instead of leaving it swiped
    // off screen.
    getListAdapter().notifyItemChanged(position);
    EmployeeContext.employee = getListAdapter().getEmployee(position);
    if (EmployeeContext.employee != null) {
      articlesActivityLauncher.launch(new Intent(this, EmployeeArticlesListActivity.class));
    }
  }

  /**
   * On return from the articles screen, whatever the result, the query is rerun with the source
   * and condition that the last completed refresh stored in EmployeeContext.
   */
  private final ActivityResultLauncher<Intent> articlesActivityLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          result -> refresh(EmployeeContext.source, EmployeeContext.condition));

  private final ActivityResultLauncher<Intent> barcodeScannerLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          result -> {
            if (result != null) {
              Intent data = result.getData();
              if (data != null) {
                // On success the scanned text goes into the field and is applied as a barcode
                // filter. On any other result the error extra is shown only if present and
                // non-empty.
                if (result.getResultCode() == Activity.RESULT_OK) {
                  binding.input.requestFocus();
                  binding.input.setText(data.getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                  onFilterByBarcodeAction();
                } else {
                  String error = data.getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION);
                  if (error != null) {
                    if (!error.isEmpty()) {
                      Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                  }
                }
              }
            }
          });
  
  /**
   * condition must be non-null, because it is upper-cased before the source is checked. Source 1
   * compares with the RFID code, 2 with the barcode and 3 with the UHF code, each
   * case-insensitively: a scanned "ab12" is bound as "AB12" against upper(column).
   */
  private void refresh(final int source, String condition) {
    if (getListView().getAdapter() == null) {
      // jeśli jeszcze nie zainicjowana
      getListView().setAdapter(new EmployeesListAdapter());
    }
    // Each call runs its query on a new single-thread executor; results come back only through the
    // main-looper handler.
    final Executor executor = Executors.newSingleThreadExecutor();
    executor.execute(new PwskHandlerRunnable(handler) {
      @Override
      public void run() {
        super.run();
        boolean addParams = true;
        String sql;
        String[] params = new String[]{condition.toUpperCase()};
        switch (source) {
          case 1:
            sql = "select * from contractors where upper(ctr_rfid_code)=?";
            break;
          case 2:
            sql = "select * from contractors where upper(ctr_barcode)=?";
            break;
          case 3:
            sql = "select * from contractors where upper(ctr_uhf_code)=?";
            break;
          default:
            if (condition.isEmpty()) {
              // Only the text search (source 0) limits rows to ctr_pwsk_ref above 6. The
              // exact-code lookups of sources 1 to 3 do not.
              sql = "select * from contractors where ctr_pwsk_ref>6 order by ctr_description";
              addParams = false;
            } else {
              sql = "select * from contractors where (ctr_pwsk_ref>6) and ((lower(ctr_description) like ?) or (lower(ctr_barcode)=?)) order by ctr_description";
              // Typed text matches anywhere in the lower-cased description, so "ann" becomes
              // "%ann%". The second argument is the lower-cased text, for the lower-cased barcode.
              params = new String[]{"%" + condition.toLowerCase() + "%", condition.toLowerCase()};
            }
        }
        // The rows are read into a list of this task's own, which replaces the adapter's rows on
        // the main thread at 1602. On a query error 1602 is still sent with the rows read so far.
        final List<ContractorModel> rows = new ArrayList<>();
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, addParams ? params : null)) {
          if (cursor.moveToFirst()) {
            do {
              ContractorModel employee = new ContractorModel(cursor);
              rows.add(employee);
              // Each row's text is posted as progress, and the handler shows it in the empty-list
              // view while loading.
              sendMessage(ToolroomConstant.EMPLOYEES_LIST_BUILDING, employee.toString());
            } while (cursor.moveToNext());
          }
        } catch (Exception e) {
          runOnUiThread(() -> {
            Toast.makeText(context, PwskUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
          });
        }
        // Stored even after a query error, so returning from the articles screen repeats this same
        // search.
        EmployeeContext.source = source;
        EmployeeContext.condition = condition;
        sendMessage(ToolroomConstant.EMPLOYEES_LIST_BUILT, rows);
      }
    });
  }

  @SuppressWarnings("unchecked")
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(@NonNull Message message) {
      String msg;
      // Only progress and failure messages carry a String; for others msg stays null.
      if (message.obj instanceof String) {
        msg = (String) message.obj;
      } else {
        msg = null;
      }
      switch (message.what) {
        case ToolroomConstant.EMPLOYEES_LIST_BUILT:
          // query finished
          getListAdapter().getList().clear();
          getListAdapter().getList().addAll((List<ContractorModel>) message.obj);
          int size = getListAdapter().getItemCount();
          setTitle((size > 1 ? "[" + size + "] " : "") + getString(pl.com.rennemex.android.pwsk.toolroom.R.string.action_menu_employees));
          binding.empty.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
          binding.empty.setText(R.string.pwsk_empty_list);
          getListAdapter().notifyDataSetChanged();
          break;
        case ToolroomConstant.EMPLOYEES_LIST_BUILDING:
          // row read
          binding.empty.setVisibility(View.VISIBLE);
          binding.empty.setText(msg);
          break;
        case PwskConstant.HANDLER_MESSAGE_BARCODE_FAILURE:
          DeviceBarcodeScanner.getInstance().stopScan();
          break;
        // The scanner is stopped before the result is applied, so one trigger yields one search.
        case PwskConstant.HANDLER_MESSAGE_BARCODE:
          // barcode scanned
          if (message.obj instanceof String) {
            DeviceBarcodeScanner.getInstance().stopScan();
            binding.input.requestFocus();
            binding.input.setText((String) message.obj);
            onFilterByBarcodeAction();
          }
          break;
        case CollectorDeviceInterface.STATE_SCANNER_TERMINATED:
          binding.filterByScanner.setText(R.string.pwsk_UHF_label);
          break;
        // A starting barcode scan stops the UHF collector, so only one reader feeds the list at a
        // time.
        case PwskConstant.HANDLER_MESSAGE_BARCODE_SCANNER_START:
          stopUHFScanner();
          break;
        case CollectorDeviceInterface.STATE_SCANNER_TAG:
          // UHF tag received
          if (message.obj instanceof CollectorTagModel) {
            CollectorTagModel model = (CollectorTagModel) message.obj;
            // RFID mode 0 filters by the tag's TID; any other mode filters by its EPC.
            onFilterByUHFAction((ToolroomUtils.getRfidMode(context) == 0 ? model.getTID() : model.getEPC()));
          }
          break;
        case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
          if (msg != null && !msg.isEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
          }
          break;
        default:
          super.handleMessage(message);
          break;
      }
    }
  };

}
