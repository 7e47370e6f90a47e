/*
 * Supplies banner pages to a ViewPager, each showing one drawable from a BannerBean, and reuses
 * page views instead of inflating new ones each time. destroyItem detaches a page and parks it in
 * the views pool; instantiateItem takes the most recently parked view or inflates a fresh one,
 * rebinds its image and attaches it. A null banner list counts as zero pages.
 */
package com.galbeto.threefan.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ui.payment.adapter.PaymentBanner.BannerBean;
import com.galbeto.threefan.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentBannerAdapter extends PagerAdapter {
    Context mContext;
    private List<BannerBean> bannerList;
    /**
     * Pool of detached page views; 3 is only the starting capacity and the list grows as needed.
     */
    private List<View> views = new ArrayList<View>(3);

    public PaymentBannerAdapter(Context mContext, List<BannerBean> bannerList) {
        this.mContext = mContext;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        return bannerList != null ? bannerList.size() : 0;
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
        views.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = null;
        int size = views.size();
        if (size > 0) {
            // Taking from the end makes the pool last-in-first-out and the removal needs no
            // shifting.
            convertView = views.get(size - 1);
            views.remove(size - 1);
        } else {
            // Passing the container gives the view proper layout params, while attachToRoot false
            // leaves attaching to the addView call below.
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_item_payment_banner, container,
                    false);
        }

        ImageView imageView = convertView.findViewById(R.id.ivPayBanner);
        // The image is set on every reuse, so a recycled view never keeps the previous page's
        // picture.
        imageView.setImageDrawable(ViewUtils.getDrawable(bannerList.get(position).getImageRes()));
        container.addView(convertView);
        return convertView;
    }
}
