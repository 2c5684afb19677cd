/*
 * Base ArrayAdapter whose rows all use the popup-item binding. getView inflates a binding only
 * when no recycled row is offered, keeps it in the row's tag and reads it back on reuse.
 * Subclasses fill the binding in bindView, which is skipped for null items, so a recycled row then
 * keeps its old content.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.rennemex.android.pwsk.databinding.PwskPopupItemBinding;

public abstract class PwskViewBindingArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * Passes 0 as the layout id because getView is overridden and never uses it.
     */
    public PwskViewBindingArrayAdapter(Context context, List<T>  dataList) {
        super(context, 0, dataList);
    }
    public abstract void bindView(PwskPopupItemBinding binding, T item);
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PwskPopupItemBinding binding;
        View view;
        if (convertView == null) {
            binding = PwskPopupItemBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            view = binding.getRoot();
            view.setTag(binding);
        } else {
            binding = (PwskPopupItemBinding) convertView.getTag();
            view = convertView;
        }
        T item = getItem(position);
        if (item != null)
            bindView(binding, item);
        return view;
    }
}
