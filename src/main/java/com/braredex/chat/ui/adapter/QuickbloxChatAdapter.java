/*
 * Renders chat messages as list rows, each with a sticky date header, for one chat dialog. getView
 * recycles row views through a ViewHolder, then displayMessage places the bubble on the incoming
 * or outgoing side and sets the sender name, and setMessageBody chooses between text and
 * attachment content. getHeaderId gives one id per calendar day, so the sticky-header library
 * groups rows of the same day under one header drawn by getHeaderView. A long press asks for
 * confirmation, removes the message from the list and passes its id to ItemClickInterface. Sender
 * avatars come from the dialog's contacts, loaded once in the constructor, and from asynchronous
 * user fetches whose last result is cached in prevUserId and prevUserImage.
 */
package com.braredex.chat.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braredex.BraredexApp;
import com.braredex.R;
import com.braredex.chat.models.ContactModel;
import com.braredex.chat.utils.TimeUtils;
import com.braredex.chat.utils.qb.QbUsersHolder;
import com.braredex.util.Preference;
import com.braredex.util.imageloader.ImageLoader;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class QuickbloxChatAdapter extends BaseListAdapter<QBChatMessage> implements StickyListHeadersAdapter {


    private OnFileOpenListener onFileOpenListener;
    private final QBChatDialog chatDialog;
    private ItemClickInterface itemClickInterface;
    private List<QBChatMessage> messageList;
    /**
     * Static, so every instance of this adapter shares it; with prevUserImage it names the sender
     * whose avatar URL was fetched most recently.
     */
    private static String prevUserId;
    private String prevUserImage;
    /**
     * Contacts for the dialog's other occupants, filled once by loaduser; loadUserPhoto searches
     * it by user id.
     */
    private ArrayList<ContactModel> contactList = new ArrayList<>();

    /**
     * The stored user from Preference must be present, because loaduser reads its id for each
     * occupant.
     */
    public QuickbloxChatAdapter(Context context, QBChatDialog chatDialog, List<QBChatMessage> messageList) {
        super(context, messageList);
        this.messageList = messageList;
        this.chatDialog = chatDialog;
        this.context = context;
        loaduser();
    }


    public void setOnFileOpenListener(OnFileOpenListener listener) {
        this.onFileOpenListener = listener;
    }

    /**
     * A recycled row keeps its holder in the view tag, so only new rows inflate and look up their
     * child views. Listeners are set again on every bind because they capture the message and
     * position of the row currently shown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.row_chat_message, parent, false);
            holder.tvMessage = convertView.findViewById(R.id.row_chat_message_tvMessage);
            holder.tvUserName = convertView.findViewById(R.id.row_chat_message_tvUserName);
            holder.rlMain = convertView.findViewById(R.id.row_chat_message_rlMain);
            holder.flContainer = convertView.findViewById(R.id.row_chat_message_flContainer);
            holder.tvDateTime = convertView.findViewById(R.id.row_chat_message_tvDateTime);
            holder.ivAttachment = convertView.findViewById(R.id.row_chat_message_ivAttachment);
            holder.pvLoad = convertView.findViewById(R.id.row_chat_message_pbLoad);
            holder.llText = convertView.findViewById(R.id.row_chat_message_llText);
            holder.ivIncomingUser = convertView.findViewById(R.id.row_chat_message_ivIncomingUser);
            holder.ivOutgoingUser = convertView.findViewById(R.id.row_chat_message_ivOutgoincomingUser);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QBChatMessage chatMessage = getItem(position);
        displayMessage(chatMessage, holder);
        setMessageBody(holder, chatMessage, position);
        holder.ivAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAttachments(chatMessage)) {
                    // Only the first attachment opens, even when the message has several.
                    final QBAttachment attachment = chatMessage.getAttachments().iterator().next();
                    if (onFileOpenListener != null)
                        onFileOpenListener.onOpen(attachment);

                }
            }
        });

        holder.ivIncomingUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interface must be set through setItemClickInterface before this tap, as it
                // is called without a null check.
                itemClickInterface.onProfileClick(chatMessage.getSenderId());
            }
        });
        holder.rlMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                displayAlertDialog(v, chatMessage, position);
                return true;
            }
        });
        holder.ivAttachment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                displayAlertDialog(v, chatMessage, position);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Adds a contact for each occupant except the current user, comparing ids as int values; an
     * occupant with no stored contact is skipped.
     */
    private void loaduser() {
        if (chatDialog != null && chatDialog.getOccupants().size() > 0) {
            for (int i = 0; i < chatDialog.getOccupants().size(); i++) {
                if (chatDialog.getOccupants().get(i).intValue() != Preference.getInstance().getQbUser().getId().intValue()) {
                    ContactModel contactModel = BraredexApp.getInstance().getDatabaseHelper().getConact(chatDialog.getOccupants().get(i).toString());
                    if (contactModel != null)
                        contactList.add(contactModel);
                }
            }
        }
    }

    /**
     * Attachment rows hide the text, start with the progress bar visible and then hide it in every
     * branch. Each type branch needs a non-null URL, and the type string must not be null whenever
     * the URL is not, since equalsIgnoreCase is called on it. Only an image with a non-empty URL
     * is loaded from the network; an empty-string URL falls through to the placeholder with
     * CENTER_CROP.
     */
    private void setMessageBody(ViewHolder holder, QBChatMessage chatMessage, int position) {
        if (hasAttachments(chatMessage)) {
            final QBAttachment attachment = chatMessage.getAttachments().iterator().next();
            holder.tvMessage.setVisibility(View.GONE);
            holder.ivAttachment.setVisibility(View.VISIBLE);

            holder.pvLoad.setVisibility(View.VISIBLE);

            if (attachment.getUrl() != null && attachment.getType().equalsIgnoreCase("image")) {
                holder.llText.setVisibility(View.GONE);
                holder.pvLoad.setVisibility(View.GONE);
                holder.ivAttachment.setImageResource(R.drawable.ic_placeholder);
                if (!TextUtils.isEmpty(attachment.getUrl())) {
                    holder.ivAttachment.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.loadImage(context, holder.ivAttachment, attachment.getUrl(), R.drawable.ic_placeholder);
                } else {
                    holder.ivAttachment.setImageResource(R.drawable.ic_placeholder);
                    holder.ivAttachment.setScaleType(ImageView.ScaleType.CENTER_CROP);

                }
            } else if (attachment.getUrl() != null && attachment.getType().equalsIgnoreCase("video")) {
                holder.llText.setVisibility(View.GONE);
                holder.ivAttachment.setImageResource(R.drawable.ic_thumb_video);
                holder.ivAttachment.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.pvLoad.setVisibility(View.GONE);
            } else if (attachment.getUrl() != null && attachment.getType().equalsIgnoreCase("file")) {
                holder.llText.setVisibility(View.GONE);
                holder.ivAttachment.setImageResource(R.drawable.ic_placeholder);
                holder.ivAttachment.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.pvLoad.setVisibility(View.GONE);
            } else {
                holder.ivAttachment.setImageResource(R.drawable.ic_placeholder);
                holder.ivAttachment.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.pvLoad.setVisibility(View.GONE);

            }
        } else {
            // Text rows show the body and hide the attachment image and progress bar that a
            // recycled attachment row may have left visible.
            holder.tvMessage.setText(chatMessage.getBody());
            holder.llText.setVisibility(View.VISIBLE);
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.ivAttachment.setVisibility(View.GONE);
            holder.pvLoad.setVisibility(View.GONE);
        }
    }

    /**
     * One LayoutParams object is shared by the name, message and time views, so its gravity and
     * margins apply to all three. The cast needs the name view's parent to be a LinearLayout.
     */
    private void displayMessage(QBChatMessage chatMessage, ViewHolder holder) {
        boolean incoming = isIncoming(chatMessage);
        int gravity = incoming ? Gravity.LEFT : Gravity.RIGHT;
        int bgResource = incoming ? R.drawable.bg_chat_incoming : R.drawable.bg_chat_outgoing;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tvUserName.getLayoutParams();
        // Sent time is in seconds and is scaled to milliseconds with a long factor, so 90 seconds
        // becomes 90000 ms.
        holder.tvDateTime.setText(TimeUtils.getTime(chatMessage.getDateSent() * 1000L));
        holder.rlMain.setGravity(gravity);
        if (hasAttachments(chatMessage)) {
            holder.flContainer.setBackgroundResource(bgResource);
        } else {
            holder.flContainer.setBackgroundResource(bgResource);
        }
        // Margins on LayoutParams are raw pixels, not dp.
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 10;

        if (incoming) {
            // Starts the incoming avatar load even though both avatar views are hidden just below.
            loadUserPhoto(holder, chatMessage.getSenderId() + "");
            holder.ivIncomingUser.setVisibility(View.GONE);
            holder.ivOutgoingUser.setVisibility(View.GONE);
            layoutParams.gravity = Gravity.LEFT;
            holder.tvUserName.setLayoutParams(layoutParams);
            holder.tvMessage.setLayoutParams(layoutParams);
            holder.tvDateTime.setLayoutParams(layoutParams);
            holder.tvMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFontLightBlack));
            holder.tvUserName.setTextColor(ContextCompat.getColor(context, R.color.colorFontLightBlack));
            holder.tvDateTime.setTextColor(ContextCompat.getColor(context, R.color.colorFontLightBlack));
            holder.tvDateTime.setGravity(Gravity.RIGHT);
        } else {

            // The outgoing avatar always comes from the current user's stored profile URL, with no
            // lookup.
            ImageLoader.loadRoundedImage(context,holder.ivOutgoingUser, Preference.getInstance().getUserProfileUrl(), R.drawable.ic_user_placeholder);
            holder.ivIncomingUser.setVisibility(View.GONE);
            holder.ivOutgoingUser.setVisibility(View.GONE);
            layoutParams.gravity = Gravity.RIGHT;
            holder.tvUserName.setLayoutParams(layoutParams);
            holder.tvMessage.setLayoutParams(layoutParams);
            holder.tvDateTime.setLayoutParams(layoutParams);
            holder.tvMessage.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            holder.tvDateTime.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            holder.tvUserName.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            holder.tvDateTime.setGravity(Gravity.LEFT);
        }
        // Group dialogs show the name only on incoming rows. The sender must already be in
        // QbUsersHolder, because getFullName is called on the result without a null check.
        if (chatDialog.getType() == QBDialogType.GROUP) {
            if (incoming) {
                holder.tvUserName.setVisibility(View.VISIBLE);
            } else {
                holder.tvUserName.setVisibility(View.GONE);
            }
            QBUser qbUser = QbUsersHolder.getInstance().getUserById(chatMessage.getSenderId());
            if (qbUser.getFullName() != null && !TextUtils.isEmpty(qbUser.getFullName())) {
                holder.tvUserName.setText(qbUser.getFullName());
            }
            holder.tvUserName.setBackgroundResource(0);
        } else {
            // Outside group dialogs the name view is hidden but still gets the current user's full
            // name, or their login when the full name is empty.
            holder.tvUserName.setVisibility(View.GONE);
            if (TextUtils.isEmpty(Preference.getInstance().getQbUser().getFullName())) {
                holder.tvUserName.setText(Preference.getInstance().getQbUser().getLogin());
            } else {
                holder.tvUserName.setText(Preference.getInstance().getQbUser().getFullName());
            }
        }
    }


    /**
     * On yes, removes the message at the position captured when the row was bound, refreshes, then
     * reports that single message id in a set. The list entry is removed before onDeleteMessage
     * runs, and the listener must already be set.
     */
    private void displayAlertDialog(View view, QBChatMessage chatMessage, int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
        alertDialog.setMessage(view.getContext().getResources().getString(R.string.alert_do_you_want_to_delete_message));
        alertDialog.setPositiveButton(view.getContext().getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        messageList.remove(position);
                        notifyDataSetChanged();
                        Set<String> chatMessageIds = new HashSet<String>();
                        chatMessageIds.add(chatMessage.getId());
                        itemClickInterface.onDeleteMessage(chatMessageIds);
                    }
                });
        alertDialog.setNegativeButton(view.getContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        alertDialog.show();

    }

    public void setItemClickInterface(ItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.row_chat_message_header, parent, false);
            headerViewHolder.tvHeaderDate = convertView.findViewById(R.id.header_date_textview);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        QBChatMessage chatMessage = getItem(position);
        if (chatMessage != null) {
            headerViewHolder.tvHeaderDate.setText(TimeUtils.getDayForChatHeader(chatMessage.getDateSent() * 1000L));
        }
        // Only the first header gets a 10 px top margin; headers further down reset it to 0
        // because header views are recycled.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerViewHolder.tvHeaderDate.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = 10;
        } else {
            layoutParams.topMargin = 0;
        }

        headerViewHolder.tvHeaderDate.setLayoutParams(layoutParams);

        return convertView;
    }

    /**
     * Rows whose sent times fall on the same day get the same id from TimeUtils, so they share one
     * header.
     */
    @Override
    public long getHeaderId(int position) {
        return TimeUtils.getDateAsHeaderId(getItem(position).getDateSent() * 1000L);
    }

    /**
     * Callbacks the screen supplies: onDeleteMessage gets the ids of messages removed here, and
     * onProfileClick gets the sender id from an avatar tap.
     */
    public interface ItemClickInterface {

        void onDeleteMessage(Set<String> ids);

        void onProfileClick(int id);
    }

    public interface OnFileOpenListener {
        void onOpen(QBAttachment attachment);
    }

    /**
     * Holds a row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private TextView tvMessage;
        private TextView tvUserName;
        private LinearLayout rlMain;
        private FrameLayout flContainer;
        private TextView tvDateTime;
        private ImageView ivAttachment;
        private ProgressBar pvLoad;
        private LinearLayout llText;
        private ImageView ivIncomingUser, ivOutgoingUser;
    }

    private static class HeaderViewHolder {
        public TextView tvHeaderDate;
    }

    /**
     * When the sender matches the cached id and a cached URL exists, the image loads at once with
     * no fetch. Otherwise the first contact whose trimmed id matches case-insensitively becomes
     * the cached sender, its URL is cleared and a fetch starts. With no matching contact, nothing
     * is loaded into the view. A non-numeric contact id makes parseInt throw, and the catch below
     * only prints the exception.
     */
    private void loadUserPhoto(final ViewHolder holder, String userId) {

        try {
            if (!TextUtils.isEmpty(prevUserId) && !TextUtils.isEmpty(prevUserImage) && prevUserId.equalsIgnoreCase(userId)) {
                ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivIncomingUser, prevUserImage, R.drawable.ic_user_placeholder);
            } else if ((contactList != null && contactList.size() > 0) && !TextUtils.isEmpty(userId)) {
                for (ContactModel contactModel : contactList) {
                    if ((contactModel.getUserid() != null && !TextUtils.isEmpty(contactModel.getUserid())) &&
                            contactModel.getUserid().trim().toLowerCase().equalsIgnoreCase(userId.trim().toLowerCase())) {
                        // The cached image belongs to the previous sender until this fetch returns.
                        prevUserId = contactModel.getUserid().trim();
                        prevUserImage = null;
                        loadIncomingUser(holder, Integer.parseInt(prevUserId));
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Fetches the user in the background; on success it caches the id and the user's website field
     * as the avatar URL and loads that into the held avatar view. On failure it only logs.
     */
    private void loadIncomingUser(final ViewHolder holder, final int userId) {
        QBUsers.getUser(userId).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                if (context.getApplicationContext() != null) {
                    prevUserId = userId + "";
                    prevUserImage = user.getWebsite();
                    ImageLoader.loadRoundedImage(context.getApplicationContext(), holder.ivIncomingUser, user.getWebsite(), R.drawable.ic_user_placeholder);
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                Log.e("getUserById", "QBResponseException:" + errors.getMessage());
            }
        });
    }

    /**
     * A null or empty attachment collection counts as a text message.
     */
    private boolean hasAttachments(QBChatMessage chatMessage) {
        Collection<QBAttachment> attachments = chatMessage.getAttachments();
        return attachments != null && !attachments.isEmpty();
    }

    /**
     * A message with a null sender id counts as outgoing. Ids are compared with equals on the
     * boxed values, not with ==.
     */
    private boolean isIncoming(QBChatMessage chatMessage) {
        QBUser currentUser = Preference.getInstance().getQbUser();
        return chatMessage.getSenderId() != null && !chatMessage.getSenderId().equals(currentUser.getId());
    }
}
