/*
 * Shows ad cards one at a time in a swipeable stack, loaded page by page from the server, and lets
 * the user like, dislike, rewind, chat, filter, report or block. getAdList fetches the page after
 * the lastId cursor using the saved filter, and paginate appends that page to the adapter through
 * DiffUtil. When the top position passes the last loaded card, onCardSwiped asks for the next
 * page. The like and dislike buttons send a request for the top card, play a short gif and swipe
 * the card up. The EventBus handlers swipe or dislike the top card when an event names its user.
 * State shared across these paths is the adapter's list, the manager's top position, lastId and
 * the pending Call fields, which onDestroy cancels.
 */
package com.galbeto.threefan.ui.ad.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.AdListBean;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.cache.LikeUserAdCountStore;
import com.galbeto.threefan.cache.ShowCheckLikeTimeStore;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.CheckLikeDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.LookPhotoDialog;
import com.galbeto.threefan.dialog.ReportDialog;
import com.galbeto.threefan.event.AdRefreshEvent;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.LikeAdEvent;
import com.galbeto.threefan.event.ReportUserEvent;
import com.galbeto.threefan.event.UnlikeAdEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.adapter.AdAdapter;
import com.galbeto.threefan.ui.filter.FilterActivity;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.utils.AdDataDiffCallBack;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.CardStackLayoutManager;
import com.galbeto.threefan.view.CardStackListener;
import com.galbeto.threefan.view.CardStackView;
import com.galbeto.threefan.view.Direction;
import com.galbeto.threefan.view.GifView;
import com.galbeto.threefan.view.ProgressView;
import com.galbeto.threefan.view.RewindAnimationSetting;
import com.galbeto.threefan.view.StackFrom;
import com.galbeto.threefan.view.SwipeAnimationSetting;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Serves as the stack's swipe listener and the adapter's photo and content click listener, so all
 * card interaction ends up in this class.
 */
public class AdFragment extends BaseFragment implements CardStackListener, AdAdapter.onItemContentClickListener, AdAdapter.OnItemPhotoClickListener {

    @BindViewById
    private CardStackView cardView;

    @BindViewById
    private View lnlEmpty;

    @BindViewById
    private ProgressView mProgressCombineView;

    @BindViewById
    private ImageView ivFilter;

    @BindViewById
    private View rlOption;

    @BindViewById
    private GifView mAdLikeGif;
    @BindViewById
    private GifView mAdUnlikeGif;

    @BindViewById
    private ImageView ivRewind;

    /**
     * refreshAdEvent replaces this adapter with a new one, so card lookups always go through
     * mAdapter.getDataList() rather than a stored list.
     */
    private AdAdapter mAdapter;

    private CardStackLayoutManager manager;

    private FilterBean filterBean;

    /**
     * Each field holds the most recent request of its kind so onDestroy can cancel it. A newer
     * request overwrites the field, so only the latest of each kind can be cancelled.
     */
    private Call getAdListCall;
    private Call likeCall;
    private Call unlikeCall;
    private Call blockUserCall;
    private Call reportUserCall;


    /**
     * The list the adapter starts with. Later pages go into a new combined list passed to
     * setDataList, which is why lookups read the adapter's list instead of this field.
     */
    private List<AdDataBean> dataList;

    /**
     * Paging cursor holding the id of the last ad received, sent with the next request. It is
     * reset to "0" in viewCreated and refreshAdEvent when loading starts over.
     */
    private String lastId;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root view does not get layout params from container.
        return inflater.inflate(R.layout.fragment_ad, null);

    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before the first fetch because the success callback diffs against
        // it. Registration comes after setup, so event handlers always find manager and adapter
        // ready.
        lastId = "0";
        initAdList();
        getAdList();

        EventUtils.registerEventBus(this);
    }

    /**
     * Shows how many users newly liked this user, taken from the app-wide counter. Only likeAd's
     * success path calls this.
     */
    private void showCheckLikeDialog() {
        CheckLikeDialog dialog = new CheckLikeDialog(mActivity);
        dialog.setContent(ThreeFanApp.getNumberPointBean().getNewLikedme() + "");
        dialog.show();
    }

    /**
     * Builds a stack with one visible card. Manual horizontal dragging is turned off and vertical
     * dragging is on, while the button swipes set their own Top direction before each swipe.
     */
    private void initAdList() {
        manager = new CardStackLayoutManager(mActivity, this);
        manager.setStackFrom(StackFrom.None);

        manager.setVisibleCount(1);
        manager.setTranslationInterval(8.0f);
        manager.setScaleInterval(0.95f);
        manager.setSwipeThreshold(0.3f);
        manager.setMaxDegree(20f);
        manager.setDirections(Direction.HORIZONTAL);
        manager.setCanScrollHorizontal(false);
        manager.setCanScrollVertical(true);

        cardView.setLayoutManager(manager);
        dataList = new ArrayList<>();
        // The adapter reports photo and content clicks back to this fragment. refreshAdEvent
        // repeats these same steps with a new adapter.
        mAdapter = new AdAdapter(mActivity, dataList);
        mAdapter.setOnItemPhotoClickListener(this);
        mAdapter.setItemContentClickListener(this);
        cardView.setAdapter(mAdapter);
    }

    /**
     * The filter is read fresh from FilterUtils on every call, so a filter changed in
     * FilterActivity applies from the next page onward.
     */
    private void getAdList() {
        mProgressCombineView.showLoading();
        FilterBean filterBean = FilterUtils.getInstance().getFilterBean();
        getAdListCall = RestClient.getAdList(lastId, filterBean);
        getAdListCall.enqueue(new CustomCallBack<AdListBean>() {
            @Override
            public void onSuccess(Call call, AdListBean baseBean) {
                // A null body, null data and an empty page are all treated as the end of results.
                // The stack and option bar are hidden and the empty view is shown, even when
                // earlier cards were loaded.
                if (baseBean != null && baseBean.getData() != null && baseBean.getData().size() > 0) {
                    List<AdDataBean> dataList = baseBean.getData();
                    paginate(dataList);
                    // The cursor moves to the last ad of this page. For example, a page ending
                    // with id 57 makes the next request send 57 as lastId.
                    lastId = dataList.get(dataList.size() - 1).getId();
                    cardView.setVisibility(View.VISIBLE);
                    lnlEmpty.setVisibility(View.GONE);
                    rlOption.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.GONE);
                    lnlEmpty.setVisibility(View.VISIBLE);
                    rlOption.setVisibility(View.GONE);
                }

                // Reached on both branches, so the loading view ends whether or not the page had
                // ads.
                mProgressCombineView.showContent();
            }

            @Override
            public void onError(BaseBean baseBean) {
                // Errors reported by the server show the network-error view. Its retry calls
                // getAdList with lastId unchanged, so the same page is requested again rather than
                // skipped.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAdList();
                    }
                });
            }

            @Override
            public void onFailure(Call<AdListBean> call, Throwable t) {
                super.onFailure(call, t);
                // A request cancelled by a refresh shows no error over the refresh's own load.
                if (!call.isCanceled()) {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAdList();
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends a page by diffing the old list against a copy of the old list plus the new items,
     * rather than doing a full refresh. For example, 3 cards plus a page of 10 gives a combined
     * list of 13.
     */
    private void paginate(List<AdDataBean> dataList) {
        List<AdDataBean> old = mAdapter.getDataList();
        List<AdDataBean> newList = new ArrayList<>();
        newList.addAll(old);
        newList.addAll(dataList);
        AdDataDiffCallBack callBack = new AdDataDiffCallBack(old, newList);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callBack);
        // The new list is set before the updates are dispatched, so the adapter already reports
        // the new count when it is notified.
        mAdapter.setDataList(newList);
        result.dispatchUpdatesTo(mAdapter);
    }

    @Override
    public void onCardSwiped(Direction direction, boolean lowAd) {
        // Fetches more only once the last loaded card is gone. With 10 cards, the top position
        // reaches 10 after the tenth swipe and equals getItemCount().
        if (manager.getTopPosition() == mAdapter.getItemCount()) {
            getAdList();
        }
    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {

    }

    /**
     * Views are bound to this handler by id through the injection annotation, so an id missing
     * from this list never reaches here.
     */
    @OnClickEvent(ids = {"ivDislike", "ivChat", "ivLike", "ivFilter", "tvFilter", "ivRewind"})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivDislike) {
            disLikeBtnClick();
        } else if (id == R.id.ivChat) {
            int topPosition = manager.getTopPosition();
            List<AdDataBean> list = mAdapter.getDataList();
            // Skips an empty stack or a top position past the end, which occurs after the last
            // card is swiped and before the next page arrives.
            if (list.size() > 0 && topPosition < list.size()) {
                AdDataBean item = list.get(topPosition);
                Intent intent = new Intent(mActivity, MessageActivity.class);
                intent.putExtra("INTENT_CHAT_USER_ID", item.getUserId());
                intent.putExtra("INTENT_CHAT_CHAT_AGE", item.getAge());
                intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", item.getAvatar());
                intent.putExtra("INTENT_CHAT_ROOM_ID", item.getChatId());
                intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", item.getUsername());
                intent.putExtra("INTENT_CHAT_CHAT_VERIFIED", item.getVerified());
                intent.putExtra("INTENT_CHAT_CHAT_GOLD", item.getSubscribe());
                startActivity(intent);
            }
        } else if (id == R.id.ivLike) {
            likeBtnClick();
        } else if (id == R.id.ivFilter || id == R.id.tvFilter) {
            startActivity(new Intent(mActivity, FilterActivity.class));
        } else if (id == R.id.ivRewind) {
            rewind();
        }
    }

    /**
     * Brings the last swiped card back from the bottom over 200 ms. The rewind button is visible
     * only after a dislike, because a like hides it.
     */
    private void rewind() {
        RewindAnimationSetting setting = new RewindAnimationSetting.Builder()
                .setDirection(Direction.Bottom)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .build();

        manager.setRewindAnimationSetting(setting);
        cardView.rewind();
    }

    private void likeBtnClick() {
        // The top position is taken before swipe(), so the like goes to the card the user was
        // looking at. The request is sent without waiting for the animation.
        likeAd(manager.getTopPosition());

        mAdLikeGif.setVisibility(View.VISIBLE);
        mAdLikeGif.play(1);

        // The gif is hidden again after 600 ms, the same length as the swipe below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdLikeGif.setVisibility(View.GONE);
            }
        }, 600);

        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                .setDirection(Direction.Top)
                .setDuration(600)
                .setInterpolator(new AccelerateInterpolator())
                .build();
        manager.setSwipeAnimationSetting(setting);
        cardView.swipe();
        // Hidden after a like so a liked card cannot be rewound; disLikeBtnClick shows it again.
        ivRewind.setVisibility(View.GONE);
    }

    private void disLikeBtnClick() {
        // The top position is read before swipe(), for the same reason as in likeBtnClick.
        unlikeAd(manager.getTopPosition());

        mAdUnlikeGif.setVisibility(View.VISIBLE);
        mAdUnlikeGif.play(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdUnlikeGif.setVisibility(View.GONE);
            }
        }, 600);

        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                .setDirection(Direction.Top)
                .setDuration(600)
                .setInterpolator(new AccelerateInterpolator())
                .build();
        manager.setSwipeAnimationSetting(setting);
        cardView.swipe();
        // Shown so a disliked card can be brought back. The unlike request has already been sent,
        // and nothing in rewind reverses it.
        ivRewind.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a like for the ad at the given position, and sends nothing when the position is out of
     * range. Errors are ignored, so a failed like still leaves the card swiped away.
     */
    private void likeAd(int topPosition) {
        List<AdDataBean> list = mAdapter.getDataList();
        if (list.size() > 0 && topPosition < list.size()) {
            AdDataBean item = list.get(topPosition);
            likeCall = RestClient.likeAd(item.getId());
            likeCall.enqueue(new CustomCallBack() {
                @Override
                public void onSuccess(Call call, BaseBean baseBean) {
                    // Counts likes only while someone has newly liked this user and the dialog has
                    // not yet been shown today. Each success below 9 adds one. Starting from 0,
                    // nine likes raise the count to 9, and the tenth clears it, shows the dialog
                    // and saves the show time so hasShowToday holds it back.
                    if (ThreeFanApp.getNumberPointBean().getNewLikedme() > 0 && !ShowCheckLikeTimeStore.hasShowToday(mActivity)) {
                        int likeCount = LikeUserAdCountStore.fetch(mActivity);
                        if (LikeUserAdCountStore.fetch(mActivity) < 9) {
                            likeCount++;
                            LikeUserAdCountStore.store(mActivity, likeCount);
                        } else {
                            LikeUserAdCountStore.clear(mActivity);
                            showCheckLikeDialog();
                            ShowCheckLikeTimeStore.saveShowTime(mActivity);
                        }
                    }
                }

                @Override
                public void onError(BaseBean baseBean) {

                }
            });
        }
    }


    /**
     * Uses the same lookup and range check as likeAd. Both callbacks are empty, so the outcome of
     * the unlike is not acted on.
     */
    private void unlikeAd(int topPosition) {
        List<AdDataBean> list = mAdapter.getDataList();
        if (list.size() > 0 && topPosition < list.size()) {
            AdDataBean item = list.get(topPosition);
            unlikeCall = RestClient.unlikeAd(item.getId());
            unlikeCall.enqueue(new CustomCallBack() {
                @Override
                public void onSuccess(Call call, BaseBean baseBean) {
                }

                @Override
                public void onError(BaseBean baseBean) {

                }
            });
        }
    }

    /**
     * Present to satisfy CardStackListener. A rewound card sends no request to undo its earlier
     * unlike.
     */
    @Override
    public void onCardRewound() {

    }

    @Override
    public void onCardCanceled() {

    }

    @Override
    public void onCardAppeared(View view, int position) {

    }

    @Override
    public void onCardDisappeared(View view, int position) {

    }

    /**
     * When another screen reports liking the user on the top card, the card is swiped away with a
     * 500 ms animation. No like request is sent, no gif plays and the rewind button is left as it
     * was.
     */
    @Subscribe
    public void likeAdEvent(LikeAdEvent event) {
        if (event != null) {
            int topPosition = manager.getTopPosition();
            List<AdDataBean> list = mAdapter.getDataList();
            if (list.size() > 0 && topPosition < list.size()) {
                AdDataBean item = list.get(topPosition);
                if (event.userId.equals(item.getUserId())) {
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Top)
                            .setDuration(500)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();
                    manager.setSwipeAnimationSetting(setting);
                    cardView.swipe();
                }
            }

        }
    }

    /**
     * Works the same as likeAdEvent for an unlike made elsewhere: the card is only swiped, and no
     * request is sent from here.
     */
    @Subscribe
    public void unLikeAdEvent(UnlikeAdEvent event) {
        if (event != null) {
            int topPosition = manager.getTopPosition();
            List<AdDataBean> list = mAdapter.getDataList();
            if (list.size() > 0 && topPosition < list.size()) {
                AdDataBean item = list.get(topPosition);
                if (event.userId.equals(item.getUserId())) {
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Top)
                            .setDuration(500)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();
                    manager.setSwipeAnimationSetting(setting);
                    cardView.swipe();
                }
            }

        }
    }

    /**
     * Dislikes the top card only when the event names the user on that card. That also sends an
     * unlike request and shows the rewind button.
     */
    @Subscribe
    public void blockUserEvent(BlockUserEvent event) {
        if (event != null) {
            int topPosition = manager.getTopPosition();
            List<AdDataBean> list = mAdapter.getDataList();
            if (list.size() > 0 && topPosition < list.size() && event.userId.equals(list.get(topPosition).getUserId())) {
                disLikeBtnClick();
            }
        }
    }

    /**
     * Like blockUserEvent, this dislikes the top card only when the reported user is on it.
     */
    @Subscribe
    public void reportUserEvent(ReportUserEvent event) {
        if (event != null) {
            int topPosition = manager.getTopPosition();
            List<AdDataBean> list = mAdapter.getDataList();
            if (list.size() > 0 && topPosition < list.size() && event.userId.equals(list.get(topPosition).getUserId())) {
                disLikeBtnClick();
            }
        }
    }

    /**
     * Starts over from the first page. It uses a new list and adapter instead of diffing, so every
     * card loaded so far is dropped, and a page still on its way is cancelled.
     */
    @Subscribe
    public void refreshAdEvent(AdRefreshEvent event) {
        if (event != null) {
            if (getAdListCall != null) {
                getAdListCall.cancel();
            }
            dataList = new ArrayList<>();
            lastId = "0";
            mAdapter = new AdAdapter(mActivity, dataList);
            mAdapter.setOnItemPhotoClickListener(this);
            mAdapter.setItemContentClickListener(this);

            cardView.setAdapter(mAdapter);
            getAdList();
        }
    }


    /**
     * Cancels each stored request that is still pending, then unregisters from EventBus. A
     * cancelled page load skips its error view through the isCanceled check in getAdList.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (likeCall != null) {
            likeCall.cancel();
        }
        if (unlikeCall != null) {
            unlikeCall.cancel();
        }
        if (blockUserCall != null) {
            blockUserCall.cancel();
        }
        if (reportUserCall != null) {
            reportUserCall.cancel();
        }
        if (getAdListCall != null) {
            getAdListCall.cancel();
        }

        EventUtils.unregisterEventBus(this);
    }

    /**
     * Opens a photo viewer at the tapped photo. Its More button closes the viewer and opens the
     * report/block chooser, which acts on the top card.
     */
    @Override
    public void onItemPhotoClick(int position, List<AdPhotoItemBean> list) {
        LookPhotoDialog dialog = new LookPhotoDialog(mActivity, list);
        dialog.setCurrentPosition(position);
        dialog.setOnMoreClickListener(new LookPhotoDialog.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                showMoreDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemContentListener(int position) {

    }

    /**
     * The card's own More button, which leads to the same report/block chooser as the photo
     * viewer.
     */
    @Override
    public void onMoreBtnClickListener() {
        showMoreDialog();
    }

    /**
     * The chooser returns the label text that was picked, so the choice is matched against the
     * same localized strings built here. The order of these two items decides which one means
     * report and which means block.
     */
    private void showMoreDialog() {
        List<String> valueList = new ArrayList<>();
        valueList.add(ViewUtils.getString(R.string.label_report));
        valueList.add(ViewUtils.getString(R.string.label_block));
        ChooseDataDialog dialog = new ChooseDataDialog(mActivity, valueList);
        dialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
            @Override
            public void onItemDataClick(String value) {
                if (value.equals(valueList.get(0))) {
                    showReportDialog();
                } else if (value.equals(valueList.get(1))) {
                    blockUser();
                }
            }
        });
        dialog.show();
    }

    /**
     * Closes itself and passes the chosen reason type and text to reportUser.
     */
    private void showReportDialog() {
        ReportDialog dialog = new ReportDialog(mActivity);
        dialog.setOnReportItemClickListener(new ReportDialog.OnReportItemClickListener() {
            @Override
            public void onReportItemClick(int reportType, String reason) {
                dialog.dismiss();
                reportUser(reportType, reason);
            }
        });
        dialog.show();
    }

    /**
     * The user id is captured before the request, so the BlockUserEvent names the user whose card
     * was on top when block was chosen. The loading dialog closes on success, server error and
     * failure alike.
     */
    private void blockUser() {
        int topPosition = manager.getTopPosition();
        List<AdDataBean> list = mAdapter.getDataList();
        if (list.size() > 0 && topPosition < list.size()) {
            AdDataBean item = list.get(topPosition);
            openLoadingDialog();
            String userId = item.getUserId();
            blockUserCall = RestClient.blockUser(userId);
            blockUserCall.enqueue(new CustomCallBack() {
                @Override
                public void onSuccess(Call call, BaseBean baseBean) {
                    // On success the top card is disliked locally, and a BlockUserEvent is then
                    // posted for other screens. This fragment is unregistered while posting, so its
                    // own blockUserEvent does not dislike the card a second time.
                    closeLoadingDialog();
                    disLikeBtnClick();
                    EventUtils.unregisterEventBus(AdFragment.this);
                    EventUtils.post(new BlockUserEvent(userId));
                    EventUtils.registerEventBus(AdFragment.this);
                    showBlockSuccessDialog();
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
    }

    /**
     * Here reportType is the type id of the chosen report reason, not a card position. The user
     * reported is whoever is on top when the reason is picked.
     */
    private void reportUser(int reportType, String reason) {
        int topPosition = manager.getTopPosition();
        List<AdDataBean> list = mAdapter.getDataList();
        if (list.size() > 0 && topPosition < list.size()) {
            AdDataBean item = list.get(topPosition);
            // The loading dialog stays open until the request ends and is closed on success,
            // server error and failure.
            openLoadingDialog();
            reportUserCall = RestClient.reportUser(item.getUserId(), reportType, reason);
            reportUserCall.enqueue(new CustomCallBack() {
                @Override
                public void onSuccess(Call call, BaseBean baseBean) {
                    closeLoadingDialog();
                    showReportSuccessDialog();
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
    }

    /**
     * Shown only after a block succeeds; its confirm button just dismisses it.
     */
    private void showBlockSuccessDialog() {
        AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_block_success_tip));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown only after a report succeeds; confirming just dismisses it, and the reported card
     * stays on top.
     */
    private void showReportSuccessDialog() {
        AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_report_success_tip));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
