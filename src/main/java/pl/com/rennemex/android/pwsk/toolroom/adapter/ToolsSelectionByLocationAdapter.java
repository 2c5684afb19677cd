/*
 * Lists the document's tools from DocumentContext.getToolsList, optionally only those whose
 * location barcode equals a given value; the list stays empty until filter is first called. The
 * constructor flag picks whether the outside or the inside quantity's location is compared.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;

public class ToolsSelectionByLocationAdapter extends RecyclerView.Adapter<ToolsSelectionViewHolder> {
    private final boolean isLocationOfUserType;
    private final List<ArticleCardModel> list = new ArrayList<>();

    public ToolsSelectionByLocationAdapter(boolean isLocationOfUserType) {
        this.isLocationOfUserType = isLocationOfUserType;
    }

    @NonNull
    @Override
    public ToolsSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ToolsSelectionViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(ToolsSelectionViewHolder.layoutID, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolsSelectionViewHolder holder, int position) {
        // An out-of-range position yields null, which setViewData ignores, leaving the recycled
        // row's views as they were.
        holder.setViewData(getItemData(position));
    }

    public ArticleCardModel getItemData(int position) {
        return ((position < 0) || (position >= getItemCount()) ? null : list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void filter(String constraint) {
        list.clear();
        // Null or empty shows every tool; otherwise the match is an exact, case-insensitive
        // comparison of the whole barcode, not a substring.
        if ((constraint != null) && !constraint.isEmpty()) {
            for (ArticleCardModel data : DocumentContext.getToolsList()) {
                LocationModel location = new LocationModel(isLocationOfUserType ? data.getQuantityOutside().getLocationRef() : data.getQuantityInside().getLocationRef());

                if (constraint.equalsIgnoreCase(location.getBarcode())) {
                    list.add(data);
                }
            }
        } else {
            list.addAll(DocumentContext.getToolsList());
        }

        // The list is rebuilt from scratch on every call, so one filter never narrows the next.
        notifyDataSetChanged();
    }
}
