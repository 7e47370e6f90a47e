/*
 * Turns a list of chat message records into RecyclerView rows, choosing one of five row layouts
 * for each item from its type code and from whether its sender id matches the logged-in user.
 * getItemViewType picks the layout code, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills in the avatar, the text or image, and a timestamp that
 * appears only when the gap to the previous item exceeds 180 seconds. A bind whose first payload
 * is "loading" refreshes only the progress bar and click state of a send-image row. Holders report
 * taps through the one listener set by setChatItemClickListener, using the position or url saved
 * at their last bind.
 */
package com.galbeto.threefan.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

public class MessageHistoryAdapter extends RecyclerView.Adapter {

    /**
     * As the first payload of a partial bind, this string makes the three-argument
     * onBindViewHolder update only the url and progress bar of a send-image row; other holders
     * ignore any payload.
     */
    public static final String TYPE_REFRESH_LOADING = "loading";
    private Context context;
    /**
     * The list is held by reference and read by position, and each bind writes the showTime flag
     * back into its item, so changes to the list must be followed by a notify call.
     */
    private List<MessageHistoryBean> dataList;
    private ChatItemClickListener chatItemClickListener;
    /**
     * Received rows only test whether this is empty: when it is non-empty the sender's avatar is
     * loaded, and when it is empty the sender's own avatar url decides whether the default gender
     * avatar is shown instead.
     */
    private String receiveAvatarUrl;

    public MessageHistoryAdapter(Context context, List<MessageHistoryBean> dataList, String receiveAvatarUrl) {
        this.context = context;
        this.dataList = dataList;
        this.receiveAvatarUrl = receiveAvatarUrl;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params of the XML root, so the receive
        // layouts get full-width, wrap-height params here; the send layouts and the generic layout
        // are returned without them.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The codes come from getItemViewType: 2 is sent text, 1 received text, 3 sent image, 4
        // received image, and any other value (0) falls through to the generic layout with an
        // empty holder.
        if (viewType == 2) {
            return new MessageSendTextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_send_text, null, false));
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_receive_text, null, false);
            view.setLayoutParams(layoutParams);
            return new MessageReceiveTextViewHolder(view);
        } else if (viewType == 3) {
            return new MessageSendImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_send_image, null, false));
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_receive_image, null, false);
            view.setLayoutParams(layoutParams);
            return new MessageReceiveImageViewHolder(view);
        }
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageHistoryBean entity = dataList.get(position);
        // The flag is recomputed on every bind because holders are recycled; the first item never
        // shows a time. Interval is the previous item's created minus this one's, so with previous
        // 1000 and current 800 the gap is 200 > 180 and the time shows, while previous 800 and
        // current 1000 gives -200 and no time.
        if (position >= 1) {
            MessageHistoryBean lastEntity = dataList.get(position - 1);
            long interval = lastEntity.getCreated() - entity.getCreated();
            // Created values are in seconds (they are multiplied by 1000 for Date below), so this
            // threshold is 180 seconds.
            if (interval > 60 * 3L) {
                entity.setShowTime(true);
            } else {
                entity.setShowTime(false);
            }
        } else {
            entity.setShowTime(false);
        }
        if (holder instanceof MessageSendTextViewHolder) {
            MessageSendTextViewHolder textHolder = (MessageSendTextViewHolder) holder;
            // For sent rows the empty check is made on the logged-in user's avatar, but the image
            // that is loaded is the sender's avatar; when empty, the drawee is hidden and
            // ivAvatarBg gets the default avatar for the sender's gender.
            if (TextUtils.isEmpty(ThreeFanApp.getUserInfo().getData().getAvatar())) {
                textHolder.sdvAvatar.setVisibility(View.GONE);
                textHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(entity.getSender().getGender())));
            } else {
                LoadPhotoUtils.setUserAvatarWithTag(
                        textHolder.sdvAvatar,
                        entity.getSender().getGender(),
                        entity.getSender().getAvatar(),
                        300,
                        textHolder.sdvAvatar.getHierarchy().getRoundingParams());
                textHolder.sdvAvatar.setVisibility(View.VISIBLE);
            }
            // Type 8 with a positive duration shows "Duration: " plus the formatted seconds; with
            // a duration of 0 or less, and for every other type, the message text is shown.
            if(entity.getType()==8){
                if(entity.getDuration()>0){
                    textHolder.tvContent.setText("Duration: "+ TimeUtils.transformSecond(entity.getDuration()));
                }else{
                    textHolder.tvContent.setText(entity.getMessage());
                }
            }else{
                textHolder.tvContent.setText(entity.getMessage());
            }

            if (entity.isShowTime()) {
                // Created is in seconds, so it is multiplied by 1000L to get the milliseconds Date
                // expects; the long literal keeps the product from overflowing int.
                textHolder.tvSendTime.setText(TimeUtils.transformTimeInside(new Date(entity.getCreated() * 1000L)));
                textHolder.tvSendTime.setVisibility(View.VISIBLE);
            } else {
                textHolder.tvSendTime.setVisibility(View.GONE);
            }
            // Saved for the tvContent click; it is the position at bind time, so it goes stale if
            // items are inserted above without this row being rebound.
            textHolder.position = position;
        } else if (holder instanceof MessageReceiveTextViewHolder) {
            MessageReceiveTextViewHolder textHolder = (MessageReceiveTextViewHolder) holder;
            // The receiveAvatarUrl given to the constructor takes priority; the sender's avatar is
            // used only when it is empty.
            String receiveUserAvatar = !TextUtils.isEmpty(receiveAvatarUrl) ? receiveAvatarUrl : entity.getSender().getAvatar();
            if (TextUtils.isEmpty(receiveUserAvatar)) {
                textHolder.sdvAvatar.setVisibility(View.GONE);
                textHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(entity.getSender().getGender())));
            } else {
                LoadPhotoUtils.setUserAvatarWithTag(
                        textHolder.sdvAvatar,
                        entity.getSender().getGender(),
                        entity.getSender().getAvatar(),
                        300,
                        textHolder.sdvAvatar.getHierarchy().getRoundingParams());
                textHolder.sdvAvatar.setVisibility(View.VISIBLE);
            }
            if(entity.getType()==8){
                if(entity.getDuration()>0){
                    textHolder.tvContent.setText("Duration: "+ TimeUtils.transformSecond(entity.getDuration()));
                }else{
                    textHolder.tvContent.setText(entity.getMessage());
                }
            }else{
                textHolder.tvContent.setText(entity.getMessage());
            }
            if (entity.isShowTime()) {
                textHolder.tvSendTime.setText(TimeUtils.transformTimeInside(new Date(entity.getCreated() * 1000L)));
                textHolder.tvSendTime.setVisibility(View.VISIBLE);
            } else {
                textHolder.tvSendTime.setVisibility(View.GONE);
            }
            textHolder.position = position;
        } else if (holder instanceof MessageSendImageViewHolder) {
            MessageSendImageViewHolder imageHolder = (MessageSendImageViewHolder) holder;
            // The url and loading state are copied onto the holder because the click handler reads
            // them later, and a tap while loading is ignored.
            imageHolder.url=entity.getUrl();
            imageHolder.isLoading=entity.isShowLoading();
            if (TextUtils.isEmpty(ThreeFanApp.getUserInfo().getData().getAvatar())) {
                imageHolder.sdvAvatar.setVisibility(View.GONE);
                imageHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(entity.getSender().getGender())));
            } else {
                LoadPhotoUtils.setUserAvatarWithTag(
                        imageHolder.sdvAvatar,
                        entity.getSender().getGender(),
                        entity.getSender().getAvatar(),
                        300,
                        imageHolder.sdvAvatar.getHierarchy().getRoundingParams());
                imageHolder.sdvAvatar.setVisibility(View.VISIBLE);
            }
            if(entity.isLocalData()){
                imageHolder.sdvPhoto.setImageURI("file://"+entity.getLocalUrl());
            }else{
                LoadPhotoUtils.loadImage(imageHolder.sdvPhoto,entity.getUrl());
            }

            // The progress bar follows the item's loading flag; the partial bind below updates
            // only this and the holder's fields, without reloading the images.
            if(entity.isShowLoading()){
                imageHolder.pbResend.setVisibility(View.VISIBLE);
            }else{
                imageHolder.pbResend.setVisibility(View.GONE);
            }
            if (entity.isShowTime()) {
                imageHolder.tvSendTime.setText(TimeUtils.transformTimeInside(new Date(entity.getCreated() * 1000L)));
                imageHolder.tvSendTime.setVisibility(View.VISIBLE);
            } else {
                imageHolder.tvSendTime.setVisibility(View.GONE);
            }
        }else if (holder instanceof MessageReceiveImageViewHolder) {
            // Received images have no loading or local-file state, so only the url, avatar, photo
            // and time are bound.
            MessageReceiveImageViewHolder imageHolder = (MessageReceiveImageViewHolder) holder;
            imageHolder.url=entity.getUrl();
            String receiveUserAvatar = !TextUtils.isEmpty(receiveAvatarUrl) ? receiveAvatarUrl : entity.getSender().getAvatar();
            if (TextUtils.isEmpty(receiveUserAvatar)) {
                imageHolder.sdvAvatar.setVisibility(View.GONE);
                imageHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(entity.getSender().getGender())));
            } else {
                LoadPhotoUtils.setUserAvatarWithTag(
                        imageHolder.sdvAvatar,
                        entity.getSender().getGender(),
                        entity.getSender().getAvatar(),
                        300,
                        imageHolder.sdvAvatar.getHierarchy().getRoundingParams());
                imageHolder.sdvAvatar.setVisibility(View.VISIBLE);
            }
            LoadPhotoUtils.loadImage(imageHolder.sdvPhoto,entity.getUrl());

            if (entity.isShowTime()) {
                imageHolder.tvSendTime.setText(TimeUtils.transformTimeInside(new Date(entity.getCreated() * 1000L)));
                imageHolder.tvSendTime.setVisibility(View.VISIBLE);
            } else {
                imageHolder.tvSendTime.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Item is read before the payload check, so position must be valid even for a full rebind.
        MessageHistoryBean entity = dataList.get(position);
        // With no payload this falls back to a full bind, as RecyclerView expects.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof MessageSendImageViewHolder) {
                MessageSendImageViewHolder imageHolder = (MessageSendImageViewHolder) holder;
                // isLoading is refreshed for any payload, while url and the progress bar change
                // only for the "loading" payload.
                imageHolder.isLoading=entity.isShowLoading();
                if (payloads.size() > 0) {
                    // Only the first payload is looked at, and it is cast to String, so any
                    // non-String payload would throw ClassCastException.
                    String type = (String) payloads.get(0);
                    if (TYPE_REFRESH_LOADING.equals(type)) {
                        imageHolder.url=entity.getUrl();
                        if(entity.isShowLoading()){
                            imageHolder.pbResend.setVisibility(View.VISIBLE);
                        }else{
                            imageHolder.pbResend.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageHistoryBean entity = dataList.get(position);
        // When the sender is missing, the id stays "" and isSelfSend returns false, so the row is
        // treated as received.
        String userId = "";
        if (entity != null && entity.getSender() != null) {
            userId = entity.getSender().getUserId();
        }
        // Types 7, 1, 8 and 9 share the text layouts and type 2 uses the image layouts; any other
        // type returns 0 and gets the generic holder. isSelfSend splits each group into sent and
        // received.
        if ((entity.getType() == 7
                || entity.getType() == 1
                || entity.getType() == 8
                || entity.getType() == 9)
                && isSelfSend(userId)) {
            return 2;
        } else if ((entity.getType() == 7
                || entity.getType() == 1
                || entity.getType() == 8
                || entity.getType() == 9)
                && !isSelfSend(userId)) {
            return 1;
        } else if (entity.getType() == 2
                && isSelfSend(userId)) {
            return 3;
        } else if (entity.getType() == 2
                && !isSelfSend(userId)) {
            return 4;
        }
        return 0;
    }

    /**
     * Holder for view type 0; it binds no views, and onBindViewHolder leaves such rows as
     * inflated.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the user's own text messages; the annotated fields are filled by injection in the
     * constructor.
     */
    public class MessageSendTextViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvAvatar;

        @BindViewById
        private TextView tvContent;

        @BindViewById
        private TextView tvSendTime;

        @BindViewById
        private ImageView ivAvatarBg;
        /**
         * Written by onBindViewHolder and passed to contentCallVideo on a tap.
         */
        private int position;

        public MessageSendTextViewHolder(View itemView) {
            super(itemView);
            // Injection fills the @BindViewById fields and wires the @OnClickEvent method from
            // itemView; onBindViewHolder relies on these fields being set here.
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }
        @OnClickEvent(ids = {
                "tvContent",
        })
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tvContent) {
                if (chatItemClickListener != null) {
                    chatItemClickListener.contentCallVideo(position);
                }
            }
        }
    }

    /**
     * Holder for text messages from other users; taps on the avatar or content go to the listener.
     */
    public class MessageReceiveTextViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvAvatar;

        @BindViewById
        private ImageView ivAvatarBg;

        @BindViewById
        private TextView tvContent;

        @BindViewById
        private TextView tvSendTime;
        private int position;

        public MessageReceiveTextViewHolder(View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        /**
         * flAvatar has no field here, but a tap on it is handled the same as on sdvAvatar.
         */
        @OnClickEvent(ids = {
                "sdvAvatar",
                "flAvatar",
                "tvContent"
        })
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.sdvAvatar || viewId == R.id.flAvatar) {
                if (chatItemClickListener != null) {
                    chatItemClickListener.avatarLeftItemClick();
                }
            }else if (viewId == R.id.tvContent) {
                if (chatItemClickListener != null) {
                    chatItemClickListener.contentCallVideo(position);
                }
            }
        }
    }

    /**
     * Holder for the user's own images, with a progress bar shown while the item is loading.
     */
    public class MessageSendImageViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvAvatar;

        @BindViewById
        private ImageView ivAvatarBg;

        @BindViewById
        private SimpleDraweeView sdvPhoto;

        @BindViewById
        private ProgressBar pbResend;

        @BindViewById
        private Button btnResend;

        @BindViewById
        private TextView tvSendTime;

        /**
         * Url handed to imageRightItemClick; set on full binds and on "loading" partial binds.
         */
        private String url;

        /**
         * Mirrors the item's showLoading flag at the last bind; while true, photo taps are
         * dropped.
         */
        private boolean isLoading;

        public MessageSendImageViewHolder(View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = {
                "sdvPhoto"
        })
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.sdvPhoto) {
                if (chatItemClickListener != null) {
                    if(isLoading){//loading时不跳转
                        return;
                    }
                    chatItemClickListener.imageRightItemClick(url);
                }
            }
        }

    }


    /**
     * Holder for images from other users; photo taps report the url and avatar taps go to
     * avatarLeftItemClick.
     */
    public class MessageReceiveImageViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvAvatar;

        @BindViewById
        private ImageView ivAvatarBg;

        @BindViewById
        private SimpleDraweeView sdvPhoto;

        @BindViewById
        private TextView tvSendTime;

        private String url;

        public MessageReceiveImageViewHolder(View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = {
                "sdvPhoto",
                "sdvAvatar",
                "flAvatar",
        })
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.sdvPhoto) {
                if (chatItemClickListener != null) {
                    chatItemClickListener.imageLeftItemClick(url);
                }
            } else if (viewId == R.id.sdvAvatar || viewId == R.id.flAvatar) {
                if (chatItemClickListener != null) {
                    chatItemClickListener.avatarLeftItemClick();
                }
            }
        }

    }


    /**
     * Compares the logged-in user's id with the given sender id; with no user info it returns
     * false, so the row uses a received layout.
     */
    private boolean isSelfSend(String userId) {
        if (ThreeFanApp.getUserInfo() != null) {
            return ThreeFanApp.getUserInfo().getData().getUserId().equals(userId);
        }
        return false;
    }

    /**
     * May be set to null; every click handler checks for null before calling it.
     */
    public void setChatItemClickListener(ChatItemClickListener listener) {
        this.chatItemClickListener = listener;
    }

    /**
     * imageRightItemClick comes from the user's own images (only when not loading),
     * imageLeftItemClick and avatarLeftItemClick from received rows, and contentCallVideo from the
     * text content of both directions with the bind-time position.
     */
    public interface ChatItemClickListener {
        void imageRightItemClick(String url);

        void imageLeftItemClick(String url);

        void avatarLeftItemClick();

        void contentCallVideo(int position);
    }
}
