/*
 * Binds rating entries to a RecyclerView. Each review row shows the reviewer's name, the review
 * text, the star value, a relative time and a rounded avatar, and "loadMore" entries get the
 * load-more layout. getItemViewType picks the row kind from each model's type, and
 * onCreateViewHolder inflates it; only review rows are filled in. Tapping a review row hides the
 * soft keyboard and records the tap time for debouncing.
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
import com.braredex.model.RatingModel;
import com.braredex.util.Constants;
import com.braredex.util.DateUtils;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;

import java.util.ArrayList;

public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids matched between getItemViewType and onCreateViewHolder.
     */
    private final int VIEW_TYPE_USER = 1;
    private final int VIEW_TYPE_LOADING = 2;

    private Context context;
    private ArrayList<RatingModel> ratingModels;
    private long lastClickedTime = 0;

    private OnListItemClick onListItemClick;

    public interface OnListItemClick {

    }

    public class RatingViewHolder extends RecyclerView.ViewHolder {
       private RelativeLayout rlParent;
        private ImageView ivProfile;
        private TextView tvName, tvReview, tvRating,tvTime;

        public RatingViewHolder(View itemView) {
            super(itemView);

            rlParent = itemView.findViewById(R.id.row_rating_rlParent);
            ivProfile = itemView.findViewById(R.id.row_rating_ivProfile);
            tvName = itemView.findViewById(R.id.row_rating_tvName);
            tvReview = itemView.findViewById(R.id.row_rating_tvReview);
            tvRating = itemView.findViewById(R.id.row_rating_tvRating);
            tvTime = itemView.findViewById(R.id.row_rating_tvTime);
        }
    }

    public RatingAdapter(Context context, ArrayList<RatingModel> ratingModels) {
        this.context = context;
        this.ratingModels = ratingModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER) {
            return new RatingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_rating, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_load_more, parent, false)) {
            };
        } else {
            // Not reached, since getItemViewType only returns the two constants.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RatingModel ratingModel = ratingModels.get(position);

        if (holder.getItemViewType() == VIEW_TYPE_USER && holder instanceof RatingViewHolder) {
            RatingViewHolder ratingViewHolder =((RatingViewHolder) holder);

            ratingViewHolder.tvName.setText(ratingModel.getFullName());
            ratingViewHolder.tvReview.setText(ratingModel.getReview());
            // getStar is dereferenced directly, so every review row needs a non-null star value;
            // its toString gives the text shown.
            ratingViewHolder.tvRating.setText(ratingModel.getStar().toString());

            // createdAt must match "yyyy-MM-dd'T'HH:mm:ss"; DateUtils turns it into a timestamp
            // and then into relative text.
            ratingViewHolder.tvTime.setText(DateUtils.getTimeAgo(
                    DateUtils.convertDateToTimeStamp("yyyy-MM-dd'T'HH:mm:ss", ratingModel.getCreatedAt())));

            ImageLoader.loadRoundedImage(context, ratingViewHolder.ivProfile,
                    ratingModel.getProfileUrl(), R.drawable.ic_user_placeholder);

            ratingViewHolder.rlParent.setOnClickListener(view -> onClick(view,position));
        }
    }

    @Override
    public int getItemCount() {
        return ratingModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the type itself, so each model needs a non-null type. "loadMore"
        // gives the loading row, and "user" or any other value gives a review row.
        if (ratingModels.get(position).getType().equals("loadMore")) {
            return VIEW_TYPE_LOADING;
        } else if (ratingModels.get(position).getType().equals("user")) {
            return VIEW_TYPE_USER;
        } else {
            return VIEW_TYPE_USER;
        }
    }

    /**
     * The keyboard is hidden on every tap before the debounce check, so even an ignored tap
     * dismisses it.
     */
    public void onClick(View view, int position) {

        Utils.hideSoftKeyBoard(context, view);
        // Ignore repeated taps within 500 ms
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        // Only accepted taps are recorded, so a burst of taps is measured from its first accepted
        // tap, not from the latest one.
        lastClickedTime = SystemClock.elapsedRealtime();
    }

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }
}
