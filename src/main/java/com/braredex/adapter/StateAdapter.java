/*
 * Fills a spinner from a list of state models, showing each state's name both in the closed view
 * and in the drop-down, while getItem still returns the StateModel itself. Recycled rows are
 * reused, and their TextView is found through a holder stored in the view's tag.
 */
package com.braredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.braredex.R;
import com.braredex.model.StateModel;

import java.util.List;

public class StateAdapter extends ArrayAdapter<StateModel> {

    private final Context context;
    private final List<StateModel> items;

    public StateAdapter(@NonNull Context context, @NonNull List<StateModel> items) {
        // Resource id 0 is passed because both view methods are overridden and inflate their own
        // layouts, so the superclass never inflates a resource.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_item, parent, false);
            holder.tvText = convertView.findViewById(R.id.row_spinner_item_tvText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the state name is shown; the item at this position is still the whole model, so a
        // selection yields the model.
        holder.tvText.setText(items.get(position).getStatename());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_dropdown, parent, false);
            holder.tvText = convertView.findViewById(R.id.row_spinner_dropdown_tvText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(items.get(position).getStatename());

        return convertView;
    }

    private class ViewHolder {
        private TextView tvText;
    }
}
