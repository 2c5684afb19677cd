/*
 * Binds document rows from a cursor to DocumentRowBinding views. The binding is stored in the root
 * view's tag by newView and read back by bindView. bindView builds a DocumentModel from the row
 * and clears the number, contractor and place text. It fills them in only when the record id is
 * not -1, showing either the target warehouse or the contractor and place, depending on the
 * document type. The background is first set for plain or selected state. It is then replaced with
 * a problem drawable when the document itself is flagged or any of its items is flagged in the
 * document_items table.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskCursorAdapter;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentRowBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.PlaceModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public final class DocumentsCursorAdapter extends PwskCursorAdapter {

    public DocumentsCursorAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(@NonNull Context context, @NonNull Cursor cursor, @NonNull ViewGroup parent) {
        DocumentRowBinding view = DocumentRowBinding.inflate(LayoutInflater.from(context), parent, false);
        View root = view.getRoot();
        root.setTag(view);
        return root;
    }

    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {
        DocumentRowBinding viewHolder = (DocumentRowBinding) view.getTag();
        if (viewHolder != null) {

            DocumentModel model = new DocumentModel(cursor);

            // The text fields are cleared up front because recycled views would otherwise show a
            // previous row's values when the id is -1 or a reference is zero.
            viewHolder.documentNumber.setText(null);
            viewHolder.documentNumber.setTextColor(ContextCompat.getColor(context,
                    model.isProblem() ? R.color.pwsk_color_text_problem : R.color.pwsk_color_text_default));

            // The problem line shows only for flagged documents, but its text is set in every
            // case.
            viewHolder.documentProblem.setVisibility(model.isProblem() ? View.VISIBLE : View.GONE);
            viewHolder.documentProblem.setText(model.getProblemDescription());

            viewHolder.documentContractor.setText(null);
            viewHolder.documentPlace.setText(null);

            // A record id of -1 leaves only the color and problem line set; the number, icon and
            // parties stay empty.
            if (model.getRecordId() != -1) {
                DocumentTypeModel docType = new DocumentTypeModel(model.getDocumentTypeRef());
                // The number is shown after the document type's mnemonic, separated by one space.
                // The icon comes from DocumentContext and is placed at the start edge.
                String dText = docType.getMnemonic() + " " + model.getNumber();
                viewHolder.documentNumber.setText(dText);
                int drawable = DocumentContext.getIconFor(model);
                viewHolder.documentNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0,
                        0, 0);

                // For this document type the contractor field shows the target warehouse, looked
                // up by its reference, and the place field stays empty.
                if (model.getDocumentTypeRef() == ToolroomConstant.DOCUMENT_TYPE_MMM) {
                    WarehouseModel warehouse = new WarehouseModel("select * from warehouses where wh_pwsk_ref=?",
                            new String[]{Long.toString(model.getWarehouseToRef())});
                    viewHolder.documentContractor.setText(warehouse.toString());
                } else {
                    // A reference of zero means nothing is linked, so that field keeps its cleared
                    // null text.
                    if (model.getContractorRef() != 0L) {
                        ContractorModel contractor = new ContractorModel("select * from contractors where ctr_pwsk_ref=?",
                                new String[]{Long.toString(model.getContractorRef())});
                        viewHolder.documentContractor.setText(contractor.toString());
                    }
                    if (model.getPlaceRef() != 0L) {
                        PlaceModel place = new PlaceModel(model.getPlaceRef());
                        viewHolder.documentPlace.setText(place.toString());
                    }
                }
            }

            // This base background is overwritten below when a problem is found.
            viewHolder.documentView.setBackgroundResource(getPosition() == cursor.getPosition() ?
                    pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_selected
                    : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item);

            // The item query runs only when the document flag is false, which skips a database
            // read for rows already known to be flagged.
            boolean isProblem = model.isProblem();

            if (!isProblem) {
                SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
                // isQueryEmpty is negated, so any item of this document with di_problem=1 marks
                // the whole row as a problem.
                isProblem = !sqlAccess.isQueryEmpty("select * from document_items where (di_document=?) and (di_problem=1)",
                        new String[]{model.getPwskRefString()});
            }

            if (isProblem) {
                viewHolder.documentView.setBackgroundResource(
                        getPosition() == cursor.getPosition() ?
                                pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null_selected :
                                pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null);
            }


        }
    }
}
