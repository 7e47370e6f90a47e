/*
 * Feeds a ViewPager with zoomable pages for locally picked media, loading each file through
 * Fresco. For each item the compressed copy's path is preferred, falling back to the real path,
 * and the path is turned into a file URI. Views removed by the pager are pooled in destroyItem and
 * reused by instantiateItem, so a new view is inflated only when the pool is empty. A single tap
 * on any page runs the Runnable from the constructor, which ViewLocalPhotoDialog uses to dismiss
 * itself.
 */
package com.galbeto.threefan.dialog.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galbeto.threefan.R;
import com.galbeto.threefan.view.frescoView.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ViewLocalPhotoDialogAdapter extends PagerAdapter {

    Context mContext;

    private List<LocalMedia> mPhotoList;

    private Runnable runnable;

    public ViewLocalPhotoDialogAdapter(Context context, List<LocalMedia> mPhotoList, Runnable runnable) {
        mContext = context;
        this.mPhotoList = mPhotoList;
        this.runnable = runnable;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem is never reached with no list.
        return mPhotoList != null ? mPhotoList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the page views themselves, so identity is the match test.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Removed pages are parked here for the next instantiateItem.
        views.add(view);
    }

    /**
     * Pool of detached page views; 3 is only the initial capacity.
     */
    private List<View> views = new ArrayList<View>(3);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        int numViews = views.size();
        if (numViews > 0) {
            // Reuses the most recently parked view before inflating a new one.
            view = views.get(numViews - 1);
            views.remove(numViews - 1);
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery, container, false);
        }
        ZoomableDraweeView photoView = view.findViewById(R.id.photo);
        String imageUrl;
        // TextUtils.isEmpty treats null and "" alike, so an item with no compressed copy falls
        // back to its real path.
        if (!TextUtils.isEmpty(mPhotoList.get(position).getCompressPath())) {
            imageUrl = mPhotoList.get(position).getCompressPath();
        } else {
            imageUrl = mPhotoList.get(position).getRealPath();
        }

        Uri uri = Uri.parse("file://" + imageUrl);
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
                // runnable is invoked without a check, so it must be non-null.
                runnable.run();
                return false;
            }
        });
        container.addView(view);
        return view;
    }

}
