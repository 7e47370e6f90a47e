package com.galbeto.threefan.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageListBean;
import com.galbeto.threefan.bean.MessageListDataBean;
import com.galbeto.threefan.bean.UnreadMessageCountBean;
import com.galbeto.threefan.database.MessageCountDbHelper;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.DeleteMessageEvent;
import com.galbeto.threefan.event.ReceiveNewMessageEvent;
import com.galbeto.threefan.event.RefreshNewPointEvent;
import com.galbeto.threefan.event.RefreshRedPointEvent;
import com.galbeto.threefan.event.RefreshUnreadMessage;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.connection.activity.ILikeActivity;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.ui.dataload.DataLoadFragment;
import com.galbeto.threefan.ui.message.adapter.MessageListAdapter;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import retrofit2.Call;

/**
 * The messages tab: the Like-me and I-like entries over the conversations of getMessageList, paged
 * by page number, each row with its unread count from MessageCountDbHelper.
 */
public class MessageListFragment extends DataLoadFragment<MessageListDataBean> {
    @BindViewById
    private SmartRefreshLayout mSmartRefreshLayout;
    @BindViewById
    private ProgressView mProgressCombineView;
    @BindViewById
    private RecyclerView mRecyclerView;
    @BindViewById
    private TextView tvLikeMeCount;

    private MessageListAdapter adapter;

    @Override
    protected Call getRequestCall() {
        return RestClient.getMessageList("" + (mPageNum + 1));
    }

    @Override
    protected void reSetParams() {
        super.reSetParams();
        mPageNum = 0;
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
        adapter = new MessageListAdapter(mActivity, dataList);
        adapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MessageListBean row = (MessageListBean) dataList.get(position);
                Intent intent = new Intent(mActivity, MessageActivity.class);
                intent.putExtra("INTENT_CHAT_USER_ID", row.getUserId());
                intent.putExtra("INTENT_CHAT_ROOM_ID", row.getChatId());
                intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", row.getUsername());
                intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", row.getAvatar());
                intent.putExtra("INTENT_CHAT_CHAT_AGE", row.getAge());
                intent.putExtra("INTENT_CHAT_CHAT_VERIFIED", row.getVerified());
                intent.putExtra("INTENT_CHAT_CHAT_GOLD", row.getSubscribe());
                startActivity(intent);
            }
        });
        return adapter;
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void setDatas(List list, MessageListDataBean response) {
        if (response == null || response.getData() == null) {
            return;
        }
        if (response.getData().isEmpty()) {
            mSmartRefreshLayout.setEnableLoadMore(false);
        } else {
            mPageNum++;
            dataList.addAll(response.getData());
            refreshCounts();
        }
    }

    @Override
    protected void onRefreshSuccess(MessageListDataBean response) {
        super.onRefreshSuccess(response);
        dataList.clear();
        if (response.getData() != null && !response.getData().isEmpty()) {
            mPageNum = 1;
            dataList.addAll(response.getData());
        }
        refreshCounts();
        showView();
    }

    /**
     * Unread counts of the rows from the local store, and the new-likes count of the Like-me entry.
     */
    private void refreshCounts() {
        String selfId = ThreeFanApp.getUserInfo().getData().getUserId();
        for (Object item : dataList) {
            MessageListBean row = (MessageListBean) item;
            List<UnreadMessageCountBean> counts = MessageCountDbHelper.getMessageCountById(row.getUserId(), selfId);
            row.setLocalNewCount(counts.isEmpty() ? 0 : counts.get(0).getCount());
        }
        adapter.notifyDataSetChanged();
        int newLikes = ThreeFanApp.getNumberPointBean().getNewLikedme();
        tvLikeMeCount.setText("" + newLikes);
        tvLikeMeCount.setVisibility(newLikes > 0 ? View.VISIBLE : View.GONE);
    }

    private int indexOf(String userId) {
        for (int i = 0; i < dataList.size(); i++) {
            if (((MessageListBean) dataList.get(i)).getUserId().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventUtils.registerEventBus(this);
    }

    @Override
    @OnClickEvent(ids = {"lnlLikeMe", "lnlILike"})
    public void onClick(View v) {
        if (v.getId() == R.id.lnlLikeMe) {
            startActivity(new Intent(mActivity, LikeMeActivity.class));
        } else if (v.getId() == R.id.lnlILike) {
            startActivity(new Intent(mActivity, ILikeActivity.class));
        }
    }

    /**
     * The conversation moves to the top with its last message; a new one is added there.
     */
    @Subscribe
    public void receiveNewMessage(ReceiveNewMessageEvent event) {
        MessageListBean row = event.messageListBean;
        int index = indexOf(row.getUserId());
        if (index >= 0) {
            MessageListBean old = (MessageListBean) dataList.remove(index);
            old.setLastMsg(row.getLastMsg());
            old.setCreated(row.getCreated());
            row = old;
        }
        dataList.add(0, row);
        refreshCounts();
        showView();
    }

    @Subscribe
    public void refreshUnread(RefreshUnreadMessage event) {
        refreshCounts();
    }

    @Subscribe
    public void refreshRedPoint(RefreshRedPointEvent event) {
        refreshCounts();
    }

    @Subscribe
    public void refreshNewPoint(RefreshNewPointEvent event) {
        refreshCounts();
    }

    @Subscribe
    public void deleteMessage(DeleteMessageEvent event) {
        removeRow(event.userId);
    }

    @Subscribe
    public void blockUser(BlockUserEvent event) {
        removeRow(event.userId);
    }

    private void removeRow(String userId) {
        int index = indexOf(userId);
        if (index < 0) {
            return;
        }
        dataList.remove(index);
        adapter.notifyDataSetChanged();
        showView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.unregisterEventBus(this);
    }
}
