/*
 * Lists contractor models in a RecyclerView, showing each one's toString in a single TextView. The
 * list is owned by the adapter, and callers fill it through getList. getEmployee maps a position
 * back to its model and returns null for negative positions.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;

public final class EmployeesListAdapter extends RecyclerView.Adapter<EmployeesListAdapter.EmployeeViewHolder> {

    /**
     * Holds the one TextView of the employee_item layout, so binding does not repeat the view
     * lookup.
     */
    public static final class EmployeeViewHolder extends RecyclerView.ViewHolder {
        public static final int layoutID = R.layout.employee_item;
        public final TextView employee;

        public EmployeeViewHolder(@NonNull View view) {
            super(view);
            employee = view.findViewById(R.id.employee_item);
        }
    }

    /**
     * This list is changed only through getList, and such changes do not notify the adapter by
     * themselves.
     */
    private final List<ContractorModel> list = new ArrayList<>();

    public EmployeesListAdapter() {
    }

    public List<ContractorModel> getList() {
        return list;
    }

    @NonNull
    @Override
    public EmployeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EmployeeViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(EmployeeViewHolder.layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EmployeeViewHolder viewHolder, int i) {

        ContractorModel employee = getEmployee(i);
        if (employee != null) {
            // The row shows the model's toString. A null from getEmployee leaves the recycled
            // view's old text in place.
            viewHolder.employee.setText(employee.toString());
        }
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    public ContractorModel getEmployee(int i) {
        // Negative indexes, such as -1, give null. Indexes past the end throw from get.
        return i > -1 ? getList().get(i) : null;
    }
}
