/*
 * Shows DiscoverModel cards with a name, an age label and a full image. Each card also has a
 * selection checkbox that is visible only in edit mode. getItemViewType turns items of type
 * "loadMore" into a row_load_more placeholder, and any other type renders as a card. Outside edit
 * mode a card tap goes to the listener. In edit mode, card taps and checkbox taps both flip the
 * model's selected flag and rebind that row, so selection is kept in the models rather than in the
 * views. getDiscoverData gives the caller the model at a position.
 */
package com.braredex.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.model.DiscoverModel;
import com.braredex.util.Constants;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;

import java.util.ArrayList;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_USER = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private long lastClickedTime = 0;
    private Context context;
    private ArrayList<DiscoverModel> discoverModels;
    /**
     * Read at bind time, where it controls checkbox visibility, and in onClick, where it decides
     * between selecting and opening. It changes only through setShowEditOption.
     */
    private boolean showEditOption = false;
    private OnListItemClick onListItemClick;

    public DiscoverAdapter(Context context, ArrayList<DiscoverModel> discoverModels) {
        this.context = context;
        this.discoverModels = discoverModels;
    }


    /**
     * Returns the live list element, so changes to it show in the row the next time that row is
     * bound. The position must be in range.
     */
    public DiscoverModel getDiscoverData(int position) {
        return discoverModels.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER) {
            return new DiscoverViewHolder(LayoutInflater.from(context).inflate(R.layout.row_discover, parent, false));

        } else if (viewType == VIEW_TYPE_LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_load_more, parent, false)) {
            };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final DiscoverModel discoverModel = discoverModels.get(position);
        if (holder.getItemViewType() == VIEW_TYPE_USER) {
            if (holder instanceof DiscoverViewHolder) {
                final DiscoverViewHolder discoverViewHolder = (DiscoverViewHolder) holder;
                discoverViewHolder.tvName.setText(discoverModel.getFullName());
                // The age goes into the lbl_age format string as its argument.
                discoverViewHolder.tvAge.setText(context.getString(R.string.lbl_age, discoverModel.getAge()));

                discoverViewHolder.cbSelect.setVisibility(showEditOption ? View.VISIBLE : View.GONE);
                // The checked state is restored from the model on each bind, because a recycled
                // row still shows the check of the item it held before.
                discoverViewHolder.cbSelect.setChecked(discoverModel.isSelected());

                ImageLoader.loadImage(context, discoverViewHolder.ivUser, discoverModel.getProfileUrl(), R.drawable.ic_user_placeholder);

                discoverViewHolder.cvParent.setOnClickListener(v -> onClick(v, position));
                // A CheckBox flips its own state before the listener runs. onClick then flips the
                // model and calls notifyItemChanged, and the rebind sets the box from the model.
                // For example, unselected then tapped gives a checked box and a model with
                // selected = true.
                discoverViewHolder.cbSelect.setOnClickListener(v -> onClick(v, position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return discoverModels.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each item's type must be non-null because equals is called on it. For example,
        // "loadMore" gives 2 and any other value gives 1.
        if (discoverModels.get(position).getType().equals("loadMore")) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_USER;
        }
    }

    public void onClick(View view, int position) {
        Utils.hideSoftKeyBoard(context, view);
        // Outside edit mode, clicks within 500 ms of the last accepted one are dropped, and one
        // timer covers all rows. Edit mode toggles every tap, as the checkbox itself does.
        if (!showEditOption && SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            // A checkbox tap toggles selection in either mode, although the box is GONE outside
            // edit mode.
            case R.id.row_discover_cbSelect:
                discoverModels.get(position).setSelected(!discoverModels.get(position).isSelected());
                notifyItemChanged(position);
                break;
            case R.id.row_discover_cvParent:
                // In edit mode a tap on the card behaves like a tap on its checkbox and never
                // reaches the listener.
                if (showEditOption) {
                    discoverModels.get(position).setSelected(!discoverModels.get(position).isSelected());
                    notifyItemChanged(position);
                } else {
                    if (onListItemClick != null) {
                        onListItemClick.onUserClick(position);
                    }
                }
                break;
        }
    }

    /**
     * Only stores the flag. Rows already on screen keep their old checkbox visibility until the
     * caller notifies the adapter and they are bound again.
     */
    public void setShowEditOption(boolean showEditOption) {
        this.showEditOption = showEditOption;
    }

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    /**
     * Called only outside edit mode, with the position of the tapped card.
     */
    public interface OnListItemClick {
        void onUserClick(int position);
    }

    public class DiscoverViewHolder extends RecyclerView.ViewHolder {
        private CardView cvParent;
        private ImageView ivUser;
        private TextView tvName;
        private TextView tvAge;
        private CheckBox cbSelect;

        public DiscoverViewHolder(View view) {
            super(view);
            cvParent = view.findViewById(R.id.row_discover_cvParent);
            ivUser = view.findViewById(R.id.row_discover_ivUser);
            tvName = view.findViewById(R.id.row_discover_tvName);
            tvAge = view.findViewById(R.id.row_discover_tvAge);
            cbSelect = view.findViewById(R.id.row_discover_cbSelect);
        }

    }
}
