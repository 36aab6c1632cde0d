/*
 * Feeds a spinner with CountryModel items and shows only each item's country name. The closed
 * spinner uses row_spinner_item and the open list uses row_spinner_dropdown. Both views reuse a
 * recycled row when one is offered, keeping the row's text view in a holder stored as the row's
 * tag. The list is kept in this class and also handed to ArrayAdapter, and getCount reads this
 * class's copy of the reference.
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
import com.braredex.model.CountryModel;

import java.util.List;

public class CountryStateAdapter extends ArrayAdapter<CountryModel> {
    private final Context context;
    private final List<CountryModel> items;

    public CountryStateAdapter(@NonNull Context context, @NonNull List<CountryModel> items) {
        // Passing resource 0 works because both getView and getDropDownView inflate their own
        // layouts, so ArrayAdapter never inflates a row by itself.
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
            // A recycled row was inflated by this same method, so its tag is always this method's
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvText.setText(items.get(position).getCountryName());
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
            holder = (ViewHolder) convertView.getTag();
        }
        // The drop-down list shows the same country name as the closed spinner and differs only in
        // its layout.
        holder.tvText.setText(items.get(position).getCountryName());
        return rowView;
    }

    /**
     * Caches the row's single text view so that rebinding a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView tvText;
    }

}
