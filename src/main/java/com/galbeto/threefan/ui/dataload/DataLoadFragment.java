/*
 * Base for paged RecyclerView screens: subclasses supply the views, adapter, layout manager and
 * request, and viewCreated wires them together before starting the first refresh. A refresh resets
 * lastId to "0", sends getRequestCall through getList and hands a successful result to
 * onRefreshSuccess. Load-more calls getRequestCall with the current lastId and passes the result
 * to setDatas before notifying the adapter. Both flows store their request in requestCall, which
 * onDestroy cancels, and both work on the dataList that subclasses fill. Loading, empty and error
 * states are all shown through the subclass's ProgressView.
 */
package com.galbeto.threefan.ui.dataload;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.view.ProgressView;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * RecyclerView列表分页加载的基类
 *
 * 抽象接口：
 * 1.RecyclerView
 * 2.SmartRefreshLayout
 * 3.Adapter
 * 4.Call
 * 5.加载缺省页
 * 6.LayoutManager
 * 继承BaseFragment
 * 泛型<S>:列表bean
 */
public abstract class DataLoadFragment<S extends BaseBean> extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * PageNum 页码
     * isLoading 用于判断是否正在加载
     */
    protected int mPageNum = 0;
    protected boolean isLoading = false;

    /**
     * 分页用的lastId
     */
    protected String lastId;

    /**
     * dataList = new ArrayList<>()
     * requestCall = null
     */
    protected List dataList = new ArrayList<>();
    /**
     * Holds whichever request started last, refresh or load-more; only that one is cancelled in
     * onDestroy.
     */
    protected Call requestCall;

    /**
     * 当前页面的recyclerView
     * 当前页面的refreshLayout
     * 当前页面的Adapter
     * 一个用作缺省和加载的View
     */
    protected RecyclerView mRecyclerView;
    protected SmartRefreshLayout mSmartRefreshLayout;
    protected RecyclerView.Adapter mBaseAdapter;
    protected ProgressView mProgressCombineView;

    /**
     * 不同列表不同接口
     *
     * @return 列表请求
     */
    protected abstract Call getRequestCall();
    /**
     * 对应各自子类的加载和缺省View
     *
     * @return
     */
    protected abstract ProgressView getProgressCombineView();
    /**
     * 各自操作的RecyclerView
     *
     * @return
     */
    protected abstract RecyclerView getRecyclerView();
    /**
     * 各自的SmartRefreshLayout
     *
     * @return
     */
    protected abstract SmartRefreshLayout getSmartRefreshLayout();
    /**
     * 设置各个列表的适配器
     *
     * @return
     */
    protected abstract RecyclerView.Adapter getAdapter();
    /**
     * 各个列表样式不同用各自的LayoutManager接口
     */
    protected abstract void initLayoutManager();
    /**
     * 添加上拉加载的请求数据集合
     *
     * @param list
     * @param response
     */
    protected abstract void setDatas(List list, S response);


    @Override
    protected void viewCreated(View view, Bundle bundle) {
        // The progress view shows loading before any request is made; onRefresh comes last so
        // every view and the adapter exist before a callback touches them.
        mProgressCombineView = getProgressCombineView();
        mProgressCombineView.showLoading();

        mRecyclerView = getRecyclerView();
        mSmartRefreshLayout = getSmartRefreshLayout();
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadMoreListener(this);

        //设置mSmartRefreshLayout样式
        MaterialHeader header = new MaterialHeader(mActivity);
        header.setColorSchemeColors(ViewUtils.getColor(R.color.colorPrimary),
                ViewUtils.getColor(R.color.colorPrimary),
                ViewUtils.getColor(R.color.colorPrimary),
                ViewUtils.getColor(R.color.colorPrimary));
        mSmartRefreshLayout.setRefreshHeader(header);

        mBaseAdapter = getAdapter();
        // The adapter is attached before initLayoutManager, and getAdapter is called only here,
        // once per view creation.
        mRecyclerView.setAdapter(mBaseAdapter);
        initLayoutManager();

        // The first load takes the same path as a pull-to-refresh.
        onRefresh(mSmartRefreshLayout);
    }

    /**
     * 下拉刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The reset happens before the attachment check, so lastId is "0" even when no request is
        // sent.
        reSetParams();

        // 页面已脱离Activity时不请求
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        getList();
    }

    /**
     * 请求列表数据
     * 成功时交给onRefreshSuccess()，出错或失败时显示网络错误页
     */
    protected void getList() {
        // requestCall is replaced here, so a load-more still in flight is no longer the one
        // onDestroy cancels.
        requestCall = getRequestCall();
        requestCall.enqueue(new CustomCallBack<S>() {
            @Override
            public void onSuccess(Call<S> call, S response) {
                isLoading = false;
                //启用加载
                mSmartRefreshLayout.setEnableLoadMore(true);
                onRefreshSuccess(response);

            }

            @Override
            public void onError(BaseBean response) {
                isLoading = false;
                // A server-side error always shows the error page, even when rows are already
                // shown; the retry click shows loading again and starts a fresh refresh.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProgressCombineView.showLoading();
                        onRefresh(mSmartRefreshLayout);
                    }
                });
            }

            @Override
            public void onFailure(Call<S> call, Throwable t) {
                super.onFailure(call, t);
                isLoading = false;
                // 因为缺省页在该页的CombineView
                if (null != dataList && dataList.size() > 0) {
                    mProgressCombineView.showContent();
                } else {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mProgressCombineView.showLoading();
                            onRefresh(mSmartRefreshLayout);
                        }
                    });
                }
            }

            @Override
            public void onFinish(Call<S> call) {
                super.onFinish(call);
                isLoading = false;
                // 停止刷新
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 刷新成功的回调，需要的自己复写
     *
     * @param response
     */
    protected void onRefreshSuccess(S response) {
        // lastId is reset to "0" here, so subclasses must call super before setting lastId from
        // the response, or the cursor they set would be wiped.
        reSetParams();
    }

    /**
     * 按数据显示RecyclerView或缺省页
     */
    public void showView() {
        // Returns without change before the adapter exists or once the fragment is detached.
        if (getActivity() == null
                || mBaseAdapter == null) {
            return;
        }
        // 因为缺省页在该页的CombineView
        if (dataList.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mProgressCombineView.showCustom();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressCombineView.showContent();
        }
    }

    /**
     * 重置参数
     */
    protected void reSetParams() {
        //将lastId重置为"0"
        lastId = "0";
    }

    // ----------------------上拉加载----------------------

    /**
     * 上拉加载更多
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Nothing here checks whether a refresh or another load-more is in flight; errors are
        // ignored, and onFinish always stops the load-more spinner.
        requestCall = getRequestCall();
        requestCall.enqueue(new CustomCallBack<S>() {
            @Override
            public void onSuccess(Call<S> call, S response) {
                onLoadMoreSuccess(response);
            }

            @Override
            public void onError(BaseBean response) {
            }

            @Override
            public void onFinish(Call<S> call) {
                super.onFinish(call);
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    protected void onLoadMoreSuccess(S response) {
        // setDatas receives the base's own dataList, so subclasses append to it directly, and the
        // adapter is notified after they return.
        setDatas(dataList, response);
        mBaseAdapter.notifyDataSetChanged();
    }

    // --------------------生命周期----------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // A request still pending is cancelled before the fragment is torn down.
        if (null != requestCall) {
            requestCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null == mActivity) {
            return;
        }
    }

    /**
     * 显示或隐藏当前的Fragment
     *
     * @param hidden hidden或者是show
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (null == mActivity) {
            return;
        }
    }

    public RecyclerView.ItemDecoration getRecyclerViewDivider(int id) {

        // Builds a vertical divider whose drawable comes from the given resource id; callers
        // attach it to a RecyclerView themselves.
        DividerItemDecoration decoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(id));

        return decoration;
    }
}
