/*
 * Renders a list of AttorneyModel rows, each with a full name, a "state, country" line, years of
 * experience and a rounded profile image. getItemViewType reports the user type for every
 * position, so every row is inflated from row_attorney. A tap on a row's parent layout goes to
 * onClick, which hides the keyboard, drops taps that come too soon after the last accepted one,
 * and passes the row position to the listener given to setOnListItemClick. The adapter keeps the
 * caller's list by reference, so changes the caller makes appear after the matching notify call.
 */
package com.braredex.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.model.AttorneyModel;
import com.braredex.util.Constants;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;

import java.util.ArrayList;

public class AttorneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_USER = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * Holds the elapsedRealtime value of the last accepted click, and one value is shared by every
     * row. Its start value of 0 lets the first tap through.
     */
    private long lastClickedTime = 0;
    private Context context;
    private ArrayList<AttorneyModel> attorneyModels;
    private OnListItemClick onListItemClick;


    public AttorneyAdapter(Context context, ArrayList<AttorneyModel> attorneyModels) {
        this.context = context;
        this.attorneyModels = attorneyModels;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER) {
            return new AttorneyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_attorney, parent, false));

        } else if (viewType == VIEW_TYPE_LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_load_more, parent, false)) {
            };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The model is read before the view type is checked, so every position from 0 to
        // getItemCount() - 1 must hold an element.
        final AttorneyModel attorneyModel = attorneyModels.get(position);
        if (holder.getItemViewType() == VIEW_TYPE_USER) {
            if (holder instanceof AttorneyViewHolder) {
                final AttorneyViewHolder attorneyViewHolder = (AttorneyViewHolder) holder;
                attorneyViewHolder.tvName.setText(attorneyModel.getFullName());
                // For example, state "Ohio" and country "USA" give "Ohio, USA", and an experience
                // of 5 gives "5 Year".
                attorneyViewHolder.tvCountry.setText(attorneyModel.getState() + ", " + attorneyModel.getCountry());
                attorneyViewHolder.tvExperienceYears.setText(attorneyModel.getExperience() + " Year");
                ImageLoader.loadRoundedImage(context, attorneyViewHolder.ivProfile, attorneyModel.getProfileUrl(), R.drawable.ic_user_placeholder);
                // The lambda captures the position from bind time, so the callback receives the
                // index the row had when it was last bound.
                attorneyViewHolder.rlParent.setOnClickListener(v -> onClick(v, position));

            }
        }
    }

    @Override
    public int getItemCount() {
        return attorneyModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_USER;
    }

    public void onClick(View view, int position) {
        Utils.hideSoftKeyBoard(context, view);
        // A tap within MAX_CLICK_INTERVAL ms of the last accepted tap returns without updating the
        // timestamp, so a dropped tap does not extend the wait. The keyboard is hidden even for
        // dropped taps.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        // Only the row's parent layout has this listener, and the id check keeps any other view
        // from reaching the callback.
        if (view.getId() == R.id.row_attorney_rlParent) {
            if (onListItemClick != null) {
                onListItemClick.onDetailClick(position);
            }
        }
    }

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnListItemClick {
        void onDetailClick(int position);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    public class AttorneyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlParent;
        private ImageView ivProfile;
        private TextView tvName;
        private TextView tvCountry;
        private TextView tvExperienceYears;

        public AttorneyViewHolder(View view) {
            super(view);
            rlParent = view.findViewById(R.id.row_attorney_rlParent);
            ivProfile = view.findViewById(R.id.row_attorney_ivProfile);
            tvName = view.findViewById(R.id.row_attorney_tvName);
            tvCountry = view.findViewById(R.id.row_attorney_tvCountry);
            tvExperienceYears = view.findViewById(R.id.row_attorney_tvExperienceYears);
        }

    }

}
