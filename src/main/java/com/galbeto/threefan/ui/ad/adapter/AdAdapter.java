/*
 * Feeds a RecyclerView of ad posts, one card per AdDataBean in the list given to the constructor
 * or later to setDataList. Binding fills each card's text, badges and avatar from its bean. When
 * the bean has attachments, binding hands them to a fresh AdPhotoAdapter shown in a nested
 * one-column list. Clicks leave through three optional listeners: avatar and card clicks carry the
 * position stored on the holder at bind time, photo clicks carry the photo index plus that bean's
 * attachment list, and the more button carries nothing.
 */
package com.galbeto.threefan.ui.ad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.utils.GenderUtils;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AdAdapter extends RecyclerView.Adapter {

    /**
     * The list is held by reference. getItemCount and onBindViewHolder read it directly, so it
     * must be non-null before the RecyclerView asks for items.
     */
    private List<AdDataBean> dataList;
    private Context context;
    /**
     * Listeners are read only when a click happens, so each may be set after binding. A null
     * listener makes its click do nothing.
     */
    private onItemContentClickListener itemContentClickListener;
    private OnItemPhotoClickListener onItemPhotoClickListener;
    private OnAvatarItemClickListener onAvatarItemClickListener;

    public AdAdapter(Context context, List<AdDataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_ad, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdDataBean itemBean = dataList.get(position);
        AdViewHolder viewHolder = (AdViewHolder) holder;
        // Multiplying by 1000L treats the created value as seconds and works in long arithmetic.
        // For example, 1700000000 becomes 1700000000000 rather than overflowing an int.
        viewHolder.tvTime.setText(TimeUtils.getDateForMMMMTime(itemBean.getCreated() * 1000L));
        // INVISIBLE keeps the indicator's space, while the gold and verify badges below use GONE
        // and give theirs up.
        if (itemBean.getOnline() == 1) {
            viewHolder.ivOnline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivOnline.setVisibility(View.INVISIBLE);
        }

        // An age of 0 or below is left out, so the name reads "Name, 25" or just "Name".
        if (itemBean.getAge() > 0) {
            viewHolder.tvName.setText(itemBean.getUsername() + ", " + itemBean.getAge());
        }else {
            viewHolder.tvName.setText(itemBean.getUsername());
        }

        viewHolder.ivGender.setImageDrawable(ViewUtils.getDrawable(GenderUtils.getAdGenderDrawable(itemBean.getGender())));

        viewHolder.tvLocation.setText(getLocationStr(itemBean.getCitName(), itemBean.getSttName(), itemBean.getCouName()));
        viewHolder.tvTitle.setText(itemBean.getTitle());
        viewHolder.tvContent.setText(itemBean.getContent());
        // With an avatar URL, the drawee loads it using the rounding already set on its own
        // hierarchy. Without one, the drawee is hidden and the background image shows the default
        // avatar for the gender.
        if (!TextUtils.isEmpty(itemBean.getAvatar())) {
            LoadPhotoUtils.setUserAvatarWithTag(viewHolder.sdvPhoto, itemBean.getGender(), itemBean.getAvatar(), LoadPhotoUtils.PX_300,
                    viewHolder.sdvPhoto.getHierarchy().getRoundingParams());
            viewHolder.sdvPhoto.setVisibility(View.VISIBLE);
        }else {
            viewHolder.sdvPhoto.setVisibility(View.GONE);
            viewHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(itemBean.getGender())));
        }

        // Comparing from the literal side means a null subscribe value counts as not subscribed
        // instead of throwing.
        if ("1".equals(itemBean.getSubscribe())) {
            viewHolder.ivGold.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivGold.setVisibility(View.GONE);
        }

        if (itemBean.getVerified() == 1) {
            viewHolder.ivVerify.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivVerify.setVisibility(View.GONE);
        }

        // A new AdPhotoAdapter is built on every bind, so a recycled holder does not keep the
        // previous post's photos. The click callback captures this itemBean, so the index it
        // receives is paired with this post's own attachments.
        if (itemBean.getAttachments() != null && itemBean.getAttachments().size() > 0) {
            viewHolder.rvPhotoList.setVisibility(View.VISIBLE);
            AdPhotoAdapter adapter = new AdPhotoAdapter(context, itemBean.getAttachments());
            adapter.setOnPhotoItemClickListener(new AdPhotoAdapter.OnPhotoItemClickListener() {
                @Override
                public void onItemPhotoClick(int position) {
                    if (onItemPhotoClickListener != null) {
                        onItemPhotoClickListener.onItemPhotoClick(position, itemBean.getAttachments());
                    }
                }
            });
            viewHolder.rvPhotoList.setAdapter(adapter);
            // One span makes the nested list a single column. AdPhotoAdapter reports a single item
            // that holds the whole grid.
            GridLayoutManager manager = new GridLayoutManager(context, 1);
            viewHolder.rvPhotoList.setLayoutManager(manager);
        }else {
            viewHolder.rvPhotoList.setVisibility(View.GONE);
        }

        // Stored so the click handlers know which card was tapped. It holds the position from the
        // most recent bind of this holder.
        viewHolder.position = position;
    }

    /**
     * Returns only the first non-empty value of city, state and country, or an empty string when
     * all three are empty. For example, an empty city with state "X" gives "X", whatever the
     * country is.
     */
    private String getLocationStr(String city, String state, String country) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            buffer.append(city);
        } else if (!TextUtils.isEmpty(state)) {
            if (TextUtils.isEmpty(buffer.toString())) {
                buffer.append(state);
            } else {
                buffer.append(", ");
                buffer.append(state);
            }
        } else if (!TextUtils.isEmpty(country)) {
            if (TextUtils.isEmpty(buffer.toString())) {
                buffer.append(country);
            } else {
                buffer.append(", ");
                buffer.append(country);
            }
        }
        return buffer.toString();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * This is an inner class, so its constructor can reach the adapter's context and onClick can
     * reach its listeners. The annotated view fields are assigned nowhere else but the inject call
     * in the constructor.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private TextView tvName;
        @BindViewById
        private ImageView ivMore;
        @BindViewById
        private TextView tvLocation;
        @BindViewById
        private TextView tvTitle;
        @BindViewById
        private TextView tvContent;
        @BindViewById
        private RecyclerView rvPhotoList;
        @BindViewById
        private TextView tvTime;
        @BindViewById
        private ImageView ivOnline;
        @BindViewById
        private ImageView ivGold;
        @BindViewById
        private ImageView ivGender;
        @BindViewById
        private ImageView ivVerify;
        @BindViewById
        private SimpleDraweeView sdvPhoto;
        @BindViewById
        private ImageView ivAvatarBg;
        private int position;

        public AdViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * Dispatches on the clicked view's id. The more button passes no position, so its listener
         * cannot tell which card the click came from.
         */
        @OnClickEvent(ids = {"flAvatar", "cardContent", "ivMore"})
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.flAvatar) {
                if (onAvatarItemClickListener != null) {
                    onAvatarItemClickListener.onAvatarClick(position);
                }
            } else if (id == R.id.cardContent) {
                if (itemContentClickListener != null) {
                    itemContentClickListener.onItemContentListener(position);
                }
            } else if (id == R.id.ivMore) {
                if (itemContentClickListener != null) {
                    itemContentClickListener.onMoreBtnClickListener();
                }
            }
        }
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller has to trigger a
     * refresh.
     */
    public void setDataList(List<AdDataBean> dataList) {
        this.dataList = dataList;
    }

    public List<AdDataBean> getDataList() {
        return dataList;
    }

    public void setItemContentClickListener(onItemContentClickListener itemContentClickListener) {
        this.itemContentClickListener = itemContentClickListener;
    }

    public void setOnItemPhotoClickListener(OnItemPhotoClickListener onItemPhotoClickListener) {
        this.onItemPhotoClickListener = onItemPhotoClickListener;
    }

    public void setOnAvatarItemClickListener(OnAvatarItemClickListener onAvatarItemClickListener) {
        this.onAvatarItemClickListener = onAvatarItemClickListener;
    }

    public interface onItemContentClickListener {
        void onItemContentListener(int position);
        void onMoreBtnClickListener();
    }

    public interface OnAvatarItemClickListener {
        void onAvatarClick(int position);
    }

    /**
     * photos is the whole attachment list of the tapped post, and position is an index into that
     * list.
     */
    public interface OnItemPhotoClickListener {
        void onItemPhotoClick(int position, List<AdPhotoItemBean> photos);
    }
}
