/*
 * Shows the user's picked photos as a grid or list of tiles, capped at six, with an extra "add
 * photo" tile at the end while fewer than six are picked. getItemCount and getItemViewType use the
 * same limit, so the add tile is always the last position and exists only below the cap. Clicks
 * from either holder go to the single AdPhotoListener set through setAdPhotoListener. Photo tiles
 * report the position they were last bound to, and the add tile reports a bare add request.
 */
package com.galbeto.threefan.ui.sign.signup.adapter;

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

public class AdPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so later edits the caller makes to this list change what the
     * adapter reports.
     */
    private List<LocalMedia> mData;

    private Context context;

    public static final int TYPE_ITEM_ADD_PHOTO = 1;

    public static final int TYPE_ITEM_NORMAL = 2;

    private AdPhotoListener adPhotoListener;

    public AdPhotoAdapter(Context context, List<LocalMedia> mData) {
        this.context = context;
        this.mData = mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM_ADD_PHOTO) {
            return new AddPhotoViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.layout_item_ad_add_photo, null, false)
            );
        } else {
            return new PhotoViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.layout_item_ad_photo, null, false)
            );
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            LocalMedia localMedia = mData.get(position);
            // A compressed copy is preferred when it has a path; otherwise the original file's
            // real path is shown, loaded as a file URI.
            String realPath = TextUtils.isEmpty(localMedia.getCompressPath()) ? localMedia.getRealPath() : localMedia.getCompressPath();
            photoViewHolder.sdv_header.setImageURI("file://" + realPath);
            // The holder remembers its bound position so its click handler can report which photo
            // was tapped.
            photoViewHolder.position = position;
        }
    }

    @Override
    public int getItemCount() {
        // The count is one more than the photos while under the cap, otherwise the cap itself. For
        // example, 3 photos give 4 items, 6 photos give 6 items, and 8 photos also give 6, so only
        // the first six are shown and no add tile appears.
        return mData.size() < 6 ? mData.size() + 1 : 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last photo is the add tile, and only while under the cap.
        // With 3 photos, position 3 is the add tile and positions 0 to 2 are photos.
        return mData.size() < 6 && position == mData.size()? TYPE_ITEM_ADD_PHOTO : TYPE_ITEM_NORMAL;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdv_header;

        private int position;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = "lnlPhoto")
        private void onClick(View view) {
            // The listener is optional; without one, taps on a photo tile do nothing.
            switch (view.getId()) {
                case R.id.lnlPhoto:
                    if (adPhotoListener != null) {
                        adPhotoListener.onItemPhotoClick(position);
                    }
                    break;
            }
        }

    }

    public class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        public AddPhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = "lnlAddPhoto")
        private void onClick(View view) {
            // The listener is optional; without one, taps on the add tile do nothing.
            switch (view.getId()) {
                case R.id.lnlAddPhoto:
                    if (adPhotoListener != null) {
                        adPhotoListener.onAddBtnClickListener();
                    }
                    break;
            }
        }

    }

    public void setAdPhotoListener(AdPhotoListener adPhotoListener) {
        this.adPhotoListener = adPhotoListener;
    }

    public interface AdPhotoListener {

        void onAddBtnClickListener();

        void onItemPhotoClick(int position);

    }

}
