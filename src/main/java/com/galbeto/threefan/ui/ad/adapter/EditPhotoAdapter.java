/*
 * Shows up to six ad photos for editing in a RecyclerView, followed by an "add" tile while there
 * are fewer than six. getItemCount and getItemViewType together fix the layout: the add tile sits
 * at the position just past the last photo. onBindViewHolder fills only photo holders. Taps on a
 * photo, on its delete button or on the add tile are all reported through the single
 * AdPhotoListener, and photo taps carry the bound position.
 */
package com.galbeto.threefan.ui.ad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class EditPhotoAdapter extends RecyclerView.Adapter {
    /**
     * View type values that getItemViewType returns and onCreateViewHolder checks to pick a
     * layout.
     */
    public static final int TYPE_ITEM_ADD_PHOTO=1;
    public static final int TYPE_ITEM_NORMAL=2;
    private List<AdPhotoItemBean> mData;
    private Context context;
    private AdPhotoListener adPhotoListener;


    public EditPhotoAdapter(Context context, List<AdPhotoItemBean> data) {
        this.context = context;
        this.mData = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM_ADD_PHOTO) {
            return new AddPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_ad_add_photo, null, false));
        } else {
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_edit_ad_photo, null, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            AdPhotoItemBean bean = mData.get(position);
            if (bean.isLocal()) {
                photoHolder.sdv_header.setImageURI("file://" + bean.getLocalUrl());
            } else {
                LoadPhotoUtils.loadImage(photoHolder.sdv_header, bean.getUrl());

            }
            // Stored so onClick can report which photo was tapped or deleted.
            photoHolder.position = position;
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at six. Three photos give 4 items (three photos plus the add tile), and
        // six photos give exactly 6 with no add tile. More than six photos still give 6, so only
        // the first six are shown.
        if (mData.size() < 6) {
            return mData.size() + 1;
        } else {
            return 6;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three photos, positions 0 to 2 are photos and position 3 is the add tile; once the
        // list reaches six, no position gets the add type.
        if (mData.size() < 6 && position == mData.size()) {
            return TYPE_ITEM_ADD_PHOTO;
        } else {
            return TYPE_ITEM_NORMAL;
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindViewById
        private SimpleDraweeView sdv_header;

        private int position;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = {"lnlPhoto", "ivDeletePhoto"})
        private void onClick(View view) {
            // The delete and tap callbacks only report the position; changing mData and notifying
            // the adapter is left to the listener.
            switch (view.getId()) {
                case R.id.lnlPhoto:
                    if (adPhotoListener != null) {
                        adPhotoListener.onItemPhotoClick(position);
                    }
                    break;
                case R.id.ivDeletePhoto:
                    if (adPhotoListener != null) {
                        adPhotoListener.onDeleteBtnClick(position);
                    }
                    break;
            }
        }
    }

    public class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        public AddPhotoViewHolder(View itemView) {
            super(itemView);
            // The add tile binds no fields, and inject is called here with the annotated onClick
            // below as the only handler to set up.
            InjectViewUtils.getInstance(context).inject(this, itemView);
        }

        @OnClickEvent(ids = {"lnlAddPhoto"})
        private void onClick(View view) {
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
        public void onDeleteBtnClick(int position);

        public void onItemPhotoClick(int position);

        public void onAddBtnClickListener();
    }
}
