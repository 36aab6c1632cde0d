/*
 * Fills a spinner with plain text rows from a list of strings, using one layout for the closed
 * spinner and another for its drop-down entries. Both getView and getDropDownView reuse a recycled
 * row when given one, and find its TextView through a holder stored in the view's tag.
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

public class SpinnerAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> items;

    public SpinnerAdapter(Context context, List items) {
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
            // A recycled row is expected to be one built in this method, so its tag holds a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(items.get(position));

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
            // Same reuse rule as getView, but with the drop-down layout's holder.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(items.get(position));

        return convertView;
    }

    private class ViewHolder {
        private TextView tvText;
    }
}
