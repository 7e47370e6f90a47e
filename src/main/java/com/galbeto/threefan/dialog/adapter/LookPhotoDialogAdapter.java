/*
 * Feeds a ViewPager with zoomable photo pages built from a list of ad photo items, loading each by
 * URL through Fresco. Pages removed by the pager go into a small pool and are taken back by the
 * next instantiateItem, so inflation happens only when the pool is empty. Items whose URL contains
 * "dele" get a hidden photo view instead of a loaded image. A single tap on any page runs the
 * Runnable passed to the constructor.
 */
package com.galbeto.threefan.dialog.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.view.frescoView.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class LookPhotoDialogAdapter extends PagerAdapter {

    Context mContext;

    private List<AdPhotoItemBean> mPhotoList;

    private Runnable runnable;

    public LookPhotoDialogAdapter(Context context, List<AdPhotoItemBean> mPhotoList, Runnable runnable) {
        mContext = context;
        this.mPhotoList = mPhotoList;
        this.runnable = runnable;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never asks instantiateItem for a
        // position.
        return mPhotoList != null ? mPhotoList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The detached view goes back to the pool for instantiateItem to reuse.
        views.add(view);
    }

    /**
     * Pool of detached page views; 3 is only the initial capacity, not a limit.
     */
    private List<View> views = new ArrayList<View>(3);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        int numViews = views.size();
        if (numViews > 0) {
            // Takes the last pooled view, which avoids shifting elements when removing from the
            // list.
            view = views.get(numViews - 1);
            views.remove(numViews - 1);
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery, container, false);
        }
        ZoomableDraweeView photoView = view.findViewById(R.id.photo);

        String imageUrl = mPhotoList.get(position).getUrl();
        Uri uri;

        // A substring test, so a URL such as "img_deleted.png" matches anywhere it contains those
        // letters.
        boolean isDelete = imageUrl.contains("dele");
        if (isDelete) {
            uri = Uri.parse("");
        } else {
            uri = Uri.parse(imageUrl.replace(" ", ""));
        }
        // Visibility is set on both paths because a pooled view may still be hidden from an
        // earlier item.
        if (isDelete) {
            photoView.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.VISIBLE);
        }

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setTapToRetryEnabled(true)
                        .setOldController(photoView.getController())
                        .build();
        photoView.setController(controller);

        view.setTag(imageUrl);
        photoView.setTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Called without a null check, so the constructor must receive a non-null
                // Runnable.
                runnable.run();
                return false;
            }
        });
        // The returned key is this view, so it must be attached to the container before returning.
        container.addView(view);
        return view;
    }

}
