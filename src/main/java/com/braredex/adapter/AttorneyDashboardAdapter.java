/*
 * Shows rows that each pair two people from one AttorneyDashboardModel, the crush side and the
 * user side, each with a name, an age label and a rounded image, plus a chat button.
 * getItemViewType turns items of type "loadMore" into a row_load_more placeholder, and every other
 * type renders as a pair row. All three tap targets in a row call onClick, which hides the
 * keyboard and applies one click throttle. It then picks onChatButtonClick, onCrushClick or
 * onUserClick by the tapped view's id and passes the row position to the listener.
 */
package com.braredex.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.model.AttorneyDashboardModel;
import com.braredex.util.Constants;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;

import java.util.ArrayList;

public class AttorneyDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_USER = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private boolean showEditOption = false;
    private long lastClickedTime = 0;
    private Context context;
    private ArrayList<AttorneyDashboardModel> attornyClientListModels;
    private OnListItemClick onListItemClick;


    public AttorneyDashboardAdapter(Context context, ArrayList<AttorneyDashboardModel> attornyClientListModels) {
        this.context = context;
        this.attornyClientListModels = attornyClientListModels;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER) {
            return new ChatListViewHolder(LayoutInflater.from(context).inflate(R.layout.row_attorney_dashboard, parent, false));

        } else if (viewType == VIEW_TYPE_LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_load_more, parent, false)) {
            };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The model is fetched for every position, placeholders included, although placeholder
        // rows bind nothing.
        final AttorneyDashboardModel attornyClientModel = attornyClientListModels.get(position);
        if (holder.getItemViewType() == VIEW_TYPE_USER) {
            if (holder instanceof ChatListViewHolder) {
                final ChatListViewHolder chatListViewHolder = (ChatListViewHolder) holder;

                // Pair rows need getCrush(), getUser() and both getAge() results to be non-null,
                // because each is dereferenced. The age text goes into the lbl_age_attorney format
                // string as its argument.
                chatListViewHolder.tvNameOne.setText(attornyClientModel.getCrush().getFullName());
                chatListViewHolder.tvTimeAgoOne.setText(context.getString(R.string.lbl_age_attorney, attornyClientModel.getCrush().getAge().toString()));
                ImageLoader.loadRoundedImage(context, chatListViewHolder.ivUserImageOne, attornyClientModel.getCrush().getProfileUrl(), R.drawable.ic_user_placeholder);
                // The three listeners pass the same position. Only the view id tells onClick which
                // callback to call.
                chatListViewHolder.llViewCrush.setOnClickListener(v -> onClick(v, position));


                chatListViewHolder.tvNameTwo.setText(attornyClientModel.getUser().getFullName());
                chatListViewHolder.tvTimeAgoTwo.setText(context.getString(R.string.lbl_age_attorney, attornyClientModel.getUser().getAge().toString()));
                ImageLoader.loadRoundedImage(context, chatListViewHolder.ivUserImageTwo, attornyClientModel.getUser().getProfileUrl(), R.drawable.ic_user_placeholder);
                chatListViewHolder.llViewUser.setOnClickListener(v -> onClick(v, position));

                chatListViewHolder.ibChate.setOnClickListener(v -> onClick(v, position));

            }
        }
    }

    @Override
    public int getItemCount() {
        return attornyClientListModels.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each item's type must be non-null because equals is called on it. For example,
        // "loadMore" gives 2, while "user", "" or any other value gives 1.
        if (attornyClientListModels.get(position).getType().equals("loadMore")) {
            return VIEW_TYPE_LOADING;
        } else if (attornyClientListModels.get(position).getType().equals("user")) {
            return VIEW_TYPE_USER;
        } else {
            return VIEW_TYPE_USER;
        }
    }

    public void onClick(View view, int position) {
        Utils.hideSoftKeyBoard(context, view);
        // One timestamp covers all three targets. Tapping the crush side and then the chat button
        // within MAX_CLICK_INTERVAL ms drops the second tap.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        // The chat button is matched by the same id the view holder uses to find it inside
        // row_attorney_dashboard. An id that matches no case falls through and calls nothing.
        switch (view.getId()) {
            case R.id.fragment_attorney_dashboard_ibChat:
                if (onListItemClick != null) {
                    onListItemClick.onChatButtonClick(position);
                }
                break;
            case R.id.row_attorney_dashboard_llViewCrush:
                if (onListItemClick != null) {
                    onListItemClick.onCrushClick(position);
                }
                break;
            case R.id.row_attorney_dashboard_llViewUser:
                if (onListItemClick != null) {
                    onListItemClick.onUserClick(position);
                }
                break;
        }
    }

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    /**
     * Each method receives the adapter position of the row whose target was tapped.
     */
    public interface OnListItemClick {
        void onChatButtonClick(int position);

        void onCrushClick(int position);

        void onUserClick(int position);
    }

    /**
     * The "One" views show the crush side and the "Two" views show the user side, as
     * onBindViewHolder assigns them.
     */
    public class ChatListViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llViewCrush;
        private ImageView ivUserImageOne;
        private TextView tvNameOne;
        private TextView tvTimeAgoOne;
        private LinearLayout llViewUser;
        private ImageView ivUserImageTwo;
        private TextView tvNameTwo;
        private TextView tvTimeAgoTwo;
        private AppCompatImageButton ibChate;

        public ChatListViewHolder(View view) {
            super(view);
            llViewCrush = view.findViewById(R.id.row_attorney_dashboard_llViewCrush);
            ivUserImageOne = view.findViewById(R.id.row_attorney_dashboard_ivProfileImageOne);
            tvNameOne = view.findViewById(R.id.row_attorney_dashboard_tvNameOna);
            tvTimeAgoOne = view.findViewById(R.id.row_attorney_dashboard_tvTimeAgoOne);
            llViewUser = view.findViewById(R.id.row_attorney_dashboard_llViewUser);
            ivUserImageTwo = view.findViewById(R.id.row_attorney_dashboard_ivProfileImageTwo);
            tvNameTwo = view.findViewById(R.id.row_attorney_dashboard_tvNameTwo);
            tvTimeAgoTwo = view.findViewById(R.id.row_attorney_dashboard_tvTimeAgoTwo);
            ibChate = view.findViewById(R.id.fragment_attorney_dashboard_ibChat);

        }

    }

}
