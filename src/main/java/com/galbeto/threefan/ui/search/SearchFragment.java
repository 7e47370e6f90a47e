/*
 * Shows search results as a two-column staggered grid that loads page by page. The data-loading
 * base class drives the requests through getRequestCall. It hands the first page to
 * onRefreshSuccess, which replaces the list, and later pages to setDatas, which appends them.
 * Paging works by cursor: after each non-empty page, lastId becomes the last item's resultId and
 * is sent with the current filter on the next request. Tapping an item opens SearchActivity with a
 * slice of the list, and EventBus events keep the grid in step with that screen: the grid loads
 * more when the pager loads more, drops blocked users, and reloads on AdRefreshEvent.
 */
package com.galbeto.threefan.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.SearchListBean;
import com.galbeto.threefan.bean.SearchListDataBean;
import com.galbeto.threefan.event.AdRefreshEvent;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.LoadMoreSearchEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.dataload.DataLoadFragment;
import com.galbeto.threefan.ui.dataload.SpaceItemDecoration;
import com.galbeto.threefan.ui.filter.FilterActivity;
import com.galbeto.threefan.ui.search.activity.SearchActivity;
import com.galbeto.threefan.ui.search.adapter.SearchAdapter;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class SearchFragment extends DataLoadFragment<SearchListDataBean>{
    @BindViewById
    private ProgressView mProgressCombineView;

    @BindViewById
    private SmartRefreshLayout mSmartRefreshLayout;

    @BindViewById
    private RecyclerView mRecyclerView;

    /**
     * Created in getAdapter and then used by setDatas, onRefreshSuccess and blockUserEvent to
     * redraw after dataList changes.
     */
    private SearchAdapter adapter;

    private FilterBean filterBean;
    /**
     * Upper bound on how many results one tap hands to SearchActivity in the intent extra.
     */
    private final static int MAX_SEARCH_LIST = 50;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search,null);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below get
        // events only between those two points.
        EventUtils.registerEventBus(this);
    }

    @Override
    protected Call getRequestCall() {
        // The filter is read from FilterUtils on every request, so a change made in FilterActivity
        // takes effect on the next refresh or page load.
        filterBean = FilterUtils.getInstance().getFilterBean();
        return RestClient.getSearchList(lastId,filterBean);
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
        adapter = new SearchAdapter(mActivity,dataList);
        adapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // pass at most MAX_SEARCH_LIST items, starting at the clicked one
                List<SearchListBean> adLists = new ArrayList<>();
                // Copies from the tapped item onward, up to MAX_SEARCH_LIST entries. Example: with
                // 120 results, tapping 100 leaves 20 (fewer than 50), so items 100..119 are
                // passed; tapping 10 leaves 110, so items 10..59 are passed.
                if(dataList.size() - position < MAX_SEARCH_LIST){
                    for(int i = position;i < dataList.size();i++){
                        adLists.add((SearchListBean) dataList.get(i));
                    }
                }else {
                    for(int i = position;i <position + MAX_SEARCH_LIST;i++){
                        adLists.add((SearchListBean) dataList.get(i));
                    }
                }
                Intent intent = new Intent(mActivity, SearchActivity.class);
                intent.putExtra("INTENT_SEARCH_LIST", (Serializable) adLists);
                startActivity(intent);
            }
        });
        return adapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        // Spacing of 10dp, converted to pixels, for a span count of 2 to match the layout manager
        // above.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dip2px(10f),2));
    }

    @Override
    protected void setDatas(List list, SearchListDataBean searchListDataBean) {
        // Later pages are appended to what is already shown. An empty page turns load-more off;
        // otherwise lastId moves to the last item's resultId and serves as the cursor for the next
        // page.
        if (searchListDataBean == null || searchListDataBean.getData() == null) {
            return;
        }
        dataList.addAll(searchListDataBean.getData());
        adapter.notifyDataSetChanged();
        if (searchListDataBean.getData().size() <= 0) {
            mSmartRefreshLayout.setEnableLoadMore(false);
        } else {
            lastId = searchListDataBean.getData().get(searchListDataBean.getData().size()-1).getResultId();
        }
    }

    @Override
    protected void onRefreshSuccess(SearchListDataBean searchListDataBean) {
        super.onRefreshSuccess(searchListDataBean);
        if (searchListDataBean == null || searchListDataBean.getData() == null) {
            return;
        }
        // An empty first page hides the grid and shows the custom state. A non-empty one replaces
        // the whole list, turns load-more back on in case an earlier empty page turned it off, and
        // resets the cursor.
        if(searchListDataBean.getData().size() == 0){
            mRecyclerView.setVisibility(View.GONE);
            mProgressCombineView.showCustom();
        }else{
            mProgressCombineView.showContent();
            List<SearchListBean> searchLists = searchListDataBean.getData();
            dataList.clear();
            dataList.addAll(searchLists);
            adapter.notifyDataSetChanged();
            mSmartRefreshLayout.setEnableLoadMore(true);
            mRecyclerView.setVisibility(View.VISIBLE);
            lastId = searchLists.get(searchLists.size()-1).getResultId();
        }
    }

    @Override
    @OnClickEvent(ids = {"tvFilter","ivFilter"})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvFilter:
            case R.id.ivFilter:
                Intent intent = new Intent(mActivity, FilterActivity.class);
                intent.putExtra("INTENT_FILTER_OPEN_FROM_SEARCH",true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void refreshAdEvent(AdRefreshEvent e) {
        if (e == null) {
            return;
        }
        // Shows the loading state, then reruns the first-page request through the base class
        // refresh path.
        mProgressCombineView.showLoading();
        onRefresh(mSmartRefreshLayout);
    }

    @Subscribe
    public void blockUserEvent(BlockUserEvent e) {
        if (e == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            SearchListBean ad = (SearchListBean) dataList.get(i);
            // Drops entries whose userId matches the blocked user. The index steps back so the
            // entry moved into the removed one's place is checked too.
            if (e.userId.equals(ad.getUserId())) {
                // Each match removed triggers a full redraw.
                dataList.remove(i);
                i--;
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Subscribe
    public void loadMoreSearchEvent(LoadMoreSearchEvent e) {
        if (e == null) {
            return;
        }
        // SearchActivity posts this after fetching more results, so the grid loads its next page
        // as well and its list keeps pace with the pager.
        mSmartRefreshLayout.autoLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.unregisterEventBus(this);
    }

}
