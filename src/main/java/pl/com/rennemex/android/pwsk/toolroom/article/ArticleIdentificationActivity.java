/*
 * Lets the user identify a tool card in one of two ways: by typing a code into the toolbar search
 * view or, on UHF devices, by reading an RFID tag. It then shows that card's data. The screen
 * switches between an awaiting mode, with the info view and scanner button shown, and a data mode,
 * and the info view's visibility is the only record of which one is active. During a collector
 * scan the query field is filled from the first tag seen, and when the collector reports the
 * scanner terminated, that query goes to toolPreview. toolPreview looks the code up in the tool
 * card tables, loads ArticleContext and switches modes. Back from data mode returns to awaiting
 * mode, and back from awaiting mode closes the screen.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;

import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardIdentificationBinding;

public final class ArticleIdentificationActivity extends PwskBaseActivity {
    private final String TAG = ArticleIdentificationActivity.class.getSimpleName();
    private ToolCardIdentificationBinding binding;
    private Context context;
    /**
     * Holds the code from the first tag of the current scan. It stays null until a tag arrives and
     * is reset to null by toolPreview, so each scan keeps only its first tag.
     */
    private String query = null;
    
    /**
     * Runs on the main looper, so collector events and the lookup they start run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // tag read by the collector
                case CollectorDeviceInterface.STATE_SCANNER_TAG:
                    if (msg.obj instanceof CollectorTagModel) {
                        var tag = (CollectorTagModel) msg.obj;
                        PwskTracer.logDebug(TAG, tag.toString());
                        // Later tags of the same scan are ignored. An RFID mode of 0 takes the
                        // tag's TID, and any other value takes its EPC.
                        if (query == null) {
                            query = ToolroomUtils.getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC();
                        }
                    }
                    break;
                    
                case CollectorDeviceInterface.STATE_SCANNER_PAUSED:
                    Collector.stopScanner();
                    break;
                    
                case CollectorDeviceInterface.STATE_SCANNER_TERMINATED:
                    // If no tag was read, query is still null and toolPreview only returns the
                    // screen to awaiting mode.
                    toolPreview(query);
                    break;
                    
                case CollectorDeviceInterface.STATE_SCANNER_START:
                    binding.scanner.setActivated(true);
                    binding.scanner.setText(R.string.collector_scanner_idle);
                    break;
                    
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                    String text = null;
                    if (msg.obj instanceof String) {
                        text = (String) msg.obj;
                    }
                    if (text != null && !text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    
    /**
     * Awaiting mode shows the info view and data mode hides it. On UHF devices it also shows or
     * hides the collector view and resets the scanner button to its idle, not-activated look. The
     * button is enabled only in awaiting mode, which is what lets onScanAction work again after a
     * scan.
     */
    private void setAwaitingMode(boolean mode) {
        binding.info.setVisibility(mode ? View.VISIBLE : View.GONE);
        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            binding.collector.setVisibility(mode ? View.VISIBLE : View.GONE);
            binding.scanner.setText(R.string.action_uhf_scan);
            binding.scanner.setActivated(false);
            binding.scanner.setEnabled(mode);
        }
    }
    
    private boolean isAwaitingMode() {
        return (binding.info.getVisibility() == View.VISIBLE);
    }
    
    public void onMyBackPressed() {
        // From data mode, back returns to awaiting mode instead of leaving, so a second back is
        // needed to close the screen.
        if (isAwaitingMode()) { finish(); } else { setAwaitingMode(true); }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        // Both back and the toolbar home button go through onMyBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.action_search_menu, menu);
                var goodsCardSearch = menu.findItem(R.id.action_search);
                
                // Without a UHF reader the search field is the only input, so it opens at once.
                if (!PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(context))) {
                    goodsCardSearch.expandActionView();
                }
                
                // Opening or closing the search field both return to awaiting mode, which hides
                // any card being shown.
                goodsCardSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        setAwaitingMode(true);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        setAwaitingMode(true);
                        return true;
                    }
                });

                var searchView = (SearchView) goodsCardSearch.getActionView();
                if (searchView != null) {
                    searchView.setQueryHint(null);
                    searchView.setSubmitButtonEnabled(true);
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            if (!query.isEmpty()) {
                                // Collapsing first matters. The collapse listener sets awaiting
                                // mode, and toolPreview then switches to data mode if the card is
                                // found; in the reverse order the collapse would hide the result.
                                goodsCardSearch.collapseActionView();
                                toolPreview(query);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            return false;
                        }
                    });
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        });
        
        binding = ToolCardIdentificationBinding.inflate(getLayoutInflater());
        // Hidden here; setAwaitingMode below shows it again only on UHF devices.
        binding.collector.setVisibility(View.GONE);
        
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        
        binding.scanner.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.uhf_read_white, 0, R.mipmap.uhf_read_white, 0);
        
        setAwaitingMode(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The collector is bound on each resume after other handlers are dropped, so this screen's
        // handler receives its events. Non-UHF devices get no scanner click action.
        if(PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), true, false, handler);
            binding.scanner.setOnClickListener(this::onScanAction);
        } 
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        var deviceType = ToolroomUtils.getDeviceTypeInt(this);
        // Barcode keys are left to the default key handling.
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        // UHF trigger keys are always consumed, but they act only in awaiting mode on a UHF
        // device. A running scanner is switched into reading mode; otherwise a new scan starts.
        if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            if (isAwaitingMode() && PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this))) {
                if (Collector.isScannerRunning()) {
                    Collector.switchInReadingMode();
                } else {
                    onScanAction(null);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    private void onScanAction(View view) {
        // The button stays disabled until setAwaitingMode enables it again, so repeated clicks or
        // trigger presses during a scan start nothing.
        if (binding.scanner.isEnabled() && Collector.isDeviceReady()) {
            binding.scanner.setEnabled(false);
            Collector.startReadingMode();
            Collector.startScanner(false);
        }
    }
    
    private void toolPreview(String tool) {
        // A null or blank code, such as the result of a scan that saw no tag, only resets the
        // screen to awaiting mode.
        if (tool == null || tool.trim().isEmpty()) {
            setAwaitingMode(true);
        } else {
            final var database = Database.getReadable();
            
            var sql = new SQLAccess(database);
            // The same code is bound to both placeholders, so it matches either the UHF code or
            // the barcode of a card detail. Only the first matching row is used.
            try (var cur = sql.rawQuery(TAG, "select * from tool_card_details" +
                    " left join tool_card_headers on (tch_pwsk=tcd_card_master)" +
                    " where (tcd_uhf_code=?) or (tcd_barcode=?)",
                    new String[] {tool, tool})) {
            
                if (cur.moveToFirst()) {
                    // Both callers run on the main thread, so runOnUiThread runs this at once,
                    // while the try block still holds the cursor open.
                    runOnUiThread(() -> {
                        ArticleContext.getArticleHeader().setFields(cur);
                        ArticleContext.getArticleDetails().setFields(cur);
    
                        // A card that is found but whose data is not shown stays in awaiting mode,
                        // with an out-of-working-set message.
                        if (ArticleContext.isArticleDataVisible(this, false, binding.data)) {
                            setAwaitingMode(false);
                        } else {
                            setAwaitingMode(true);
                            Toast.makeText(this, R.string.action_tool_search_out_of_working_set, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, R.string.action_tool_search_failed, Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> setAwaitingMode(true));
                }
            }
        }
        
        // Cleared on every path so the next scan captures a fresh tag. A typed search passes its
        // text as a parameter and also clears any pending tag code.
        query = null;
    }
}
