package com.galbeto.threefan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageHistoryDataBean;
import com.galbeto.threefan.bean.MessageListBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.NoticeDataBean;
import com.galbeto.threefan.bean.UnreadMessageCountBean;
import com.galbeto.threefan.config.MenuItemEnum;
import com.galbeto.threefan.database.MessageCountDbHelper;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.event.ChangeMenuEvent;
import com.galbeto.threefan.event.LogOutEvent;
import com.galbeto.threefan.event.ReceiveNewMessageEvent;
import com.galbeto.threefan.event.RefreshNewPointEvent;
import com.galbeto.threefan.event.RefreshRedPointEvent;
import com.galbeto.threefan.event.RefreshTokenEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.fragment.AdFragment;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.ui.message.MessageListFragment;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.ui.search.SearchFragment;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.ui.videochat.activity.VideoWaitingActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.MessageUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.websocket.AbsWebSocketActivity;
import com.galbeto.threefan.websocket.ErrorResponse;
import com.galbeto.threefan.websocket.Response;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import retrofit2.Call;

/**
 * The main screen that the splash, sign-in and sign-up screens open: the ads, search, messages and
 * me tabs over one bottom bar. It stays on the socket while other screens are on top, counts the
 * messages no open chat shows, and answers incoming video calls.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends AbsWebSocketActivity {

    @BindViewById
    private View vMessagePoint;

    private final int[] navIds = {R.id.ivNavAd, R.id.ivNavSearch, R.id.ivNavMessage, R.id.ivNavMe};
    private final Fragment[] fragments = new Fragment[navIds.length];

    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        // The Me tab is added first and hidden at once: its profile loads meanwhile, so its photo
        // prompt (on the first hidden-state change after the load) comes when the tab shows.
        selectTab(R.id.ivNavMe);
        selectTab(R.id.ivNavAd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestRedPoints();
    }

    @Override
    @OnClickEvent(ids = {"ivNavAd", "ivNavSearch", "ivNavMessage", "ivNavMe"})
    public void onClick(View v) {
        selectTab(v.getId());
    }

    /**
     * A tab's fragment is added the first time it is chosen (or found again after a re-creation); the
     * other tabs are hidden.
     */
    private void selectTab(int navId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < navIds.length; i++) {
            boolean selected = navIds[i] == navId;
            findViewById(navIds[i]).setSelected(selected);
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (selected && fragments[i] == null) {
                if (i == 0) {
                    fragments[i] = new AdFragment();
                } else if (i == 1) {
                    fragments[i] = new SearchFragment();
                } else if (i == 2) {
                    fragments[i] = new MessageListFragment();
                } else {
                    fragments[i] = new ProfileFragment();
                }
                transaction.add(R.id.flMainContent, fragments[i], "tab" + i);
            } else if (fragments[i] != null) {
                if (selected) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * New likes into ThreeFanApp, and the messages that came while offline into the chat cache and
     * the unread counts.
     */
    private void requestRedPoints() {
        RestClient.getNewPoint().enqueue(new CustomCallBack<NoticeDataBean>() {
            @Override
            public void onSuccess(Call<NoticeDataBean> call, NoticeDataBean response) {
                if (response.getData() == null) {
                    return;
                }
                ThreeFanApp.setNumberDataBean(response.getData());
                EventUtils.post(new RefreshNewPointEvent());
                EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
            }

            @Override
            public void onError(BaseBean baseBean) {
            }
        });
        RestClient.getNewMessage().enqueue(new CustomCallBack<MessageHistoryDataBean>() {
            @Override
            public void onSuccess(Call<MessageHistoryDataBean> call, MessageHistoryDataBean response) {
                if (response.getData() == null || response.getData().isEmpty()) {
                    return;
                }
                for (MessageHistoryBean message : response.getData()) {
                    message.setCurrentUserId(selfId());
                    MessageDbHelper.saveMessageHistory(message);
                    if (message.getSender() != null && !selfId().equals(message.getSender().getUserId())) {
                        addUnread(message.getSender().getUserId());
                    }
                }
                EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
            }

            @Override
            public void onError(BaseBean baseBean) {
            }
        });
    }

    private static String selfId() {
        return ThreeFanApp.getUserInfo().getData().getUserId();
    }

    /**
     * One more unread message from userId; returns the new count.
     */
    private static int addUnread(String userId) {
        List<UnreadMessageCountBean> list = MessageCountDbHelper.getMessageCountById(userId, selfId());
        UnreadMessageCountBean bean = new UnreadMessageCountBean();
        bean.setUserId(userId);
        bean.setSelfUserId(selfId());
        bean.setCount(list.isEmpty() ? 1 : list.get(0).getCount() + 1);
        MessageCountDbHelper.saveMessageCount(bean);
        return bean.getCount();
    }

    @Override
    public void onMessageResponse(Response response) {
        MessageBaseBean baseBean = (MessageBaseBean) response.getResponseEntity();
        if (baseBean == null || !"send".equals(baseBean.getType())) {
            return;
        }
        MessageReceiveBean receive = (MessageReceiveBean) baseBean;
        if (receive.getFrom() == null || receive.getFrom().equals(selfId())) {
            return;
        }
        if (receive.getMessageType() == 7) {
            Intent intent = new Intent(this, VideoWaitingActivity.class);
            intent.putExtra("INTENT_CHAT_USER_ID", receive.getFrom());
            intent.putExtra("INTENT_CHAT_ROOM_ID", receive.getRoomId());
            intent.putExtra("INTENT_CHAT_LOCAL_MESSAGE_ID", receive.getMessageId());
            intent.putExtra("INTENT_CHAT_VIDEO_TOKEN", receive.getToken());
            startActivity(intent);
        }
        // An open chat shows or counts every message itself.
        for (Activity activity : ThreeFanApp.activityStack) {
            if (activity instanceof MessageActivity) {
                return;
            }
        }
        MessageListBean row = MessageUtils.getMessageListFromReceive(receive);
        row.setLocalNewCount(addUnread(receive.getFrom()));
        EventUtils.post(new ReceiveNewMessageEvent(row));
        EventUtils.post(new RefreshRedPointEvent(MenuItemEnum.MESSAGE));
    }

    @Override
    public void onSendMessageError(ErrorResponse error) {
    }

    @Subscribe
    public void changeMenu(ChangeMenuEvent event) {
        selectTab(event.menuId);
    }

    /**
     * The messages tab's point: new likes or unread messages.
     */
    @Subscribe
    public void refreshRedPoint(RefreshRedPointEvent event) {
        if (event.menuItem != MenuItemEnum.MESSAGE || ThreeFanApp.getUserInfo().getData() == null) {
            return;
        }
        boolean show = ThreeFanApp.getNumberPointBean().getNewLikedme() > 0
                || MessageCountDbHelper.getMessageCountTotal(selfId()) > 0;
        vMessagePoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The session cannot be renewed: the stored user is cleared and sign-in opens.
     */
    @Subscribe
    public void logOut(LogOutEvent event) {
        ThreeFanApp.getUserInfo().setToken(null);
        ThreeFanApp.getUserInfo().setData(null);
        ThreeFanApp.saveUserInfo(null);
        ThreeFanApp.removeActivities();
        startActivity(new Intent(ThreeFanApp.getInstance(), SignInActivity.class));
        FilterUtils.getInstance().clearFilterBean();
    }

    /**
     * A socket that dropped with the old token opens again with the new one.
     */
    @Subscribe
    public void refreshToken(RefreshTokenEvent event) {
        reconnect();
    }

    @Override
    protected void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }
}
