/*
 * Shows the coin purchase options as a RecyclerView list, one row per BuyCoinsBean, and reports a
 * tapped row by its index to a single listener. onCreateViewHolder inflates a row and its holder
 * lets InjectViewUtils bind the annotated views and click handler. onBindViewHolder fills the row
 * and stores its position in the holder, which onClick later passes to the listener. The adapter
 * keeps the list reference it was given and reads it on every bind and count.
 */
package com.galbeto.threefan.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.BuyCoinsBean;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

import java.util.List;

public class CoinsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BuyCoinsBean> dataList;

    public CoinsAdapter(Context context, List<BuyCoinsBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own size params, so the next line
        // sets full width and wrap-content height explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.item_buy_coins, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new CoinsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CoinsViewHolder viewHolder = (CoinsViewHolder) holder;
        BuyCoinsBean buyCoinsBean = dataList.get(position);
        viewHolder.ivIcon.setImageDrawable(ViewUtils.getDrawable(buyCoinsBean.getIcon()));
        // Concatenating with an empty string turns the count into text; if count is an int,
        // passing it straight to setText would be read as a string resource id.
        viewHolder.tvCoinCount.setText("" + buyCoinsBean.getCount());
        viewHolder.tvPrice.setText(buyCoinsBean.getPrice());
        viewHolder.tvSave.setText(buyCoinsBean.getSave());
        // Stored so a click on this row can report which item it shows.
        viewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public class CoinsViewHolder extends RecyclerView.ViewHolder {
        @BindViewById
        private ImageView ivIcon;
        @BindViewById
        private TextView tvCoinCount;
        @BindViewById
        private TextView tvSave;
        @BindViewById
        private TextView tvPrice;
        private int position;

        public CoinsViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindViewById fields and wires the @OnClickEvent handler from the inflated
            // row, using the adapter's context.
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = "lnlContent")
        public void onClick(View view) {
            // Only the row container reports clicks, and with no listener set the tap is ignored.
            if (view.getId() == R.id.lnlContent) {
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
     * One listener serves the whole adapter; setting a new one replaces the old, and null turns
     * row taps off.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
