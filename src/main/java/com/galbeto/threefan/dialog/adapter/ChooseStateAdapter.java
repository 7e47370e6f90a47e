/*
 * Lists states in a RecyclerView, each row showing a name and highlighting the row whose id equals
 * currentStateId. Holders bind their views by injection and pass the position saved at bind time
 * to a listener typed as ChooseCountryAdapter's callback, the same type the country and city
 * adapters use. Setting the current id stores it only; the caller has to notify the adapter before
 * rows already on screen change their highlight. A null dataList fails in getItemCount.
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
import com.galbeto.threefan.bean.StateBean;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.ArrayList;

public class ChooseStateAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<StateBean> dataList;
    /**
     * Uses the country adapter's interface, so the setter accepts that type and not the one
     * declared at the bottom of this class.
     */
    private ChooseCountryAdapter.OnClickItemListener onClickItemListener;
    /**
     * Defaults to 0, so until set only a state with id 0 is highlighted.
     */
    private int currentStateId;

    public ChooseStateAdapter(Context context, ArrayList<StateBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent; the params set next stretch the row to full width with
        // content height.
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_location, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ChooseLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChooseLocationViewHolder holder = (ChooseLocationViewHolder) viewHolder;
        StateBean stateBean = dataList.get(position);
        holder.tvContent.setText(stateBean.getName());
        // Refreshed on each bind because holders move between rows; the click reports the latest
        // bound index.
        holder.position = position;
        // Both branches reset selection so a reused row does not carry over another state's
        // highlight.
        if (stateBean.getSttId() == currentStateId) {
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
         * Only the lnlContent container triggers the listener; other ids fall through the switch.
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

    public void setCurrentStateId(int currentStateId) {
        this.currentStateId = currentStateId;
    }

    public interface OnClickItemListener {
        void itemClick(int position);
    }
}
