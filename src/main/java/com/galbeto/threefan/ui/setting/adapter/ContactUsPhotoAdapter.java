/*
 * Shows three photo slots for a contact form, and each slot shows either an add-photo placeholder
 * or the picked image. onBindViewHolder and the holder's click handler use the same test on each
 * entry's compressed path, so a slot that shows the placeholder reports an add request and a
 * filled slot reports its position. getItemCount is fixed at 3 and entries are read by position,
 * so dataList must hold at least three entries.
 */
package com.galbeto.threefan.ui.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class ContactUsPhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LocalMedia> dataList;
    private OnItemAddClickListener onItemAddClickListener;

    public ContactUsPhotoAdapter(Context context, List<LocalMedia> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactUsPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_contact_us_photo, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactUsPhotoViewHolder) {
            ContactUsPhotoViewHolder contactUsPhotoViewHolder = (ContactUsPhotoViewHolder) holder;
            // Saved on every bind because holders are recycled, so the click handler reads the
            // entry now shown rather than the one first bound.
            contactUsPhotoViewHolder.position = position;

            if (TextUtils.isEmpty(dataList.get(position).getCompressPath())) {
                contactUsPhotoViewHolder.sdv_header.setImageURI("res://drawable/" + R.drawable.icon_contact_us_add_photo);
            } else {
                String draweeImagePath = !TextUtils.isEmpty(dataList.get(position).getCompressPath()) ? dataList.get(position).getCompressPath() : dataList.get(position).getRealPath();
                contactUsPhotoViewHolder.sdv_header.setImageURI("file://" + draweeImagePath);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The slot count does not depend on dataList's size.
        return 3;
    }

    public class ContactUsPhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled in by the injector call in the constructor, before any bind uses it.
         */
        @BindViewById
        private SimpleDraweeView sdv_header;
        /**
         * The adapter position this holder was last bound to.
         */
        private int position;

        public ContactUsPhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            // Runs in the constructor so sdv_header is set and the onClick handler is wired before
            // onBindViewHolder first runs.
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = {"lnlPhoto"})
        private void onClick(View view) {
            if (view.getId() == R.id.lnlPhoto) {
                if (TextUtils.isEmpty(dataList.get(position).getCompressPath())) {
                    if (onItemAddClickListener != null) {
                        onItemAddClickListener.onItemAddClick();
                    }
                } else {
                    if (onItemAddClickListener != null) {
                        onItemAddClickListener.onItemClick(position);
                    }
                }
            }
        }
    }

    /**
     * While no listener is set, slot clicks do nothing.
     */
    public void setOnItemAddClickListener(OnItemAddClickListener onItemAddClickListener) {
        this.onItemAddClickListener = onItemAddClickListener;
    }

    public interface OnItemAddClickListener {
        void onItemAddClick();

        void onItemClick(int position);
    }
}
