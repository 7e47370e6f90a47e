/*
 * Turns a list of conversation summaries into rows that all use one layout, each showing an avatar
 * or a default avatar for the user's gender, a name with age, badges, the last message, a time and
 * an unread count. The entry whose user id is "1" gets no badges and no age. Each bind stores the
 * row position on the holder, and a tap on lnlContent reports that position through the listener
 * set with setOnItemClickListener.
 */
package com.galbeto.threefan.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.MessageListBean;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MessageListBean> dataList;
    private OnItemClickListener onItemClickListener;

    public MessageListAdapter(Context context, List<MessageListBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the XML root's layout params, so full-width,
        // wrap-height params are set by hand.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_list, null, false);
        view.setLayoutParams(layoutParams);
        return new MessageListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageListViewHolder itemHolder = (MessageListViewHolder) holder;
        MessageListBean entity = dataList.get(position);
        // With no avatar the drawee is hidden and ivAvatarBg gets the default avatar for the
        // user's gender.
        if (TextUtils.isEmpty(entity.getAvatar())) {
            itemHolder.sdvPhoto.setVisibility(View.GONE);
            itemHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(entity.getGender().getValue())));
        } else {
            LoadPhotoUtils.setUserAvatarWithTag(
                    itemHolder.sdvPhoto,
                    entity.getGender().getValue(),
                    entity.getAvatar(),
                    300,
                    itemHolder.sdvPhoto.getHierarchy().getRoundingParams());
            itemHolder.sdvPhoto.setVisibility(View.VISIBLE);
        }
        // User id "1" hides the verify, gold and online badges and shows the name without age.
        if ("1".equals(entity.getUserId())) {
            itemHolder.ivVerify.setVisibility(View.GONE);
            itemHolder.ivGold.setVisibility(View.GONE);
            itemHolder.ivOnline.setVisibility(View.GONE);
            itemHolder.tvName.setText(entity.getUsername());
        } else {
            if (entity.getVerified()== 1) {
                itemHolder.ivVerify.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivVerify.setVisibility(View.GONE);
            }
            // Concatenating with "" turns the subscribe value into a string before comparing, so a
            // value of 1 shows the gold badge and 0 hides it.
            if ("1".equals(""+entity.getSubscribe())) {
                itemHolder.ivGold.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivGold.setVisibility(View.GONE);
            }
            if (entity.getOnline()==1) {
                itemHolder.ivOnline.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivOnline.setVisibility(View.GONE);
            }
            // An age of 25 gives "Name, 25"; zero or a negative age shows the name alone.
            if (entity.getAge()>0) {
                itemHolder.tvName.setText(entity.getUsername()+", "+entity.getAge());
            } else {
                itemHolder.tvName.setText(entity.getUsername());
            }
        }
        // Set to "" rather than skipped so a recycled row does not keep the previous entry's text.
        if (!TextUtils.isEmpty(entity.getLastMsg())) {
            itemHolder.tvLastMessage.setText(entity.getLastMsg());
        } else {
            itemHolder.tvLastMessage.setText("");
        }
        // Created is in seconds and is multiplied by 1000L to get milliseconds for Date.
        itemHolder.tvTime.setText(TimeUtils.transformTimeInside(new Date(entity.getCreated() * 1000L)));
        // A count of 3 shows "3"; 0 or less hides the badge. The ""+ makes setText take a string
        // instead of treating the int as a resource id.
        if(entity.getLocalNewCount()>0){
            itemHolder.tvNewCount.setVisibility(View.VISIBLE);
            itemHolder.tvNewCount.setText(""+entity.getLocalNewCount());
        }else{
            itemHolder.tvNewCount.setVisibility(View.GONE);
        }
        // Saved for the click handler, which reports this bind-time position.
        itemHolder.position = position;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MessageListViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhoto;

        @BindViewById
        private ImageView ivAvatarBg;

        @BindViewById
        private ImageView ivVerify;

        @BindViewById
        private ImageView ivGold;

        @BindViewById
        private ImageView ivOnline;

        @BindViewById
        private TextView tvName;

        @BindViewById
        private TextView tvLastMessage;

        @BindViewById
        private TextView tvTime;

        @BindViewById
        private TextView tvNewCount;


        private int position;

        public MessageListViewHolder(View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        /**
         * lnlContent has no field of its own; a tap anywhere on it reports the row.
         */
        @OnClickEvent(ids = {
                "lnlContent"
        })
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.lnlContent) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be null; the click handler checks for null before calling it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
