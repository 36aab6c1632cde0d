/*
 * Feeds a spinner with plain strings and shows each one followed by " Year". The closed view uses
 * row_spinner_item and the open list uses row_spinner_dropdown. Both reuse a recycled row through
 * a holder kept in the row's tag. getCount reads the list this class stores, which is the same
 * list given to ArrayAdapter.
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

import java.util.List;

public class ExperianceAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> items;

    public ExperianceAdapter(@NonNull Context context, @NonNull List<String> items) {
        // Resource id 0 is never inflated, because getView and getDropDownView build their own
        // rows.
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
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.row_spinner_item, parent,false);
            holder.tvText = rowView.findViewById(R.id.row_spinner_item_tvText);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The suffix is added as the row is drawn, and the list item itself is not changed. For
        // example, "3" shows as "3 Year" and "1" as "1 Year".
        holder.tvText.setText(items.get(position)+" Year");
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.row_spinner_dropdown, parent,false);
            holder.tvText = rowView.findViewById(R.id.row_spinner_dropdown_tvText);
            rowView.setTag(holder);
        } else {
            // A recycled row came from this method, so its tag holds the ViewHolder set when it
            // was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvText.setText(items.get(position)+" Year");
        return rowView;
    }

    /**
     * Caches the single text view so that reused rows only need setText.
     */
    private class ViewHolder {
        private TextView tvText;
    }

}
