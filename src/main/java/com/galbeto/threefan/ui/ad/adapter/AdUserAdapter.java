/*
 * Renders a list of ads in a RecyclerView, one card per AdDataBean, showing the poster's name,
 * age, gender, location, avatar, badges, text and an optional grid of attached photos.
 * onBindViewHolder fills each card from the bean at its position and builds a nested
 * AdPhotoAdapter for that card's photos. Clicks travel outward through two listener fields set by
 * the caller. Photo taps go to OnItemPhotoClickListener with the tapped index and the ad's
 * attachment list. Card and "more" taps go from the holder's onClick to onItemContentClickListener
 * with the row position stored at bind time.
 */
package com.galbeto.threefan.ui.ad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AdUserAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AdDataBean> dataList;
    /**
     * Receives both card-body taps and "more" button taps; while it is null those taps are
     * ignored.
     */
    private onItemContentClickListener itemContentClickListener;
    private OnItemPhotoClickListener onItemPhotoClickListener;
    /**
     * Fixed at construction and applied to every row: true shows the ivMore button on each card,
     * false hides it with GONE.
     */
    private boolean hasMoreBtn;

    public AdUserAdapter(Context context, List<AdDataBean> dataList, boolean hasMoreBtn) {
        this.context = context;
        this.dataList = dataList;
        this.hasMoreBtn = hasMoreBtn;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent discards the root layout's params from XML, so the next
        // line sets full width and wrap-content height explicitly; without it the card would not
        // stretch across the list.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_ad, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdDataBean itemBean = dataList.get(position);
        AdViewHolder adHolder = (AdViewHolder) holder;
        // The created value is treated as seconds and scaled to milliseconds. The long literal
        // keeps the product in long range, so 1700000000 becomes 1700000000000 instead of
        // overflowing int.
        adHolder.tvTime.setText(TimeUtils.getDateForMMMMTime(itemBean.getCreated() * 1000L));

        // INVISIBLE rather than GONE keeps the online dot's space, so the row layout does not
        // shift between online and offline users.
        if (itemBean.getOnline() == 1) {
            adHolder.ivOnline.setVisibility(View.VISIBLE);
        } else {
            adHolder.ivOnline.setVisibility(View.INVISIBLE);
        }

        // An age of 0 or below is treated as unknown: username "u1" with age 30 shows "u1, 30",
        // while with age 0 it shows just "u1".
        if (itemBean.getAge() > 0) {
            adHolder.tvName.setText(itemBean.getUsername() + ", " + itemBean.getAge());
        } else {
            adHolder.tvName.setText(itemBean.getUsername());
        }
        adHolder.ivGender.setImageDrawable(ViewUtils.getDrawable(GenderUtils.getAdGenderDrawable(itemBean.getGender())));
        adHolder.tvLocation.setText(getLocationStr(itemBean.getCitName(), itemBean.getSttName(),
                itemBean.getCouName()));
        adHolder.tvTitle.setText(itemBean.getTitle());
        adHolder.tvContent.setText(itemBean.getContent());

        // TextUtils.isEmpty is true for null as well as "". A missing avatar therefore hides the
        // drawee view and shows the gender-based default image in ivAvatarBg instead.
        if (TextUtils.isEmpty(itemBean.getAvatar())) {
            adHolder.sdvPhoto.setVisibility(View.GONE);
            adHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(itemBean.getGender())));
        } else {
            // Loads at the PX_300 size and passes the drawee's current rounding params, so the
            // avatar keeps the rounding already set on that view.
            LoadPhotoUtils.setUserAvatarWithTag(adHolder.sdvPhoto, itemBean.getGender(), itemBean.getAvatar(),
                    LoadPhotoUtils.PX_300, adHolder.sdvPhoto.getHierarchy().getRoundingParams());
            adHolder.sdvPhoto.setVisibility(View.VISIBLE);
        }

        // The subscribe flag is a string, and comparing with "1".equals gives false for null
        // without throwing.
        if ("1".equals(itemBean.getSubscribe())) {
            adHolder.ivGold.setVisibility(View.VISIBLE);
        } else {
            adHolder.ivGold.setVisibility(View.GONE);
        }

        if (itemBean.getVerified() == 1) {
            adHolder.ivVerify.setVisibility(View.VISIBLE);
        } else {
            adHolder.ivVerify.setVisibility(View.GONE);
        }

        // A null or empty attachment list hides the photo list. Otherwise a new AdPhotoAdapter is
        // built on every bind, because a recycled holder must show the photos of its current bean.
        if (itemBean.getAttachments() != null && itemBean.getAttachments().size() > 0) {
            adHolder.rvPhotoList.setVisibility(View.VISIBLE);
            AdPhotoAdapter adapter = new AdPhotoAdapter(context, itemBean.getAttachments());
            adapter.setOnPhotoItemClickListener(new AdPhotoAdapter.OnPhotoItemClickListener() {
                @Override
                public void onItemPhotoClick(int photoPosition) {
                    if (onItemPhotoClickListener != null) {
                        // Forwards the index inside the photo list together with the whole
                        // attachment list, so the receiver can open a viewer at that photo.
                        onItemPhotoClickListener.onItemPhotoClick(photoPosition, itemBean.getAttachments());
                    }
                }
            });
            adHolder.rvPhotoList.setAdapter(adapter);
            // A span count of 1 makes the nested photo grid a single column.
            GridLayoutManager manager = new GridLayoutManager(context, 1);
            adHolder.rvPhotoList.setLayoutManager(manager);
        } else {
            adHolder.rvPhotoList.setVisibility(View.GONE);
        }

        if (hasMoreBtn) {
            adHolder.ivMore.setVisibility(View.VISIBLE);
        } else {
            adHolder.ivMore.setVisibility(View.GONE);

        }
        // Saved so the holder's click handler can report which row was tapped.
        adHolder.position = position;
    }

    /**
     * Returns only the first non-empty name in the order city, state, country, or "" when all
     * three are empty. For example, city "" with state "Ohio" and country "US" yields "Ohio".
     */
    private String getLocationStr(String cityName, String sttName, String couName) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(cityName)) {
            buffer.append(cityName);
        } else if (!TextUtils.isEmpty(sttName)) {
            if (TextUtils.isEmpty(buffer.toString())) {
                buffer.append(sttName);
            } else {
                buffer.append(", ");
                buffer.append(sttName);
            }
        } else if (!TextUtils.isEmpty(couName)) {
            if (TextUtils.isEmpty(buffer.toString())) {
                buffer.append(couName);
            } else {
                buffer.append(", ");
                buffer.append(couName);
            }
        }
        return buffer.toString();
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must call
     * a notify method afterwards for the change to show.
     */
    public void setDataList(List<AdDataBean> dataList) {
        this.dataList = dataList;
    }

    public List<AdDataBean> getDataList() {
        return dataList;
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        @BindViewById
        private ImageView ivOnline;
        @BindViewById
        private TextView tvTime;
        @BindViewById
        private SimpleDraweeView sdvPhoto;
        @BindViewById
        private TextView tvName;
        @BindViewById
        private ImageView ivGender;
        @BindViewById
        private TextView tvLocation;
        @BindViewById
        private TextView tvTitle;
        @BindViewById
        private TextView tvContent;
        @BindViewById
        private RecyclerView rvPhotoList;
        @BindViewById
        private ImageView ivAvatarBg;
        @BindViewById
        private ImageView ivGold;
        @BindViewById
        private ImageView ivVerify;
        @BindViewById
        private ImageView ivMore;
        private int position;

        public AdViewHolder(View view) {
            super(view);
            // The @BindViewById fields stay null until this inject call runs against the inflated
            // view, so nothing may read them earlier.
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * The string ids name the same views as the R.id cases below; a view added to this list
         * also needs a case in the switch to do anything.
         */
        @OnClickEvent(ids = {
                "cardContent", "ivMore"
        })
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cardContent:
                    if (itemContentClickListener != null) {
                        itemContentClickListener.onItemContentListener(position);
                    }
                    break;
                case R.id.ivMore:
                    if (itemContentClickListener != null) {
                        itemContentClickListener.onMoreBtnClick(position);
                    }
                    break;
            }
        }
    }

    public interface OnItemPhotoClickListener {
        public void onItemPhotoClick(int position, List<AdPhotoItemBean> attachments);
    }

    /**
     * Both callbacks go to the single itemContentClickListener field, so one implementer handles
     * card taps and "more" taps together.
     */
    public interface onItemContentClickListener {
        public void onItemContentListener(int position);

        public void onMoreBtnClick(int position);
    }

    public void setOnItemPhotoClickListener(OnItemPhotoClickListener onItemPhotoClickListener) {
        this.onItemPhotoClickListener = onItemPhotoClickListener;
    }

    public void setItemContentClickListener(onItemContentClickListener itemContentClickListener) {
        this.itemContentClickListener = itemContentClickListener;
    }
}
