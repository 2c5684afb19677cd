/*
 * Shows tool cards as a selectable RecyclerView list, either one row per item or one row per group
 * with the group's item count. The constructor fixes the mode and builds a sorted private list.
 * onBindViewHolder fills each row according to that mode and the current document type. The
 * adapter tracks one highlighted row in position. setSelection moves that highlight and then flips
 * the card's selected flag, keeping selectionCount in step with the flips it makes.
 */
package pl.com.rennemex.android.pwsk.toolroom.selection;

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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;

public class ToolsSelectionAdapter extends RecyclerView.Adapter<ToolsSelectionAdapter.GoodsSelectionViewHolder> {

    /**
     * The adapter's own list, built in the constructor and sorted once, so later changes to the
     * caller's list or map do not reach it.
     */
    private final List<ToolCardModel> list;
    /**
     * Fixed at construction; it picks both the row layout and which branch of onBindViewHolder
     * runs.
     */
    private final boolean isInItemsMode;
    /**
     * Index of the highlighted row; NO_POSITION means no row is highlighted, and getItemData then
     * returns null.
     */
    private int position = RecyclerView.NO_POSITION;
    /**
     * Counts only the flips made through setSelection, so cards that were already selected when
     * passed in are not included.
     */
    private int selectionCount = 0;

    public ToolsSelectionAdapter(@NonNull List<ToolCardModel> allItemsList, HashMap<String, ToolCardModel> groupsList) {
        this.list = new ArrayList<>();
        // Group mode needs a group-return document and at least two groups; a null map or a single
        // group falls back to listing items.
        this.isInItemsMode = !DocumentContext.isToolsGroupReturn() || groupsList == null || groupsList.size() < 2;
        if (isInItemsMode) {
            list.addAll(allItemsList);
        } else {
            for (Map.Entry<String, ToolCardModel> mapElement : groupsList.entrySet()) {
                // Counts the items whose group name matches this group, e.g. three items in group
                // A give a group size of 3, stored on the map's own model object.
                int counter = 0;
                for (ToolCardModel itemCard : allItemsList) {
                    if (itemCard.getGroupName().equals(mapElement.getValue().getGroupName())) {
                        counter++;
                    }
                }
                mapElement.getValue().setGroupSize(counter);
                list.add(mapElement.getValue());
            }
        }
        // Sorts by ToolCardModel's natural ordering, in either mode.
        Collections.sort(list);
    }

    @NonNull
    @Override
    public GoodsSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, since there is only one view type per adapter.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(isInItemsMode ? R.layout.tool_item_selection : R.layout.tool_group_selection, parent, false);
        return new GoodsSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsSelectionViewHolder holder, int position) {
        ToolCardModel itemData = list.get(position);
        if (itemData != null) {
            if (isInItemsMode) {
                ArticleHeaderModel cardMaster = itemData.getCardMaster();
                ArticleDetailsModel cardItem = itemData.getCardItem();
                String name = cardMaster.getName();
                // In a workplace health and safety warehouse, the name gets a suffix built from a
                // whs_sizes lookup of the article's size reference.
                if (UserContext.getWarehouse().isWorkplaceHealthAndSafety()) {
                    name += "/" + new WHSSizeModel("select * from whs_sizes where whss_pwsk_ref=?", new String[]{Long.toString(cardMaster.getWhsSizeRef())});
                }
                holder.name.setText(name);
                String barcode = cardItem.getBarcode();
                String uhfCode = cardItem.getUhfCode();
                String code = uhfCode + "/" + barcode;
                holder.code.setText(code);
                // Hidden only when both codes are empty; if just one is empty, the row still shows
                // text with a bare slash.
                holder.code.setVisibility(barcode.isEmpty() && uhfCode.isEmpty() ? View.GONE : View.VISIBLE);
                holder.articleData.setText(cardMaster.getIndex() + "/" + cardItem.getInventoryNumber() + "/" + cardItem.getSerialNumber());
                holder.articleData.setVisibility(cardMaster.getIndex().isEmpty() && cardItem.getInventoryNumber().isEmpty() && cardItem.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE);
                String docData, qtyData, locData;
                // ZWS, PRZ and ZW rows show the group name and the quantity and location held
                // outside. PZ rows show none of these. All other types show the quantity and
                // location held inside.
                switch (DocumentContext.getDocumentType()) {
                    case ToolroomConstant.DOCUMENT_TYPE_ZWS:
                    case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                    case ToolroomConstant.DOCUMENT_TYPE_ZW:
                        docData = itemData.getGroupName();
                        // quantities are shown with a decimal comma
                        qtyData = itemData.getQuantityOutside().getQuantity().toPlainString().replace(".", ",");
                        locData = new LocationModel(itemData.getQuantityOutside().getLocationRef()).getDescription();
                        break;
                    case ToolroomConstant.DOCUMENT_TYPE_PZ:
                        docData = qtyData = locData = "";
                        break;
                    default:
                        docData = "";
                        qtyData = itemData.getQuantityInside().getQuantity().toPlainString().replace(".", ",");
                        locData = new LocationModel(itemData.getQuantityInside().getLocationRef()).getDescription();
                }
                holder.docData.setVisibility(docData.isEmpty() ? View.GONE : View.VISIBLE);
                holder.docData.setText(docData);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // For example, quantity "2,5" and location "A1" give "2,5  A1". The span below
                // bolds the first three characters, which are the quantity.
                ssb.append(qtyData).append(!qtyData.isEmpty() ? "  " : "").append(locData);
                // Skipped when both parts are empty, leaving the params view hidden.
                if (ssb.length() > 0) {
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, qtyData.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.params.setText(ssb, TextView.BufferType.SPANNABLE);
                holder.params.setVisibility(ssb.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.size.setText(Integer.toString(itemData.getGroupSize()));
                // A group row lists its segment names one per line; the last argument is true only
                // for ZW documents.
                holder.name.setText(ToolCardModel.buildSourceName(itemData.getSegmentRefs(), System.lineSeparator(), DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW));
            }
            // Four backgrounds come from two flags: whether the card is selected and whether this
            // row is the highlighted one.
            if (itemData.isSelected()) {
                holder.itemView.setBackgroundResource(getPosition() == position ? R.drawable.shape_item_accepted_selected : R.drawable.shape_item_accepted);
            } else {
                holder.itemView.setBackgroundResource(getPosition() == position ? R.drawable.shape_item_standard_selected : R.drawable.shape_item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ToolCardModel getItemData(int position) {
        // Returns null whenever no row is highlighted, whatever index is passed; otherwise it
        // indexes the list with the argument.
        return getPosition() == RecyclerView.NO_POSITION ? null : list.get(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // The whole list is redrawn so that both the old and the new highlighted rows change
        // background.
        if (getPosition() != position) {
            this.position = position;
            notifyDataSetChanged();
        }
    }

    public void setSelection(int position, boolean selected) {
        // Must run first: getItemData returns null until a row is highlighted, and a NO_POSITION
        // argument leaves the card untouched.
        setPosition(position);
        ToolCardModel itemData = getItemData(position);
        if (itemData != null && itemData.isSelected() != selected) {
            itemData.setSelected(selected);
            if (selected) {
                selectionCount++;
            } else {
                selectionCount--;
            }
        }
    }

    public int getSelectionCount() {
        return selectionCount;
    }

    /**
     * Its private itemView field hides the base class field with the inner article_item layout, so
     * the adapter sets row backgrounds on that layout.
     */
    public static class GoodsSelectionViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout itemView;
        private final TextView docData;
        private final TextView code;
        private final TextView articleData;
        private final TextView params;
        private final TextView name;
        private final TextView size;

        public GoodsSelectionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.article_item);
            this.docData = itemView.findViewById(R.id.article_doc_data);
            this.name = itemView.findViewById(R.id.article_name);
            this.size = itemView.findViewById(R.id.article_group_size);
            this.articleData = itemView.findViewById(R.id.article_data);
            this.code = itemView.findViewById(R.id.article_code);
            this.params = itemView.findViewById(R.id.article_params);
        }
    }
}
