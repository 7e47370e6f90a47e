/*
 * Runs the subscription upgrade screen: a paged image banner with a dot indicator, three
 * selectable plans priced from Play Billing, and a tip text with two tappable legal links. initUI
 * builds the views and calls initBasePay, which connects a BillingClient and chains a subscription
 * query and an in-app query for the same three product IDs into skuDetails. A Handler carries
 * billing results back to the activity's thread through three message codes, where prices are
 * filled in and past purchases are reprocessed. Tapping next launches the billing flow for the
 * selected slot. Each new or past purchase is acknowledged if needed, checked against the
 * logged-in user, verified by the server, and then the user is marked subscribed, an
 * UpgradeSuccessEvent is posted and the screen finishes.
 */
package com.galbeto.threefan.ui.payment.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.WebViewActivity;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.PayExtraData;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.event.UpgradeSuccessEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.payment.adapter.PaymentBanner;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.GooglePayUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.flyco.banner.anim.select.ZoomInEnter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * 订阅页
 */

@BindLayoutById(layoutId = "activity_payment")
public class PaymentActivity extends BaseActivity implements PurchasesUpdatedListener {

    static final int RC_REQUEST = 1001;

    @BindViewById
    private PaymentBanner banner;
    @BindViewById
    private LinearLayout circleIndicator;

    // 订阅
    @BindViewById
    private View lnlOneWeek;
    @BindViewById
    private View lnlThreeMonth;
    @BindViewById
    private View lnlOneMonth;

    /**
     * Plan views in slot order; the index a view has here is the index onClick stores in
     * currentSelected and the index toBuyGooglepay uses in subsSKUS.
     */
    private List<View> paymentItemViews;
    @BindViewById
    private TextView tvOneMonthPrice;
    @BindViewById
    private TextView tvThreeMonthPrice;
    @BindViewById
    private TextView tvSixMonthPrice;

    /**
     * Full price labels, indexed like subsSKUS, so slot 0 shows sub_1_month, slot 1 sub_3_months
     * and slot 2 sub_6_months.
     */
    private List<TextView> priceTextList;

    @BindViewById
    private TextView tvAverageOneMon;
    @BindViewById
    private TextView tvAverageThreeMon;
    @BindViewById
    private TextView tvAverageSixMon;

    /**
     * Per-month price labels, indexed the same way as priceTextList.
     */
    private List<TextView> averagePriceTextList;

    @BindViewById
    private TextView tvSubTip;

    @BindViewById
    private ProgressView mProgressCombineView;

    /**
     * The length of this array sets both the number of banner pages and the number of indicator
     * dots.
     */
    private int[] upgradeImages = new int[]{
            R.drawable.icon_upgrade_img_ad, R.drawable.icon_upgrade_img_chat,
            R.drawable.icon_upgrade_img_filter, R.drawable.icon_upgrade_img_show,
            R.drawable.icon_upgrade_img_review,
    };

    private int mIndicatorSelectedResId = R.drawable.selected_radius;
    private int mIndicatorUnselectedResId = R.drawable.unselected_radius;

    private List<ImageView> indicatorImages;
    private int indicatorSize;

    /**
     * Largest number of dots shown at once; createIndicator groups pages into blocks of this size.
     */
    private final int INDICATOR_COUNT = 5;

    /**
     * Held so onDestroy can cancel a server verification that is still in flight.
     */
    private Call verifyPurchaseCall;

    /**
     * Index into subsSKUS of the plan the next button buys; onClick updates it and initUI starts
     * it at 0.
     */
    private int currentSelected;

    @Override
    protected void initUI() {
        // One banner bean per drawable, in array order, so the page index equals the index into
        // upgradeImages.
        List<PaymentBanner.BannerBean> bannerBeanList = new ArrayList<>();
        for (int i = 0; i < upgradeImages.length; i++) {
            PaymentBanner.BannerBean bannerBean = banner.new BannerBean();
            bannerBean.setImageRes(upgradeImages[i]);
            bannerBeanList.add(bannerBean);
        }

        // The 30dp side padding, together with clipToPadding false, lets the neighbouring pages
        // show at the edges, with a 10dp gap between pages.
        banner.getViewPager().setPageMargin(ScreenUtils.dip2px(10));
        banner.getViewPager().setPadding(ScreenUtils.dip2px(30), 0, ScreenUtils.dip2px(30), 0);
        banner.getViewPager().setClipToPadding(false);

        banner.setSource(bannerBeanList)
                .setSelectAnimClass(ZoomInEnter.class)
                .startScroll();

        paymentItemViews = new ArrayList<>();
        paymentItemViews.add(lnlOneWeek);
        paymentItemViews.add(lnlOneMonth);
        paymentItemViews.add(lnlThreeMonth);

        priceTextList = new ArrayList<>();
        priceTextList.add(tvOneMonthPrice);
        priceTextList.add(tvThreeMonthPrice);
        priceTextList.add(tvSixMonthPrice);

        averagePriceTextList = new ArrayList<>();
        averagePriceTextList.add(tvAverageOneMon);
        averagePriceTextList.add(tvAverageThreeMon);
        averagePriceTextList.add(tvAverageSixMon);

        // The first plan starts highlighted, matching the initial value of currentSelected.
        selectPaymentItem(0);
        currentSelected = 0;

        // Starts the billing connection and shows the loading state; prices appear only after both
        // product queries return.
        initBasePay();

        // The spans are laid over the text the layout already set. 317, 334 and 338 are character
        // offsets into that text, so the string resource must be at least 338 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(tvSubTip.getText().toString());
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_TERM_OF_USE");
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_PRIVACY_POLICY");
                startActivity(intent);
            }
        };
        // Characters 317 to 334 open the terms-of-use page and characters 338 to the end open the
        // privacy-policy page; both ranges are also coloured with the primary colour.
        spannableString.setSpan(clickableSpan1, 317, 334, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 338, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.colorPrimary)), 317, 334, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.colorPrimary)), 338, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
        tvSubTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvSubTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvSubTip.setText(spannableString);
        // A transparent highlight hides the background that would otherwise flash on a pressed
        // link.
        tvSubTip.setHighlightColor(ViewUtils.getColor(R.color.transparent));

        // indicator
        indicatorImages = new ArrayList<>();
        // Each dot is a 10dp square, with an 8dp right margin added in createIndicator.
        indicatorSize = ScreenUtils.dpToPx(10);
        // Draws the dots for page 0; the listener below rebuilds them whenever a new page is
        // selected.
        createIndicator(0);
        banner.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                createIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds a new BillingClient on every call, so the retry buttons in the handler also reconnect
     * from scratch. This activity is the purchases listener, so billing-flow results arrive in
     * onPurchasesUpdated.
     */
    private void initBasePay() {
        mProgressCombineView.showLoading();
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // A setup result other than OK, or a later disconnect, shows the network-error view with a
        // retry button; only OK goes on to the product query.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                } else {
                    connectFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectFailed();
            }
        });
    }

    /**
     * Routes the failure through the handler, so the error view is shown on the thread that
     * created the activity.
     */
    private void connectFailed() {
        Message msg = new Message();
        msg.what = TAG_CONNECT_FAILED;
        handler.sendMessage(msg);
    }

    /**
     * The order here fixes the slot mapping used by setPriceDetail, toBuyGooglepay and the month
     * divisors {1, 3, 6}.
     */
    private String[] subsSKUS = {
            "sub_1_month", "sub_3_months", "sub_6_months"
    };

    protected BillingClient billingClient;
    /**
     * Both product queries append here. An ID returned by both queries appears twice;
     * setPriceDetail uses its first entry and toBuyGooglepay uses its last.
     */
    protected List<ProductDetails> skuDetails = new ArrayList<>();

    /**
     * Asks for all three IDs as subscriptions first; the in-app query runs inside this query's
     * callback, so the two always finish in that order.
     */
    private void querySkuDetails() {
        final List<String> skusList = Arrays.asList(subsSKUS);
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < skusList.size(); i++) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skusList.get(i))
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {
                //遍历商品信息
                for (int j = 0; j < skusList.size(); j++) {
                    for (int k = 0; k < productDetailsList.size(); k++) {
                        if (skusList.get(j).equals(productDetailsList.get(k).getProductId())) {
                            skuDetails.add(productDetailsList.get(k));
                            break;
                        }
                    }
                }

                // Repeats the same three IDs with product type INAPP and appends any matches after
                // the subscription results.
                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (int j = 0; j < skusList.size(); j++) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skusList.get(j))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }

                QueryProductDetailsParams queryProductDetailsParams2 =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                billingClient.queryProductDetailsAsync(queryProductDetailsParams2, (billingResult2, productDetailsList2) -> {
                    //遍历商品信息
                    for (int j = 0; j < skusList.size(); j++) {
                        for (int k = 0; k < productDetailsList2.size(); k++) {
                            if (skusList.get(j).equals(productDetailsList2.get(k).getProductId())) {
                                skuDetails.add(productDetailsList2.get(k));
                                break;
                            }
                        }
                    }

                    // Sent only after the second query returns, so the handler sees the results of
                    // both queries at once.
                    Message msg = new Message();
                    msg.what = TAG_GET_SKU_DETAIL;
                    handler.sendMessage(msg);
                });
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    // 初始化价格信息
    private void initPriceView() {
        // Fills slots 0 to 2; each slot looks up its own product by ID, so the order of skuDetails
        // does not matter here.
        for (int i = 0; i < priceTextList.size(); i++) {
            setPriceDetail(i);
        }
    }

    private void setPriceDetail(int index) {
        // The index ties subsSKUS to the price and average views. The slot shows the first entry of
        // skuDetails with that product ID; a product the store did not return leaves its slot as it
        // is.
        ProductDetails productDetails = null;
        for (int i = 0; i < skuDetails.size() && productDetails == null; i++) {
            if (subsSKUS[index].equals(skuDetails.get(i).getProductId())) {
                productDetails = skuDetails.get(i);
            }
        }
        if (productDetails == null) {
            return;
        }
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
            // Only the first offer is shown; toBuyGooglepay sends the token of this same offer, so
            // the price shown matches the price charged.
            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = subscriptionOfferDetails.get(0);
            // price of the first pricing phase divided by the plan's months (subsSKUS order: 1, 3, 6), rounded to two decimals
            double saleMonthPrice = Math.round((float) (subscriptionOfferDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000f / new float[]{1f, 3f, 6f}[index]) * 100) / 100.00;
            // Example: for slot 2, 29,990,000 micros is 29.99; 29.99 / 6 = 4.99833, times 100 is
            // 499.83, which rounds to 500, and 500 / 100.00 gives 5.0. That value is formatted
            // into payment_item_mo after the currency unit taken from the formatted price.
            averagePriceTextList.get(index).setText(String.format(ViewUtils.getString(R.string.payment_item_mo), GooglePayUtils.findUnit(subscriptionOfferDetail.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()), saleMonthPrice));
            priceTextList.get(index).setText(subscriptionOfferDetail.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        }
    }

    /**
     * 查询支付历史
     */
    protected void queryHistoryOrder() {
        // 查询订阅的历史订单
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(), (billingResult, list) -> {
                    // The subscription list is copied into a new list so the in-app callback can
                    // append its purchases before any of them are handled.
                    ArrayList<Purchase> unDealPurchasesList = new ArrayList<>();
                    unDealPurchasesList.addAll(list);

                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(), (billingResult1, list1) -> {
                                unDealPurchasesList.addAll(list1);
                                for (int i = 0; i < unDealPurchasesList.size(); i++) {
                                    Purchase purchase = unDealPurchasesList.get(i);
                                    // Only purchases whose first product ID is non-empty and does
                                    // not contain "coins" are handled.
                                    if (!purchase.getProducts().isEmpty()) {
                                        if (!TextUtils.isEmpty(purchase.getProducts().get(0)) && !purchase.getProducts().get(0).contains("coins")) {
                                            handlePurchase(purchase);
                                        }
                                    }
                                }
                            });
                });
        // Runs as soon as the first query is started, not after the purchases come back, so the
        // content shows while past purchases are still being processed.
        mProgressCombineView.showContent();
    }

    /**
     * Only PURCHASED purchases go further; any other state is ignored. An unacknowledged purchase
     * reaches validatePurchase through the handler, and only after the acknowledgement returns OK.
     * An acknowledged one is validated right away on the calling thread.
     */
    protected void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Message msg = new Message();
                        msg.what = TAG_VERIFY_PAYMENT;
                        msg.obj = purchase;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                validatePurchase(purchase);
            }
        }
    }

    /**
     * Message codes for the handler: product details loaded, purchase ready to verify, and billing
     * connection failed.
     */
    private final int TAG_GET_SKU_DETAIL = 1;
    private final int TAG_VERIFY_PAYMENT = 2;
    private final int TAG_CONNECT_FAILED = 3;

    /**
     * Created with no Looper argument during field initialization, so it runs on the activity's
     * thread. Returning false leaves the message to the Handler's own default handling as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == TAG_GET_SKU_DETAIL) {
                // An empty product list is treated like a connection failure, and its retry
                // rebuilds the client through initBasePay.
                if (!skuDetails.isEmpty()) {
                    initPriceView();
                    queryHistoryOrder();
                } else {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initBasePay();
                        }
                    });
                }
            } else if (msg.what == TAG_VERIFY_PAYMENT) {
                Purchase purchase = (Purchase) msg.obj;
                if (purchase != null) validatePurchase(purchase);
            } else if (msg.what == TAG_CONNECT_FAILED) {
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initBasePay();
                    }
                });
            }
            return false;
        }
    });

    /**
     * 创建指示器
     *
     * @param dotPosition 指示器移动的坐标
     */
    private void createIndicator(int dotPosition) {
        // Returns early so the dots are not rebuilt when the activity reference is gone.
        if (mActivity == null) {
            return;
        }

        // The dots are recreated from scratch on every page change rather than updated in place.
        indicatorImages.clear();
        circleIndicator.removeAllViews();

        int count = upgradeImages.length;

        int dotParam = indicatorSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotParam, dotParam);
        params.rightMargin = ScreenUtils.dpToPx(8);

        // Example with 7 images: page 6 gives 6/5 = 1, which equals 7/5 = 1, so the last block
        // shows 7%5 = 2 dots, and dot 6%5 = 1 is the selected one. With the current 5 images this
        // branch is skipped and all five dots show.
        if (count > INDICATOR_COUNT) {
            if (dotPosition / INDICATOR_COUNT == count / INDICATOR_COUNT) {
                //最后一页设置指示器
                count = count % INDICATOR_COUNT;
            } else {
                count = INDICATOR_COUNT;
            }
        }

        // With a single page no dots are drawn.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (i == dotPosition % INDICATOR_COUNT) {
                    imageView.setImageDrawable(ViewUtils.getDrawable(mIndicatorSelectedResId));
                } else {
                    imageView.setImageDrawable(ViewUtils.getDrawable(mIndicatorUnselectedResId));
                }
                indicatorImages.add(imageView);
                circleIndicator.addView(imageView, params);
            }
        }
    }

    /**
     * Selects exactly the view at index and deselects the others; an index outside 0 to 2 leaves
     * every view deselected.
     */
    private void selectPaymentItem(int index) {
        for (int i = 0; i < paymentItemViews.size(); i++) {
            if (i == index) {
                paymentItemViews.get(index).setSelected(true);
            } else {
                paymentItemViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * The purchase must belong to the logged-in user before the server is asked. With no developer
     * payload, the purchase's account identifier must equal the user ID that toBuyGooglepay set;
     * without identifiers a failure toast shows, and on a mismatch it returns with no toast. With
     * a payload, the parsed username must match the current username.
     */
    private void validatePurchase(Purchase purchase) {
        openLoadingDialog();
        String sub = purchase.getDeveloperPayload();
        PayExtraData payExtraData = JSON.parseObject(sub, PayExtraData.class);
        if (TextUtils.isEmpty(sub)) {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers == null) {
                ToastUtils.textToast(this, R.string.payment_fail_2_pay);
                closeLoadingDialog();
                return;
            }
            if (!ThreeFanApp.getUserInfo().getData().getUserId().equals(accountIdentifiers.getObfuscatedAccountId())) {
                closeLoadingDialog();
                return;
            }
        } else {
            if (!payExtraData.username.equals(ThreeFanApp.getUserInfo().getData().getUsername())) {
                ToastUtils.textToast(this, R.string.payment_fail_2_pay);
                closeLoadingDialog();
                return;
            }
        }

        // The first product ID of the purchase is sent, or an empty string if the purchase lists
        // none.
        String sku = "";
        if (purchase.getProducts().size() > 0) {
            sku = purchase.getProducts().get(0);
        }
        // The server receives the product ID, the purchase token and the package name.
        verifyPurchaseCall = RestClient.verifyPurchase(sku, purchase.getPurchaseToken(), purchase.getPackageName());
        verifyPurchaseCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();

                // On success the cached user is marked subscribed and saved, listeners are told
                // through UpgradeSuccessEvent, and the screen closes.
                UserDetailBean bean = ThreeFanApp.getUserInfo();
                bean.getData().setSubscribe(1);
                ThreeFanApp.saveUserInfo(bean);
                EventUtils.post(new UpgradeSuccessEvent());
                finish();
            }

            @Override
            public void onError(BaseBean baseBean) {
                Log.d("error", baseBean.getMessage());
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    @OnClickEvent(ids = {"lnlOneWeek", "lnlOneMonth", "lnlThreeMonth",
            "ivClose", "ivNext"})
    @Override
    public void onClick(View view) {
        // The three plan views map to slots 0, 1 and 2. The close button finishes the screen, and
        // the next button buys the stored slot.
        int id = view.getId();
        if (id == R.id.lnlOneWeek) {
            selectPaymentItem(0);
            currentSelected = 0;
        } else if (id == R.id.lnlOneMonth) {
            selectPaymentItem(1);
            currentSelected = 1;
        } else if (id == R.id.lnlThreeMonth) {
            selectPaymentItem(2);
            currentSelected = 2;
        } else if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.ivNext) {
            toBuyGooglepay(currentSelected);
        }
    }

    /**
     * Does nothing until product details are loaded or when the chosen ID is absent. The user ID
     * is sent as both the account and profile identifier, which validatePurchase later compares
     * when the purchase carries no developer payload.
     */
    public void toBuyGooglepay(int position) {
        if (skuDetails != null && !skuDetails.isEmpty()) {
            String sku = subsSKUS[position];
            ProductDetails skuDetail = null;
            for (int i = 0; i < skuDetails.size(); i++) {
                ProductDetails skuDetails1 = skuDetails.get(i);
                if (sku.equals(skuDetails1.getProductId())) {
                    skuDetail = skuDetails1;
                }
            }
            if (skuDetail != null) {
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetail);
                // A subscription needs an offer token, so the first offer is used; in-app products
                // have no offers and are launched without one.
                if (skuDetail.getSubscriptionOfferDetails() != null && skuDetail.getSubscriptionOfferDetails().size() > 0) {
                    productDetailsParamsBuilder.setOfferToken(skuDetail.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(productDetailsParamsBuilder.build());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(ThreeFanApp.getUserInfo().getData().getUserId())
                        .setObfuscatedProfileId(ThreeFanApp.getUserInfo().getData().getUserId())
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                billingClient.launchBillingFlow(this, billingFlowParams);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a verification still in flight when the screen is destroyed.
        if (verifyPurchaseCall != null)
            verifyPurchaseCall.cancel();
    }

    /**
     * 支付结果
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // OK with a list sends each purchase through handlePurchase. A user cancel is ignored
        // silently, an already-owned item shows error_sub, and any other code gives no feedback.
        int code = billingResult.getResponseCode();
        //如果成功
        if (code == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            //如果是用户取消
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //如果已经购买了
            ToastUtils.textToast(ViewUtils.getString(R.string.error_sub));
        }
    }
}
