/*
 * Holds the text views of one tool row and fills them from an ArticleCardModel: name, codes,
 * article details, a document line and a quantity and location line. ToolsSelectionAdapter in
 * group mode writes only name and size directly, while item rows go through setViewData. The
 * quantity and location shown depend on DocumentContext's document type, and a line is hidden when
 * it has nothing to show.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;

public class ToolsSelectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Layout for single-article rows; ToolsSelectionAdapter inflates tool_group_selection instead
     * for group rows.
     */
    public final static int layoutID = R.layout.tool_item_selection;

    /**
     * Hides RecyclerView.ViewHolder.itemView, so code typed as this holder gets the article_item
     * LinearLayout, not the inflated root.
     */
    public final LinearLayout itemView;
    public final TextView docData;
    public final TextView warehouse;
    public final TextView name;
    public final TextView size;
    public final TextView articleData;
    public final TextView code;
    public final TextView params;

    public ToolsSelectionViewHolder(@NonNull View itemView) {
        super(itemView);

        this.itemView = itemView.findViewById(R.id.article_item);
        docData = itemView.findViewById(R.id.article_doc_data);
        warehouse = itemView.findViewById(R.id.article_warehouse);
        name = itemView.findViewById(R.id.article_name);
        size = itemView.findViewById(R.id.article_group_size);
        articleData = itemView.findViewById(R.id.article_data);
        code = itemView.findViewById(R.id.article_code);
        params = itemView.findViewById(R.id.article_params);
    }

    public void setViewData(final ArticleCardModel source) {
        if (source != null) {
            ArticleHeaderModel header = source.getCardMaster();
            ArticleDetailsModel item = source.getCardItem();

            // The warehouse line is hidden on every bind.
            warehouse.setVisibility(View.GONE);

            String articleName = header.getName();

            if (UserContext.getWarehouse().isWorkplaceHealthAndSafety()) {
                // Runs a query on each bind; the local size shadows the size field inside this
                // block, and the model's string form is appended, so "Gloves" becomes "Gloves/"
                // followed by that text.
                WHSSizeModel size = new WHSSizeModel("select * from whs_sizes where whss_pwsk_ref=?", new String[] {Long.toString(header.getWhsSizeRef())});
                articleName += "/" + size;
            }

            long kitRef = source.getToolKitBagRef();
            // Only unique articles with a non-zero kit ref get the kit name on a line above.
            if (header.isUnique() && (kitRef != 0)) {
                articleName = ArticleContext.getKitName(kitRef) + System.lineSeparator() + articleName;
            }
            name.setText(articleName);

            String codes = item.getBarcode();
            String uhfCode = item.getUhfCode();
            code.setText(uhfCode + "/" + codes);
            // Both parts always show with the slash, e.g. "/5901234" when there is no UHF code;
            // the line hides only when both are empty.
            code.setVisibility((codes.isEmpty() && uhfCode.isEmpty()) ? View.GONE : View.VISIBLE);

            String articleDetails = header.getIndex() + "/" + header.getCatalog() + "/" + item.getInventoryNumber() + "/" + item.getSerialNumber();
            articleData.setText(articleDetails);
            // Same rule for the four details: index "A1" and catalog "K7" alone display "A1/K7//".
            articleData.setVisibility(header.getIndex().isEmpty() && header.getCatalog().isEmpty() && item.getInventoryNumber().isEmpty() && item.getSerialNumber().isEmpty()
                    ? View.GONE : View.VISIBLE);

            String doc = "";
            String quantityText = "", location = "";
            // ZWS, ZW and PRZ show the group name with the outside quantity and location; PZ shows
            // neither quantity nor location; ML shows only the inside location; other types show
            // the inside location and, for non-unique articles, the inside quantity.
            switch (DocumentContext.getDocumentType()) {
                case ToolroomConstant.DOCUMENT_TYPE_ZWS:
                case ToolroomConstant.DOCUMENT_TYPE_ZW:
                case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                    doc = source.getGroupName();
                    // toPlainString avoids exponent notation and the point becomes a comma, so
                    // 2.50 is shown as "2,50".
                    quantityText = source.getQuantityOutside().getQuantity().toPlainString().replace(".", ",");
                    location = new LocationModel(source.getQuantityOutside().getLocationRef()).getDescription();
                    break;
                case ToolroomConstant.DOCUMENT_TYPE_PZ:
                    doc = "";
                    quantityText = "";
                    break;
                case ToolroomConstant.DOCUMENT_TYPE_ML:
                    quantityText = "";
                    location = new LocationModel(source.getQuantityInside().getLocationRef()).getDescription();
                    break;
                default:
                    quantityText = (header.isUnique() ? "" : source.getQuantityInside().getQuantity().toPlainString().replace(".", ","));
                    location = new LocationModel(source.getQuantityInside().getLocationRef()).getDescription();
                    break;
            }
            docData.setVisibility(doc.isEmpty() ? View.GONE : View.VISIBLE);
            docData.setText(doc);

            // Two spaces separate quantity and location only when there is a quantity, and the
            // location is appended only when the location module is installed.
            String locationText = (quantityText.isEmpty() ? "" : "  ") + location;
            SpannableStringBuilder params = new SpannableStringBuilder();
            params.append(quantityText);
            if (DocumentContext.isModuleLocationInstalled()) {
                params.append(locationText);
            }
            if (params.length() > 0) {
                // Only the quantity part is bold; with no quantity the span has zero length.
                params.setSpan(new StyleSpan(Typeface.BOLD), 0, quantityText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            this.params.setText(params, TextView.BufferType.SPANNABLE);
            this.params.setVisibility(params.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
