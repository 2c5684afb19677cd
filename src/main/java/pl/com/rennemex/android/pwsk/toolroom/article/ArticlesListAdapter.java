package pl.com.rennemex.android.pwsk.toolroom.article;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleModel;

/**
 * Array adapter for the list of goods with information on their description, status and type.
 */
public class ArticlesListAdapter extends RecyclerView.Adapter<ArticlesListAdapter.ArticleCardViewHolder>
{
    /**
     * Card view holder for the article tool card description and state.
     */
    public static class ArticleCardViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Every holder inflates this one layout, and onCreateViewHolder relies on it for every
         * view type.
         */
        public static final int layoutID = R.layout.tool_cards_list_item;

        private final TextView name;
        private final TextView type;
        private final TextView index;
        private final TextView catalog;
        private final TextView description;
        private final TextView barcode;
        private final TextView serialNo;
        private final TextView inventoryId;
        private final TextView problem;
        @SuppressWarnings("unused")
        private final LinearLayout itemLayout;
        private final LinearLayout indexLayout;
        private final LinearLayout catalogLayout;
        private final LinearLayout descriptionLayout;
        private final LinearLayout barcodeLayout;
        private final LinearLayout serialNoLayout;
        private final LinearLayout inventoryIdLayout;

        /**
         * Constructor of the holder.
         *
         * @param view View element connected to the holder on inflating views into main list.
         */
        public ArticleCardViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.name);
            type = view.findViewById(R.id.goods_master_type_label);
            index = view.findViewById(R.id.goods_master_index);
            catalog = view.findViewById(R.id.goods_master_catalog);
            description = view.findViewById(R.id.goods_master_description);
            barcode = view.findViewById(R.id.goods_card_detail_barcode);
            serialNo = view.findViewById(R.id.goods_card_detail_serial_no);
            inventoryId = view.findViewById(R.id.goods_card_detail_inventory_id);
            problem = view.findViewById(R.id.problem);
            itemLayout = view.findViewById(R.id.goods_master_item_layout);
            indexLayout = view.findViewById(R.id.goods_master_index_layout);
            catalogLayout = view.findViewById(R.id.goods_master_catalog_layout);
            descriptionLayout = view.findViewById(R.id.goods_master_description_layout);
            barcodeLayout = view.findViewById(R.id.goods_card_detail_barcode_layout);
            serialNoLayout = view.findViewById(R.id.goods_card_detail_serial_no_layout);
            inventoryIdLayout = view.findViewById(R.id.goods_card_detail_inventory_id_layout);
        }
    }

    private final String TAG = "ArticlesListAdapter";
    /**
     * Only swapList takes this lock. Reads in onBindViewHolder and getItemCount do not.
     */
    private final Object lock = new Object();
    private final List<ArticleModel> list = new ArrayList<>();
    /**
     * -1 means no item is selected. getArticleHeader and getArticleDetails return null while it
     * holds.
     */
    private int position = -1;

    /**
     * Constructor of the list adapter.
     */
    public ArticlesListAdapter()
    {
    }

    /**
     * Swap data between query and present adapter. Clear old and add new.
     *
     * @param list List wit new data.
     */
    public void swapList(List<ArticleModel> list)
    {
        // The list is cleared and refilled before the whole set is redrawn. The argument must not
        // be null, or addAll throws after the old items are already gone.
        synchronized (lock)
        {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Present adapter data.
     *
     * @param parent Parent view group.
     * @param viewType Type of the view.
     */
    @Override
    @NonNull
    public ArticleCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ArticleCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(ArticleCardViewHolder.layoutID, parent, false));
    }

    /**
     * Bind data set to the element.
     *
     * @param holder Holder of the view.
     * @param position Position of the item in the view.
     */
    @Override
    public void onBindViewHolder(@NonNull ArticleCardViewHolder holder, int position)
    {
        // A null entry skips all binding, so a recycled view keeps whatever it showed for its
        // previous item.
        final ArticleModel object = list.get(position);

        if (object != null)
        {
            final ArticleHeaderModel header = object.getHeader();
            final ArticleDetailsModel details = object.getDetails();

            holder.name.setText(header.getName());
            // The plain name shows at once. The styled title replaces it once the posted block
            // runs. For a serial header with 4 detail rows that is liquidated, the title becomes
            // "[4] (L) Name", with only "(L) Name" in bold.
            holder.name.post(() ->
            {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select count(*) from tool_card_details where tcd_card_master=?", new String[]{ header.getPwskRefString() }))
                {
                    // The count query runs for every header, but the bracketed count is added only
                    // for serial headers.
                    if (cursor.moveToFirst() && header.isSerial())
                    {
                        builder = builder.append("[").append(cursor.getString(0)).append("] ");
                    }
                }
                String title = details.isLiquidated() ? "(L) " : "";
                title = title + header.getName();

                holder.name.setText(builder.append(title, new StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE), TextView.BufferType.SPANNABLE);
            });

            SpannableStringBuilder cardType = ArticleContext.getCardType(holder.type.getContext(), object.getHeader());
            if (cardType == null)
            {
                holder.type.setVisibility(View.GONE);
            }
            else
            {
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(cardType, TextView.BufferType.SPANNABLE);
            }

            // The index, catalog and description must be non-null here. An empty value hides its
            // whole row, not just the text.
            holder.indexLayout.setVisibility(header.getIndex().isEmpty() ? View.GONE : View.VISIBLE);
            holder.index.setText(header.getIndex());

            holder.catalogLayout.setVisibility(header.getCatalog().isEmpty() ? View.GONE : View.VISIBLE);
            holder.catalog.setText(header.getCatalog());

            holder.descriptionLayout.setVisibility(header.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
            holder.description.setText(header.getDescription());

            if (!header.isSerial())
            {
                holder.barcodeLayout.setVisibility(details.getBarcode().isEmpty() ? View.GONE : View.VISIBLE);
                holder.barcode.setText(details.getBarcode());

                holder.serialNoLayout.setVisibility(details.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE);
                holder.serialNo.setText(details.getSerialNumber());

                holder.inventoryIdLayout.setVisibility(details.getInventoryNumber().isEmpty() ? View.GONE : View.VISIBLE);
                holder.inventoryId.setText(details.getInventoryNumber());

                // This updates the model during binding. The flag is true when any detail row of
                // this card has tcd_problem=1, and it feeds the problem check below.
                details.setProblem(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from tool_card_details where (tcd_card_master=?) and (tcd_problem=1)", new String[] { header.getPwskRefString() }));
            }
            else
            {
                // Serial headers hide these rows and null their text, because recycled views may
                // still hold values from a non-serial item.
                holder.barcodeLayout.setVisibility(View.GONE);
                holder.barcode.setText(null);

                holder.serialNoLayout.setVisibility(View.GONE);
                holder.serialNo.setText(null);

                holder.inventoryIdLayout.setVisibility(View.GONE);
                holder.inventoryId.setText(null);
            }

            // This choice is overridden below when the problem row is shown.
            holder.itemView.setBackgroundResource(position == getPosition() ? R.drawable.shape_item_standard_selected : R.drawable.shape_item);

            holder.problem.setVisibility(header.isProblem() || details.isProblem() ? View.VISIBLE : View.GONE);
            // The text is cleared first, so a recycled view without a problem never keeps old
            // problem text.
            holder.problem.setText(null);
            if (holder.problem.getVisibility() == View.VISIBLE)
            {
                holder.problem.setText(header.getProblemDescription());
                holder.itemView.setBackgroundResource(position == getPosition() ? R.drawable.shape_item_null_selected : R.drawable.shape_item_null);
            }
        }
    }

    /**
     * Get the header of the article from given position in the list.
     *
     * @param position Position in the list.
     * @return Header of the given object of {@code null} if no object is selected.
     */
    @Nullable
    public ArticleHeaderModel getArticleHeader(int position)
    {
        // The null check tests the selection, not the argument. Once anything is selected, the
        // given position is indexed directly and must be in range.
        if (getPosition() == -1)
        {
            return null;
        }
        return list.get(position).getHeader();
    }

    /**
     * Get the details of the article from given position in the list.
     *
     * @param position Position in the list.
     * @return Details of the given object of {@code null} if no object is selected.
     */
    @Nullable
    public ArticleDetailsModel getArticleDetails(int position)
    {
        if (getPosition() == -1)
        {
            return null;
        }
        return list.get(position).getDetails();
    }

    /**
     * Get selected position.
     *
     * @return Position of the currently selected object in the list.
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Set the selected position in the list.
     *
     * @param position Position of the newly selected position in the list.
     */
    public void setPosition(int position)
    {
        // Setting the current value again does nothing. The previously and newly selected
        // positions are rebound.
        if (getPosition() != position)
        {
            final int previous = getPosition();
            this.position = position;
            if (previous != -1)
            {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Compute present list of the items.
     *
     * @return The number of items in the list.
     */
    @Override
    public int getItemCount()
    {
        return list.size();
    }
}
