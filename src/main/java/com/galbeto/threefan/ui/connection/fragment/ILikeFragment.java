/*
 * Shows the users the current user has liked as a paged, pull-to-refresh list, supplying its
 * request, views, adapter and layout manager to DataLoadFragment through the overridden hooks.
 * Requests go through RestClient.getILikeList(lastId), where lastId is the likedId of the last row
 * received. A refresh replaces dataList, and setDatas adds later pages to the end of it. Tapping a
 * row opens UserAdActivity for that user. A long press asks for confirmation, then deletes the
 * like on the server. Tapping tvSearch posts a ChangeMenuEvent and closes the host activity.
 */
package com.galbeto.threefan.ui.connection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.ConnectionBean;
import com.galbeto.threefan.bean.ConnectionDataBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.event.ChangeMenuEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.connection.adapter.ConnectionAdapter;
import com.galbeto.threefan.ui.dataload.DataLoadFragment;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import retrofit2.Call;

public class ILikeFragment extends DataLoadFragment<ConnectionDataBean> {
    @BindViewById
    private SmartRefreshLayout mSmartRefreshLayout;
    @BindViewById
    private RecyclerView mRecyclerView;
    @BindViewById
    private ProgressView mProgressCombineView;

    private ConnectionAdapter adapter;
    /**
     * Holds the most recent delete request; a new delete overwrites it.
     */
    private Call deleteILikeCall;

    @Override
    protected Call getRequestCall() {
        // lastId is the paging cursor, advanced by setDatas and reset by onRefreshSuccess.
        return RestClient.getILikeList(lastId);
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
        // The adapter wraps this fragment's dataList itself, so later adds, clears and removes
        // show after notifyDataSetChanged. Each call builds a new adapter and overwrites the
        // field.
        adapter = new ConnectionAdapter(mActivity, dataList);
        adapter.setOnItemClickListener(new ConnectionAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ConnectionBean data = (ConnectionBean) dataList.get(position);

                // The row's user id, age, chat id, name, avatar, subscription and verified values
                // go along as extras.
                Intent intent = new Intent(mActivity, UserAdActivity.class);
                intent.putExtra("INTENT_CHAT_USER_ID", data.getUserId());
                intent.putExtra("INTENT_CHAT_CHAT_AGE", data.getAge());
                intent.putExtra("INTENT_CHAT_ROOM_ID", data.getChatId());
                intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", data.getUsername());
                intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", data.getAvatar());
                intent.putExtra("INTENT_CHAT_CHAT_GOLD", data.getSubscribe());
                intent.putExtra("INTENT_CHAT_CHAT_VERIFIED", data.getVerified());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int position) {
                // The row is taken now, so a Yes pressed after the list has changed still removes
                // this row.
                ConnectionBean connectionBean = (ConnectionBean) dataList.get(position);
                // Yes deletes and then dismisses, No only dismisses, so nothing is sent unless the
                // user confirms.
                AlterContentDialog dialog = new AlterContentDialog(mActivity);
                dialog.setContent(ViewUtils.getString(R.string.label_remove_like_title));
                dialog.setOptionText(ViewUtils.getString(R.string.label_yes));
                dialog.setCancelText(ViewUtils.getString(R.string.label_no));
                dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        deleteILike(connectionBean);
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

    private void deleteILike(ConnectionBean connectionBean) {
        // The row is dropped on success, wherever it is by then. An error leaves the list
        // unchanged.
        deleteILikeCall = RestClient.deleteILike(connectionBean.getUserId());
        deleteILikeCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean data) {
                // remove(Object) drops the first element equal to the bean, so a bean no longer in
                // the list leaves the list as it is.
                dataList.remove(connectionBean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseBean data) {

            }
        });
    }

    @Override
    protected void initLayoutManager() {
        // Vertical list; each row already fills the width through the adapter's layout params.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void setDatas(List list, ConnectionDataBean data) {
        // A null response or a null page changes nothing, and paging stays enabled.
        if (data != null && data.getData() != null) {
            dataList.addAll(data.getData());
            // The new page is appended before its size is checked, so an empty page only disables
            // loading more.
            adapter.notifyDataSetChanged();

            // An empty page ends paging. Otherwise the cursor moves to the last row, so a page
            // ending at likedId 517 makes the next request getILikeList(517).
            if (data.getData().size() <= 0) {
                mSmartRefreshLayout.setEnableLoadMore(false);
            } else {
                lastId = data.getData().get(data.getData().size() - 1).getLikedId();
            }
        }
    }

    @Override
    protected void onRefreshSuccess(ConnectionDataBean data) {
        // The base handling runs first, and this fragment's own handling follows.
        super.onRefreshSuccess(data);
        if (data != null && data.getData() != null) {
            // With an empty or missing first page the list is hidden and the custom view shown,
            // and dataList is left as it was.
            if (data.getData().size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mProgressCombineView.showCustom();
            } else {
                mProgressCombineView.showContent();
                dataList.clear();
                dataList.addAll(data.getData());
                adapter.notifyDataSetChanged();
                // Loading more is switched back on, in case an earlier empty page had turned it
                // off.
                mSmartRefreshLayout.setEnableLoadMore(true);
                mRecyclerView.setVisibility(View.VISIBLE);
                // The cursor restarts from the last row of the fresh first page.
                lastId = data.getData().get(data.getData().size() - 1).getLikedId();
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mProgressCombineView.showCustom();
        }

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is not yet added to container.
        return inflater.inflate(R.layout.fragment_i_like, container, false);
    }

    @Override
    @OnClickEvent(ids = "tvSearch")
    public void onClick(View v) {
        if (v.getId() == R.id.tvSearch) {
            // The event carries R.id.ivNavSearch, and the host activity finishes right after
            // posting it.
            EventUtils.post(new ChangeMenuEvent(R.id.ivNavSearch));
            mActivity.finish();
        }
    }

}
