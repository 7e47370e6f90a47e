/*
 * Turns a list of ConnectionBean rows into RecyclerView items. Each item shows an avatar, badges
 * for subscription, verified, online and new, a name with age, and a line of gender and location.
 * The adapter reads the caller's list live, so the caller changes that list and calls a notify
 * method itself. Each holder binds its views by annotation through InjectViewUtils, then sends
 * taps and long presses on lnlContent, with the row position stored at bind time, to the single
 * listener set by setOnItemClickListener.
 */
package com.galbeto.threefan.ui.connection.adapter;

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
import com.galbeto.threefan.bean.ConnectionBean;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ConnectionAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always see the caller's
     * current contents.
     */
    private List<ConnectionBean> dataList;
    /**
     * Null until setOnItemClickListener is called; both click paths check for null, so taps do
     * nothing before then.
     */
    private onItemClickListener onItemClickListener;

    public ConnectionAdapter(Context context, List<ConnectionBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout's own width and height, so
        // full-width, wrap-height params are set here instead.
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.item_conncetion, null, false);
        view.setLayoutParams(itemParam);
        return new ConnectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConnectionViewHolder viewHolder = (ConnectionViewHolder) holder;
        // position must be inside dataList; a list changed without a notify call can put it out of
        // range.
        ConnectionBean connectionBean = dataList.get(position);

        // With no avatar, the photo view is hidden and the default image for the row's gender
        // shows in ivAvatarBg instead. A row without a gender takes gender 0's default image.
        int genderId = 0;
        if (connectionBean.getGender() != null) {
            genderId = connectionBean.getGender().getId();
        }
        if (TextUtils.isEmpty(connectionBean.getAvatar())) {
            viewHolder.sdvPhoto.setVisibility(View.GONE);

            viewHolder.ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(genderId)));
        } else {
            // With an avatar, the photo is loaded at PX_300 and keeps the rounding the view
            // already has. The view is then made visible again, because a recycled holder may have
            // hidden it for an earlier row.
            LoadPhotoUtils.setUserAvatarWithTag(viewHolder.sdvPhoto, genderId, connectionBean.getAvatar(), LoadPhotoUtils.PX_300, viewHolder.sdvPhoto.getHierarchy().getRoundingParams());
            viewHolder.sdvPhoto.setVisibility(View.VISIBLE);
        }

        // Appending "" turns the value into text whatever its type, so 1 or "1" shows the gold
        // badge while 0 or null ("null") hides it.
        if ("1".equals(connectionBean.getSubscribe() + "")) {
            viewHolder.ivGold.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivGold.setVisibility(View.GONE);
        }

        // The verified, online and new markers each show only for the exact value 1; any other
        // value hides them.
        if (connectionBean.getVerified() == 1) {
            viewHolder.ivVerify.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVerify.setVisibility(View.GONE);
        }

        if (connectionBean.getOnline() == 1) {
            viewHolder.ivOnline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivOnline.setVisibility(View.GONE);
        }

        // An age of 0 or below is treated as unknown: 25 gives "<name>, 25", while 0 gives just
        // the name.
        if (connectionBean.getAge() > 0) {
            viewHolder.tvName.setText(connectionBean.getUsername() + ", " + connectionBean.getAge());
        } else {
            viewHolder.tvName.setText(connectionBean.getUsername());
        }

        // Four cases: with gender and location the line reads "label · place"; with only one of
        // them it shows that one; with neither the line is hidden.
        if (connectionBean.getGender() != null) {
            if (connectionBean.getLocation() != null) {
                viewHolder.tvInfo.setVisibility(View.VISIBLE);
                viewHolder.tvInfo.setText(connectionBean.getGender().getLabel() + " · " + getLocationInfo(connectionBean.getLocation().getCountry(), connectionBean.getLocation().getState(), connectionBean.getLocation().getCity()));
            } else {
                viewHolder.tvInfo.setVisibility(View.VISIBLE);
                viewHolder.tvInfo.setText(connectionBean.getGender().getLabel());
            }
        } else {
            if (connectionBean.getLocation() != null) {
                viewHolder.tvInfo.setVisibility(View.VISIBLE);
                viewHolder.tvInfo.setText(getLocationInfo(connectionBean.getLocation().getCountry(), connectionBean.getLocation().getState(), connectionBean.getLocation().getCity()));
            } else {
                viewHolder.tvInfo.setVisibility(View.GONE);
            }
        }

        if (connectionBean.getIsNew() == 1) {
            viewHolder.redPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redPoint.setVisibility(View.GONE);
        }

        // Clicks report this stored index, which is the position at the last bind and not a live
        // lookup.
        viewHolder.position = position;
    }

    /**
     * Joins city, state and country in that order, skipping empty parts and putting ", " only
     * between parts that are present. For example, city "Austin", an empty state and country
     * "United States" give "Austin, US"; all three empty give "".
     */
    private String getLocationInfo(String country, String state, String city) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(city)) {
            sb.append(city);
        }

        if (!TextUtils.isEmpty(state)) {
            // The builder's contents decide the separator, so a state with no city is not preceded
            // by a comma.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(", " + state);
            } else {
                sb.append(state);
            }

        }

        if (!TextUtils.isEmpty(country)) {
            // Shorten the most common country names to their codes
            String countryAbbr = country;
            // Only these four names are shortened; any other country, such as "France", is
            // appended as given.
            if ("United States".equals(country)) {
                countryAbbr = "US";
            } else if ("Canada".equals(country)) {
                countryAbbr = "CA";
            } else if ("Australia".equals(country)) {
                countryAbbr = "AU";
            } else if ("United Kingdom".equals(country)) {
                countryAbbr = "GB";
            }

            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(", " + countryAbbr);
            } else {
                sb.append(countryAbbr);
            }

        }

        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Each annotated field is filled by the injection in the constructor, matched to a view in the
     * item layout.
     */
    public class ConnectionViewHolder extends RecyclerView.ViewHolder {
        @BindViewById
        private View redPoint;
        @BindViewById
        private SimpleDraweeView sdvPhoto;
        @BindViewById
        private ImageView ivVerify;
        @BindViewById
        private ImageView ivGold;
        @BindViewById
        private ImageView ivOnline;
        @BindViewById
        private TextView tvName;
        @BindViewById
        private TextView tvInfo;
        @BindViewById
        private ImageView ivAvatarBg;
        @BindViewById
        private View lnlContent;
        /**
         * Written by onBindViewHolder and read by both click handlers.
         */
        private int position;

        public ConnectionViewHolder(View view) {
            super(view);
            // Must run before the listener below, which needs lnlContent to have been injected
            // already.
            InjectViewUtils.getInstance(context).inject(ConnectionViewHolder.this, view);

            lnlContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(position);
                    }
                    // True consumes the long press, so no click follows on release.
                    return true;
                }
            });
        }

        /**
         * Linked to lnlContent by the annotation during injection; the id check ignores any other
         * view.
         */
        @OnClickEvent(ids = "lnlContent")
        public void onClick(View view) {
            if (view.getId() == R.id.lnlContent) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Both callbacks receive the adapter position that the row had when it was last bound.
     */
    public interface onItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
