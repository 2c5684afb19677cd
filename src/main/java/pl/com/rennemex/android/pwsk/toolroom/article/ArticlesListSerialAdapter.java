/*
 * A RecyclerView adapter that lists the detail records of one article header, one row per record,
 * and highlights one selected row. The constructor starts a single-thread executor. It picks a
 * query from the stored filter code and filter text, turns every cursor row into an ArticleModel,
 * sends a progress message for each row, and ends with a message that carries the row count, all
 * through the given handler. The adapter sends no notify calls for the rows it loads itself.
 * Binding shows or hides each section of a row depending on whether its value is present, and
 * setPosition redraws the old and new selection.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardDetailBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;

public class ArticlesListSerialAdapter extends
    RecyclerView.Adapter<ArticlesListSerialAdapter.ArticlesListSerialViewHolder> {

  /**
   * Passed as the first argument of every rawQuery call made by the loader.
   */
  private final String TAG = ArticlesListSerialAdapter.class.getSimpleName();

  /**
   * Rows in display order, filled by the background loader and by addItem.
   */
  private final List<ArticleModel> list = new ArrayList<>();

  /**
   * Index of the selected row. NO_POSITION means nothing is selected, and then getArticleHeader
   * and getArticleDetails return null.
   */
  private int position = RecyclerView.NO_POSITION;

  public ArticlesListSerialAdapter(final Context context, final Handler handler) {
    super();
    Executor executor = Executors.newSingleThreadExecutor();
    executor.execute(new PwskHandlerRunnable(handler) {
      @Override
      public void run() {
        super.run();
        // Unless the serial list is filtered, the code stays FIND_BY_DEFAULT and the switch below
        // picks the query for that code.
        int filterCode = ToolroomConstant.FIND_BY_DEFAULT;
        if (ArticleContext.isArticleSerialListWithFilter(context)) {
          filterCode = ArticleContext.getArticleFilterCode(context);
        }
        String filter = ArticleContext.getArticleFilter(context);
        if (!filter.isEmpty()) {
          // "like" filters: code 0 matches anywhere, the others match the beginning
          switch (filterCode) {
            case ToolroomConstant.FIND_BY_NAME:
              // For example, "drill" becomes "%drill%".
              filter = "%" + filter + "%";
              break;
            case ToolroomConstant.FIND_BY_INDEX:
            case ToolroomConstant.FIND_BY_CATALOG_NUMBER:
            case ToolroomConstant.FIND_BY_SERIAL_NUMBER:
            case ToolroomConstant.FIND_BY_INVENTORY_NUMBER:
              // For example, "AB" becomes "AB%", so only values that start with AB match. Barcode
              // and UHF get no wildcard because their queries use equality.
              filter += "%";
              break;
          }
        }
        String sql;
        // The header reference and the filter fill the two placeholders in that order.
        String[] args = new String[]
                {ArticleContext.getArticleHeader().getPwskRefString(), filter};
        switch (filterCode) {
          // @formatter:off
          case ToolroomConstant.FIND_BY_NAME:
            sql = "select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tch_name like ?) order by tcd_serial_no"; break;
          case ToolroomConstant.FIND_BY_INDEX:
            sql = "select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tch_index like ?) order by tcd_serial_no"; break;
          case ToolroomConstant.FIND_BY_CATALOG_NUMBER:
            sql = "select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tch_catalog like ?) order by tcd_serial_no"; break;
          case ToolroomConstant.FIND_BY_BARCODE:
            // Exact barcode match with no order by clause, so the result order is not fixed.
            sql = "select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tcd_barcode=?)"; break;
          case ToolroomConstant.FIND_BY_SERIAL_NUMBER:
            sql = "select * from tool_card_headers left join tool_card_details on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tcd_serial_no like ?) order by tcd_serial_no"; break;
          case ToolroomConstant.FIND_BY_INVENTORY_NUMBER:
            sql = "select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tcd_inventory_id like ?) order by tcd_serial_no"; break;
          case ToolroomConstant.FIND_BY_UHF:
            sql = "select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                      "where (tch_pwsk=?) and (tcd_uhf_code=?)"; break;
          default:
            // The default query has only one placeholder, so the two-element args array is
            // replaced by a one-element array to match it.
            args = new String[]
                {ArticleContext.getArticleHeader().getPwskRefString()};
            sql = "select * from tool_card_details left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                       "where tcd_card_master=? order by tcd_serial_no";
          // @formatter:on
        }
        // try-with-resources closes the cursor even when building a model throws.
        try (Cursor c = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, args)) {
          if (c.moveToFirst()) {
            do {
              // noinspection resource
              ArticleModel model = new ArticleModel(c);
              // The payload is the header name, a dot and the total row count, for example
              // "Hammer.12". The count is the same for every row; it is not a running index.
              sendMessage(ToolroomConstant.TOOL_CARDS_LIST_BUILD_PROGRESS,
                  model.getHeader().getName() + "." + c.getCount());
              list.add(model);
            } while (c.moveToNext());
          }
        }
        // Sent after the loop even when the cursor is empty; in that case the payload is 0.
        sendMessage(ToolroomConstant.TOOL_CARDS_LIST_BUILT, Integer.valueOf(list.size()));
      }
    });
  }

  @NonNull
  @Override
  public ArticlesListSerialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ToolCardDetailBinding binding = ToolCardDetailBinding
        .inflate(LayoutInflater.from(parent.getContext()), parent, false);
    return new ArticlesListSerialViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull ArticlesListSerialViewHolder holder, int index) {
    ArticleModel model = list.get(index);
    if (model != null) {
      holder.setBinding(model);
      // The standard background is set first. A row with a problem then has it replaced by the
      // null style, so the later call wins.
      holder.binding
          .getRoot()
          .setBackgroundResource(
              index == getPosition() ?
                  R.drawable.shape_item_standard_selected : R.drawable.shape_item);
      if (model.getDetails().isProblem()) {
        holder.binding
            .getRoot()
            .setBackgroundResource(
                index == getPosition() ? R.drawable.shape_item_null_selected :
                    R.drawable.shape_item_null);
      }
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  public int getPosition() {
    return position;
  }

  /**
   * Nothing is notified when the index is unchanged. Otherwise the previous and the new index are
   * notified.
   */
  public void setPosition(int index) {
    // For example, moving from 2 to 5 notifies rows 2 and 5. Moving from NO_POSITION to 3 notifies
    // only row 3.
    if (getPosition() != index) {
      final int previous = getPosition();
      position = index;
      if (previous != RecyclerView.NO_POSITION) {
        notifyItemChanged(previous);
      }
      notifyItemChanged(position);
    }
  }

  // ==================================================================================================================
  public synchronized void addItem(ArticleModel model) {
    list.add(model);
    notifyItemInserted(list.size() - 1);
  }

  // ==================================================================================================================
  public ArticleHeaderModel getArticleHeader(int index) {
    // The check is on whether any row is selected, not on index. Any valid index returns data once
    // a selection exists.
    if (getPosition() == RecyclerView.NO_POSITION) {
      return null;
    }
    ArticleModel model = list.get(index);
    return model.getHeader();
  }

  public ArticleDetailsModel getArticleDetails(int index) {
    // Same rule as getArticleHeader: it returns null only when nothing is selected.
    if (getPosition() == RecyclerView.NO_POSITION) {
      return null;
    }
    ArticleModel model = list.get(index);
    return model.getDetails();
  }

  // ==================================================================================================================
  // ViewHolder class
  // ==================================================================================================================
  public static class ArticlesListSerialViewHolder extends RecyclerView.ViewHolder {

    /**
     * Generated view binding for the tool card detail layout. It is created once in
     * onCreateViewHolder and reused on every bind.
     */
    private final ToolCardDetailBinding binding;

    public ArticlesListSerialViewHolder(@NonNull ToolCardDetailBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }

    /**
     * Each optional section's layout is GONE when its value is empty. The text is still set, so a
     * recycled holder does not keep the previous row's values.
     */
    public void setBinding(ArticleModel model) {
      if (model == null) {
        return;
      }
      ArticleHeaderModel header = model.getHeader();
      ArticleDetailsModel details = model.getDetails();
      // view binding
      binding.goodsCardDetailBarcodeLayout
          .setVisibility(details.getBarcode().isEmpty() ? View.GONE : View.VISIBLE);
      binding.goodsCardDetailBarcode.setText(details.getBarcode());
      binding.goodsCardDetailRfidLayout
          .setVisibility(details.getUhfCode().isEmpty() ? View.GONE : View.VISIBLE);
      binding.goodsCardDetailRfid.setText(details.getUhfCode());
      binding.goodsCardDetailSerialNoLayout
          .setVisibility(details.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE);
      binding.goodsCardDetailSerialNo.setText(details.getSerialNumber());
      binding.goodsCardDetailInventoryIdLayout
          .setVisibility(details.getInventoryNumber().isEmpty() ? View.GONE : View.VISIBLE);
      binding.goodsCardDetailInventoryId.setText(details.getInventoryNumber());
      binding.goodsCardDetailInspectionDateLayout
          .setVisibility(details.hasTerms() ? View.VISIBLE : View.GONE);
      // The term_empty_title text is handed to the detail terms builder. The header's terms follow
      // on a new line, built with null.
      String termEmpty = binding.goodsCardDetailInspectionDateLayout.getContext()
          .getString(R.string.term_empty_title);
      Spannable termsText = new SpannableStringBuilder().append(details.buildTermsText(termEmpty))
          .append(System.lineSeparator()).append(header.buildTermsText(null));
      binding.goodsCardDetailInspectionDate.setText(termsText, TextView.BufferType.SPANNABLE);
      binding.goodsCardDetailStatusLayout
          .setVisibility(details.getStatusPwskRef() == 0 ? View.GONE : View.VISIBLE);
      if (binding.goodsCardDetailStatusLayout.getVisibility() == View.VISIBLE) {
        // noinspection resource
        StatusModel status = new StatusModel(details.getStatusPwskRef());
        String statusText = status.toString() + (status.isBlockade() ?
            " (" + binding.goodsCardDetailStatus.getContext()
                .getString(R.string.blockade_label) + ")" : "");
        binding.goodsCardDetailStatus.setText(statusText);
      }
      else {
        // Clears text left behind by a row this holder showed earlier.
        binding.goodsCardDetailStatus.setText(null);
      }
      binding.problem.setText(details.getProblemDescription());
      binding.problem.setVisibility(details.isProblem() ? View.VISIBLE : View.GONE);
    }
  }
}
