/*
 * Lists chat dialogs with the most recently updated first. Each row shows an avatar, the dialog
 * name, the last message or a default greeting, a relative update time, an unread badge and an
 * online dot for the recipient. The constructor and updateList sort the given list in place and
 * redraw, and binding reads the dialog at each index of that sorted list. A private dialog with no
 * photo starts an asynchronous user lookup, and the URL it finds is stored back into the dialog.
 * Presence comes from the roster of the shared ChatHelper instance, and a tap passes the tapped
 * dialog to a registered listener.
 */
package com.braredex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.chat.utils.TimeUtils;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.chat.utils.qb.QbDialogUtils;
import com.braredex.util.imageloader.ImageLoader;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OneToOneChatAdapter extends RecyclerView.Adapter<OneToOneChatAdapter.RecyclerViewHolders> {

    /**
     * Held by reference and sorted in place by updateList, so the caller's own list is reordered
     * too.
     */
    private ArrayList<QBChatDialog> userlist;
    private Context context;
    private onItemClick onItemClickListner;

    public void setOnItemClickListner(onItemClick onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    /**
     * Receives the dialog object of the tapped row; while no listener is set, taps are ignored.
     */
    public interface onItemClick {
        void onClick(QBChatDialog qbChatDialog);
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        private RelativeLayout rlItem;
        private ImageView ivUser;
        private TextView tvName, tvDate, tvUnreadCount;
        private TextView tvLastMessage;
        private View ivStatus;

        public RecyclerViewHolders(View row) {
            super(row);

            ivUser = row.findViewById(R.id.row_one_to_one_user_iv_user);
            tvName = row.findViewById(R.id.row_one_to_one_user_tv_name);
            tvDate = row.findViewById(R.id.row_one_to_one_user_tv_date);
            tvLastMessage = row.findViewById(R.id.row_one_to_one_user_tv_lastmessage);
            tvUnreadCount = row.findViewById(R.id.row_one_to_one_user_tv_unread_count);
            rlItem = row.findViewById(R.id.row_one_to_one_user_rl_item);
            ivStatus = row.findViewById(R.id.row_one_to_one_user_iv_status);
        }
    }

    public OneToOneChatAdapter(Context context, ArrayList<QBChatDialog> userlist) {
        this.context = context;
        this.userlist = userlist;
        // Sorts and calls notifyDataSetChanged before any RecyclerView uses the adapter, so the
        // first layout already shows the newest dialogs first.
        updateList(userlist);
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_one_to_one_user, parent, false);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, @SuppressLint("RecyclerView") final int position) {

        // context is cast to HomeActivity without a check, so it must be one, and nothing is bound
        // while that activity is finishing.
        if (!((HomeActivity) context).isFinishing() && context.getApplicationContext() != null && userlist != null) {

            // A group dialog uses its own photo. With no photo, an empty URL and the placeholder
            // drawable are passed.
            if (userlist.get(position).getType() == QBDialogType.GROUP) {

                if (!TextUtils.isEmpty(userlist.get(position).getPhoto())) {

                    ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser,
                            userlist.get(position).getPhoto(), R.drawable.ic_user_placeholder);
                } else {

                    ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser, "",
                            R.drawable.ic_user_placeholder);
                }
            } else if (userlist.get(position).getType() == QBDialogType.PRIVATE) {

                // A private dialog without a photo shows the placeholder and fetches the
                // recipient's profile instead. The URL it finds is written back into the dialog,
                // so later binds take this direct path.
                if (!TextUtils.isEmpty(userlist.get(position).getPhoto())) {

                    ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser,
                            userlist.get(position).getPhoto(), R.drawable.ic_user_placeholder);
                } else {

                    ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser, "",
                            R.drawable.ic_user_placeholder);
                    loadRecipientUserImage(userlist.get(position).getRecipientId(), holder, position);
                }
            } else {

                ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser, "",
                        R.drawable.ic_user_placeholder);
            }

            // The literal text "null" in any letter case counts as an empty message, so "NULL"
            // also shows the greeting.
            if (!TextUtils.isEmpty(userlist.get(position).getLastMessage())
                    && !userlist.get(position).getLastMessage().equalsIgnoreCase("null")) {

                holder.tvLastMessage.setText(userlist.get(position).getLastMessage());
            } else {

                holder.tvLastMessage.setText("Hey! Let's Chat on Braredex");
            }

            holder.tvName.setText(QbDialogUtils.getDialogName(userlist.get(position)));
            // The badge shows only for a count above zero. A null count hides it; the text set
            // below then becomes "null" through string concatenation but stays invisible.
            if (userlist.get(position).getUnreadMessageCount() != null && userlist.get(position).getUnreadMessageCount() > 0) {

                holder.tvUnreadCount.setVisibility(View.VISIBLE);
            } else {

                holder.tvUnreadCount.setVisibility(View.INVISIBLE);
            }

            if (userlist.get(position).getUpdatedAt() != null) {
                holder.tvDate.setText(TimeUtils.getTimeAgo(userlist.get(position).getUpdatedAt().getTime()));
            }
            holder.tvUnreadCount.setText("" + userlist.get(position).getUnreadMessageCount());

            if (isUserAvailable(userlist.get(position).getRecipientId())) {

                holder.ivStatus.setBackgroundResource(R.drawable.shape_online);
            } else {

                holder.ivStatus.setBackgroundResource(R.drawable.shape_offline);
            }

            // The listener is read at tap time, and the dialog is looked up by the position
            // captured when the row was bound.
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickListner != null) {

                        onItemClickListner.onClick(userlist.get(position));
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the shared chat roster exists, holds a presence for the id, and that
     * presence is of type online. Any other type, a missing presence or a missing roster gives
     * false.
     */
    private boolean isUserAvailable(int id) {

        boolean isOnline = false;
        if (ChatHelper.getInstance().getChatRoster() != null) {

            QBPresence presence = ChatHelper.getInstance().getChatRoster().getPresence(id);
            if (presence == null) {
                Log.e("QBPresence", "User not present");
                return false;
            }
            if (presence.getType() == QBPresence.Type.online) {

                isOnline = true;
            }
            return isOnline;
        } else {

            return false;
        }
    }

    @Override
    public int getItemCount() {
        return userlist.size();
    }

    /**
     * Positions follow the sorted order, the same order onBindViewHolder shows at each index.
     */
    public QBChatDialog getDialog(int position) {
        return userlist.get(position);
    }

    /**
     * Replaces the held list, sorts it in place and redraws all rows. Passing the list already
     * held just sorts it again after its dialogs change.
     */
    public void updateList(ArrayList<QBChatDialog> userlist) {

        this.userlist = userlist;
        // Most recently updated dialogs first
        Collections.sort(this.userlist, new Comparator<QBChatDialog>() {
            @Override
            public int compare(QBChatDialog qbChatDialog, QBChatDialog t1) {
                // A dialog with no update time comes after every dialog that has one.
                if (qbChatDialog.getUpdatedAt() != null && t1.getUpdatedAt() != null) {
                    // The arguments are reversed to give descending order. For A updated at 10:00
                    // and B at 12:00, compare(A, B) is B.compareTo(A), which is positive, so B
                    // sorts first.
                    return t1.getUpdatedAt().compareTo(qbChatDialog.getUpdatedAt());
                } else {
                    // Boolean.compare puts false before true. If only A has no time, compare(A, B)
                    // is compare(true, false) = 1, so A goes last. Two missing times compare equal
                    // and keep their order, because Collections.sort is stable.
                    return Boolean.compare(qbChatDialog.getUpdatedAt() == null, t1.getUpdatedAt() == null);
                }
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Fetches the recipient user asynchronously and uses the result as the avatar of the dialog
     * bound at this position, drawn only while the holder still shows that dialog.
     */
    private synchronized void loadRecipientUserImage(final int recipientId, final RecyclerViewHolders holder, final int position) {

        // The dialog is captured now so the callback can update it later and can tell whether the
        // holder still shows it.
        final QBChatDialog dialog = userlist.get(position);
        try {
            // performAsync returns at once and the callback runs later, after this synchronized
            // method has returned, so the lock does not cover the callback.
            QBUsers.getUser(recipientId).performAsync(new QBEntityCallback<QBUser>() {
                @Override
                public void onSuccess(QBUser qbUser, Bundle bundle) {

                    if (!((HomeActivity) context).isFinishing() && context.getApplicationContext() != null && userlist != null) {

                        // The holder may have been recycled or the list changed since the request
                        // began; its current position then no longer holds this dialog.
                        int shown = holder.getLayoutPosition();
                        // The check compares identity, not equality, so only the exact dialog
                        // object captured at request time counts. A position of -1, meaning the
                        // holder is no longer laid out, fails the range check.
                        boolean isShown = shown >= 0 && shown < userlist.size() && userlist.get(shown) == dialog;
                        if (!TextUtils.isEmpty(qbUser.getWebsite())) {

                            // The user's website field serves as the photo URL. Storing it in the
                            // dialog lets the next bind of this dialog load it directly, with no
                            // new request.
                            dialog.setPhoto(qbUser.getWebsite());
                            if (isShown) {
                                ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser,
                                        qbUser.getWebsite(), R.drawable.ic_user_placeholder);
                            }
                        } else if (isShown) {

                            ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivUser, "",
                                    R.drawable.ic_user_placeholder);
                        }
                    }
                }

                @Override
                public void onError(QBResponseException e) {
                    // On failure the image view keeps the placeholder set at bind time.
                    Log.e("getUserById", "QBResponseException:" + e.getMessage());
                }
            });
        } catch (Exception e) {

            // Catches exceptions thrown while starting the request; failures reported by the
            // server arrive in onError instead.
            e.printStackTrace();
        }
    }
}
