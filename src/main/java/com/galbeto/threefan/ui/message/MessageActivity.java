/*
 * Runs one chat conversation with a single peer: history is read from the local database in pages
 * on a worker thread, the HTTP history API is used when the cache has nothing, and then anything
 * newer than the newest cached entry is fetched. Outgoing text, photo and video-call messages are
 * shown at once under a local id and sent as JSON over the websocket that AbsWebSocketActivity
 * provides; onMessageResponse matches the echoes back by that local id and inserts messages from
 * the peer. messageHistoryList is the shared model: index 0 is the newest entry, older pages are
 * appended at its end, and both the adapter and the reversed layout manager read it directly.
 * Video-call status arrives both as websocket "report" frames and as EventBus events, and each
 * path rewrites the matching entry, saves it through MessageDbHelper and refreshes its row.
 */
package com.galbeto.threefan.ui.message;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageHistoryDataBean;
import com.galbeto.threefan.bean.MessageListBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.MessageSendBean;
import com.galbeto.threefan.bean.MessageSenderBean;
import com.galbeto.threefan.bean.UnreadMessageCountBean;
import com.galbeto.threefan.bean.UploadPhotoDataBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.bean.VideoChatTokenBean;
import com.galbeto.threefan.config.MenuItemEnum;
import com.galbeto.threefan.database.MessageCountDbHelper;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.AlterGetCoinsDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ReportDialog;
import com.galbeto.threefan.dialog.ViewMessagePhotoDialog;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.CancelVideoEvent;
import com.galbeto.threefan.event.DeleteMessageEvent;
import com.galbeto.threefan.event.ReceiveNewMessageEvent;
import com.galbeto.threefan.event.RefreshRedPointEvent;
import com.galbeto.threefan.event.RefreshUnreadMessage;
import com.galbeto.threefan.event.RejectVideoEvent;
import com.galbeto.threefan.event.StartVideoEvent;
import com.galbeto.threefan.event.StopVideoEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.message.adapter.MessageHistoryAdapter;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.ui.setting.activity.ContactUsActivity;
import com.galbeto.threefan.ui.videochat.activity.VideoChatActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.GlideEngine;
import com.galbeto.threefan.utils.ImageFileCompressEngine;
import com.galbeto.threefan.utils.MessageUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.DetectDelEventEditText;
import com.galbeto.threefan.view.SoftKeyBoardListener;
import com.galbeto.threefan.websocket.AbsWebSocketActivity;
import com.galbeto.threefan.websocket.ErrorResponse;
import com.galbeto.threefan.websocket.Response;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * The annotation names the layout, and a pull on swipeRefreshLayout calls onRefresh on this class
 * to load older history.
 */
@BindLayoutById(layoutId = "activity_message")
public class MessageActivity extends AbsWebSocketActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private SwipeRefreshLayout swipeRefreshLayout;
    @BindViewById
    private RecyclerView rvMessageList;
    @BindViewById
    private DetectDelEventEditText etContent;
    @BindViewById
    private TextView tvSend;
    @BindViewById
    private ImageView ivAddPhoto;
    @BindViewById
    private ImageView ivMore;
    @BindViewById
    private LinearLayout lnlOption;
    @BindViewById
    private TextView tvDisconnectTip;
    /**
     * Input bar; initUI hides it when the peer id is "1", so that conversation cannot be typed
     * into.
     */
    @BindViewById
    private View rl_bottom;
    /**
     * Shown only for the peer id "1", in place of the input bar.
     */
    @BindViewById
    private TextView tvContact;
    @BindViewById
    private ImageView ivVideoChat;

    /**
     * Newest entry at index 0, older pages appended at the end; the adapter holds this same list,
     * so every change must be followed by a notify call.
     */
    private List<MessageHistoryBean> messageHistoryList;
    private String chatRoomId;
    private String username;
    /**
     * Peer id from the intent. onMessageResponse declares a local with the same name for the
     * signed-in user, so inside that method this value is reached as this.userId.
     */
    private String userId;
    private String avatarUrl;
    private MessageHistoryAdapter mAdapter;
    /**
     * Last photo picked from the camera or the gallery; createImageMessage and uploadPhoto both
     * read it after the handler is triggered.
     */
    private LocalMedia image;
    /**
     * Whether the photo option panel is open; it also decides which icon ivAddPhoto shows.
     */
    private boolean isShowOption;
    private int age;
    /**
     * Calls are kept in fields so that onDestroy can cancel whichever of them are still pending.
     */
    private Call requestMessageCall;
    private Call syncNewestMessageCall;
    private Call deleteMessageCall;
    private Call blockUserCall;
    private Call reportUserCall;
    private Call getVideoChatTokenCall;
    /**
     * Set by getVideoChatToken, sent with the type 7 message and handed to VideoChatActivity when
     * the echo of that message arrives.
     */
    private String videoToken;
    /**
     * Cleared by the first page that shows up, from the cache or from the network, so only that
     * page forces a jump to the newest entry.
     */
    private boolean isFirstLoad = true;
    /**
     * Decides in onRefresh whether the next older page comes from the database or from the server;
     * it is cleared once a cache page comes back short or empty.
     */
    private boolean isCacheHasData;
    /**
     * Page index passed to MessageDbHelper; onRefresh raises it by one before each further cache
     * read.
     */
    private int dbOffset = 0;
    /**
     * Expected full page size: a cache page with fewer rows, e.g. 12, means the cache holds
     * nothing older.
     */
    private static final int DB_OFFSET_SIZE = 20;
    /**
     * what-codes for the handler below, one for a finished cache read and one for a finished photo
     * pick.
     */
    private final int GET_MESSAGE_FROM_CACHE = 1;
    private final int CHOOSE_PHOTO_FROM_GALLERY = 2;
    private boolean showKeyBoard;
    private int isVerify;
    private int isGold;

    /**
     * Created while the activity is built, so its callbacks run on the main thread; the worker
     * thread in requestMessageHistoryFromCache hands its result through here before any view is
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_MESSAGE_FROM_CACHE) {
                // The peer id "1" never uses the cache; its history always comes from the server.
                if ("1".equals(userId)) {
                    isCacheHasData = false;
                    requestMessageHistoryFromNet();
                } else {
                    List<MessageHistoryBean> list = (List<MessageHistoryBean>) msg.obj;
                    if (list != null && list.size() > 0) {
                        // Cached rows are older than anything already shown, so they go to the end
                        // of the list.
                        messageHistoryList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            rvMessageList.scrollToPosition(0);
                        }
                        // A short page ends cache paging, so the next pull to refresh goes to the
                        // server.
                        if (list.size() < DB_OFFSET_SIZE) {
                            isCacheHasData = false;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Once the cached page is on screen, the server is asked for anything
                        // newer than its newest entry.
                        syncNewestMessage();
                    } else {
                        // An empty cache page switches to the server for this and every later
                        // page.
                        isCacheHasData = false;
                        requestMessageHistoryFromNet();
                    }
                }

            } else if (msg.what == CHOOSE_PHOTO_FROM_GALLERY) {
                // Builds and uploads the image message for the photo stored in image by
                // onResultCallbackListener.
                createImageMessage();
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // further here.
            return false;
        }
    });

    @Override
    protected void initUI() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ViewUtils.getColor(R.color.colorPrimary));
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ViewUtils.getBoolean(R.bool.app_has_video)) {
                    if (TextUtils.isEmpty(s.toString())) {
                        ivVideoChat.setVisibility(View.VISIBLE);
                        tvSend.setVisibility(View.GONE);
                    } else {
                        ivVideoChat.setVisibility(View.GONE);
                        tvSend.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivVideoChat.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                }
                lnlOption.setVisibility(View.GONE);
                isShowOption = false;
                ivAddPhoto.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_chat_add));
            }
        });

        // Opens with the keyboard up only when showKeyBoard is true.
        if (showKeyBoard) {
            etContent.requestFocus();
            ScreenUtils.showSoftKeyboard(MessageActivity.this);
        }

        SoftKeyBoardListener.setListener(MessageActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Jumps to the newest message when the keyboard opens, and closes the option panel
                // so the two do not stack.
                rvMessageList.scrollToPosition(0);
                lnlOption.setVisibility(View.GONE);
                isShowOption = false;
                ivAddPhoto.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_chat_add));
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

        // The age is appended only when it is positive and the peer is not "1", e.g. "Ann, 25"; an
        // age of 0 shows the name alone.
        if (age > 0 && !"1".equals(userId)) {
            tvTitle.setText(username + ", " + age);
        } else {
            tvTitle.setText(username);
        }

        // initMessageList must run first: the cache read posts back to the handler, which writes
        // into messageHistoryList and mAdapter.
        initMessageList();
        requestMessageHistoryFromCache();
        // Opening a conversation counts its messages as read.
        updateMessageCount();

        if ("1".equals(userId)) {
            tvContact.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            ivMore.setVisibility(View.GONE);
        } else {
            tvContact.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.VISIBLE);
        }
        if (ViewUtils.getBoolean(R.bool.app_has_video)) {
            ivVideoChat.setVisibility(View.VISIBLE);
        } else {
            ivVideoChat.setVisibility(View.GONE);
        }
        // Needed for the @Subscribe video-call methods; onDestroy unregisters.
        EventUtils.registerEventBus(this);
    }

    /**
     * Stores an unread count of 0 for this peer under the signed-in user, then posts events so the
     * menu red point and the conversation row can refresh.
     */
    private void updateMessageCount() {
        // Without a signed-in user id there is no key for the count row, so nothing is written.
        if (ThreeFanApp.getUserInfo() == null
                || ThreeFanApp.getUserInfo().getData() == null
                || TextUtils.isEmpty(ThreeFanApp.getUserInfo().getData().getUserId())) {
            return;
        }
        UnreadMessageCountBean unreadMessageCountBean = new UnreadMessageCountBean();
        unreadMessageCountBean.setUserId(userId);
        unreadMessageCountBean.setCount(0);
        unreadMessageCountBean.setSelfUserId(ThreeFanApp.getUserInfo().getData().getUserId());
        MessageCountDbHelper.updateMessageCount(unreadMessageCountBean);

        EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
        EventUtils.post(new RefreshUnreadMessage(userId, 0));
    }

    /**
     * read message from cache
     */
    private void requestMessageHistoryFromCache() {
        // The database read runs off the main thread; only the resulting list crosses back,
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MessageHistoryBean> list = MessageDbHelper.getMessageListHistory(chatRoomId, dbOffset);
                Message message = new Message();
                message.what = GET_MESSAGE_FROM_CACHE;
                message.obj = list;
                handler.sendMessage(message);
            }
        }).start();

    }

    private void initMessageList() {
        // reversed layout: position 0 is the newest message at the bottom
        LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, true);
        // Together with the reversed flag, a short history sits against the bottom, next to the
        // input bar.
        manager.setStackFromEnd(true);
        rvMessageList.setLayoutManager(manager);
        messageHistoryList = new ArrayList<>();

        // The peer avatar URL goes to the adapter, which draws the rows.
        mAdapter = new MessageHistoryAdapter(MessageActivity.this, messageHistoryList, avatarUrl);
        mAdapter.setChatItemClickListener(new MessageHistoryAdapter.ChatItemClickListener() {
            @Override
            public void imageLeftItemClick(String url) {
                showViewPhotoDialog(url, false);
            }

            @Override
            public void imageRightItemClick(String url) {
                showViewPhotoDialog(url, true);
            }

            @Override
            public void avatarLeftItemClick() {
                // The peer id "1" has no profile screen to open.
                if ("1".equals(userId)) {
                    return;
                }
                Intent intent = new Intent(mActivity, UserAdActivity.class);
                intent.putExtra("INTENT_CHAT_USER_ID", userId);
                intent.putExtra("INTENT_CHAT_CHAT_AGE", age);
                intent.putExtra("INTENT_CHAT_ROOM_ID", chatRoomId);
                intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", username);
                intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", avatarUrl);
                intent.putExtra("INTENT_CHAT_CHAT_GOLD", isGold);
                intent.putExtra("INTENT_CHAT_CHAT_VERIFIED", isVerify);
                startActivity(intent);
            }

            @Override
            public void contentCallVideo(int position) {
                // Only entries of type 9, the type the cancel paths in this class assign, start a
                // new call, by running the same click path as ivVideoChat, coin check included.
                if (messageHistoryList.get(position).getType() == 9) {
                    ivVideoChat.callOnClick();
                }
            }
        });
        rvMessageList.setAdapter(mAdapter);
        rvMessageList.scrollToPosition(0);
    }

    private void showViewPhotoDialog(String url, boolean isSendByUser) {
        ViewMessagePhotoDialog dialog = new ViewMessagePhotoDialog(mActivity, url, isSendByUser);
        dialog.show();
    }

    /**
     * request message array from http interface
     */
    private void requestMessageHistoryFromNet() {
        // Asks for entries older than the oldest one shown, the last list item; "0" is sent when
        // nothing is loaded yet.
        String listId = "0";
        if (messageHistoryList.size() > 0) {
            listId = messageHistoryList.get(messageHistoryList.size() - 1).getHistoryId();
        }
        // With 0 as the third argument the result is treated as older history and appended;
        // syncNewestMessage passes 1 with the newest id and prepends.
        requestMessageCall = RestClient.getMessageHistory(chatRoomId, listId, 0, userId);
        requestMessageCall.enqueue(new CustomCallBack<MessageHistoryDataBean>() {
            @Override
            public void onSuccess(Call call, MessageHistoryDataBean response) {
                // A null body or null data adds nothing, and only the spinner is stopped.
                if (response != null && response.getData() != null) {
                    messageHistoryList.addAll(response.getData());
                    mAdapter.notifyDataSetChanged();
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        rvMessageList.scrollToPosition(0);
                    }
                    // Each entry is tagged with the signed-in user id and saved, so the next
                    // opening of this conversation can read it from the cache.
                    for (int i = 0; i < response.getData().size(); i++) {
                        response.getData().get(i).setCurrentUserId(ThreeFanApp.getUserInfo().getData().getUserId());
                        MessageDbHelper.saveMessageHistory(response.getData().get(i));
                    }
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
            }

            // The spinner is stopped here, so it is turned off whether the request ends in
            // onSuccess or onError.
            @Override
            public void onFinish(Call<MessageHistoryDataBean> call) {
                super.onFinish(call);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * sync newest message from server after reading cache
     */
    private void syncNewestMessage() {
        // With nothing loaded there is no newest id to ask after.
        if (messageHistoryList.size() == 0) {
            return;
        }
        // Index 0 holds the newest entry, so its id is the lower bound for the request.
        String historyId = messageHistoryList.get(0).getHistoryId();
        syncNewestMessageCall = RestClient.getMessageHistory(chatRoomId, historyId, 1, userId);
        syncNewestMessageCall.enqueue(new CustomCallBack<MessageHistoryDataBean>() {
            @Override
            public void onSuccess(Call call, MessageHistoryDataBean response) {
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    // Newer entries go in front, keeping index 0 the newest, and are also saved to
                    // the cache.
                    messageHistoryList.addAll(0, response.getData());
                    mAdapter.notifyDataSetChanged();
                    rvMessageList.scrollToPosition(0);
                    for (int i = 0; i < response.getData().size(); i++) {
                        response.getData().get(i).setCurrentUserId(ThreeFanApp.getUserInfo().getData().getUserId());
                        MessageDbHelper.saveMessageHistory(response.getData().get(i));
                    }
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Example: while isCacheHasData is true, the second pull reads cache page dbOffset 1;
        // otherwise the server is asked for entries older than the oldest one shown.
        if (isCacheHasData) {
            dbOffset++;
            requestMessageHistoryFromCache();
        } else {
            requestMessageHistoryFromNet();
        }
    }

    @Override
    public void onMessageResponse(Response response) {
        // Every frame is first read as MessageBaseBean to look at its type, then cast to
        // MessageReceiveBean for the "send" and "report" cases.
        MessageBaseBean baseBean = (MessageBaseBean) response.getResponseEntity();
        // Signed-in user's id; the peer id is this.userId in this method.
        String userId = ThreeFanApp.getUserInfo().getData().getUserId();
        if (baseBean == null) {
            return;
        }
        // A "send" frame is one of three things: the echo of the user's own message, a message
        // from this peer, or a message from someone else that only bumps an unread count.
        if ("send".equals(baseBean.getType())) {
            MessageReceiveBean messageReceiveBean = (MessageReceiveBean) response.getResponseEntity();
            MessageListBean messageListBean = MessageUtils.getMessageListFromReceive(messageReceiveBean);
            // Own messages come back with the sender's id in from; they are matched to the pending
            // entry by local id.
            if (messageReceiveBean.getFrom().equals(userId)) {
                // send message success
                MessageHistoryBean messageHistoryBean = MessageUtils.getMessageHistoryFromReceive(messageReceiveBean);
                boolean isFind = false;
                int position = 0;
                for (int i = 0; i < messageHistoryList.size(); i++) {
                    if (messageHistoryBean.getLocal_id().equals(messageHistoryList.get(i).getLocal_id())) {
                        isFind = true;
                        position = i;
                        break;
                    }
                }
                if (isFind) {
                    // photo message need to update data
                    if (messageReceiveBean.getMessageType() == 2 || messageReceiveBean.getMessageType() == 3) {
                        // Only photo echoes change a found entry: its spinner is hidden and the
                        // server copy is saved. A found text echo changes nothing in the list.
                        messageHistoryList.get(position).setShowLoading(false);
                        // The echo carries no local file path, so the path of the shown entry is
                        // copied onto the bean before it goes to the database.
                        messageHistoryBean.setLocalUrl(messageHistoryList.get(position).getLocalUrl());
                        MessageDbHelper.updateMessageHistory(messageHistoryBean);
                        // just refresh loading state
                        mAdapter.notifyItemChanged(position, MessageHistoryAdapter.TYPE_REFRESH_LOADING);
                    }
                } else {
                    // An own message with no pending entry on this screen is inserted as newest.
                    messageHistoryList.add(0, messageHistoryBean);
                    mAdapter.notifyItemInserted(0);
                    rvMessageList.scrollToPosition(0);
                }
                // The conversation-list event gets this screen's peer name and avatar, since an
                // own echo names the user as sender.
                messageListBean.setUsername(username);
                messageListBean.setAvatar(avatarUrl);
                EventUtils.post(new ReceiveNewMessageEvent(messageListBean));

                // For the type 7 message sent by sendVideoChatMessage, the entry gets the server
                // message id so that later reports and video events, which match by message id,
                // can find it.
                if (messageReceiveBean.getMessageType() == 7) {
                    // update localid to messageid
                    for (int i = 0; i < messageHistoryList.size(); i++) {
                        if (messageHistoryList.get(i).getLocal_id().equals(messageReceiveBean.getLocalId())) {
                            messageHistoryList.get(i).setMessageId(messageReceiveBean.getMessageId());
                            break;
                        }
                    }

                    // Opens the call screen as caller, with the peer, the token fetched before
                    // sending and the server message id.
                    Intent intent = new Intent(mActivity, VideoChatActivity.class);
                    intent.putExtra("INTENT_CHAT_USER_ID", this.userId);
                    intent.putExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", true);
                    intent.putExtra("INTENT_CHAT_VIDEO_TOKEN", videoToken);
                    intent.putExtra("INTENT_CHAT_LOCAL_MESSAGE_ID", messageReceiveBean.getMessageId());
                    intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", username);
                    intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", avatarUrl);
                    intent.putExtra("INTENT_CHAT_CHAT_AGE", age);
                    startActivity(intent);
                }
            } else if (messageReceiveBean.getFrom().equals(this.userId)) {
                // other user send message
                MessageHistoryBean messageHistoryBean = MessageUtils.getMessageHistoryFromReceive(messageReceiveBean);
                // A message from this peer goes in as newest.
                messageHistoryList.add(0, messageHistoryBean);
                mAdapter.notifyItemInserted(0);
                rvMessageList.scrollToPosition(0);
                messageListBean.setUsername(username);
                messageListBean.setAvatar(avatarUrl);
                EventUtils.post(new ReceiveNewMessageEvent(messageListBean));
            } else if (!messageReceiveBean.getFrom().equals(this.userId)) {
                // receive new message from other users
                UnreadMessageCountBean unreadMessageCountBean = new UnreadMessageCountBean();
                unreadMessageCountBean.setUserId(messageListBean.getUserId());
                List<UnreadMessageCountBean> list = MessageCountDbHelper.getMessageCountById(messageListBean.getUserId(), ThreeFanApp.getUserInfo().getData().getUserId());
                // Example: a stored count of 3 for that sender is saved as 4; with no stored row
                // it becomes 1.
                int count = 1;
                if (list != null && list.size() > 0) {
                    count += list.get(0).getCount();
                }
                unreadMessageCountBean.setCount(count);
                unreadMessageCountBean.setSelfUserId(ThreeFanApp.getUserInfo().getData().getUserId());
                // The new total is saved, carried in the event, and followed by a red point
                // refresh for the message menu.
                MessageCountDbHelper.saveMessageCount(unreadMessageCountBean);
                messageListBean.setLocalNewCount(count);
                messageListBean.setUsername(messageReceiveBean.getFromUsername());
                messageListBean.setAvatar(messageReceiveBean.getAvatar());
                EventUtils.post(new ReceiveNewMessageEvent(messageListBean));

                EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
            }
        } else if ("report".equals(baseBean.getType())) {
            // A "report" frame updates the status of a video-call entry already in the list.
            MessageReceiveBean messageReceiveBean = (MessageReceiveBean) response.getResponseEntity();
            // Returns unless the action is one of the three call actions and the sender is either
            // this peer or the signed-in user; frames with an empty sender are dropped too.
            if (!("start_video_chat".equals(messageReceiveBean.getAction())
                    || "reject_video_chat".equals(messageReceiveBean.getAction())
                    || "cancel_video_chat".equals(messageReceiveBean.getAction()))
                    || TextUtils.isEmpty(messageReceiveBean.getFrom())
                    || !(messageReceiveBean.getFrom().equals(this.userId)
                    || messageReceiveBean.getFrom().equals(userId))) {
                return;
            }
            // Matched by server message id; a report with an empty id matches nothing.
            for (int i = 0; i < messageHistoryList.size(); i++) {
                if (!TextUtils.isEmpty(messageReceiveBean.getMessageId())
                        && messageReceiveBean.getMessageId().equals(messageHistoryList.get(i).getMessageId())) {
                    if ("reject_video_chat".equals(messageReceiveBean.getAction())) {
                        // A decline also shows the reject dialog. Type 8 is used for declined and
                        // ended calls, and type 9 for canceled ones.
                        messageHistoryList.get(i).setMessage("[Call declined by user]");
                        messageHistoryList.get(i).setType(8);
                        showRejectDialog();
                    } else if ("cancel_video_chat".equals(messageReceiveBean.getAction())) {
                        messageHistoryList.get(i).setMessage("[Call canceled by caller]");
                        messageHistoryList.get(i).setType(9);
                    } else {
                        messageHistoryList.get(i).setMessage("[Ended video call]");
                        messageHistoryList.get(i).setType(8);
                    }
                    // The new status is saved so that the cache shows it too.
                    MessageDbHelper.updateMessageHistory(messageHistoryList.get(i));
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onSendMessageError(ErrorResponse errorResponse) {

    }


    /**
     * when others reject the video call ,show a reject dialog
     */
    private void showRejectDialog() {
        AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_message_reject_tip));
        dialog.show();
    }

    @Override
    @OnClickEvent(ids = {"ivClose", "tvSend", "ivAddPhoto", "tvCamera", "tvGalley", "ivMore", "tvDisconnectTip",
            "tvContact", "ivVideoChat"})
    public void onClick(View v) {
        // Send, photo and video actions are gated: sending text and opening the photo panel need
        // isCanSendMessage, and calls need enough coins.
        int id = v.getId();
        if (R.id.ivClose == id) {
            finish();
        } else if (R.id.tvSend == id) {
            if (isCanSendMessage()) {
                createTextMessage();
                // The box is cleared only after createTextMessage has read it.
                etContent.setText("");
            } else {
                goToUpgrade();
            }
        } else if (R.id.ivAddPhoto == id) {
            if (isCanSendMessage()) {
                // Toggles between the photo panel and the keyboard, swapping the icon so it shows
                // the mode it will switch to.
                if (!isShowOption) {
                    lnlOption.setVisibility(View.VISIBLE);
                    ScreenUtils.hideSoftKeyboardIfShow(MessageActivity.this);
                    isShowOption = true;
                    ivAddPhoto.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_chat_keyboard));
                } else {
                    lnlOption.setVisibility(View.GONE);
                    ScreenUtils.showSoftKeyboard(MessageActivity.this);
                    etContent.requestFocus();
                    isShowOption = false;
                    ivAddPhoto.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_chat_add));
                }
            } else {
                goToUpgrade();
            }
        } else if (R.id.tvCamera == id) {
            // Camera and gallery results both go to onResultCallbackListener after compression.
            PictureSelector.create(mActivity)
                    .openCamera(SelectMimeType.ofImage())
                    .setCompressEngine(new ImageFileCompressEngine())
                    .forResult(onResultCallbackListener);
        } else if (R.id.tvGalley == id) {
            // Single selection with direct return, so one tap hands back one picked image.
            PictureSelector.create(mActivity)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectionMode(1)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .isDirectReturnSingle(true)
                    .setCompressEngine(new ImageFileCompressEngine())
                    .forResult(onResultCallbackListener);
        } else if (R.id.ivMore == id) {
            openMoreDialog();
        } else if (R.id.tvDisconnectTip == id) {
            reconnectMessage();
        } else if (R.id.tvContact == id) {
            // contact us
            startActivity(new Intent(MessageActivity.this, ContactUsActivity.class));
        } else if (R.id.ivVideoChat == id) {
            // The coin balance must be strictly above the call cost: with a cost of 10, a balance
            // of 10 opens the get-coins dialog.
            if (ThreeFanApp.getUserInfo().getData().getCoins() > ThreeFanApp.getUserInfo().getData().getVideoChatCfg().getCost()) {
                getVideoChatToken();
            } else {
                showGetCoinsDialog();
            }
        }
    }

    private void showGetCoinsDialog() {
        AlterGetCoinsDialog dialog = new AlterGetCoinsDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_message_get_coins_tip));
        dialog.show();
    }

    /**
     * Fetches a call token behind a loading dialog; only a response with data goes on to send the
     * call message.
     */
    private void getVideoChatToken() {
        openLoadingDialog();
        getVideoChatTokenCall = RestClient.getVideoChatToken();
        getVideoChatTokenCall.enqueue(new CustomCallBack<VideoChatTokenBean>() {
            @Override
            public void onFinish(Call call) {
                super.onFinish(call);
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(Call<VideoChatTokenBean> call, VideoChatTokenBean response) {
                if (response != null && response.getData() != null) {
                    videoToken = response.getData().getToken();
                    sendVideoChatMessage();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {

            }
        });
    }

    /**
     * Sends the call invite as type 7 with placeholder text and the token; no list entry is made
     * here, since the echo in onMessageResponse inserts it and then opens the call screen.
     */
    private void sendVideoChatMessage() {
        MessageSendBean sendBean = new MessageSendBean();
        sendBean.setMessage("[Missed video call]");
        sendBean.setMessageType("7");
        sendBean.setType("send");
        sendBean.setTo(userId);
        sendBean.setRoomId(chatRoomId);
        sendBean.setToken(videoToken);
        // Local id is the current timestamp string followed by the user's own id, the same scheme
        // as the text and photo messages.
        String localId = TimeUtils.getTimeStamp(System.currentTimeMillis()) + ThreeFanApp.getUserInfo().getData().getUserId();
        sendBean.setLocal_id(localId);
        sendText(JSONObject.toJSONString(sendBean));
    }

    /**
     * reconnect when network is disconnect
     */
    private void reconnectMessage() {
        // Service not bound: create it; bound and connected: hide the tip; bound but disconnected:
        // reconnect. onConnected hides the tip once the link is back.
        if (mConnectManager.isWebSocketServiceBindSuccess()) {
            if (mConnectManager.isConnected()) {
                tvDisconnectTip.setVisibility(View.GONE);
            } else {
                mConnectManager.reconnect();
            }
        } else {
            mConnectManager.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the link each time the screen returns to the foreground.
        reconnectMessage();
    }

    /**
     * open more option dialog,include delete message、report user、block user
     */
    private void openMoreDialog() {
        List<String> list = new ArrayList<>();
        list.add(ViewUtils.getString(R.string.label_delete));
        list.add(ViewUtils.getString(R.string.label_report));
        list.add(ViewUtils.getString(R.string.label_block));
        ChooseDataDialog dialog = new ChooseDataDialog(mActivity, list);
        dialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
            @Override
            public void onItemDataClick(String data) {
                // Choices are matched by their label text: the first is delete, the second report,
                // and anything else is block.
                if (data.equals(list.get(0))) {
                    deleteMessage();
                } else if (data.equals(list.get(1))) {
                    showReportDialog();
                } else {
                    blockUser();
                }
            }
        });
        dialog.show();
    }

    private void showReportDialog() {
        ReportDialog dialog = new ReportDialog(MessageActivity.this);
        dialog.setOnReportItemClickListener(new ReportDialog.OnReportItemClickListener() {
            @Override
            public void onReportItemClick(int type, String reason) {
                // The report dialog is dismissed before the request starts.
                dialog.dismiss();
                reportUser(type, reason);
            }
        });
        dialog.show();
    }

    /**
     * Sends the report behind a loading dialog that closes on success, error or failure; only
     * success shows the confirmation.
     */
    private void reportUser(int type, String reason) {
        openLoadingDialog();
        reportUserCall = RestClient.reportUser(userId, type, reason);
        reportUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                closeLoadingDialog();
                showReportSuccessDialog();
            }

            @Override
            public void onError(BaseBean errorBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                closeLoadingDialog();
            }
        });
    }

    private void showReportSuccessDialog() {
        AlterContentDialog dialog = new AlterContentDialog(MessageActivity.this);
        dialog.setContent(ViewUtils.getString(R.string.report_success_tip));
        dialog.show();
    }

    /**
     * delete all message
     */
    private void deleteMessage() {
        // Deletes the conversation on the server; on success other screens are told through
        // DeleteMessageEvent and this screen closes.
        openLoadingDialog();
        deleteMessageCall = RestClient.deleteMessage(userId);
        deleteMessageCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                closeLoadingDialog();
                EventUtils.post(new DeleteMessageEvent(userId));
                finish();
            }

            @Override
            public void onError(BaseBean errorBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                closeLoadingDialog();
            }
        });
    }

    /**
     * block user
     */
    private void blockUser() {
        openLoadingDialog();
        // On success BlockUserEvent is posted, then a dialog whose confirm button closes this
        // screen.
        blockUserCall = RestClient.blockUser(userId);
        blockUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                closeLoadingDialog();
                EventUtils.post(new BlockUserEvent(userId));
                showBlockSuccessDialog();
            }

            @Override
            public void onError(BaseBean errorBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                closeLoadingDialog();
            }
        });
    }

    private void showBlockSuccessDialog() {
        AlterContentDialog dialog = new AlterContentDialog(MessageActivity.this);
        dialog.setContent(ViewUtils.getString(R.string.label_block_success_tip));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Opens payment when sending is not allowed.
     */
    private void goToUpgrade() {
        Intent intent = new Intent(MessageActivity.this, PaymentActivity.class);
        startActivity(intent);
    }

    /**
     * create text message and send it through the websocket
     */
    private void createTextMessage() {
        // An empty box sends nothing.
        String message = etContent.getText().toString();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        MessageHistoryBean messageHistoryBean = new MessageHistoryBean();
        messageHistoryBean.setChatroomId(chatRoomId);
        messageHistoryBean.setMessage(message);
        // The parsed timestamp becomes the entry's creation time until the server copy replaces
        // it.
        messageHistoryBean.setCreated(Long.parseLong(TimeUtils.getTimeStamp(System.currentTimeMillis())));
        messageHistoryBean.setType(1);
        // Sender data comes from the signed-in user, so the row is drawn as an own message.
        MessageSenderBean senderBean = new MessageSenderBean();
        UserDetailBean.UserDetailDataBean data = ThreeFanApp.getUserInfo().getData();
        senderBean.setName(data.getUsername());
        senderBean.setUserId(data.getUserId());
        senderBean.setAvatar(data.getAvatar());
        senderBean.setGender(data.getGender().getValue());
        messageHistoryBean.setSender(senderBean);
        String localId = TimeUtils.getTimeStamp(System.currentTimeMillis()) + ThreeFanApp.getUserInfo().getData().getUserId();
        messageHistoryBean.setLocal_id(localId);
        // The entry is shown before sending; the echo then finds it by local id.
        messageHistoryList.add(0, messageHistoryBean);

        mAdapter.notifyItemInserted(0);
        rvMessageList.scrollToPosition(0);

        sendTextMessage(message, messageHistoryBean.getLocal_id());

    }

    private void sendTextMessage(String message, String localId) {
        MessageSendBean sendBean = new MessageSendBean();
        sendBean.setMessage(message);
        sendBean.setMessageType("1");
        sendBean.setType("send");
        sendBean.setTo(userId);
        sendBean.setRoomId(chatRoomId);
        sendBean.setLocal_id(localId);
        sendText(JSONObject.toJSONString(sendBean));
    }

    /**
     * create image message
     */
    private void createImageMessage() {
        // Builds a pending photo entry with a spinner from the picked file, then uploads it; the
        // websocket send happens only after the upload succeeds.
        MessageHistoryBean messageHistoryBean = new MessageHistoryBean();
        messageHistoryBean.setChatroomId(chatRoomId);
        messageHistoryBean.setMessage("[Image]");
        messageHistoryBean.setCreated(Long.parseLong(TimeUtils.getTimeStamp(System.currentTimeMillis())));
        messageHistoryBean.setType(2);
        // The compressed file is preferred; the real path is used when no compressed path exists.
        String localUrl = image.getCompressPath();
        if (TextUtils.isEmpty(localUrl)) {
            localUrl = image.getRealPath();
        }
        messageHistoryBean.setLocalUrl(localUrl);
        MessageSenderBean senderBean = new MessageSenderBean();
        UserDetailBean.UserDetailDataBean data = ThreeFanApp.getUserInfo().getData();
        senderBean.setAvatar(data.getAvatar());
        senderBean.setUserId(data.getUserId());
        messageHistoryBean.setSender(senderBean);
        // create messagehistory bean,show loading view
        messageHistoryBean.setLocalData(true);
        messageHistoryBean.setShowLoading(true);
        String localId = TimeUtils.getTimeStamp(System.currentTimeMillis()) + ThreeFanApp.getUserInfo().getData().getUserId();
        messageHistoryBean.setLocal_id(localId);
        messageHistoryList.add(0, messageHistoryBean);

        mAdapter.notifyItemInserted(0);
        rvMessageList.scrollToPosition(0);

        // The shown entry itself goes to uploadPhoto, so the upload callbacks can update or remove
        // exactly this row.
        uploadPhoto(messageHistoryBean, messageHistoryBean.getLocal_id());
    }

    /**
     * upload photo
     */
    private void uploadPhoto(MessageHistoryBean messageHistoryBean, String localId) {
        // Same file choice as createImageMessage, so the uploaded file is the one shown in the
        // list.
        String url = image.getCompressPath();
        if (TextUtils.isEmpty(url)) {
            url = image.getRealPath();
        }
        Call call = RestClient.uploadAttachment(url);
        call.enqueue(new CustomCallBack<UploadPhotoDataBean>() {
            @Override
            public void onSuccess(Call call, UploadPhotoDataBean response) {
                // The uploaded URL is written onto the displayed entry before the websocket send.
                // The echo handler keeps the entry's local file path as the local URL for the cache.
                messageHistoryBean.setUrl(response.getData().getUrl());
                messageHistoryBean.setMessage("[Photo]");
                // The server attachment id and URL go out over the websocket under the entry's
                // local id.
                sendImageMessage(response, localId);
            }

            // A failed upload sends nothing: the pending entry leaves the list and the user is told.
            @Override
            public void onError(BaseBean errorBean) {
                // The pending entry is removed by reference from the list.
                messageHistoryList.remove(messageHistoryBean);
                mAdapter.notifyDataSetChanged();
                ToastUtils.textToast(R.string.label_photo_not_sent);
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                messageHistoryList.remove(messageHistoryBean);
                mAdapter.notifyDataSetChanged();
                ToastUtils.textToast(R.string.label_photo_not_sent);
            }
        });
    }

    /**
     * send picture message
     */
    private void sendImageMessage(UploadPhotoDataBean response, String localId) {
        MessageSendBean sendBean = new MessageSendBean();
        sendBean.setMessageType("2");
        sendBean.setType("send");
        sendBean.setTo(userId);
        sendBean.setRoomId(chatRoomId);
        sendBean.setAttachId(response.getData().getAttachId());
        sendBean.setAttachUrl(response.getData().getUrl());
        sendBean.setLocal_id(localId);
        sendBean.setMessage("[Image]");
        sendText(JSONObject.toJSONString(sendBean));
    }

    /**
     * Camera and gallery both end here; only the first result is used, and a cancel does nothing.
     */
    private OnResultCallbackListener onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (result != null && result.size() > 0) {
                image = result.get(0);
                // The pick is handed to the handler rather than handled here.
                handler.sendEmptyMessage(CHOOSE_PHOTO_FROM_GALLERY);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void getExtraData() {
        // initUI and the rest read these values, so they must be set first. Missing int extras
        // default to 0, which hides the age in the title.
        super.getExtraData();
        username = getIntent().getStringExtra("INTENT_CHAT_CHAT_USER_NAME");
        chatRoomId = getIntent().getStringExtra("INTENT_CHAT_ROOM_ID");
        userId = getIntent().getStringExtra("INTENT_CHAT_USER_ID");
        avatarUrl = getIntent().getStringExtra("INTENT_CHAT_CHAT_AVATAR_URL");
        age = getIntent().getIntExtra("INTENT_CHAT_CHAT_AGE", 0);
        isVerify = getIntent().getIntExtra("INTENT_CHAT_CHAT_VERIFIED", 0);
        isGold = getIntent().getIntExtra("INTENT_CHAT_CHAT_GOLD", 0);
    }

    /**
     * Subscribed users can always send. Others can send only once the loaded list holds an entry
     * of type 1, 2 or 3, e.g. an empty conversation opens payment instead.
     */
    private boolean isCanSendMessage() {
        if (ThreeFanApp.getUserInfo().getData().getSubscribe() == 1) {
            return true;
        }
        boolean isCanSend = false;
        for (int i = 0; i < messageHistoryList.size(); i++) {
            if (messageHistoryList.get(i).getType() == 1
                    || messageHistoryList.get(i).getType() == 2
                    || messageHistoryList.get(i).getType() == 3) {
                isCanSend = true;
            }
        }
        return isCanSend;
    }

    @Subscribe
    public void rejectVideoEvent(RejectVideoEvent event) {
        if (event == null) {
            return;
        }
        if (!userId.equals(event.userId)) {
            return;
        }
        for (int i = 0; i < messageHistoryList.size(); i++) {
            if (event.messageId.equals(messageHistoryList.get(i).getMessageId())) {
                messageHistoryList.get(i).setType(8);
                messageHistoryList.get(i).setMessage("[Declined]");
                MessageDbHelper.updateMessageHistory(messageHistoryList.get(i));
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe
    public void startVideoEvent(StartVideoEvent event) {
        if (event == null) {
            return;
        }
        if (!userId.equals(event.userId)) {
            return;
        }
        for (int i = 0; i < messageHistoryList.size(); i++) {
            if (event.messageId.equals(messageHistoryList.get(i).getMessageId())) {
                messageHistoryList.get(i).setType(8);
                messageHistoryList.get(i).setMessage("[Ended video call]");
                MessageDbHelper.updateMessageHistory(messageHistoryList.get(i));
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe
    public void stopVideoEvent(StopVideoEvent event) {
        if (event == null) {
            return;
        }
        if (!userId.equals(event.userId)) {
            return;
        }
        for (int i = 0; i < messageHistoryList.size(); i++) {
            if (event.messageId.equals(messageHistoryList.get(i).getMessageId())) {
                messageHistoryList.get(i).setType(8);
                messageHistoryList.get(i).setMessage("Duration: " + TimeUtils.transformSecond(event.duration));
                messageHistoryList.get(i).setDuration(event.duration);
                MessageDbHelper.updateMessageHistory(messageHistoryList.get(i));
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe
    public void cancelVideoEvent(CancelVideoEvent event) {
        if (event == null) {
            return;
        }
        if (!userId.equals(event.userId)) {
            return;
        }
        for (int i = 0; i < messageHistoryList.size(); i++) {
            if (event.messageId.equals(messageHistoryList.get(i).getMessageId())) {
                messageHistoryList.get(i).setType(9);
                if (event.isCancelBySelf) {
                    messageHistoryList.get(i).setMessage("[Canceled]");
                } else {
                    messageHistoryList.get(i).setMessage("[Call wasn't answered]");
                }
                MessageDbHelper.updateMessageHistory(messageHistoryList.get(i));
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        tvDisconnectTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected() {
        super.onConnected();
        tvDisconnectTip.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestMessageCall != null) {
            requestMessageCall.cancel();
        }
        if (syncNewestMessageCall != null) {
            syncNewestMessageCall.cancel();
        }
        if (deleteMessageCall != null) {
            deleteMessageCall.cancel();
        }
        if (blockUserCall != null) {
            blockUserCall.cancel();
        }
        if (reportUserCall != null) {
            reportUserCall.cancel();
        }
        if (getVideoChatTokenCall != null) {
            getVideoChatTokenCall.cancel();
        }
        EventUtils.unregisterEventBus(this);
    }
}
