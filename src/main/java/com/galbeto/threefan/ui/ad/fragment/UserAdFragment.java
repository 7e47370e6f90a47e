/*
 * Shows one user's ads as a paged vertical list on top of DataLoadFragment. That base class is
 * expected to fetch pages through getRequestCall, reset the list through onRefreshSuccess and
 * append pages through setDatas, with lastId as the paging cursor. Owner mode means userId matches
 * the logged-in user's id. It picks the adapter variant and hides More in the photo viewer. On an
 * empty list the owner gets a custom empty view, while other users' empty lists query the invite
 * state. Clicks drive invite, chat, like and video, and publish or edit events refresh the list
 * while EventBus is registered.
 */
package com.galbeto.threefan.ui.ad.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.AdListBean;
import com.galbeto.threefan.bean.AdListEmptyDataBean;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.SearchListBean;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.LookPhotoDialog;
import com.galbeto.threefan.event.EditAdSuccessEvent;
import com.galbeto.threefan.event.PublishAdEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.AdDetailActivity;
import com.galbeto.threefan.ui.ad.activity.EditAdActivity;
import com.galbeto.threefan.ui.ad.activity.PublishAdActivity;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.ad.adapter.AdUserAdapter;
import com.galbeto.threefan.ui.dataload.DataLoadFragment;
import com.galbeto.threefan.ui.dataload.SpaceItemDecoration;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.GifView;
import com.galbeto.threefan.view.ProgressView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class UserAdFragment extends DataLoadFragment<AdListBean> {
    @BindViewById
    private View lnlBottom;
    @BindViewById
    private RecyclerView mRecyclerView;
    @BindViewById
    private ProgressView mProgressCombineView;
    @BindViewById
    private SmartRefreshLayout mSmartRefreshLayout;
    @BindViewById
    private TextView tvInvite, tvEmptyContent;
    @BindViewById
    private ImageView ivLike;
    @BindViewById
    private GifView mAdLikeGif;
    @BindViewById
    private View ivVideo;
    /**
     * Whose ads are listed; also compared with the logged-in user's id to decide owner mode. Set
     * it before the first request, since getRequestCall and getAdapter read it, and the refresh
     * and delete result paths call equals on it directly.
     */
    private String userId;
    /**
     * Kept so onDestroy can cancel a pending invite request.
     */
    private Call invitedUserAdCall;
    /**
     * Kept so onDestroy can cancel a pending delete request.
     */
    private Call deleteAdCall;
    private Call getEmptyAdCall;
    private AdUserAdapter adapter;
    /**
     * When true, tapping an ad's content does not open its detail page, and lnlBottom is shown
     * after a refresh.
     */
    private boolean isFromSearch = false;
    /**
     * Profile of the user whose ads are shown; it sets the initial like icon and fills the chat
     * extras, and when null both are skipped.
     */
    private SearchListBean currentAdBean;
    /**
     * Receives taps on the video button; when null the tap does nothing.
     */
    private OnSendVideoListener onSendVideoListener;

    public void setCurrentAdBean(SearchListBean currentAdBean) {
        this.currentAdBean = currentAdBean;
    }

    public void setFromSearch(boolean fromSearch) {
        isFromSearch = fromSearch;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_ad, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentAdBean != null) {
            // An iLiked value of 1 shows the selected heart; any other value shows the plain one.
            if (currentAdBean.getiLiked() == 1) {
                ivLike.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_ads_like_select));
            } else {
                ivLike.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_ad_like));
            }
        }
        // The video button appears only when the app_has_video boolean resource is true.
        if (ViewUtils.getBoolean(R.bool.app_has_video)) {
            ivVideo.setVisibility(View.VISIBLE);
        } else {
            ivVideo.setVisibility(View.GONE);
        }
        // Paired with the unregister in onDestroy; while registered, the two @Subscribe methods
        // reload the list.
        EventUtils.registerEventBus(this);
    }

    @Override
    protected Call getRequestCall() {
        // lastId is the id of the last ad of the previous page, set in setDatas and
        // onRefreshSuccess.
        return RestClient.getUserAdList(lastId, userId);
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
        // Owner mode needs a non-empty userId equal to the logged-in user's id; any missing user
        // info falls through to the non-owner adapter (third argument false).
        if (TextUtils.isEmpty(userId) || ThreeFanApp.getUserInfo() == null || ThreeFanApp.getUserInfo().getData() == null || !userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())) {
            adapter = new AdUserAdapter(mActivity, dataList, false);
        } else {
            adapter = new AdUserAdapter(mActivity, dataList, true);
        }
        adapter.setOnItemPhotoClickListener(new AdUserAdapter.OnItemPhotoClickListener() {
            @Override
            public void onItemPhotoClick(int position, List<AdPhotoItemBean> photoUrlList) {
                LookPhotoDialog dialog = new LookPhotoDialog(mActivity, photoUrlList);
                dialog.setCurrentPosition(position);
                // The More entry in the photo viewer is hidden when viewing one's own ads, told as
                // getAdapter tells owner mode.
                if (!TextUtils.isEmpty(userId) && ThreeFanApp.getUserInfo() != null && ThreeFanApp.getUserInfo().getData() != null && userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())) {
                    dialog.setMoreVisible(View.GONE);
                }
                dialog.setOnMoreClickListener(new LookPhotoDialog.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {
                        ((UserAdActivity) mActivity).showMoreDialog();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        adapter.setItemContentClickListener(new AdUserAdapter.onItemContentClickListener() {
            @Override
            public void onItemContentListener(int position) {
                // Opened from search, content taps are ignored; otherwise the tapped ad is passed
                // to the detail page.
                if (!isFromSearch) {
                    AdDataBean adDataBean = (AdDataBean) dataList.get(position);
                    Intent intent = new Intent(mActivity, AdDetailActivity.class);
                    intent.putExtra("INTENT_AD_DETAIL_INFO", adDataBean);
                    startActivity(intent);
                }
            }

            @Override
            public void onMoreBtnClick(int position) {
                showMoreDialog(position);
            }
        });
        return adapter;
    }

    /**
     * Builds the choices for one ad's More menu. Delete is offered only when more than one ad is
     * listed: with 1 ad the list is [Edit], with 3 it is [Edit, Delete].
     */
    private void showMoreDialog(int position) {
        List<String> list = new ArrayList<>();
        list.add(ViewUtils.getString(R.string.label_edit));
        if (dataList.size() > 1) {
            list.add(ViewUtils.getString(R.string.label_delete));
        }
        ChooseDataDialog dialog = new ChooseDataDialog(mActivity, list);
        dialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
            @Override
            public void onItemDataClick(String content) {
                // The dialog reports the chosen label text, so Edit is matched by string and any
                // other choice is treated as delete.
                if (content.equals(ViewUtils.getString(R.string.label_edit))) {
                    Intent intent = new Intent(mActivity, EditAdActivity.class);
                    intent.putExtra("INTENT_AD_DETAIL_INFO", (AdDataBean) dataList.get(position));
                    startActivity(intent);
                } else {
                    deleteAd(position);
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes the ad at position on the server, then removes it locally and redraws without
     * refetching, so position must still point at the same ad when the reply arrives.
     */
    private void deleteAd(int position) {
        openLoadingDialog();
        deleteAdCall = RestClient.deleteAdId(((AdDataBean) dataList.get(position)).getId());
        deleteAdCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();
                dataList.remove(position);
                adapter.notifyDataSetChanged();
                // If nothing is left, the custom empty view is shown; for the owner the invite and
                // empty texts are hidden and the publish page opens.
                if (dataList.size() == 0) {
                    mProgressCombineView.showCustom();
                    if (userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())) {
                        tvInvite.setVisibility(View.GONE);
                        tvEmptyContent.setVisibility(View.GONE);
                        goToPublishAdPage();
                    }
                } else {
                    mProgressCombineView.showContent();
                }
            }

            // Errors only close the loading dialog; the list stays unchanged.
            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    private void goToPublishAdPage() {
        Intent intent = new Intent(mActivity, PublishAdActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Vertical list with a 10dp SpaceItemDecoration between items.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dip2px(10), 2));
    }

    @Override
    protected void setDatas(List datas, AdListBean listBean) {
        if (listBean != null && listBean.getData() != null) {
            if (listBean.getData().size() > 0) {
                for (int i = 0; i < listBean.getData().size(); i++) {
                    if (!TextUtils.isEmpty(listBean.getData().get(i).getId())) {
                        dataList.add(listBean.getData().get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                if (listBean.getData().size() <= 0) {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                } else {
                    lastId = listBean.getData().get(listBean.getData().size() - 1).getId();
                }
            }
        }
    }

    @Override
    protected void onRefreshSuccess(AdListBean listBean) {
        super.onRefreshSuccess(listBean);
        if (listBean != null && listBean.getData() != null) {
            if (listBean.getData().size() > 0) {
                dataList.clear();
                for (int i = 0; i < listBean.getData().size(); i++) {
                    if (!TextUtils.isEmpty(listBean.getData().get(i).getId())) {
                        dataList.add(listBean.getData().get(i));
                    }
                }
                // Reached when every returned ad had an empty id: for example, a page of two such
                // ads clears the list and lands here.
                if (dataList.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    // Unlike getAdapter, userId is not checked for emptiness here; the owner sees
                    // the custom empty view at once, while others wait for getEmptyAd to decide
                    // the invite button state.
                    if (ThreeFanApp.getUserInfo() != null && ThreeFanApp.getUserInfo().getData() != null && userId.equals(ThreeFanApp.getUserInfo().getData().getUserId())) {
                        tvInvite.setVisibility(View.GONE);
                        tvEmptyContent.setVisibility(View.GONE);
                        mProgressCombineView.showCustom();
                    } else {
                        getEmptyAd();
                    }
                    if (isFromSearch) {
                        lnlBottom.setVisibility(View.VISIBLE);
                    } else {
                        lnlBottom.setVisibility(View.GONE);
                    }
                } else {
                    mProgressCombineView.showContent();
                    adapter.notifyDataSetChanged();
                    // Load-more is re-enabled on each non-empty refresh.
                    mSmartRefreshLayout.setEnableLoadMore(true);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // The cursor restarts from the last returned ad, so the next load-more
                    // continues after this first page.
                    lastId = listBean.getData().get(listBean.getData().size() - 1).getId();
                    if (isFromSearch) {
                        lnlBottom.setVisibility(View.VISIBLE);
                    } else {
                        lnlBottom.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Asks the server for the empty-state data of this user's ads, reusing lastId and userId. On
     * success it shows the custom view; errors are ignored and leave the current views.
     */
    private void getEmptyAd() {
        getEmptyAdCall = RestClient.getEmptyAdList(lastId, userId);
        getEmptyAdCall.enqueue(new CustomCallBack<AdListEmptyDataBean>() {
            @Override
            public void onSuccess(Call call, AdListEmptyDataBean adListEmptyDataBean) {
                mProgressCombineView.showCustom();
                // An invited value of 1 shows tvInvite with the invited label and disables it; any
                // other value leaves its visibility as it was.
                if (adListEmptyDataBean != null && adListEmptyDataBean.getData() != null && adListEmptyDataBean.getData().getInvited() == 1) {
                    tvInvite.setVisibility(View.VISIBLE);
                    tvInvite.setText(ViewUtils.getString(R.string.label_Invited_successfully));
                    tvInvite.setEnabled(false);
                }
            }

            @Override
            public void onError(BaseBean baseBean) {

            }
        });
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Click routing is bound by the annotation to the four listed view ids.
     */
    @Override
    @OnClickEvent(ids = {"tvInvite", "ivChat", "ivLike", "ivVideo"})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvInvite:
                //邀请
                inviteUserAd();
                break;
            case R.id.ivChat:
                //沟通
                if (currentAdBean != null) {
                    Intent intent = new Intent(mActivity, MessageActivity.class);
                    intent.putExtra("INTENT_CHAT_USER_ID", currentAdBean.getUserId());
                    intent.putExtra("INTENT_CHAT_CHAT_AGE", currentAdBean.getAge());
                    intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", currentAdBean.getAvatar());
                    intent.putExtra("INTENT_CHAT_ROOM_ID", currentAdBean.getChatId());
                    intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", currentAdBean.getUsername());
                    intent.putExtra("INTENT_CHAT_CHAT_VERIFIED", currentAdBean.getVerified());
                    intent.putExtra("INTENT_CHAT_CHAT_GOLD", currentAdBean.getMember());
                    startActivity(intent);
                }
                break;
            case R.id.ivLike:
                // Like always targets the first ad in the list; with no ads nothing happens. The
                // icon is switched to selected before the request runs, and the animation plays
                // once and is hidden after 600 ms.
                if (dataList != null && dataList.size() > 0) {
                    ivLike.setImageDrawable(ViewUtils.getDrawable(R.drawable.icon_ads_like_select));
                    mAdLikeGif.setVisibility(View.VISIBLE);
                    mAdLikeGif.play(1);
                    // A Handler built with no arguments uses the current thread's Looper, here the
                    // UI thread that delivered the click, so the hide runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdLikeGif.setVisibility(View.GONE);
                        }
                    }, 600);
                    likeAd(((AdDataBean) dataList.get(0)).getId());
                }
                break;
            case R.id.ivVideo:
                if (onSendVideoListener != null) {
                    onSendVideoListener.sendVideo();
                }
                break;
        }
    }

    private void likeAd(String id) {
        // The reply is ignored either way, so the selected icon stays even if the request fails.
        RestClient.likeAd(id).enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {

            }

            @Override
            public void onError(BaseBean baseBean) {

            }
        });
    }

    /**
     * Sends an invite for userId. On success the button shows the invited label and is disabled so
     * it cannot be sent twice; on error or failure only the loading dialog closes, leaving the
     * button usable.
     */
    private void inviteUserAd() {
        openLoadingDialog();
        invitedUserAdCall = RestClient.inviteUserAd(userId);
        invitedUserAdCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean baseBean) {
                closeLoadingDialog();
                tvInvite.setText(ViewUtils.getString(R.string.label_Invited_successfully));
                tvInvite.setEnabled(false);
            }

            @Override
            public void onError(BaseBean baseBean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                closeLoadingDialog();
            }
        });
    }

    /**
     * A newly published ad reloads the list from the first page.
     */
    @Subscribe
    public void publishAdEvent(PublishAdEvent event) {
        if (event != null) {
            onRefresh(mSmartRefreshLayout);
        }
    }

    @Subscribe
    public void editAdEvent(EditAdSuccessEvent event) {
        if (event != null) {
            onRefresh(mSmartRefreshLayout);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending invite and delete requests and unregisters from EventBus, balancing the
        // register in onViewCreated.
        super.onDestroy();
        if (invitedUserAdCall != null) {
            invitedUserAdCall.cancel();
        }
        if (deleteAdCall != null) {
            deleteAdCall.cancel();
        }
        EventUtils.unregisterEventBus(this);
    }

    /**
     * Implemented by the host to handle the video button tap.
     */
    public interface OnSendVideoListener {
        void sendVideo();
    }

    public void setOnSendVideoListener(OnSendVideoListener onSendVideoListener) {
        this.onSendVideoListener = onSendVideoListener;
    }
}
