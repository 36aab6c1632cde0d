/*
 * Binds notification models to a RecyclerView, where each row shows the message, a relative time
 * built from the creation timestamp and a rounded avatar. getItemViewType picks the row kind from
 * the model's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in
 * only notification rows. Row taps go to a listener registered through setOnListItemClick.
 */
package com.braredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.model.NotificationModel;
import com.braredex.util.DateUtils;
import com.braredex.util.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Notification list. The "loadMore" placeholder row gets the load-more layout and every other row
 * is bound as a notification.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; they only need to differ
     * from each other.
     */
    private final int VIEW_TYPE_USER = 1;
    private final int VIEW_TYPE_LOADING = 2;

    private Context context;
    private ArrayList<NotificationModel> notificationModels;
    private long lastClickedTime = 0;
    private OnListItemClick onListItemClick;

    /**
     * Callback for row taps; it receives the adapter position captured when the row was bound.
     */
    public interface OnListItemClick {
        void onNotification(int position);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUserImage;
        private TextView tvName, tvTimeAgo;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            ivUserImage = itemView.findViewById(R.id.row_notification_ivProfile);
            tvName = itemView.findViewById(R.id.row_notification_tvName);
            tvTimeAgo = itemView.findViewById(R.id.row_notification_tvTimeAgo);
        }
    }

    public NotificationAdapter(Context context, ArrayList<NotificationModel> notificationModels) {
        this.context = context;
        this.notificationModels = notificationModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only ever returns one of the two constants, so this adapter never
        // reaches the final null branch.
        if (viewType == VIEW_TYPE_USER) {
            return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            // The load-more row has no fields to fill, so an empty anonymous holder wraps it.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_load_more, parent, false)) {
            };
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both checks guard the cast below, so a load-more holder is skipped and keeps its
        // inflated layout unchanged.
        if (holder.getItemViewType() == VIEW_TYPE_USER && holder instanceof NotificationViewHolder) {
            NotificationModel notificationModel = notificationModels.get(position);
            NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;

            notificationViewHolder.tvName.setText(notificationModel.getMessage());

            // createdAt is parsed with the pattern "yyyy-MM-dd'T'HH:mm:ss" into a timestamp, which
            // DateUtils then turns into relative text.
            notificationViewHolder.tvTimeAgo.setText(DateUtils.getTimeAgo(
                    DateUtils.convertDateToTimeStamp("yyyy-MM-dd'T'HH:mm:ss", notificationModel.getCreatedAt())));

            ImageLoader.loadRoundedImage(context, notificationViewHolder.ivUserImage,
                    notificationModel.getProfileUrl(), R.drawable.ic_user_placeholder);

            // The listener field is read when the row is tapped, not when it is bound, so a
            // listener set after binding still gets taps.
            notificationViewHolder.itemView.setOnClickListener(v -> {
                if (onListItemClick != null) {
                    onListItemClick.onNotification(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return notificationModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // "loadMore" gives the loading row, which has no date to show, and any other type a
        // notification row.
        if ("loadMore".equals(notificationModels.get(position).getType())) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_USER;
    }

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }
}
