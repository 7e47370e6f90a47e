/*
 * Shows a paged list of people who liked the current user, on top of DataLoadFragment, which runs
 * pull-to-refresh and load-more through getRequestCall and the shared lastId cursor. The base
 * calls getAdapter once while the view is being created, so the row click handlers are wired
 * before the first refresh arrives. onRefreshSuccess replaces dataList and setDatas appends later
 * pages. A tap opens UserAdActivity and clears the row's new flag, lowering the app-wide
 * new-liked-me counter. A long press asks before sending a removal request. Subscription state
 * decides between the upgrade overlay and the list area, and is checked again on each
 * UpgradeSuccessEvent received while registered on the event bus.
 */
package com.galbeto.threefan.ui.connection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.ConnectionBean;
import com.galbeto.threefan.bean.ConnectionDataBean;
import com.galbeto.threefan.bean.NoticeBean;
import com.galbeto.threefan.config.MenuItemEnum;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.event.ChangeMenuEvent;
import com.galbeto.threefan.event.RefreshNewPointEvent;
import com.galbeto.threefan.event.RefreshRedPointEvent;
import com.galbeto.threefan.event.UpgradeSuccessEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.connection.adapter.ConnectionAdapter;
import com.galbeto.threefan.ui.dataload.DataLoadFragment;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class LikeMeFragment extends DataLoadFragment<ConnectionDataBean> {
    @BindViewById
    private SmartRefreshLayout mSmartRefreshLayout;
    @BindViewById
    private ProgressView mProgressCombineView;
    @BindViewById
    private RecyclerView mRecyclerView;
    @BindViewById
    private FrameLayout flUpgrade;

    /**
     * Set in getAdapter and shared with the base as mBaseAdapter; every change to dataList here is
     * followed by notifyDataSetChanged on it.
     */
    private ConnectionAdapter adapter;
    /**
     * Holds only the most recent removal request; each long-press removal overwrites it.
     */
    private Call deleteLikeMeCall;

    @Override
    protected Call getRequestCall() {
        // lastId is "0" after a refresh reset and the last row's likedId after each page, so this
        // one call serves both the first page and every later page.
        return RestClient.getLikeMeList(lastId);
    }

    @Override
    protected ProgressView getProgressCombineView() {
        return mProgressCombineView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected SmartRefreshLayout getSmartRefreshLayout() {
        return mSmartRefreshLayout;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The adapter is given the same dataList the base owns, so rows change only when that list
        // is mutated in place and the adapter is notified.
        adapter = new ConnectionAdapter(mActivity, dataList);
        adapter.setOnItemClickListener(new ConnectionAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // dataList is a raw List, so the element is cast; the position comes from the
                // adapter's current rows.
                ConnectionBean connectionBean = (ConnectionBean) dataList.get(position);
                Intent intent = new Intent(mActivity, UserAdActivity.class);
                intent.putExtra("INTENT_CHAT_USER_ID", connectionBean.getUserId());
                intent.putExtra("INTENT_CHAT_CHAT_AGE", connectionBean.getAge());
                intent.putExtra("INTENT_CHAT_ROOM_ID", connectionBean.getChatId());
                intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", connectionBean.getUsername());
                intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", connectionBean.getAvatar());
                intent.putExtra("INTENT_CHAT_CHAT_GOLD", connectionBean.getSubscribe());
                intent.putExtra("INTENT_CHAT_CHAT_VERIFIED", connectionBean.getVerified());
                startActivity(intent);

                // The flag is cleared before the counter is lowered, so tapping the same row twice
                // lowers the count only once: a count of 3 becomes 2 on the first tap and stays 2
                // on the second.
                if (connectionBean.getIsNew() == 1) {
                    connectionBean.setIsNew(0);
                    adapter.notifyDataSetChanged();

                    // The server result is ignored in both callbacks, so the local flag and
                    // counter stay changed even if this request fails.
                    deleteNewPoint(connectionBean.getUserId());

                    // Read-modify-write on the shared NoticeBean, which is then stored back so
                    // later readers of ThreeFanApp see the lowered count.
                    NoticeBean number = ThreeFanApp.getNumberPointBean();
                    number.setNewLikedme(number.getNewLikedme() - 1);

                    ThreeFanApp.setNumberDataBean(number);
                    // Two events are posted so subscribers can redraw from the new count, one of
                    // them tagged with the MESSAGE menu item.
                    EventUtils.post(new RefreshNewPointEvent());
                    EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // The row is taken now, so a Yes pressed after the list has changed still acts on
                // this row.
                ConnectionBean connectionBean = (ConnectionBean) dataList.get(position);
                AlterContentDialog dialog = new AlterContentDialog(mActivity);
                dialog.setContent(ViewUtils.getString(R.string.label_remove_like_title));
                dialog.setOptionText(ViewUtils.getString(R.string.label_yes));
                dialog.setCancelText(ViewUtils.getString(R.string.label_no));
                dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        // A still-new row has its badge count lowered before removal so the
                        // counter doesn't keep counting a row that is gone; it is no longer new,
                        // so a row kept by a failed removal does not lower the count again.
                        if (connectionBean.getIsNew() == 1) {
                            connectionBean.setIsNew(0);
                            deleteNewPoint(connectionBean.getUserId());
                            NoticeBean number = ThreeFanApp.getNumberPointBean();
                            number.setNewLikedme(number.getNewLikedme() - 1);
                            ThreeFanApp.setNumberDataBean(number);
                            EventUtils.post(new RefreshNewPointEvent());
                            EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
                        }

                        // The removal is sent after any badge update, and the dialog closes right
                        // after the request is queued, without waiting for the reply.
                        deleteLikeMe(connectionBean);
                        dialog.dismiss();
                    }
                });
                dialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return adapter;
    }

    /**
     * The row is removed on success, wherever it is by then. On error the list stays as it is and
     * nothing is shown.
     */
    private void deleteLikeMe(final ConnectionBean connectionBean) {
        deleteLikeMeCall = RestClient.deleteLikeMe(connectionBean.getUserId());
        deleteLikeMeCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                // remove(Object) matches by equals rather than by index, so rows that moved while
                // the request was in flight do not change which row is removed.
                dataList.remove(connectionBean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseBean response) {

            }
        });
    }

    /**
     * Sends the new-point deletion for one user; both callbacks are empty, so nothing done locally
     * beforehand is rolled back on failure.
     */
    private void deleteNewPoint(String userId) {
        Call deleteNewLikeCall = RestClient.deleteNewPoint(userId);
        deleteNewLikeCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean response) {

            }
        });
    }

    @Override
    protected void initLayoutManager() {
        // The base calls this after setAdapter, so the list gets its vertical layout before any
        // data arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void setDatas(List list, ConnectionDataBean response) {
        if (null != response && null != response.getData()) {
            //上拉加载
            dataList.addAll(response.getData());
            adapter.notifyDataSetChanged();
            // An empty page ends paging until the next refresh turns load-more back on. Otherwise,
            // for a page whose last row has likedId "57", the next request is getLikeMeList("57").
            if (response.getData().size() <= 0) {
                //禁用加载
                mSmartRefreshLayout.setEnableLoadMore(false);
            } else {
                //将lastId改为数据集合最后一条数据的likedId
                lastId = response.getData().get(response.getData().size() - 1).getLikedId();
            }
        }
    }

    @Override
    protected void onRefreshSuccess(ConnectionDataBean response) {
        // super resets lastId to "0" and must run first, because the non-empty branch below then
        // sets lastId from this response.
        super.onRefreshSuccess(response);
        if (null != response && null != response.getData()) {
            // In the empty or null branches dataList is not cleared; the old rows stay in the list
            // but the RecyclerView is hidden.
            if (response.getData().size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mProgressCombineView.showCustom();
            } else {
                mProgressCombineView.showContent();
                //下拉刷新
                dataList.clear();
                dataList.addAll(response.getData());
                adapter.notifyDataSetChanged();
                //启用加载
                mSmartRefreshLayout.setEnableLoadMore(true);
                mRecyclerView.setVisibility(View.VISIBLE);

                //将lastId改为数据集合最后一条数据的likedId
                lastId = response.getData().get(response.getData().size() - 1).getLikedId();

                //未订阅时显示升级页
                if (ThreeFanApp.getUserInfo().getData().getSubscribe() == 1) {
                    flUpgrade.setVisibility(View.GONE);
                    mProgressCombineView.setVisibility(View.VISIBLE);
                } else {
                    flUpgrade.setVisibility(View.VISIBLE);
                    mProgressCombineView.setVisibility(View.GONE);
                }
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mProgressCombineView.showCustom();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_like_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists and unregistered in onDestroy, so upgrade events reach
        // this fragment only during that span.
        EventUtils.registerEventBus(this);
    }

    @Override
    @OnClickEvent(ids = {"tvSearch", "ivUpgrade"})
    public void onClick(View view) {
        // The search button posts a ChangeMenuEvent for the search navigation item and then
        // finishes the host activity; the upgrade button opens PaymentActivity.
        int id = view.getId();
        if (id == R.id.tvSearch) {           // 跳转搜索页
            EventUtils.post(new ChangeMenuEvent(R.id.ivNavSearch));
            mActivity.finish();
        } else if (id == R.id.ivUpgrade) { // 跳转订阅
            startActivity(new Intent(mActivity, PaymentActivity.class));
        }
    }

    @Subscribe
    public void upgradeSuccess(UpgradeSuccessEvent event) {
        // A null event is ignored and leaves the visibility unchanged.
        if (null == event) return;
        if (ThreeFanApp.getUserInfo().getData().getSubscribe() == 1) {
            flUpgrade.setVisibility(View.GONE);
            mProgressCombineView.setVisibility(View.VISIBLE);
        } else {
            flUpgrade.setVisibility(View.VISIBLE);
            mProgressCombineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.unregisterEventBus(this);
    }
}
