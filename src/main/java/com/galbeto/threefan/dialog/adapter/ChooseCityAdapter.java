/*
 * Lists cities in a RecyclerView, each row showing a name and highlighting the row whose id equals
 * currentCityId. Each holder binds its views by injection, and its click handler passes the
 * position recorded at bind time to a listener typed as the country adapter's callback. The state
 * adapter uses that same type, so one listener implementation fits all three location lists.
 * Changing currentCityId does not redraw rows; the caller has to notify the adapter for the
 * highlight to move.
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
import com.galbeto.threefan.bean.CityBean;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.ArrayList;

public class ChooseCityAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CityBean> dataList;
    /**
     * Typed as ChooseCountryAdapter's listener, so setOnClickItemListener takes that type and not
     * the interface declared in this class.
     */
    private ChooseCountryAdapter.OnClickItemListener onClickItemListener;
    /**
     * Defaults to 0, so until set only a city whose id is 0 is highlighted.
     */
    private int currentCityId;

    public ChooseCityAdapter(Context context, ArrayList<CityBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the explicit params below make each row full width and as
        // tall as its content.
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_location, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ChooseLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChooseLocationViewHolder holder = (ChooseLocationViewHolder) viewHolder;
        CityBean cityBean = dataList.get(position);
        holder.tvContent.setText(cityBean.getName());
        // Stored because a holder is rebound to other rows as it is recycled; the click reports
        // the index of its latest bind.
        holder.position = position;
        // Both branches set selection because recycled rows would otherwise keep the highlight of
        // the city they showed before.
        if (cityBean.getCitId() == currentCityId) {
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
         * The annotation ties this method to the lnlContent container, so a click anywhere on it
         * reaches the listener; other ids fall through the switch.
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

    public void setOnClickItemListener(ChooseCountryAdapter.OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setCurrentCityId(int currentCityId) {
        this.currentCityId = currentCityId;
    }

    public interface OnClickItemListener {
        void itemClick(int position);
    }
}
