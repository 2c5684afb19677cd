/*
 * Shows article cards in a RecyclerView, one per position in a list that the adapter owns and that
 * callers fill through getList. onBindViewHolder lets the view holder set the base fields. It then
 * adds the warehouse name, which is hidden unless the constructor flag is set, and a source line
 * built from the four outside references. Last it shows the total outside quantity with a decimal
 * comma in bold, and adds the stock location when the location module is installed.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityOutsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public class EmployeeArticlesListAdapter extends RecyclerView.Adapter<ToolsSelectionViewHolder> {

    /**
     * Callers change this list directly through getList. The adapter is not notified by that call,
     * so the caller must trigger a refresh.
     */
    private final List<ArticleCardModel> list = new ArrayList<>();
    private final boolean isWarehouseVisible;

    public EmployeeArticlesListAdapter(boolean isWarehouseVisible) {
        this.isWarehouseVisible = isWarehouseVisible;
    }

    public List<ArticleCardModel> getList() {
        return list;
    }

    @NonNull
    @Override
    public ToolsSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout comes from ToolsSelectionViewHolder.layoutID, so this adapter shares that
        // holder's row layout.
        return new ToolsSelectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolsSelectionViewHolder.layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolsSelectionViewHolder viewHolder, int i) {

        ArticleCardModel articleCard = getArticleCard(i);
        if (articleCard != null) {
            viewHolder.setViewData(articleCard);

            WarehouseModel warehouseModel = new WarehouseModel(articleCard.getQuantityWarehouse().getWarehouseRef());
            // The warehouse text is looked up and set even when the field is hidden.
            String location = warehouseModel.toString().trim();
            viewHolder.warehouse.setText(location);
            viewHolder.warehouse.setVisibility(isWarehouseVisible ? View.VISIBLE : View.GONE);

            viewHolder.docData.setVisibility(View.VISIBLE);

            QuantityOutsideModel quantityOutside = articleCard.getQuantityOutside();

            // The order is contractor, place, order, cost center, and this is the order in which
            // buildSourceName receives them, with "/" as the separator.
            long[] outs = new long[4];
            outs[0] = quantityOutside.getContractorRef();
            outs[1] = quantityOutside.getPlaceRef();
            outs[2] = quantityOutside.getOrderRef();
            outs[3] = quantityOutside.getCostCenterRef();

            String docData = ArticleCardModel.buildSourceName(outs, "/", true);

            viewHolder.docData.setText(docData);

            // The decimal point is swapped for a comma, so 2.50 shows as "2,50".
            String quantity = articleCard.getOutsideTotalQuantity().toPlainString().replace(".", ",");
            LocationModel model = new LocationModel(articleCard.getQuantityOutside().getLocationRef());
            String stockLocation = model.getDescription();

            SpannableStringBuilder html = new SpannableStringBuilder();
            html.append(quantity);

            if (DocumentContext.isModuleLocationInstalled()) {
                // Two spaces separate the quantity from the location only when the quantity text
                // is not empty.
                html.append(quantity.isEmpty() ? "" : "  ").append(stockLocation);
            }
            if (html.length() > 0) {
                // The bold span covers only the quantity characters. With an empty quantity the
                // span has zero length.
                html.setSpan(new StyleSpan(Typeface.BOLD), 0, quantity.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            viewHolder.params.setText(html, TextView.BufferType.SPANNABLE);
            // The params view is hidden when neither a quantity nor a location produced any text.
            viewHolder.params.setVisibility(html.length() <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArticleCardModel getArticleCard(int position) {
        // A negative position, such as -1, returns null, and callers such as onBindViewHolder
        // check for that. A position past the end still throws from list.get.
        return position > -1 ? list.get(position) : null;
    }
}
