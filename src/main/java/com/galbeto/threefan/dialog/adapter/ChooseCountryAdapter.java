/*
 * Lists countries in a RecyclerView, each row showing the name and highlighting the row whose id
 * equals currentCountryId. Each holder binds its views by injection and reports its bound position
 * through OnClickItemListener, the callback type that the city and state adapters also take.
 * Calling setCurrentCountryId changes only the stored id; rows already on screen keep their old
 * look until the caller notifies the adapter. A null dataList fails in getItemCount.
 */
package com.galbeto.threefan.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.CountryBean;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.ArrayList;

public class ChooseCountryAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CountryBean> dataList;
    private OnClickItemListener onClickItemListener;
    /**
     * Defaults to 0, so until set only a country whose id is 0 is marked.
     */
    private int currentCountryId;

    public ChooseCountryAdapter(Context context, ArrayList<CountryBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // No parent is passed to inflate, so explicit params give each row the full width and a
        // content-sized height.
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_location, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ChooseLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChooseLocationViewHolder holder = (ChooseLocationViewHolder) viewHolder;
        CountryBean countryBean = dataList.get(position);
        holder.tvContent.setText(countryBean.getName());
        // Kept on the holder because the same holder is rebound to different rows; the click uses
        // the index from its most recent bind.
        holder.position = position;
        // Selection is set on both paths so a recycled row never keeps an earlier country's
        // highlight.
        if (countryBean.getCouId() == currentCountryId) {
            holder.tvContent.setSelected(true);
            holder.ivSelected.setSelected(true);
        } else {
            holder.tvContent.setSelected(false);
            holder.ivSelected.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ChooseLocationViewHolder extends RecyclerView.ViewHolder {
        @BindViewById
        private TextView tvContent;
        @BindViewById
        private ImageView ivSelected;
        @BindViewById
        private View lnlContent;

        private int position;

        public ChooseLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        /**
         * Only clicks on the lnlContent view are routed here; any other id does nothing.
         */
        @OnClickEvent(ids = {"lnlContent"})
        private void onClick(View view) {
            switch (view.getId()) {
                case R.id.lnlContent:
                    if (onClickItemListener != null) {
                        onClickItemListener.itemClick(position);
                    }
                    break;
            }
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setCurrentCountryId(int currentCountryId) {
        this.currentCountryId = currentCountryId;
    }

    /**
     * Shared callback: the city and state adapters store and accept this interface for their own
     * clicks.
     */
    public interface OnClickItemListener {
        void itemClick(int position);
    }
}
