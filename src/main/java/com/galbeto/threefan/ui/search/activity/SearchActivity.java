/*
 * A full-screen pager over search results passed in by intent, with one UserAdFragment per result.
 * The user pages through profiles, blocks or reports the one on screen, or starts a video chat
 * with it. currentPosition and currentAdBean track the selected page, and every action targets
 * them. Swiping past the last page fetches the next page of results by cursor, rebuilds the pager
 * and tells SearchFragment to load as well. A video chat runs in three steps: fetch a token over
 * REST, send a message over the websocket, and open VideoChatActivity once onMessageResponse
 * receives that same message back.
 */
package com.galbeto.threefan.ui.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.MessageSendBean;
import com.galbeto.threefan.bean.SearchListBean;
import com.galbeto.threefan.bean.SearchListDataBean;
import com.galbeto.threefan.bean.VideoChatTokenBean;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ReportDialog;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.LoadMoreSearchEvent;
import com.galbeto.threefan.event.ReportUserEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.fragment.UserAdFragment;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.ui.videochat.activity.VideoChatActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.BounceBackViewPager;
import com.galbeto.threefan.view.FragmentPagerAdapter;
import com.galbeto.threefan.view.ProgressView;
import com.galbeto.threefan.websocket.AbsWebSocketActivity;
import com.galbeto.threefan.websocket.ErrorResponse;
import com.galbeto.threefan.websocket.Response;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById (layoutId = "activity_search")
public class SearchActivity extends AbsWebSocketActivity {

    @BindViewById
    private BounceBackViewPager vp_content;

    @BindViewById
    private TextView tvTitle;

    // Index of the page on screen; set to 0 in getExtraData and updated in onPageSelected.
    private int currentPosition;

    private List<Fragment> fragmentList;

    private List<SearchListBean> dataList;

    private FragmentPagerAdapter mAdapter;

    // Result on the current page; block, report and video chat all act on its user, and the title
    // shows its username.
    private SearchListBean currentAdBean;

    @BindViewById
    private ProgressView mProgressCombineView;

    // Token from getVideoChatToken; it goes into the video chat message and is later passed to
    // VideoChatActivity.
    private String videoToken;

    @Override
    protected void initUI() {
        // Needs dataList already filled by getExtraData. Each result gets its own fragment, whose
        // send-video callback starts the token request in this activity.
        fragmentList = new ArrayList<>();
        for(int i = 0;i<dataList.size();i++){
            UserAdFragment userAdFragment = new UserAdFragment();
            userAdFragment.setOnSendVideoListener(new UserAdFragment.OnSendVideoListener() {
                @Override
                public void sendVideo() {
                    getVideoChatToken();
                }
            });
            // Each fragment is given its result's user id and bean and is marked as opened from
            // search.
            userAdFragment.setUserId(dataList.get(i).getUserId());
            userAdFragment.setFromSearch(true);
            userAdFragment.setCurrentAdBean(dataList.get(i));
            fragmentList.add(userAdFragment);
        }

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        vp_content.setAdapter(mAdapter);
        vp_content.setCurrentItem(currentPosition);
        // Keeps currentPosition, currentAdBean and the title in step with whichever page the user
        // lands on.
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentAdBean = dataList.get(position);
                tvTitle.setText(currentAdBean.getUsername());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Fires when the user pulls past the last page; the loading view stays until getMoreItem's
        // callback clears it.
        vp_content.setOnEndPageListener(new BounceBackViewPager.OnEndPageListener() {
            @Override
            public void endPage() {
                mProgressCombineView.showLoading();
                getMoreItem();
            }
        });
    }

    private Call getMoreItemCall;

    private void getMoreItem(){
        // Cursor paging as in SearchFragment: the last loaded result's resultId plus the current
        // filter select the next page.
        SearchListBean lastItem = dataList.get(dataList.size()-1);
        FilterBean filterBean = FilterUtils.getInstance().getFilterBean();
        getMoreItemCall = RestClient.getSearchList(lastItem.getResultId(),filterBean);
        getMoreItemCall.enqueue(new CustomCallBack<SearchListDataBean>() {
            @Override
            public void onSuccess(Call<SearchListDataBean> call, SearchListDataBean searchListDataBean) {
                // A null, missing or empty page changes nothing and posts no event, so
                // SearchFragment does not load either.
                if (searchListDataBean != null && searchListDataBean.getData() != null && searchListDataBean.getData().size() > 0) {
                    // New results are appended, then every fragment and the adapter are rebuilt
                    // from the whole list. Example: on position 9 of 10 results, a page of 10
                    // makes the size 20; 10 is less than 20, so the pager moves to position 10,
                    // the first new result.
                    dataList.addAll(searchListDataBean.getData());
                    fragmentList = new ArrayList<>();
                    for(int i = 0;i<dataList.size();i++){
                        UserAdFragment userAdFragment = new UserAdFragment();
                        userAdFragment.setOnSendVideoListener(new UserAdFragment.OnSendVideoListener() {
                            @Override
                            public void sendVideo() {
                                getVideoChatToken();
                            }
                        });
                        userAdFragment.setUserId(dataList.get(i).getUserId());
                        userAdFragment.setFromSearch(true);
                        userAdFragment.setCurrentAdBean(dataList.get(i));
                        fragmentList.add(userAdFragment);
                    }
                    mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
                    vp_content.setAdapter(mAdapter);
                    if(currentPosition + 1 < dataList.size()){
                        vp_content.setCurrentItem(currentPosition + 1);
                    }

                    // Makes SearchFragment load the same next page, so its grid matches this list.
                    EventUtils.post(new LoadMoreSearchEvent());
                }

                // The loading view is cleared on every successful response, including an empty
                // one, and on an error or failure too.
                mProgressCombineView.showContent();
            }

            @Override
            public void onError(BaseBean basicBean) {
                mProgressCombineView.showContent();
            }

            @Override
            public void onFailure(Call<SearchListDataBean> call, Throwable t) {
                super.onFailure(call, t);
                mProgressCombineView.showContent();
            }

        });
    }

    private Call getVideoChatTokenCall;

    private void getVideoChatToken(){
        // The loading dialog closes in onFinish. A null response or null data stops before any
        // message is sent, and onError does nothing further.
        openLoadingDialog();
        getVideoChatTokenCall = RestClient.getVideoChatToken();
        getVideoChatTokenCall.enqueue(new CustomCallBack<VideoChatTokenBean>() {
            @Override
            public void onSuccess(Call<VideoChatTokenBean> call, VideoChatTokenBean videoChatTokenBean) {
                if (videoChatTokenBean == null || videoChatTokenBean.getData() == null) {
                    return;
                }
                // Must be stored before sendVideoChatMessage, which puts it in the message, and
                // onMessageResponse reads it again to open the chat.
                videoToken = videoChatTokenBean.getData().getToken();
                sendVideoChatMessage();//发送视频聊天消息
            }

            @Override
            public void onFinish(Call<VideoChatTokenBean> call) {
                super.onFinish(call);
                closeLoadingDialog();
            }

            @Override
            public void onError(BaseBean basicBean) {

            }
        });
    }

    private void sendVideoChatMessage(){
        MessageSendBean messageBean = new MessageSendBean();
        messageBean.setMessage("[Missed video call]");
        // onMessageResponse checks for this same type value, as a number, to pick out this message
        // when it comes back.
        messageBean.setMessageType("7");
        messageBean.setType("send");
        messageBean.setTo(currentAdBean.getUserId());
        messageBean.setRoomId(currentAdBean.getChatId());
        messageBean.setToken(videoToken);
        // The local id joins a timestamp with the signed-in user's id.
        messageBean.setLocal_id(TimeUtils.getTimeStamp(System.currentTimeMillis())+ ThreeFanApp.getUserInfo().getData().getUserId());
        String messageStr = JSONObject.toJSONString(messageBean);
        // Sent over the websocket; VideoChatActivity opens only when the message comes back
        // through onMessageResponse.
        sendText(messageStr);
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // The list comes from SearchFragment's item click, so entry 0 is the tapped result and the
        // pager starts on it.
        dataList = (List<SearchListBean>) getIntent().getSerializableExtra("INTENT_SEARCH_LIST");
        currentPosition = 0;
        currentAdBean = dataList.get(0);
        tvTitle.setText(currentAdBean.getUsername());
    }

    @OnClickEvent(ids = {"ivClose","ivMore"})
    @Override
    public void onClick(View view) {
        // Two separate checks rather than a switch; each id matches at most one of them.
        if(view.getId() == R.id.ivClose){
            finish();
        }

        if(view.getId() == R.id.ivMore){
            showMoreDialog();
        }
    }

    public void showMoreDialog() {
        List<String> values = new ArrayList<>();
        values.add(ViewUtils.getString(R.string.label_report));
        values.add(ViewUtils.getString(R.string.label_block));

        ChooseDataDialog chooseDataDialog = new ChooseDataDialog(mActivity,values);
        chooseDataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
            @Override
            public void onItemDataClick(String value) {
                // The chosen option is matched by its text against this list, so the order, report
                // first and block second, decides which action runs.
                if(value.equals(values.get(0))){
                    showReportDialog();
                }else if(value.equals(values.get(1))){
                    blockUser();
                }
            }
        });
        chooseDataDialog.show();
    }

    private void showReportDialog() {
        ReportDialog reportDialog = new ReportDialog(mActivity);
        reportDialog.setOnReportItemClickListener(new ReportDialog.OnReportItemClickListener() {
            @Override
            public void onReportItemClick(int type, String item) {
                reportDialog.dismiss();
                reportUser(type, item);
            }
        });
        reportDialog.show();
    }

    private Call blockUserCall;

    private void blockUser() {
        openLoadingDialog();
        blockUserCall = RestClient.blockUser(currentAdBean.getUserId());
        blockUserCall.enqueue(new CustomCallBack() {

            @Override
            public void onSuccess(Call call, BaseBean basicBean) {
                closeLoadingDialog();
                // SearchFragment removes that user's entries from its grid; this pager's own list
                // is not changed here. On the last page the screen closes; otherwise it scrolls to
                // the next result, and onPageSelected updates currentAdBean.
                EventUtils.post(new BlockUserEvent(currentAdBean.getUserId()));

                if(currentPosition == dataList.size()-1 ){
                    finish();
                }else{
                    vp_content.setCurrentItem(currentPosition+1,true);
                }
                showBlockSuccessDialog();
            }

            @Override
            public void onError(BaseBean basicBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }

        });
    }

    private void showBlockSuccessDialog() {
        AlterContentDialog alterContentDialog = new AlterContentDialog(mActivity);
        alterContentDialog.setContent(ViewUtils.getString(R.string.label_block_success_tip));
        alterContentDialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                alterContentDialog.dismiss();
            }
        });
        alterContentDialog.show();
    }

    private void showReportSuccessDialog() {
        AlterContentDialog alterContentDialog = new AlterContentDialog(mActivity);
        alterContentDialog.setContent(ViewUtils.getString(R.string.label_report_success_tip));
        alterContentDialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                alterContentDialog.dismiss();
            }
        });
        alterContentDialog.show();
    }

    private Call reportUserCall;

    private void reportUser(int type, String item) {
        openLoadingDialog();
        reportUserCall = RestClient.reportUser(currentAdBean.getUserId(), type, item);
        reportUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean basicBean) {
                closeLoadingDialog();
                // Posts ReportUserEvent with the reported user's id, then shows the report-success
                // dialog.
                EventUtils.post(new ReportUserEvent(currentAdBean.getUserId()));
                showReportSuccessDialog();
            }

            @Override
            public void onError(BaseBean basicBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each of the four requests that was started while this screen was open.
        if (reportUserCall != null) {
            reportUserCall.cancel();
        }
        if (blockUserCall != null) {
            blockUserCall.cancel();
        }
        if(getVideoChatTokenCall != null){
            getVideoChatTokenCall.cancel();
        }
        if(getMoreItemCall != null){
            getMoreItemCall.cancel();
        }
    }

    @Override
    public void onMessageResponse(Response response) {
        // The entity is read as MessageBaseBean to check its type, then read again as
        // MessageReceiveBean once the type is known; a null entity ends the handling.
        MessageBaseBean messageBaseBean = (MessageBaseBean) response.getResponseEntity();
        String userId = ThreeFanApp.getUserInfo().getData().getUserId();
        final Activity activity = ThreeFanApp.getInstance().currentActivity();

        if (messageBaseBean == null) {
            return;
        }
        if ("send".equals(messageBaseBean.getType())) {
            //发送消息
            MessageReceiveBean messageReceiveBean = (MessageReceiveBean) response.getResponseEntity();
            // Only a message from this user, with the type set in sendVideoChatMessage, opens
            // VideoChatActivity. It uses the stored token, the message id, and the profile of the
            // result now on screen.
            if (messageReceiveBean.getFrom().equals(userId)) {
                //判断是否发送视频聊天消息
                if (messageReceiveBean.getMessageType() == 7) {
                    Intent intent = new Intent(mActivity, VideoChatActivity.class);
                    intent.putExtra("INTENT_CHAT_USER_ID", currentAdBean.getUserId());
                    intent.putExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", true);
                    intent.putExtra("INTENT_CHAT_VIDEO_TOKEN", videoToken);
                    intent.putExtra("INTENT_CHAT_LOCAL_MESSAGE_ID", messageReceiveBean.getMessageId());
                    intent.putExtra("INTENT_CHAT_CHAT_USER_NAME",currentAdBean.getUsername());
                    intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL",currentAdBean.getAvatar());
                    intent.putExtra("INTENT_CHAT_CHAT_AGE",currentAdBean.getAge());
                    startActivity(intent);
                }
            }
        }else if("report".equals(messageBaseBean.getType())){
            // Report messages are left alone while MessageActivity is the current activity.
            if (activity instanceof MessageActivity) {
                return;
            }
            MessageReceiveBean messageReceiveBean = (MessageReceiveBean) response.getResponseEntity();
            if ("reject_video_chat".equals(messageReceiveBean.getAction())
                    && !TextUtils.isEmpty(messageReceiveBean.getMessageId())) {
                // Shows the reject dialog only if local history holds a message with the same id;
                // a null or empty history ends the handling. The loop stops at the first record
                // whose id matches.
                List<MessageHistoryBean> messageList = MessageDbHelper.getMessageListHistoryByMessageId(messageReceiveBean.getMessageId());
                if (messageList == null || messageList.size() <= 0) {
                    return;
                }
                for (int i = 0; i < messageList.size(); i++) {
                    if (TextUtils.isEmpty(messageReceiveBean.getMessageId()) || !messageReceiveBean.getMessageId().equals(messageList.get(i).getMessageId())) {
                        continue;
                    }
                    if ("reject_video_chat".equals(messageReceiveBean.getAction())) {
                        showRejectDialog();
                        return;
                    }
                    return;
                }
            }
        }
    }

    private void showRejectDialog() {
        // No confirm listener is set on this dialog, unlike the other dialogs here.
        AlterContentDialog alterContentDialog = new AlterContentDialog(this);
        alterContentDialog.setContent(ViewUtils.getString(R.string.label_message_reject_tip));
        alterContentDialog.show();
    }

    @Override
    public void onSendMessageError(ErrorResponse errorResponse) {
    }
}
