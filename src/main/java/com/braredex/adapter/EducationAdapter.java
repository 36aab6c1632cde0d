/*
 * Feeds a spinner with EducationModel items and shows each item's education name, getEduName().
 * The closed view inflates row_spinner_item and the open list inflates row_spinner_dropdown. A
 * recycled row is reused through the ViewHolder stored in its tag, so each row layout is inflated
 * once and then only relabelled. The list is stored here and also given to ArrayAdapter, and
 * getCount reads this class's copy of the reference.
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
import com.braredex.model.EducationModel;

import java.util.List;

public class EducationAdapter extends ArrayAdapter<EducationModel> {
    private final Context context;
    private final List<EducationModel> items;

    public EducationAdapter(@NonNull Context context, @NonNull List<EducationModel> items) {
        // Resource id 0 is not used to inflate anything, because both view methods below inflate
        // their own layouts.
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
            // The tag was set when this method inflated the row, so the cast always finds a
            // ViewHolder here.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvText.setText(items.get(position).getEduName());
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
        // The open list shows the same education name as the closed spinner and differs only in
        // its layout.
        holder.tvText.setText(items.get(position).getEduName());
        return rowView;
    }

    /**
     * Keeps the row's only text view so that a reused row can be relabelled without searching its
     * views again.
     */
    private class ViewHolder {
        private TextView tvText;
    }

}
