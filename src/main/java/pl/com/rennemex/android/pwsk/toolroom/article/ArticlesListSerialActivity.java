package pl.com.rennemex.android.pwsk.toolroom.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceInterface;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardItemsListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleModel;

/**
 * Display list of details from goods receipt for a given goods header model.
 */
public class ArticlesListSerialActivity extends PwskBaseActivity
{

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only String payloads are kept as the toast text. Other payloads are read per case
            // below.
            String message = msg.obj instanceof String ? (String)msg.obj : null;

            switch (msg.what)
            {
                case CollectorDeviceInterface.STATE_DEVICE_READY:
                {
                    // The scanner button starts hidden in onCreate, and only this message makes it
                    // visible.
                    binding.scanner.setVisibility(View.VISIBLE);
                }
                break;
                case CollectorDeviceInterface.STATE_SCANNER_TAG:
                {
                    if (msg.obj instanceof CollectorTagModel)
                    {
                        final CollectorTagModel model = (CollectorTagModel)msg.obj;
                        // RFID mode 0 identifies a tag by its TID. Any other mode uses its EPC.
                        final String text = ToolroomUtils.getRfidMode(context) == 0 ? model.getTID() : model.getEPC();
                        binding.scanner.setText(text);
                        // A card is created only when no detail row already has this UHF code, so
                        // re-reading a known tag adds nothing. This handler is passed so the
                        // result comes back here.
                        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_details where tcd_uhf_code=?", new String[] { text }))
                        {
                            final ArticleDetailsModel details = new ArticleDetailsModel();
                            details.setHeaderPwskRef(ArticleContext.getArticleHeader().getPwskRef());
                            details.setUhfCode(text);
                            details.setGoodsReceiptAcceptance(true);
                            Executors.newSingleThreadExecutor().execute(new ArticleItemCreationHandlerRunnable(this, details));
                        }
                    }
                }
                break;
                case CollectorDeviceInterface.STATE_DEVICE_FAILURE:
                case ToolroomConstant.TOOL_CARD_DETAILS_CREATION_FAILURE:
                {
                    if (message != null && !message.isEmpty())
                    {
                        // The runnable posts a null text here while the scanner is running, so
                        // failed tags during continuous reading produce no toast.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    contentViewIdleScanner();
                }
                break;
                case ToolroomConstant.TOOL_CARDS_LIST_BUILD_PROGRESS:
                {
                    resetTitle();
                }
                break;
                case ToolroomConstant.TOOL_CARDS_LIST_BUILT:
                {
                    // This handler already runs on the main looper, so the block runs at once,
                    // before resetTitle.
                    runOnUiThread(() ->
                    {
                        binding.empty.setText(R.string.pwsk_empty_list);
                        binding.empty.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
                    });
                    resetTitle();
                }
                break;
                case ToolroomConstant.TOOL_CARD_DETAILS_CREATION_SUCCESSFUL:
                {
                    if (msg.obj instanceof ArticleDetailsModel)
                    {
                        final ArticleDetailsModel object = (ArticleDetailsModel)msg.obj;
                        // Message 1561 carries the details just inserted by
                        // ArticleItemCreationHandlerRunnable. They are paired with a copy of the
                        // current context header and appended to the list: a swipe copies the
                        // row's header into the context header, which must not be that same one.
                        final ArticleHeaderModel header = new ArticleHeaderModel();
                        header.copyFields(ArticleContext.getArticleHeader());
                        getListAdapter().addItem(new ArticleModel(header, object));
                        resetTitle();
                    }
                }
                break;
                default:
                {
                    super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * The result is ignored. Registration happens in a field initializer because it has to be done
     * before the activity starts.
     */
    private final ActivityResultLauncher<Intent> startActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
    });

    private ToolCardItemsListBinding binding;

    private RecyclerView getListView()
    {
        return binding.recycler;
    }

    private ArticlesListSerialAdapter getListAdapter()
    {
        return ((ArticlesListSerialAdapter) getListView().getAdapter());
    }

    private boolean isListEmpty()
    {
        // The adapter is null until onResume attaches one, so this counts as empty.
        return getListAdapter() == null || getListAdapter().getItemCount() == 0;
    }

    private void resetTitle()
    {
        // For example, 3 items under a header named "Drill" give the title "[3] Drill".
        setTitle("[" + getListAdapter().getItemCount() + "] " + ArticleContext.getArticleHeader().getName());
    }

    /**
     * Called on clicking 'back'. Stop the scanner, set the OK result and finish the activity.
     */
    public void onMyBackPressed()
    {
        // Back, home and a left swipe all end here, and the result is always RESULT_OK.
        Collector.stopScanner();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Called when the activity starts. This is where most initialization should go.
     *
     * @param instance If the activity is being re-initialized after previously being shut down, then
     *                this Bundle contains the data it most recently supplied. Or {@code null}.
     */
    @Override
    protected void onCreate(Bundle instance)
    {
        super.onCreate(instance);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                onMyBackPressed();
            }
        });

        context = this;

        setTitle(ArticleContext.getArticleHeader().getName());

        binding = ToolCardItemsListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(context, LinearLayout.VERTICAL, 12));

        // Dragging is disabled (0), and swiping is allowed both left and right.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(@NonNull RecyclerView recycler, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target)
            {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction)
            {
                onSwipe(holder.getAbsoluteAdapterPosition(), direction);
            }

            @Override
            public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                // The background is painted only during an active swipe with a nonzero offset.
                if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0)
                {
                    final View view = viewHolder.itemView;
                    final PwskTouchSwipeDraw draw = PwskTouchSwipeDraw.create(view.getContext());
                    final float top = view.getTop();
                    final float bottom = view.getBottom();
                    final float left = view.getLeft();
                    final float right = view.getRight();
                    // This centres the indicator vertically. For top 100, bottom 300 and a 40 px
                    // indicator, it is drawn at 100 + (200 - 40) * 0.5 = 180.
                    final float textShift = top + ((bottom - top - draw.getLeftSwipeIndicator().getHeight()) * .5f);

                    if (dX > 0)
                    {
                        // A right swipe has dX > 0, so the strip grows from the left edge. A left
                        // swipe has dX < 0, so right + dX lies left of right.
                        canvas.drawRect(left, top, left + dX, bottom, draw.getPaint());
                        canvas.drawBitmap(draw.getLeftSwipeIndicator(), left + draw.getShift(), textShift, draw.getPaint());
                    }
                    else
                    {
                        canvas.drawRect(right + dX, top, right, bottom, draw.getPaint());
                        if (draw.getRightSwipeIndicator() != null)
                        {
                            canvas.drawBitmap(draw.getRightSwipeIndicator(), right - draw.getShift() - draw.getRightSwipeIndicator().getWidth(), textShift, draw.getPaint());
                        }
                    }
                }
                // Called last, so the translated item view is drawn over the background painted
                // above.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }).attachToRecyclerView(getListView());

        // Barcode entry and the action buttons appear only when the user has a positive header or
        // details level.
        if (UserContext.getPermission().getArticleHeaderLevel() > 0 || UserContext.getPermission().getArticleDetailsLevel() > 0)
        {
            binding.barcode.setVisibility(View.VISIBLE);
            binding.action.setVisibility(View.VISIBLE);
            binding.scanner.setVisibility(View.GONE);
            binding.create.setOnClickListener(v -> onArticleAddItem());
            binding.barcode.setSubmitButtonEnabled(true);
            binding.barcode.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    PwskUtils.hideSoftKeyboard(binding.barcode);
                    // Only an unused barcode creates a new detail. The insert runs off the main
                    // thread and reports back to handler.
                    if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_details where tcd_barcode=?", new String[] { query }))
                    {
                        final ArticleDetailsModel details = new ArticleDetailsModel();
                        details.setHeaderPwskRef(ArticleContext.getArticleHeader().getPwskRef());
                        details.setBarcode(query);
                        details.setGoodsReceiptAcceptance(true);
                        Executors.newSingleThreadExecutor().execute(new ArticleItemCreationHandlerRunnable(handler, details));
                    }
                    else
                    {
                        Toast.makeText(context, pl.com.rennemex.android.pwsk.toolroom.R.string.tool_barcode_error, Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the submit, so the search view does not handle it
                    // further.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    return false;
                }
            });
            binding.scanner.setOnClickListener(v -> toggleUHF());
        }
        else
        {
            binding.barcode.setVisibility(View.GONE);
            binding.action.setVisibility(View.GONE);
        }
        binding.goodsCardLabel.getRoot().setVisibility(View.GONE);
    }

    /**
     * Attach a new list adapter and bind the UHF collector when the device supports it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // A new adapter replaces the previous one and its state on every resume, including after
        // returning from preview or edit.
        getListView().setAdapter(new ArticlesListSerialAdapter(this, handler));

        if (PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this)))
        {
            // Collector.clearHandlers runs before getInstance receives this activity's handler.
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), ToolroomUtils.getDeviceType(this), ToolroomUtils.getDevicePower(this, pl.com.rennemex.android.pwsk.toolroom.R.string.pref_uhf_power_key), false, false, handler);
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected. The default
     * implementation simply returns {@code false} to have the normal processing happen (calling the
     * item's Runnable or sending a message to its Handler as appropriate). You can use this method
     * for any items for which you would like to do processing without those other facilities.
     * <p>
     * Derived classes should call through to the base class for it to perform the default menu
     * handling.
     *
     * @param item Option menu item.
     * @return Boolean value indicating if the action has been consumed.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Process key event from the device key.
     *
     * @param keyCode Code of the keyboard button.
     * @param event The specified key event.
     * @return Boolean value indicating if the action has been consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        final int typeUI = ToolroomUtils.getDeviceTypeInt(this);
        // The barcode check comes first, so a key code matching both checks is never taken as a
        // UHF toggle.
        if (PwskDeviceUtils.isBarcodeKeyCode(typeUI, keyCode))
        {
            return super.onKeyUp(keyCode, event);
        }
        else if (PwskDeviceUtils.isUHFKeyCode(typeUI, keyCode))
        {
            toggleUHF();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reset UI scanner to the default state after scanning.
     */
    private void contentViewIdleScanner()
    {
        binding.empty.setText(R.string.pwsk_empty_list);
        binding.empty.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
        binding.create.setVisibility(View.VISIBLE);
        binding.scanner.setText(pl.com.rennemex.android.pwsk.toolroom.R.string.find_by_uhf_label);
        binding.scanner.setActivated(false);
    }

    /**
     * Start or stop running UHF tag reads.
     */
    private void toggleUHF()
    {
        if (Collector.isDeviceReady() && PwskDeviceUtils.isDeviceUHF(ToolroomUtils.getDeviceTypeInt(this)))
        {
            if (Collector.isScannerRunning())
            {
                Collector.stopScanner();
                contentViewIdleScanner();
            }
            else
            {
                binding.create.setVisibility(View.GONE);
                binding.scanner.setText(pl.com.rennemex.android.pwsk.toolroom.R.string.collector_scanner_idle);
                binding.scanner.setActivated(true);

                Collector.startReadingMode();
                Collector.startScanner(true);
            }
        }
    }

    /**
     * Process touch event on a chosen item at position from the listview adapter.
     *
     * @param position Position of the item.
     * @param direction Event direction.
     */
    private void onSwipe(int position, int direction)
    {
        // The selection must be set first, because both getters below return null while nothing is
        // selected.
        getListAdapter().setPosition(position);

        final ArticleHeaderModel header = getListAdapter().getArticleHeader(position);
        final ArticleDetailsModel details = getListAdapter().getArticleDetails(position);

        if (header != null && details != null)
        {
            if (direction == ItemTouchHelper.RIGHT)
            {
                Collector.stopScanner();

                // The preview reads the article from ArticleContext, so the swiped item's fields
                // are copied there before launching.
                ArticleContext.getArticleHeader().copyFields(header);
                ArticleContext.getArticleDetails().copyFields(details);
                startActivity.launch(new Intent(this, ArticlePreviewActivity.class).putExtra(ArticleContext.tagOnHeaderSide, false));
            }
            else
            {
                onMyBackPressed();
            }
        }
    }

    /**
     * Call edit activity to create a new article tool card in database.
     */
    private void onArticleAddItem()
    {
        Collector.stopScanner();
        // The shared details are cleared, so the edit screen starts empty instead of showing the
        // last previewed item; they keep this card's header, which the serial number check reads.
        ArticleContext.getArticleDetails().clear();
        ArticleContext.getArticleDetails().setHeaderPwskRef(ArticleContext.getArticleHeader().getPwskRef());
        startActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
    }

    /**
     * An item creation runnable for transaction synchronization.
     */
    private class ArticleItemCreationHandlerRunnable extends PwskHandlerRunnable
    {
        private final ArticleDetailsModel details;

        /**
         * Article card creation runnable constructor.
         *
         * @param handler Handler for state synchronization.
         * @param details Details of the item to insert.
         */
        public ArticleItemCreationHandlerRunnable(Handler handler, ArticleDetailsModel details)
        {
            super(handler);

            this.details = details;
        }

        /**
         * Starts executing the active part of the class' code.
         * This method is called when a thread is started that has
         * been created with a class which implements {@code Runnable}.
         */
        @Override
        public void run()
        {
            super.run();

            final SQLiteDatabase db = Database.getWritable();
            db.beginTransaction();

            try
            {
                ArticleContext.insertToolItem(db, details, getString(pl.com.rennemex.android.pwsk.toolroom.R.string.tool_card_creation_failure));

                // The transaction is marked successful only after the insert returns. An exception
                // skips this, and endTransaction in finally then rolls back.
                db.setTransactionSuccessful();
                sendMessage(ToolroomConstant.TOOL_CARD_DETAILS_CREATION_SUCCESSFUL, details);
            }
            catch (Exception e)
            {
                // A failure message goes to the handler only when the scanner is idle. Otherwise
                // null is sent, which suppresses the toast.
                sendMessage(ToolroomConstant.TOOL_CARD_DETAILS_CREATION_FAILURE, Collector.isScannerRunning() ? null : PwskUtils.getExceptionMessage(e));
            }
            finally
            {
                db.endTransaction();
            }
        }
    }
}
