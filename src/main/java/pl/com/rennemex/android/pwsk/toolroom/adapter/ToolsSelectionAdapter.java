/*
 * RecyclerView adapter that shows either one row per article or, when
 * DocumentContext.isToolsGroupReturn() holds and there are at least two groups, one row per group
 * with its article count. The constructor fixes that mode and fills and sorts the private list,
 * and the mode then picks both the row layout and how a row is bound. A single highlighted
 * position, -1 for none, drives row backgrounds, and setSelection moves it, flips the row's
 * selected flag and keeps a running count.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;

public class ToolsSelectionAdapter extends RecyclerView.Adapter<ToolsSelectionViewHolder> {
    private final boolean isInItemsMode;
    /**
     * Highlighted row index into the sorted list; while it is -1, getItemData returns null for
     * every position.
     */
    private int position = -1;
    /**
     * Rows switched on through setSelection minus those switched off; models that arrive already
     * selected are not counted.
     */
    private int selectionCount = 0;
    private final List<ArticleCardModel> list = new ArrayList<>();

    public ToolsSelectionAdapter(List<ArticleCardModel> values, HashMap<String, ArticleCardModel> groupsMap) {
        // A map with only one group still gives items mode, as does a null map.
        isInItemsMode = !DocumentContext.isToolsGroupReturn() || (groupsMap == null) || (groupsMap.size() < 2);

        if (isInItemsMode) {
            list.addAll(values);
        } else {
            for (Map.Entry<String, ArticleCardModel> entry : groupsMap.entrySet()) {
                int cnt = 0;

                // Each group scans all values by group name; the map's own group models get their
                // size set in place and are added to the list.
                for (ArticleCardModel article : values) {
                    if (article.getGroupName().equals(entry.getValue().getGroupName())) {
                        cnt++;
                    }
                }

                entry.getValue().setGroupSize(cnt);
                list.add(entry.getValue());
            }
        }

        // Natural ordering of ArticleCardModel applies in both modes, so adapter positions refer
        // to the sorted list, not to the order of values.
        Collections.sort(list);
    }

    @NonNull
    @Override
    public ToolsSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ToolsSelectionViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(isInItemsMode ? ToolsSelectionViewHolder.layoutID : R.layout.tool_group_selection, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolsSelectionViewHolder holder, int position) {
        ArticleCardModel tool = list.get(position);

        if (tool != null) {
            if (isInItemsMode) {
                holder.setViewData(tool);
            } else {
                holder.size.setText(Integer.toString(tool.getGroupSize()));
                holder.name.setText(ArticleCardModel.buildSourceName(tool.getSegmentRefs(), System.lineSeparator(),
                                                                     DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW));
            }

            // Picks one of four backgrounds: selected and highlighted, selected only, highlighted
            // only, or plain.
            holder.itemView.setBackgroundResource((tool.isSelected()) ? ((getPosition() == position) ? R.drawable.shape_item_accepted_selected : R.drawable.shape_item_accepted) : ((getPosition() == position) ? R.drawable.shape_item_standard_selected : R.drawable.shape_item));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArticleCardModel getItemData(int position) {
        // Once a row is highlighted, list.get still throws for an out-of-range position.
        return (getPosition() == -1 ? null : list.get(position));
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (getPosition() != position) {
            this.position = position;
            // A full refresh repaints both the old and the new highlighted row; an unchanged
            // position triggers nothing.
            notifyDataSetChanged();
        }
    }

    public void setSelection(int position, boolean isSelected) {
        // Moving the highlight first lets getItemData return this row; the count changes only when
        // the flag actually flips, so repeating a call with the same flag leaves it alone.
        setPosition(position);

        ArticleCardModel article = getItemData(position);
        if ((article != null) && (article.isSelected() != isSelected)) {
            article.setSelected(isSelected);
            if (isSelected) {
                selectionCount++;
            } else {
                selectionCount--;
            }
        }
    }

    public int getSelectionCount() {
        return selectionCount;
    }
}
