/*
 * Shows one user's ads and, depending on who is viewing, lets the owner open the publish-ad screen
 * or lets another viewer send a text, report or block that user. getExtraData reads the user id,
 * chat room id and profile fields from the intent. initUI, the click handler and goToMessage all
 * read those fields, and initUI calls equals on userId, so it must be set before initUI runs.
 * initUI also fetches the chat history into messageHistoryList, and isCanSendMessage checks that
 * list to decide whether the send button posts a socket message or opens the payment screen.
 * Report and block each run one network call behind a loading dialog, post an event on success and
 * close the screen after the user confirms, while onDestroy cancels any call still pending.
 */
package com.galbeto.threefan.ui.ad.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageHistoryDataBean;
import com.galbeto.threefan.bean.MessageSendBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ReportDialog;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.ReportUserEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.fragment.UserAdFragment;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.DetectDelEventEditText;
import com.galbeto.threefan.websocket.AbsWebSocketActivity;
import com.galbeto.threefan.websocket.ErrorResponse;
import com.galbeto.threefan.websocket.Response;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_user_ad")
public class UserAdActivity extends AbsWebSocketActivity {

    /**
     * Id of the user whose ads are shown; it is also the recipient of sent texts, reports and
     * blocks, and is compared with the signed-in user's id to pick the layout.
     */
    private String userId;
    private String avatar;
    private int age;
    /**
     * Chat room id, passed to the history request and set as the room of every sent message.
     */
    private String chatId;
    private String username;
    /**
     * Like age, these two default to 0 when the intent lacks them and are only forwarded to the
     * chat screen.
     */
    private int isVerify;
    private int isGold;
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private ImageView ivMessage;
    @BindViewById
    private ImageView ivMore;
    @BindViewById
    private View flSendMessage;
    @BindViewById
    private DetectDelEventEditText etContent;
    @BindViewById
    private ImageView ivSend;
    /**
     * Filled by the history request; only its size is read, as part of the send permission check.
     */
    private List<MessageHistoryBean>messageHistoryList;
    /**
     * The three calls are kept so onDestroy can cancel whichever is still running.
     */
    private Call reportUserCall;
    private Call requestMessageCall;
    private Call blockUserCall;

    @Override
    protected void initUI() {
        // The fragment gets the user id before it is attached, and replace swaps out any fragment
        // already in the container.
        UserAdFragment userAdFragment=new UserAdFragment();
        userAdFragment.setUserId(userId);
        getSupportFragmentManager().beginTransaction().replace(R.id.lnlAdUserContent,userAdFragment).commitAllowingStateLoss();
        // Titles the screen with the "my ads" label when the shown id equals the signed-in user's
        // id, otherwise with the username; a missing user or user data also falls back to the
        // username.
        if (ThreeFanApp.getUserInfo()!=null&&ThreeFanApp.getUserInfo().getData()!=null){
            if (userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())){
                tvTitle.setText(ViewUtils.getString(R.string.label_my_ads));
            }else {
                tvTitle.setText(username);
            }
        }else {
            tvTitle.setText(username);
        }

        // Decides the layout. On your own ads, only the add-ad button shows. For another user, or
        // with no signed-in user, the more menu and the inline send box show instead.
        if (ThreeFanApp.getUserInfo()!=null&&ThreeFanApp.getUserInfo().getData()!=null&&userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())){
            //显示发广告
            ivMessage.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_myads_add));
            ivMore.setVisibility(View.GONE);
            ivMessage.setVisibility(View.VISIBLE);
            flSendMessage.setVisibility(View.GONE);
        }else {
            //显示消息
            ivMessage.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_userprofile_message));
            ivMore.setVisibility(View.VISIBLE);
            ivMessage.setVisibility(View.GONE);
            flSendMessage.setVisibility(View.VISIBLE);
        }


        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only swaps the send icon between enabled and disabled; the button stays clickable,
            // so onClick checks for empty text again.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())){
                    ivSend.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_userprofile_send_enable));
                }else {
                    ivSend.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_userprofile_send_disable));
                }
            }
        });
        // Created before the request so its success callback always has a list to add to.
        messageHistoryList=new ArrayList<>();
        getMessageHistory();

    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // These keys match the ones goToMessage writes, so this screen can pass the same values on
        // to the chat screen.
        userId=getIntent().getStringExtra("INTENT_CHAT_USER_ID");
        age=getIntent().getIntExtra("INTENT_CHAT_CHAT_AGE",0);
        chatId=getIntent().getStringExtra("INTENT_CHAT_ROOM_ID");
        username=getIntent().getStringExtra("INTENT_CHAT_CHAT_USER_NAME");
        avatar=getIntent().getStringExtra("INTENT_CHAT_CHAT_AVATAR_URL");
        isVerify=getIntent().getIntExtra("INTENT_CHAT_CHAT_VERIFIED",0);
        isGold=getIntent().getIntExtra("INTENT_CHAT_CHAT_GOLD",0);
    }

    @OnClickEvent(ids = {"ivClose","ivMessage","ivMore","ivSend"})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivMessage:
                // The owner gets the publish-ad screen; any other user's id leads to the chat
                // screen.
                if (userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())){
                    startActivity(new Intent(mActivity, PublishAdActivity.class));
                }else {
                    goToMessage();
                }
                break;
            case R.id.ivMore:
                showMoreDialog();
                break;
            case R.id.ivSend:
                // When sending is not allowed, the tap opens the payment screen instead and the
                // typed text is kept.
                if (isCanSendMessage()){
                    String content=etContent.getText().toString();
                    if (!TextUtils.isEmpty(content)){
                        // The local id is the current time's stamp followed by the sender's id, so
                        // two sends by one user differ whenever their stamps differ.
                        String localId=TimeUtils.getTimeStamp(System.currentTimeMillis())+ThreeFanApp.getUserInfo().getData().getUserId();
                        sendTextMessage(content,localId);
                        // Clearing the field fires the text watcher, which sets the send icon back
                        // to disabled.
                        etContent.setText("");
                    }
                    // Runs for an empty field as well, so a tap with nothing typed still closes
                    // the keyboard.
                    ScreenUtils.hideSoftKeyboardIfShow(this);
                }else {
                    goToUpgrade();
                }

                break;
        }
    }

    private void goToUpgrade() {
        startActivity(new Intent(this, PaymentActivity.class));
    }

    private void getMessageHistory() {
        // Errors are ignored, so a failed request leaves the list empty and sending stays blocked
        // for non-subscribers.
        requestMessageCall=RestClient.getMessageHistory(chatId,"0",0,userId);
        requestMessageCall.enqueue(new CustomCallBack<MessageHistoryDataBean>() {
            @Override
            public void onError(BaseBean errorBaseBean) {

            }

            @Override
            public void onSuccess(Call call, MessageHistoryDataBean messageHistoryDataBean) {
                if (messageHistoryDataBean!=null&&messageHistoryDataBean.getData()!=null){
                    messageHistoryList.addAll(messageHistoryDataBean.getData());
                }
            }

            @Override
            public void onFinish(Call<MessageHistoryDataBean> call) {
                super.onFinish(call);
            }
        });
    }

    /**
     * Socket responses and send errors are not handled here, so a failed send gives no feedback on
     * this screen.
     */
    @Override
    public void onMessageResponse(Response response) {

    }

    @Override
    public void onSendMessageError(ErrorResponse response) {

    }

    private boolean isCanSendMessage() {
        // Non-subscribers, and a viewer with no signed-in user, may send only once the history
        // request has returned at least one message. Until it succeeds, or if it fails, the list
        // stays empty and the send button opens the upgrade screen instead.
        return (ThreeFanApp.getUserInfo().getData()!=null&&ThreeFanApp.getUserInfo().getData().getSubscribe()==1)||messageHistoryList.size()>0;
    }

    /**
     * Builds the outgoing message for this room and recipient, serialises it to JSON with fastjson
     * and hands it to sendText from the socket base class.
     */
    private void sendTextMessage(String content,String localId){
        MessageSendBean messageSendBean=new MessageSendBean();
        messageSendBean.setMessage(content);
        messageSendBean.setMessageType("1");
        messageSendBean.setType("send");
        messageSendBean.setTo(userId);
        messageSendBean.setRoomId(chatId);
        messageSendBean.setLocal_id(localId);
        sendText(JSONObject.toJSONString(messageSendBean));
        // The success toast shows right after handing the text to the socket, without waiting for
        // any reply.
        ToastUtils.textToast(R.string.label_message_has_been_send, ToastUtils.TOAST_LEVEL_SUCCESS);
    }
    /**
     * Offers report and block as a two-item list; the chosen label is matched back to its action.
     */
    public void showMoreDialog(){
        List<String> valueList=new ArrayList<>();
        valueList.add(ViewUtils.getString(R.string.label_report));
        valueList.add(ViewUtils.getString(R.string.label_block));
        ChooseDataDialog chooseDataDialog=new ChooseDataDialog(mActivity,valueList);
        chooseDataDialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
            @Override
            public void onItemDataClick(String value) {
                // Compares the clicked label with the list entries, so index 0 means report and
                // index 1 means block.
                if (value.equals(valueList.get(0))){
                    //report
                    showReportDialog();
                }else if (value.equals(valueList.get(1))){
                    //block
                    blockUser();

                }
            }
        });
        chooseDataDialog.show();
    }
    private void showReportDialog() {
        ReportDialog reportDialog=new ReportDialog(mActivity);
        reportDialog.setOnReportItemClickListener(new ReportDialog.OnReportItemClickListener() {
            @Override
            public void onReportItemClick(int reportType, String message) {
                // The picker is dismissed before the request starts, so only the loading dialog
                // stays on screen while it runs.
                reportDialog.dismiss();
                reportUser(reportType,message);
            }
        });
        reportDialog.show();
    }
    /**
     * Blocks the shown user. The loading dialog opened here is closed on every outcome: server
     * error, success or transport failure.
     */
    private void blockUser(){
        openLoadingDialog();
        blockUserCall=RestClient.blockUser(userId);
        blockUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onError(BaseBean errorBaseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();
                // The event carries the blocked id so other screens listening on the event bus can
                // react.
                EventUtils.post(new BlockUserEvent(userId));
                showBlockSuccessDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The base callback's own failure handling runs before the loading dialog closes.
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }
    /**
     * Confirming the notice also finishes this screen, since the blocked user's ads should no
     * longer be shown.
     */
    private void showBlockSuccessDialog() {
        AlterContentDialog alterContentDialog=new AlterContentDialog(this);
        alterContentDialog.setContent(ViewUtils.getString(R.string.label_block_success_tip));
        alterContentDialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                alterContentDialog.dismiss();
                finish();
            }
        });
        alterContentDialog.show();
    }
    private void showReportSuccessDialog() {
        AlterContentDialog alterContentDialog=new AlterContentDialog(this);
        alterContentDialog.setContent(ViewUtils.getString(R.string.label_report_success_tip));
        alterContentDialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                alterContentDialog.dismiss();
                finish();
            }
        });
        alterContentDialog.show();
    }
    /**
     * Sends the report type and text chosen in the report dialog, using the same loading-dialog
     * and event pattern as blockUser.
     */
    private void reportUser(int reportType, String message) {
        openLoadingDialog();
        reportUserCall= RestClient.reportUser(userId,reportType,message);
        reportUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onError(BaseBean errorBaseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();
                EventUtils.post(new ReportUserEvent(userId));
                showReportSuccessDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });


    }
    /**
     * Writes the same extra keys that getExtraData reads, so the chat screen receives this
     * screen's user, room and profile values unchanged.
     */
    public void goToMessage(){
        Intent intent=new Intent(mActivity, MessageActivity.class);
        intent.putExtra("INTENT_CHAT_USER_ID",userId);
        intent.putExtra("INTENT_CHAT_CHAT_AGE",age);
        intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL",avatar);
        intent.putExtra("INTENT_CHAT_ROOM_ID",chatId);
        intent.putExtra("INTENT_CHAT_CHAT_USER_NAME",username);
        intent.putExtra("INTENT_CHAT_CHAT_GOLD",isGold);
        intent.putExtra("INTENT_CHAT_CHAT_VERIFIED",isVerify);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each call is cancelled only if it was created; cancelling a call that already finished
        // has no effect.
        if (reportUserCall!=null){
            reportUserCall.cancel();
        }
        if (requestMessageCall!=null){
            requestMessageCall.cancel();
        }
        if (blockUserCall!=null){
            blockUserCall.cancel();
        }
    }
}
