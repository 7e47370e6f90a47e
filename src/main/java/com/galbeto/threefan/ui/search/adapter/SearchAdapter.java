/*
 * Shows a list of SearchListBean entries as RecyclerView rows. Each row has an avatar, either the
 * remote image or a gender-based default, plus member, verified and online badges. Each
 * SearchViewHolder has its fields filled by InjectViewUtils when it is created. It also records
 * the position it was last bound to, so its click handler can report that position to the
 * OnItemClickListener set on the adapter. Clicks made while no listener is set are ignored.
 */
package com.galbeto.threefan.ui.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.SearchListBean;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Raw adapter type, so onBindViewHolder casts every holder to SearchViewHolder, the only type
 * onCreateViewHolder returns.
 */
public class SearchAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list is stored by reference, not copied, so getItemCount reads its current
     * size; changes the caller makes show up only after a notify call.
     */
    private List<SearchListBean> dataList;
    private OnItemClickListener onItemClickListener;

    public SearchAdapter(Context context, List<SearchListBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params from XML, so the next line
        // sets full width and wrapped height to make the row fill the list width.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_layout, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        SearchListBean infoBean = dataList.get(position);
        /* set user avatar */
        if (TextUtils.isEmpty(infoBean.getAvatar())) {
            viewHolder.sdvPhoto.setVisibility(View.GONE);
            int defaultAvatarId = LoadPhotoUtils.getDefaultAvatar(infoBean.getGender().getValue());
            Drawable drawable = ViewUtils.getDrawable(defaultAvatarId);
            viewHolder.ivAvatarBg.setImageDrawable(drawable);
        } else {
            LoadPhotoUtils.setUserAvatarWithTag(viewHolder.sdvPhoto, infoBean.getGender().getValue(), infoBean.getAvatar(), LoadPhotoUtils.PX_300, viewHolder.sdvPhoto.getHierarchy().getRoundingParams());
            viewHolder.sdvPhoto.setVisibility(View.VISIBLE);
        }
        /*set user is VIP*/
        if ("1".equals(infoBean.getMember())) {
            viewHolder.ivGold.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivGold.setVisibility(View.GONE);
        }
        // Verified and online are ints, where only 1 shows the badge.
        if (infoBean.getVerified() == 1) {
            viewHolder.ivVerify.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVerify.setVisibility(View.GONE);
        }
        if (infoBean.getOnline() == 1) {
            viewHolder.ivOnline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivOnline.setVisibility(View.GONE);
        }

        // Saved for the click handler: a holder rebound to row 5 reports 5 when tapped.
        viewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public class SearchViewHolder extends RecyclerView.ViewHolder {

        private int position;
        @BindViewById
        private SimpleDraweeView sdvPhoto;
        @BindViewById
        private ImageView ivAvatarBg;
        @BindViewById
        private ImageView ivGold;
        @BindViewById
        private ImageView ivVerify;
        @BindViewById
        private ImageView ivOnline;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindViewById fields from itemView and hooks up the @OnClickEvent method;
            // the view fields stay null until this runs.
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = {"flContent"})
        public void onClick(View v) {
            int id = v.getId();
            // Only the flContent tap is forwarded, and the listener is read from the adapter at
            // click time, so setting it later still takes effect.
            if (id == R.id.flContent) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
