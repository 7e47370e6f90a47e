/*
 * A FlycoBanner indicator banner whose pages each show one drawable, taken from a BannerBean
 * holding a resource id. The three constructors chain to the three-argument one, which keeps the
 * context used to inflate pages. onCreateItemView reads the page's bean from the base class's
 * mDatas list by position.
 */
package com.galbeto.threefan.ui.payment.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ViewUtils;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;

public class PaymentBanner extends BaseIndicatorBanner<PaymentBanner.BannerBean, PaymentBanner> {
    public PaymentBanner(Context context) {
        this(context, null);
    }

    public PaymentBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    public PaymentBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateItemView(int position) {
        BannerBean bannerBean = mDatas.get(position);
        // Inflated with no parent, so only the view tree is built and the banner base class places
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_payment_banner, null, false);
        ImageView imageView = view.findViewById(R.id.ivPayBanner);
        imageView.setImageDrawable(ViewUtils.getDrawable(bannerBean.getImageRes()));
        return view;
    }


    /**
     * Being an inner, non-static class, a BannerBean can only be created through a PaymentBanner
     * instance, as in banner.new BannerBean().
     */
    public class BannerBean {
        private int imageRes;

        public int getImageRes() {
            return imageRes;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }
    }
}
