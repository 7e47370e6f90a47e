/*
 * Sells coin packs through Google Play Billing and credits the bought coins to the user's stored
 * balance. initBasePay connects a BillingClient, and querySkuDetails then loads the paid products
 * into skuDetails. The handler next builds the coin grid and re-checks owned purchases through
 * queryHistoryOrder. A purchase, whether new from onPurchasesUpdated or owned from history, goes
 * through handlePurchase and validatePurchase to the server. If the server accepts it,
 * consumePurchase consumes it, and the handler adds its coins to tvMyCoins and the saved user
 * info. Billing callbacks post Messages to the shared handler, so all screen updates run in its
 * callback.
 */
package com.galbeto.threefan.ui.payment.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.BuyCoinsBean;
import com.galbeto.threefan.bean.PayExtraData;
import com.galbeto.threefan.event.SignInCoinsEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.dataload.SpaceItemDecoration;
import com.galbeto.threefan.ui.payment.adapter.CoinsAdapter;
import com.galbeto.threefan.ui.profile.activity.CoinsSignInActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Implements PurchasesUpdatedListener because initBasePay registers this activity as the billing
 * client's listener, so every purchase result arrives in onPurchasesUpdated.
 */
@BindLayoutById(layoutId = "activity_buy_coins")
public class BuyCoinsActivity extends BaseActivity implements PurchasesUpdatedListener {
    @BindViewById
    private RecyclerView rvCoinsList;
    @BindViewById
    private ProgressView mProgressCombineView;
    private CoinsAdapter mAdapter;
    @BindViewById
    private TextView tvMyCoins;
    /**
     * Holds the latest server verification call so onDestroy can cancel it; each validatePurchase
     * replaces it.
     */
    private Call verifyPurchaseCall;
    protected BillingClient billingClient;
    /**
     * Filled by both product queries in querySkuDetails; toBuyGooglepay looks products up here by
     * id, and when it is empty nothing can be bought.
     */
    protected List<ProductDetails> skuDetails = new ArrayList<>();
    /**
     * icons, coinCount, priceList and saveList are parallel arrays: index i describes grid item i,
     * and item 0 is the free entry. Prices shown come from priceList, not from ProductDetails.
     */
    private int[] icons = new int[]{R.drawable.icon_coins_free, R.drawable.icon_coins_img_100, R.drawable.icon_coins_img_500, R.drawable.icon_coins_img_1500, R.drawable.icon_coins_img_3500, R.drawable.icon_coins_img_8500};//资源id
    private int[] coinCount = new int[]{10, 100, 500, 1500, 3500, 8500};
    private String[] priceList = new String[]{"Free", "$1.99", "$7.99", "$21.99", "$49.99", "$99.99"};
    private String[] saveList = new String[]{"", "", "20% discount", "25% discount", "30% discount", "40% discount"};
    /**
     * Offset by one from the grid because of the free entry: grid item 2 (500 coins) maps to
     * subsSKUS[1], "coins_500".
     */
    private String[] subsSKUS = new String[]{"coins_100", "coins_500", "coins_1500", "coins_3500", "coins_8500"};//100,500,1500,3500,8500
    private List<BuyCoinsBean> dataList = new ArrayList<>();
    /**
     * Message codes for the handler, which turns billing and network callbacks into screen
     * updates.
     */
    private final int TAG_GET_SKU_DETAIL = 1;
    private final int TAG_VERIFY_PAYMENT = 2;
    private final int TAG_CONNECT_FAILED = 3;
    private final int TAG_CONSUME_PURCHASE = 4;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Posted only after both product queries have answered. An empty result shows the
            // network error view, whose retry reruns initBasePay and builds a fresh billing
            // client.
            if (msg.what == TAG_GET_SKU_DETAIL) {
                if (!skuDetails.isEmpty()) {
                    initDataList();
                    queryHistoryOrder();
                } else {
                    mProgressCombineView.showNetworkError((v) -> {
                        initBasePay();
                    });
                }
            } else if (msg.what == TAG_VERIFY_PAYMENT) {
                Purchase purchase = (Purchase) msg.obj;
                if (purchase != null) {
                    validatePurchase(purchase);
                }
            } else if (msg.what == TAG_CONNECT_FAILED) {
                mProgressCombineView.showNetworkError((v) -> {
                    initBasePay();
                });
            } else if (msg.what == TAG_CONSUME_PURCHASE) {
                // Posted by consumePurchase once a verified purchase is consumed; the coin amount
                // comes from the purchase's first product id.
                Purchase purchase = (Purchase) msg.obj;
                String itemSku = "";
                if (purchase.getSkus().size() > 0 && !TextUtils.isEmpty(purchase.getSkus().get(0))) {
                    itemSku = purchase.getSkus().get(0);
                }
                // product ids look like "coins_<amount>"
                String[] products = itemSku.split("_");
                // For "coins_1500", split gives ["coins", "1500"], so 1500 is added to the number
                // currently shown. This relies on tvMyCoins holding a plain integer and on the id
                // having a part after the underscore.
                int currentCoin = Integer.parseInt(tvMyCoins.getText().toString()) + Integer.parseInt(products[1]);
                tvMyCoins.setText(currentCoin + "");
                // Writes the new balance back to the app's user info and persists it, so other
                // screens and signInCoinsEvent read the updated count.
                ThreeFanApp.getUserInfo().getData().setCoins(currentCoin);
                ThreeFanApp.saveUserInfo();
                // Closes the dialog that validatePurchase opened at the start of the purchase
                // flow.
                closeLoadingDialog();
            }
            return false;
        }
    });

    @Override
    protected void initUI() {
        // Only starts billing setup; the coin grid is built later, once product details arrive
        // through the handler.
        initBasePay();
    }

    /**
     * Builds one BuyCoinsBean per index of the parallel arrays and shows them in a two-column
     * staggered grid. The balance label is set from stored user info, and event bus registration
     * happens here, so signInCoinsEvent is delivered only after the grid exists.
     */
    private void initDataList() {
        for (int i = 0; i < icons.length; i++) {
            BuyCoinsBean bean;
            bean = new BuyCoinsBean();
            bean.setCount(coinCount[i]);
            bean.setIcon(icons[i]);
            bean.setPrice(priceList[i]);
            bean.setSave(saveList[i]);
            dataList.add(bean);
        }
        rvCoinsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvCoinsList.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dip2px(10f), 2));

        mAdapter = new CoinsAdapter(this, dataList);
        mAdapter.setOnItemClickListener(new CoinsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Position 0 is the free entry and opens the sign-in screen; any other position is
                // shifted down by one to index subsSKUS.
                if (pos != 0) {
                    toBuyGooglepay(pos - 1);
                } else {
                    Intent intent = new Intent(mActivity, CoinsSignInActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvMyCoins.setText(ThreeFanApp.getUserInfo().getData().getCoins() + "");
        rvCoinsList.setAdapter(mAdapter);
        EventUtils.registerEventBus(this);
    }

    /**
     * Turns a subsSKUS index into a Play purchase screen. The loop keeps the last product in
     * skuDetails whose id matches. If Play returned no product for that id, the method does
     * nothing.
     */
    public void toBuyGooglepay(int position) {
        if (skuDetails == null || skuDetails.isEmpty()) {
            return;
        }

        String sku = subsSKUS[position];
        ProductDetails mSkuDetails = null;
        for (int i = 0; i < skuDetails.size(); i++) {
            if (sku.equals(skuDetails.get(i).getProductId())) {
                mSkuDetails = skuDetails.get(i);
            }
        }
        if (mSkuDetails != null) {
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(mSkuDetails);
            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
            // for a list of offers that are available to the user
            if (mSkuDetails.getSubscriptionOfferDetails() != null && mSkuDetails.getSubscriptionOfferDetails().size() > 0) {
                // Subscription products need an offer token, so the first available offer is used.
                // One-time products have no subscription offers, so none is set for them.
                productDetailsParamsBuilder.setOfferToken(mSkuDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParamsBuilder.build());

            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setObfuscatedAccountId(ThreeFanApp.getUserInfo().getData().getUserId())
                    .setObfuscatedProfileId(ThreeFanApp.getUserInfo().getData().getUserId())
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The outcome is not returned here; Play reports it to onPurchasesUpdated.
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * Shows the loading view and creates a new BillingClient on every call, including
     * network-error retries. A successful setup queries products, while a failed setup or a later
     * disconnect shows the error view through connectFailed.
     */
    private void initBasePay() {
        mProgressCombineView.showLoading();

        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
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
     * Routes the failure through the handler like the other billing callbacks, so the error view
     * is shown from the handler's callback.
     */
    private void connectFailed() {
        Message message = new Message();
        message.what = TAG_CONNECT_FAILED;
        handler.sendMessage(message);
    }

    @OnClickEvent(ids = {"ivClose"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
        }
    }

    /**
     * Cancels a pending server verification so its callbacks do not touch the closing screen, then
     * stops sign-in events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyPurchaseCall != null) {
            verifyPurchaseCall.cancel();
        }

        EventUtils.unregisterEventBus(this);

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Each purchase in an OK result goes to handlePurchase. A cancel does nothing, an
        // already-owned item shows a toast, and other codes get no reaction.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //用户取消购买
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 已经拥有商品
            ToastUtils.textToast(ViewUtils.getString(R.string.error_sub));
        }
    }

    /**
     * Queries the same product ids twice, first as subscriptions and then, inside the first
     * callback, as one-time products. Matches from both answers are appended to skuDetails in
     * subsSKUS order, and the handler is told only after the second answer.
     */
    private void querySkuDetails() {

        //查询分类
        List<String> skuList = Arrays.asList(subsSKUS);
        //商品列表
        List<QueryProductDetailsParams.Product> productsList = new ArrayList<>();
        for (int i = 0; i < skuList.size(); i++) {
            productsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuList.get(i))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
        }

        //参数
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productsList)
                .build();

        //查询
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // Walks skuList rather than the returned list, so skuDetails follows subsSKUS
                // order; the break keeps at most one match per id from this answer.
                for (int i = 0; i < skuList.size(); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        if (skuList.get(i).equals(list.get(j).getProductId())) {
                            skuDetails.add(list.get(j));
                            break;
                        }
                    }
                }
                // The one-time query reuses subsSKUS, so a pack sold as a one-time product is
                // found even when the subscription query returned nothing for it.
                List<String> INAPP_SKUS = Arrays.asList(subsSKUS);
                //商品列表
                List<QueryProductDetailsParams.Product> productsListINAPP = new ArrayList<>();
                for (int i = 0; i < INAPP_SKUS.size(); i++) {
                    productsListINAPP.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(INAPP_SKUS.get(i))
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                }

                QueryProductDetailsParams paramsINAPP = QueryProductDetailsParams.newBuilder()
                        .setProductList(productsListINAPP)
                        .build();
                billingClient.queryProductDetailsAsync(paramsINAPP, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult1, List<ProductDetails> list1) {
                        for (int i = 0; i < skuList.size(); i++) {
                            for (int j = 0; j < list1.size(); j++) {
                                if (skuList.get(i).equals(list1.get(j).getProductId())) {
                                    skuDetails.add(list1.get(j));
                                    break;
                                }
                            }
                        }
                        // Sent whether or not anything matched; the handler chooses between
                        // building the grid and showing the error view.
                        Message message = new Message();
                        message.what = TAG_GET_SKU_DETAIL;
                        handler.sendMessage(message);
                    }
                });

            }
        });

    }

    /**
     * Asks Play for owned one-time purchases, so coin purchases that were never verified and
     * consumed, for example after a failed server call, are sent through handlePurchase again.
     */
    protected void queryHistoryOrder() {
        final List<Purchase> unDealPurchasesList = new ArrayList<>();
        //查询用户的历史订单
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    // Purchases with no product id or an empty first id are skipped; only those
                    // whose first id contains "coins" are handled.
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        unDealPurchasesList.addAll(purchases);
                        for (int i = 0; i < unDealPurchasesList.size(); i++) {
                            Purchase purchase = unDealPurchasesList.get(i);
                            if (purchase.getProducts().isEmpty() == true) {
                                continue;
                            } else if (TextUtils.isEmpty(purchase.getProducts().get(0)) == true) {
                                continue;
                            } else if (purchase.getProducts().get(0).contains("coins") == true) {
                                handlePurchase(purchase);
                            }

                        }
                    }
                }
        );
        // Runs right after the query is sent, so the grid appears without waiting for the history
        // answer.
        mProgressCombineView.showContent();
    }

    //验证订单信息
    protected void handlePurchase(Purchase purchase) {
        // Only completed purchases are verified; pending ones are ignored here until Play reports
        // them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            validatePurchase(purchase);
        }
    }

    private void validatePurchase(Purchase purchase) {
        openLoadingDialog();

        String developerPayload = purchase.getDeveloperPayload();
        PayExtraData payExtraData = JSON.parseObject(developerPayload, PayExtraData.class);
        if (TextUtils.isEmpty(developerPayload)) {
            // no payload: the purchase must carry the current user's obfuscated account id
            final AccountIdentifiers accountId = purchase.getAccountIdentifiers();
            if (accountId == null) {
                ToastUtils.textToast(BuyCoinsActivity.this, R.string.payment_fail_2_pay);
                closeLoadingDialog();
                return;
            }
            final String obfuscatedAccountId = accountId.getObfuscatedAccountId();
            // An account id mismatch ends the flow without a toast, unlike a missing account id.
            if (!ThreeFanApp.getUserInfo().getData().getUserId().equals(obfuscatedAccountId)) {
                closeLoadingDialog();
                return;
            }
        } else {
            // If the payload is present but does not parse to a PayExtraData, no ownership check
            // is made and verification goes ahead.
            if (null != payExtraData) {
                if (!payExtraData.username.equals(ThreeFanApp.getUserInfo().getData().getUsername())) {
                    ToastUtils.textToast(BuyCoinsActivity.this, R.string.payment_fail_2_pay);
                    closeLoadingDialog();
                    return;
                }
            }
        }
        // Sends the first product id, or an empty string when there is none, with the token and
        // package name for the server to check.
        String itemSku = "";
        if (purchase.getSkus().size() > 0 && !TextUtils.isEmpty(purchase.getSkus().get(0))) {
            itemSku = purchase.getSkus().get(0);
        }
        verifyPurchaseCall = RestClient.verifyPurchase(itemSku, purchase.getPurchaseToken(), purchase.getPackageName());
        verifyPurchaseCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                // Consumption waits for server approval, so a rejected or failed verification
                // leaves the purchase owned and queryHistoryOrder offers it again later.
                consumePurchase(purchase);
            }

            @Override
            public void onError(BaseBean baseBean) {
                Log.d("error", baseBean.getMessage());
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                super.onFailure(call, throwable);
                closeLoadingDialog();
            }
        });
    }

    /**
     * Consuming the one-time purchase lets the same pack be bought again. Once consumption reports
     * back, the purchase is posted to the handler, which credits its coins and closes the dialog.
     */
    protected void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Message message = new Message();
                message.what = TAG_CONSUME_PURCHASE;
                message.obj = purchase;
                handler.sendMessage(message);
            }

        });
    }

    /**
     * Raised when coins change on the sign-in screen; the label is refreshed from the stored user
     * info, not from the event.
     */
    @Subscribe
    public void signInCoinsEvent(SignInCoinsEvent signInCoinsEvent) {
        if (null != signInCoinsEvent && null != mActivity) {
            tvMyCoins.setText(ThreeFanApp.getUserInfo().getData().getCoins() + "");
        }
    }
}
