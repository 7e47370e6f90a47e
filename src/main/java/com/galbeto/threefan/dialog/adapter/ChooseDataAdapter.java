/*
 * Shows a plain list of strings in a RecyclerView and reports the tapped row's index. Holders bind
 * their views by injection, store the position at bind time, and their click handler forwards that
 * position to an optional listener. There is no selection state and no location-style highlight.
 */
package com.galbeto.threefan.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.List;

public class ChooseDataAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> dataList;
    /**
     * Null until set; clicks are dropped while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public ChooseDataAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, and unlike the location adapters no layout params are applied
        // afterwards.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_data_choose, null, false);
        return new ChooseDataViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChooseDataViewHolder holder = (ChooseDataViewHolder) viewHolder;
        String content = dataList.get(position);
        holder.tvContent.setText(content);
        // Recorded so the click reports the row this recycled holder currently shows.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private class ChooseDataViewHolder extends RecyclerView.ViewHolder {
        @BindViewById
        private TextView tvContent;

        private int position;

        public ChooseDataViewHolder(@NonNull View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        /**
         * Listens on the lnlContent id, so the item layout needs a view with that id for clicks to
         * be reported.
         */
        @OnClickEvent(ids = {"lnlContent"})
        private void onClick(View view) {
            switch (view.getId()) {
                case R.id.lnlContent:
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                    break;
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
