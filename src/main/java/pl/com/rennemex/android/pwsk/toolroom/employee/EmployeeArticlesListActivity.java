/*
 * Lists the articles currently issued to the employee held in EmployeeContext. The user can widen
 * the list from the current warehouse to all working warehouses and, in that mode, keep the rows
 * split per warehouse. refresh picks one of three queries and runs it on a worker thread,
 * collecting rows into a local list and posting progress and the finished list to the main-thread
 * handler. The handler moves that list into the adapter and updates the title and the empty label.
 * Swiping a row right copies its card into ArticleContext and opens the preview screen.
 * EmployeeContext must hold an employee before this screen starts.
 */
package pl.com.rennemex.android.pwsk.toolroom.employee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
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
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.adapter.EmployeeArticlesListAdapter;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.EmployeeArticlesListBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;

/**
 * Prezentacja listy artykulow przypisanych do pracownika
 */
public class EmployeeArticlesListActivity extends PwskBaseActivity {
    /**
     * Komunikat o wczytaniu kolejnej pozycji listy
     */
    private static final int MESSAGE_ROW_LOADED = 1610;
    /**
     * Komunikat o zakonczeniu wczytywania listy
     */
    private static final int MESSAGE_LOADING_FINISHED = 1611;

    /**
     * Passed as the first argument to SQLAccess.rawQuery.
     */
    final private String TAG = "EmployeeArticlesListActivity";
    private Context context;
    private EmployeeArticlesListBinding binding;

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private EmployeeArticlesListAdapter getListAdapter() {
        return (EmployeeArticlesListAdapter) getListView().getAdapter();
    }

    /**
     * Obsluga strzalki nawigacji wstecz
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                EmployeeArticlesListActivity.this.onMyBackPressed();
            }
        });

        context = this;

        // Without an employee the screen finishes at once. The return keeps onCreate from touching
        // binding, which is still null, and refresh never runs.
        if (EmployeeContext.employee == null) {
            onMyBackPressed();
            return;
        }

        setTitle(EmployeeContext.employee.toString());

        binding = EmployeeArticlesListBinding.inflate(getLayoutInflater());

        // Starts in current-warehouse mode; the static flag and the unchecked box are set together
        // so the first query matches the visible state.
        EmployeeContext.isCurrentWarehouse = true;
        binding.allWarehouses.setChecked(false);
        binding.allWarehouses.setVisibility(View.VISIBLE);
        binding.allWarehouses.setOnClickListener(
                view -> {
                    // A checked box means all warehouses, hence the negation. The split box is
                    // shown only in that mode, since the current-warehouse query never reads it.
                    EmployeeContext.isCurrentWarehouse = !binding.allWarehouses.isChecked();
                    binding.splitByWarehouse.setVisibility(binding.allWarehouses.isChecked() ? View.VISIBLE : View.GONE);
                    refresh();
                }
        );

        binding.splitByWarehouse.setChecked(false);
        binding.splitByWarehouse.setVisibility(View.GONE);
        binding.splitByWarehouse.setOnClickListener(
                view -> {
                    // Split and unsplit rows differ in shape, and the adapter takes the split flag
                    // only in its constructor. The adapter is therefore dropped, and refresh
                    // builds a new one.
                    EmployeeContext.isStatesSplitOn = binding.splitByWarehouse.isChecked();
                    getListView().setAdapter(null);
                    refresh();
                }
        );

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));
        // Drag directions are 0 and onMove returns false, so the only gesture is a right swipe.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The absolute adapter position is passed to onSwipe, which looks the card up by
                // it.
                onSwipe(viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Custom drawing happens only while the finger is down and the row has moved.
                // After release, only the default drawing in super runs.
                if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
                    View itemView = viewHolder.itemView;
                    PwskTouchSwipeDraw d = new PwskTouchSwipeDraw(
                            itemView.getContext(), null,
                            R.drawable.pwsk_ic_arrow_forward, R.drawable.pwsk_ic_arrow_forward
                    );
                    float t = itemView.getTop();
                    float b = itemView.getBottom();
                    float l = itemView.getLeft();
                    float r = itemView.getRight();
                    // Centers the arrow vertically: for a row with top 100 and bottom 200 and an
                    // arrow 40 high, y = (100 - 40) / 2 + 100 = 130.
                    float y = (b - t - d.getLeftSwipeIndicator().getHeight()) * 0.5f + t;
                    if (dX > 0) {
                        // Fills from the row's left edge to the swipe offset and draws the arrow
                        // near that edge, inset by the helper's shift.
                        c.drawRect(l, t, l+dX, b, d.getPaint());
                        c.drawBitmap(d.getLeftSwipeIndicator(), l+d.getShift(), y, d.getPaint());
                    }
                }
                // The superclass call translates the row itself; without it the row would not move
                // under the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }).attachToRecyclerView(getListView());

        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Operacja obslugi przesuniecia kartki wskazanej pozycji listy
     * @param position Pozycja wskazana
     */
    private void onSwipe(int position) {
        // Rebinding the swiped row makes it slide back instead of staying swiped away. This
        // happens even when no card is found.
        getListAdapter().notifyItemChanged(position);
        ArticleCardModel f = getListAdapter().getArticleCard(position);
        if (f != null) {
            // The preview Intent has no extras; the card reaches the preview through the shared
            // ArticleContext header and details objects.
            ArticleContext.getArticleHeader().copyFields(f.getCardMaster());
            ArticleContext.getArticleDetails().copyFields(f.getCardItem());
            Intent intent = new Intent(this, EmployeeArticlePreviewActivity.class);
            startArticlePreviewActivity.launch(intent);
        }
    }

    /**
     * Odswiezenie listy
     */
    private void refresh() {
        // A new adapter is created only on the first call or after the split toggle cleared it;
        // otherwise the existing one is refilled when loading finishes.
        if (getListView().getAdapter() == null) {
            getListView().setAdapter(
                new EmployeeArticlesListAdapter(binding.splitByWarehouse.isChecked())
            );
        }
        Executors.newSingleThreadExecutor().execute(
                new PwskHandlerRunnable(handler) {
                    @Override
                    public void run() {
                        super.run();

                        // The employee's ref is the only bound parameter, used by qo_contractor=?
                        // in each of the three queries.
                        String[] args = {EmployeeContext.employee.getPwskRefString()};
                        String sql;

                        // Current-warehouse mode gives one row per positive quantities_outside
                        // record. The condition qw_pwsk_ref is not null drops rows whose warehouse
                        // is not in the substituted list, which turns the left join into a filter.
                        if (EmployeeContext.isCurrentWarehouse) {
                            sql = "select * from quantities_outside "+
                                    "left join quantities_warehouse on ((qw_pwsk_ref=qo_quantity_warehouse) and (qw_warehouse in (WAREHOUSE_REFS))) "+
                                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) "+
                                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) "+
                                    "where (qo_quantity>0) "+
                                    " and (qw_pwsk_ref is not null) and (qo_contractor=?) order by tch_name,qo_quantity_warehouse";
                        } else if (binding.splitByWarehouse.isChecked()) {
                            // Sums are grouped per card and place, order, cost center and
                            // location, and also per warehouse. The same card held as 3 in one
                            // warehouse and 2 in another gives two rows, 3 and 2.
                            sql = "select total(qo_quantity) as quantity, * from quantities_outside "+
                                    "left join quantities_warehouse on ((qw_pwsk_ref=qo_quantity_warehouse) and (qw_warehouse in (WAREHOUSE_REFS))) "+
                                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) "+
                                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) "+
                                    "where (qo_quantity>0) "+
                                    " and (qw_pwsk_ref is not null) and (qo_contractor=?) group by tcd_pwsk_ref,qo_place,qo_order,qo_cost_center,qo_location,qo_quantity_warehouse order by tch_name,qo_quantity_warehouse";
                        } else {
                            // Without qo_quantity_warehouse in the grouping, the example above
                            // collapses into one row with a total of 5.
                            sql = "select total(qo_quantity) as quantity, * from quantities_outside "+
                                    "left join quantities_warehouse on ((qw_pwsk_ref=qo_quantity_warehouse) and (qw_warehouse in (WAREHOUSE_REFS))) "+
                                    "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) "+
                                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) "+
                                    "where (qo_quantity>0) "+
                                    " and (qw_pwsk_ref is not null) and (qo_contractor=?) group by tcd_pwsk_ref,qo_place,qo_order,qo_cost_center,qo_location order by tch_name,qo_quantity_warehouse";
                        }

                        // The placeholder is replaced in the SQL text with the list built for the
                        // current mode, not bound as a parameter.
                        sql = sql.replace("WAREHOUSE_REFS", UserContext.buildWorkingWarehousesRefsList(EmployeeContext.isCurrentWarehouse));
                        // The rows are read into a list of this task's own. The adapter's list
                        // takes them on the main thread when loading finishes.
                        List<ArticleCardModel> rows = new ArrayList<>();

                        try (
                                Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, args)
                        ) {
                            if (cursor.moveToFirst()) {
                                do {
                                    ArticleCardModel f = new ArticleCardModel(cursor);
                                    rows.add(f);
                                    // Each row's card name is posted as progress, and the handler
                                    // shows it in the empty label while loading.
                                    sendMessage(
                                            MESSAGE_ROW_LOADED,
                                            f.getCardMaster().getName()
                                    );
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception ex) {
                            // The toast must be posted to the UI thread from here. Rows read
                            // before the failure are still delivered by the message below.
                            runOnUiThread(
                                    () -> Toast.makeText(
                                            context,
                                            PwskUtils.getExceptionMessage(ex),
                                            Toast.LENGTH_SHORT
                                    ).show()
                            );
                        }
                        // Always sent, even after an error or with zero rows, so the adapter is
                        // refilled and the empty label reset every time.
                        sendMessage(MESSAGE_LOADING_FINISHED, rows);
                    }
                }
        );
    }

    /**
     * The result is ignored, so returning from the preview does not reload the list.
     */
    private final ActivityResultLauncher<Intent> startArticlePreviewActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            }
    );

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("unchecked")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MESSAGE_ROW_LOADED:
                    // During loading the empty label doubles as a progress line showing the latest
                    // card name.
                    binding.empty.setVisibility(View.VISIBLE);
                    if (msg.obj instanceof String text) {
                        binding.empty.setText(text);
                    }
                    break;
                case MESSAGE_LOADING_FINISHED:
                    // The list built on the worker thread replaces the adapter's contents here, on
                    // the main thread. The unchecked cast matches the List sent with
                    // MESSAGE_LOADING_FINISHED.
                    getListAdapter().getList().clear();
                    getListAdapter().getList().addAll((List<ArticleCardModel>) msg.obj);
                    int count = getListAdapter().getItemCount();
                    // The count prefix appears only for more than one row: 1 row shows just the
                    // name, 5 rows show "[5] " before it.
                    EmployeeArticlesListActivity.this.setTitle(((count > 1) ? ("["+count+"] ") : "")+EmployeeContext.employee.toString());
                    getListAdapter().notifyDataSetChanged();
                    // The label reverts to the empty-list text and stays visible only when there
                    // are no rows.
                    binding.empty.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    binding.empty.setText(R.string.pwsk_empty_list);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
