/*
 * Lets the user pick which tool articles go onto the current document, then hands the choice to a
 * background task and returns a result to the caller. onCreate sets up a swipeable list and starts
 * a preselection query off the main thread. Every background task reports through the main-looper
 * handler: preselection results fill listOfGoods and call startUp, which either exits at once or
 * shows the list. The list shows either article groups (level 0) or single articles (level 1). The
 * select buttons lead to onSelectionExit, whose task reports rejections, duplicates and finally
 * completion, and completion finishes the activity with the number of selected items.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.adapter.ToolsSelectionAdapter;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesToDocumentItemsTask;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardItemSelectionBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemPair;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemsBatchTask;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemsListActivity;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentItemsStatistics;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;

public class ToolsSelectionActivity extends PwskBaseActivity {

    /**
     * Created in onCreate only after the intent check passes, so code paths reached before that
     * must not touch it.
     */
    private ToolCardItemSelectionBinding binding;

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private ToolsSelectionAdapter getListAdapter() {
        return (ToolsSelectionAdapter) getListView().getAdapter();
    }

    /**
     * Guards listOfGoods and the adapter scan in getAdapterSelection and onGroupSelect.
     */
    private final Object lock = new Object();
    /**
     * Articles offered for selection, holding only those with a positive available quantity;
     * narrowed in place when groups are chosen.
     */
    private final List<ArticleCardModel> listOfGoods = new ArrayList<>();
    /**
     * 0 means the list shows article groups and a selection narrows to those groups; 1 means the
     * list shows articles and a selection is final.
     */
    private int level = 0;
    /**
     * Bound to the main looper, so each case runs on the UI thread even when the message comes
     * from an executor thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String message = msg.obj instanceof String ? (String) msg.obj : "";
            // Appends the message text as ": text" only when the message carries a non-empty
            // string, so rejection labels stay bare otherwise.
            String postfix = !message.isEmpty() ? ": " + message: "";
            switch (msg.what) {
                case ToolroomConstant.TOOLS_SELECTION_PROGRESS: {
                    // progress message update
                    runOnUiThread(() -> binding.progressMessage.setText(msg.obj instanceof String ? (String) msg.obj : null));
                    break;
                }
                // The message object is taken as the selected-item count, defaulting to 0, and
                // returned as an OK result.
                case ToolroomConstant.TOOLS_SELECTION_COMPLETED: {
                    setProgressView(false);
                    Intent data = new Intent()
                            .putExtra(DocumentItemsListActivity.numberOfSelectedItems, msg.obj instanceof Integer ? (Integer) msg.obj : 0);
                    onMyBackPressed(Activity.RESULT_OK, data);
                    break;
                }
                // Rejections are only counted in the shared statistics with a reason label; the
                // activity stays open so later messages can still arrive.
                case ToolroomConstant.TOOLS_SELECTION_RELEASE_ISSUE: { // deadline exceeded
                    setProgressView(false);
                    DocumentItemsStatistics.incArticleRejected(getString(R.string.tool_deadline_exceeded) + postfix);
                    break;
                }
                case ToolroomConstant.TOOLS_PRE_SELECTION_WHS_ISSUE: { // whs issue
                    DocumentItemsStatistics.incArticleRejected(getString(R.string.tool_issuance_whs_issue) + postfix);
                    break;
                }
                case 1520: { // issuance blocked
                    DocumentItemsStatistics.incArticleRejected(getString(R.string.tool_issuance_blocked_issue) + postfix);
                    break;
                }
                case ToolroomConstant.TOOLS_DUPLICATION_DETECTED: { // duplicated item
                    final DocumentItemModel duplicate = msg.obj instanceof DocumentItemModel ? (DocumentItemModel) msg.obj : null;
                    if (duplicate != null) {
                        DocumentItemsStatistics.incArticleDuplicated(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_uhf_tag_repeated) + ": " + duplicate.getDocItemCardMaster().getName());
                        // A duplicate awaiting resolution is only counted; otherwise, where
                        // quantity may grow, a batch task updates the existing item.
                        if (!duplicate.isResolutionPending()) {
                            if (QuantityContext.canIncreaseQuantity(duplicate)) {
                                final DocumentItemModel item = duplicate;
                                Executors.newSingleThreadExecutor().execute(new DocumentItemsBatchTask(handler, 0, new DocumentItemsBatchTask.OnDocumentItemsTaskInterface() {
                                    @Override
                                    public List<DocumentItemPair> getItemPairsList(SQLiteDatabase dbHelper, Handler handler) {
                                        DocumentItemModel newItem = new DocumentItemModel();
                                        newItem.copyFields(item);
                                        BigDecimal available = QuantityContext.getDocumentItemAvailableQuantity(item);
                                        // Adds one unit, or less if less is available: quantity 3
                                        // with 0.5 available gives 3.5, with 4 available gives 4.
                                        newItem.setQuantity(item.getQuantity().add(BigDecimal.ONE.min(available)));
                                        // Pairs the stored item with its updated copy so the batch
                                        // task can replace one with the other.
                                        return Collections.singletonList(new DocumentItemPair(item, newItem));
                                    }

                                    @Override
                                    public String getExceptionMessage(Handler handler) {
                                        return "";
                                    }

                                    @Override
                                    public void finalizeTransaction(SQLiteDatabase dbHelper, Handler handler) {

                                    }
                                }));
                            }
                        }
                    }
                    break;
                }
                // Clears first so that a repeated preselection result replaces the list rather
                // than adding to it.
                case ToolroomConstant.TOOLS_PRE_SELECTION_COMPLETED: { // populating warehouse article list
                    setProgressView(false);
                    listOfGoods.clear();
                    if(msg.obj instanceof ArticleCardModel[]) {
                        for(ArticleCardModel item : (ArticleCardModel[])msg.obj) {
                            BigDecimal availableQuantity = QuantityContext.getArticleCardAvailableQuantity(item);
                            // Articles with zero or negative available quantity are dropped and
                            // never shown.
                            if(availableQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                listOfGoods.add(item);
                            }
                        }
                    }
                    startUp();
                    break;
                }
                // Cancelling returns a message extra so the caller can report why nothing was
                // selected.
                case ToolroomConstant.TOOLS_PRE_SELECTION_CANCEL: { // aborted
                    setProgressView(false);
                    Intent data = new Intent()
                            .putExtra(DocumentItemsListActivity.exceptionOnSelection, getString(R.string.cancel_message));
                    onMyBackPressed(Activity.RESULT_CANCELED, data);
                    break;
                }
                // Unknown codes go to the Handler base class.
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void setProgressView(boolean enable) {
        binding.info.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses the first screen from the number of articles and groups: none cancels, one is taken
     * without asking, and several show the list.
     */
    private void startUp() {
        level = 0;
        switch(listOfGoods.size()) {
            case 0: // no articles available
                onMyBackPressed(Activity.RESULT_CANCELED, null);
                break;
            case 1: // exactly one article on available list
                onSelectionExit(listOfGoods);
                break;
            default:
                binding.empty.setVisibility(View.GONE);
                binding.select.setOnClickListener(view -> onButtonSelect());
                binding.selectAll.setOnClickListener(view -> onButtonSelectAll());
                // count article groups
                HashMap<String, ArticleCardModel> groups = new HashMap<>();
                for (ArticleCardModel item : listOfGoods) {
                    groups.put(item.getGroupName(), item);
                }
                // With one group, simple return takes every article at once; otherwise articles
                // are listed directly at level 1.
                if (groups.size() == 1) {
                    if (DocumentContext.isToolsSimpleReturn()) {
                        onSelectionExit(listOfGoods); // single exit
                    } else {
                        level = 1;
                        if (DocumentContext.isToolsGroupReturn()) {
                            // Called with the whole list, this only clears every article's
                            // selected flag, because all articles share the one group.
                            onGroupSelect(listOfGoods);
                        }
                        refreshAdapter(listOfGoods, null);
                    }
                } else {
                    // group return starts on the group level
                    boolean groupReturn = DocumentContext.isToolsGroupReturn();
                    // With several groups, group return first lists the groups; any other mode
                    // lists articles straight away.
                    level = groupReturn ? 0 : 1;
                    refreshAdapter(listOfGoods, groupReturn ? groups : null);
                }
        }
    }

    /**
     * A right swipe marks the row selected and a left swipe unmarks it, then the title counter and
     * the row are refreshed.
     */
    private void actionOnSwipe(int position, int direction) {
        getListAdapter().setSelection(position, direction == ItemTouchHelper.RIGHT);
        refreshTitle();
        getListAdapter().notifyItemChanged(position);
    }

    /**
     * Sets the result, with the extras only when given, and closes the activity; used for cancel,
     * back and success alike.
     */
    private void onMyBackPressed(int resultCode, Intent result) {
        if (result == null)
            setResult(resultCode);
        else
            setResult(resultCode, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System back always cancels without extras.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(RESULT_CANCELED, null);
            }
        });
        Intent intent = getIntent();
        // Exits before any view is inflated, so nothing else in onCreate runs without an intent.
        if (intent == null) {
            onMyBackPressed(Activity.RESULT_CANCELED, null);
            return;
        }
        binding = ToolCardItemSelectionBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        getListView().setLayoutManager(new LinearLayoutManager(ToolsSelectionActivity.this, RecyclerView.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));
        // Swiping left or right toggles selection; drag flags are set but onMove refuses every
        // move, so rows never reorder.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                actionOnSwipe(viewHolder.getAbsoluteAdapterPosition(), direction);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Starting a drag tells the adapter which row is active.
                if ((viewHolder != null) && (actionState == ItemTouchHelper.ACTION_STATE_DRAG))
                    getListAdapter().setPosition(viewHolder.getBindingAdapterPosition());
            }
            
            @Override
            public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints only while the user is actively swiping and the row has moved; the base
                // drawing below still runs every time.
                if(isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
                    View itemView = viewHolder.itemView;
                    // Get properties
                    PwskTouchSwipeDraw util = new PwskTouchSwipeDraw(itemView.getContext(), null,
                            pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_check,
                            pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_remove);
                    // Item bounds
                    float itemViewTop = itemView.getTop();
                    float itemViewBottom = itemView.getBottom();
                    float itemViewLeft = itemView.getLeft();
                    float itemViewRight = itemView.getRight();
                    // Get the bitmap of the image insert and calculate its vertical position
                    float bitmapTop = itemViewTop + ((itemViewBottom - itemViewTop - util.getLeftSwipeIndicator().getHeight()) * 0.5f);
                    // Draw bar and bitmap based on left or right swipe
                    if (dX > 0.0f) {
                        // Swipe to the right: Draw bar and bitmap on left side
                        canvas.drawRect(itemViewLeft, itemViewTop, itemViewLeft + dX,
                                itemViewBottom, util.getPaint());
                        // Draw bitmap -- need to add shift to move it to the right of the left edge
                        canvas.drawBitmap(util.getLeftSwipeIndicator(), itemViewLeft + util.getShift(),
                                bitmapTop, util.getPaint());
                    } else {
                        // Swipe to the left: Draw bar and bitmap on right side
                        canvas.drawRect(itemViewRight + dX, itemViewTop, itemViewRight,
                                itemViewBottom, util.getPaint());
                        // Draw bitmap -- need to subtract shift and width from the right edge
                        if (util.getRightSwipeIndicator() != null) {
                            canvas.drawBitmap(util.getRightSwipeIndicator(),
                                    itemViewRight - util.getShift() - util.getRightSwipeIndicator().getWidth(),
                                    bitmapTop, util.getPaint());
                        }
                    }
                }
                // Lets the helper move the row itself after the bar and icon are drawn underneath.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            
        }).attachToRecyclerView(getListView());
        setProgressView(true);
        binding.progressMessage.setText(R.string.info_wait);
        // The filter code defaults to -1 when the caller sends none; the task answers through the
        // handler with TOOLS_PRE_SELECTION_COMPLETED or TOOLS_PRE_SELECTION_CANCEL.
        Executors.newSingleThreadExecutor().execute(new ToolsPreselectionTask(handler,
                new ToolsPreselectionSQLBuild(intent.getIntExtra(DocumentItemsListActivity.selectionFilterCode, -1),
                        intent.getStringExtra(DocumentItemsListActivity.selectionFilter))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar up button cancels the same way as system back.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed(Activity.RESULT_CANCELED, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshTitle() {
        binding.select.setEnabled(getListAdapter().getSelectionCount() > 0);
        // The title shows "[selected/total]" before the document type, or "[0]" when no adapter is
        // set.
        setTitle("[" + ((getListAdapter() == null) ? "0" : getListAdapter().getSelectionCount() + "/" + getListAdapter().getItemCount()) + "] " +
                DocumentContext.documentTypeToString());
    }

    /**
     * A new adapter is built for each level change, with groups given only when the list should
     * show groups.
     */
    private void refreshAdapter(@NonNull List<ArticleCardModel> data, @Nullable HashMap<String, ArticleCardModel> groups) {
        getListView().setAdapter(new ToolsSelectionAdapter(data, groups));
        refreshTitle();
    }

    /**
     * Collects the adapter rows whose selected flag is set; returns an empty list when there is no
     * adapter or nothing is marked.
     */
    private List<ArticleCardModel> getAdapterSelection() {
        List<ArticleCardModel> selection = new ArrayList<>();
        ToolsSelectionAdapter adapter = getListAdapter();
        if (adapter != null) {
            synchronized (lock) {
                for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
                    ArticleCardModel selectItem = adapter.getItemData(i);
                    if ((selectItem != null) && selectItem.isSelected()) {
                        selection.add(selectItem);
                    }
                }
                return selection;
            }
        }
        return selection;
    }

    /**
     * Keeps in listOfGoods only the articles whose group name matches one of the chosen entries,
     * and clears their selected flags so the next level starts unmarked.
     */
    private void onGroupSelect(@NonNull List<ArticleCardModel> grpSelection) {
        if (getListAdapter() != null) {
            synchronized (lock) {
                List<String> grpCodes = new ArrayList<>();
                for (ArticleCardModel item : grpSelection)
                    grpCodes.add(item.getGroupName());
                List<ArticleCardModel> tmpList = new ArrayList<>();
                for (ArticleCardModel item : listOfGoods) {
                    if (grpCodes.contains(item.getGroupName())) {
                        item.setSelected(false);
                        tmpList.add(item);
                    }
                }
                // Rewrites the list in place rather than replacing it, so the field stays the same
                // object.
                listOfGoods.clear();
                listOfGoods.addAll(tmpList);
            }
        }
    }

    /**
     * Takes every article in the current list, ignoring marks.
     */
    private void onButtonSelectAll() {
        onSelectionExit(listOfGoods);
    }

    /**
     * Does nothing when no row is marked.
     */
    private void onButtonSelect() {
        if (getListAdapter() != null) {
            List<ArticleCardModel> selection = getAdapterSelection();
            if (!selection.isEmpty()) {
                // At group level with group return, chosen groups narrow the list: one group is
                // taken whole, several are listed article by article.
                if (level == 0) {
                    if (DocumentContext.isToolsGroupReturn()) {
                        onGroupSelect(selection);
                        if(selection.size() == 1) {
                            onSelectionExit(listOfGoods);
                        } else {
                            level += 1;
                            refreshAdapter(listOfGoods, null);
                            // Disabled after the reload because the new articles start with no
                            // selection.
                            binding.select.setEnabled(false);
                        }
                    } else {
                        onSelectionExit(selection);
                    }
                } else {
                    onSelectionExit(selection);
                }
            }
        }
    }

    /**
     * Blocks both buttons and shows progress so a second tap cannot start another conversion while
     * the task runs.
     */
    private void onSelectionExit(@NonNull List<ArticleCardModel> selection) {
        setProgressView(true);
        binding.select.setEnabled(false);
        binding.selectAll.setEnabled(false);
        // Converts the chosen articles into document items; its outcome arrives as handler
        // messages ending in TOOLS_SELECTION_COMPLETED.
        Executors.newSingleThreadExecutor().execute(new ArticlesToDocumentItemsTask(this, handler, true, selection));
    }
}
