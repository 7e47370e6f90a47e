/*
 * Shows the full details of one ad in a fragment and lets the viewer report or block its poster.
 * viewCreated fills the views from the AdDataBean given to the constructor, using the same display
 * rules as the ad list rows. Tapping an attached photo opens a LookPhotoDialog whose "more" button
 * leads to showMoreDialog. From there, reporting goes through ReportDialog to reportUser, and
 * blocking goes straight to blockUser. Each request shows a loading dialog, then on success posts
 * an event and shows a confirmation that finishes the host activity.
 */
package com.galbeto.threefan.ui.ad.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.base.BaseFragment;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.LookPhotoDialog;
import com.galbeto.threefan.dialog.ReportDialog;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.ReportUserEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.adapter.AdPhotoAdapter;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.GenderUtils;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AdDetailFragment extends BaseFragment {
    @BindViewById
    private ImageView ivOnline;
    @BindViewById
    private TextView tvTime;
    @BindViewById
    private SimpleDraweeView sdvPhoto;
    @BindViewById
    private TextView tvName;
    @BindViewById
    private ImageView ivGender;
    @BindViewById
    private TextView tvLocation;
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private TextView tvContent;
    @BindViewById
    private RecyclerView rvPhotoList;
    @BindViewById
    private ImageView ivAvatarBg;
    @BindViewById
    private ImageView ivGold;
    @BindViewById
    private ImageView ivVerify;
    @BindViewById
    private View flAvatar;


    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private AdDataBean itemBean;
    /**
     * Each field holds the latest request of its kind so onDestroy can cancel it; starting another
     * request of the same kind replaces the reference.
     */
    private Call reportUserCall;
    private Call blockUserCall;

    public AdDetailFragment(AdDataBean itemBean) {
        this.itemBean = itemBean;
    }

    /**
     * Android re-creates fragments through the no-argument constructor, which leaves itemBean
     * null, and viewCreated then returns without filling the layout.
     */
    public AdDetailFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_detail, null);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Every binding below reads itemBean, so without one the views are left exactly as
        // inflated.
        if (itemBean == null) {
            return;
        }

        // Seconds scaled to milliseconds in long arithmetic, the same conversion the list row
        // uses.
        tvTime.setText(TimeUtils.getDateForMMMMTime(itemBean.getCreated() * 1000L));
        if (itemBean.getOnline() == 1) {
            ivOnline.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the dot's space, so the header does not shift for offline users.
            ivOnline.setVisibility(View.INVISIBLE);
        }

        if (itemBean.getAge() > 0) {
            tvName.setText(itemBean.getUsername() + ", " + itemBean.getAge());
        } else {
            tvName.setText(itemBean.getUsername());
        }

        ivGender.setImageDrawable(ViewUtils.getDrawable(GenderUtils.getAdGenderDrawable(itemBean.getGender())));
        tvLocation.setText(getLocationStr(itemBean.getCitName(), itemBean.getSttName(),
                itemBean.getCouName()));
        tvTitle.setText(itemBean.getTitle());
        tvContent.setText(itemBean.getContent());


        // A null or empty avatar falls back to the gender-based default image behind the hidden
        // drawee view.
        if (TextUtils.isEmpty(itemBean.getAvatar())) {
            sdvPhoto.setVisibility(View.GONE);
            ivAvatarBg.setImageDrawable(ViewUtils.getDrawable(LoadPhotoUtils.getDefaultAvatar(itemBean.getGender())));
        } else {
            LoadPhotoUtils.setUserAvatarWithTag(sdvPhoto, itemBean.getGender(), itemBean.getAvatar(),
                    LoadPhotoUtils.PX_300, sdvPhoto.getHierarchy().getRoundingParams());
            sdvPhoto.setVisibility(View.VISIBLE);
        }

        // Compared as a string, so a null subscribe value just hides the badge.
        if ("1".equals(itemBean.getSubscribe())) {
            ivGold.setVisibility(View.VISIBLE);
        } else {
            ivGold.setVisibility(View.GONE);
        }

        if (itemBean.getVerified() == 1) {
            ivVerify.setVisibility(View.VISIBLE);
        } else {
            ivVerify.setVisibility(View.GONE);
        }

        // With no attachments the photo list is hidden; otherwise it shows the photos in a
        // single-column grid.
        if (itemBean.getAttachments() != null && itemBean.getAttachments().size() > 0) {
            rvPhotoList.setVisibility(View.VISIBLE);
            AdPhotoAdapter adapter = new AdPhotoAdapter(mActivity, itemBean.getAttachments());
            adapter.setOnPhotoItemClickListener(new AdPhotoAdapter.OnPhotoItemClickListener() {
                @Override
                public void onItemPhotoClick(int photoPosition) {
                    // The viewer gets the whole attachment list and opens at the tapped index,
                    // which is set just before show.
                    final LookPhotoDialog dialog = new LookPhotoDialog(mActivity, itemBean.getAttachments());

                    // When the ad belongs to the logged-in user, the "more" button is hidden, so
                    // report and block are never offered against one's own ad.
                    if (itemBean.getUserId().equals(ThreeFanApp.getUserInfo().getData().getUserId())) {
                        dialog.setMoreVisible(View.GONE);
                    }
                    dialog.setOnMoreClickListener(new LookPhotoDialog.OnMoreClickListener() {
                        @Override
                        public void onMoreClick() {
                            showMoreDialog();
                        }
                    });

                    dialog.setCurrentPosition(photoPosition);
                    dialog.show();
                }
            });
            rvPhotoList.setAdapter(adapter);
            GridLayoutManager manager = new GridLayoutManager(mActivity, 1);
            rvPhotoList.setLayoutManager(manager);
        } else {
            rvPhotoList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns only the first non-empty name in the order city, state, country; with city "Lyon"
     * and state "Rhône" the result is just "Lyon".
     */
    private String getLocationStr(String cityName, String sttName, String couName) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(cityName)) {
            buffer.append(cityName);
        } else if (!TextUtils.isEmpty(sttName)) {
            if (TextUtils.isEmpty(buffer.toString())) {
                buffer.append(sttName);
            } else {
                buffer.append(", ");
                buffer.append(sttName);
            }
        } else if (!TextUtils.isEmpty(couName)) {
            if (TextUtils.isEmpty(buffer.toString())) {
                buffer.append(couName);
            } else {
                buffer.append(", ");
                buffer.append(couName);
            }
        }
        return buffer.toString();
    }


    public void showMoreDialog() {
        final List<String> valueList = new ArrayList<>();
        valueList.add(ViewUtils.getString(R.string.label_report));
        valueList.add(ViewUtils.getString(R.string.label_block));
        final ChooseDataDialog dialog = new ChooseDataDialog(mActivity, valueList);
        dialog.setOnItemDataClickListener(new ChooseDataDialog.onItemDataClickListener() {
            @Override
            public void onItemDataClick(String data) {
                // The choice is matched by label text, so the order of valueList fixes the
                // meaning: index 0 reports and index 1 blocks.
                if (data.equals(valueList.get(0))) {
                    showReportDialog();
                } else if (data.equals(valueList.get(1))) {
                    blockUser();
                }
            }
        });
        dialog.show();
    }


    private void showReportDialog() {
        final ReportDialog dialog = new ReportDialog(mActivity);
        dialog.setOnReportItemClickListener(new ReportDialog.OnReportItemClickListener() {
            @Override
            public void onReportItemClick(int reportType, String reason) {
                // The picker is dismissed before the request starts, so only the loading dialog is
                // on screen while reporting.
                dialog.dismiss();
                reportUser(reportType, reason);
            }
        });
        dialog.show();
    }

    private void blockUser() {
        // Each of the three callbacks below closes this loading dialog, whether the server
        // accepts, returns an error or the request fails.
        openLoadingDialog();
        blockUserCall = RestClient.blockUser(itemBean.getUserId());
        blockUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean bean) {
                closeLoadingDialog();
                // Posts the blocked user's id for any event subscribers, then shows the
                // confirmation dialog.
                EventUtils.post(new BlockUserEvent(itemBean.getUserId()));
                showBlockSuccessDialog();
            }

            @Override
            public void onError(BaseBean bean) {
                // A server-side error only closes the loading dialog; nothing else is shown here.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                // The base handler runs first so CustomCallBack's own failure handling still
                // applies.
                super.onFailure(call, e);
                closeLoadingDialog();
            }
        });
    }

    private void showBlockSuccessDialog() {
        final AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_block_success_tip));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                // Confirming dismisses the dialog and finishes the host activity, leaving the
                // detail screen.
                mActivity.finish();

            }
        });
        dialog.show();
    }

    private void showReportSuccessDialog() {
        final AlterContentDialog dialog = new AlterContentDialog(mActivity);
        dialog.setContent(ViewUtils.getString(R.string.label_report_success_tip));
        dialog.setOnConfirmClickListener(new AlterContentDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                mActivity.finish();

            }
        });
        dialog.show();
    }

    private void reportUser(int reportType, String reason) {
        openLoadingDialog();
        reportUserCall = RestClient.reportUser(itemBean.getUserId(), reportType, reason);
        reportUserCall.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean bean) {
                closeLoadingDialog();
                // Posts the reported user's id for any event subscribers before the confirmation
                // is shown.
                EventUtils.post(new ReportUserEvent(itemBean.getUserId()));
                showReportSuccessDialog();
            }

            @Override
            public void onError(BaseBean bean) {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                closeLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending when the fragment is destroyed; each field is null
        // until its first request starts, hence the checks.
        if (reportUserCall != null) {
            reportUserCall.cancel();
        }
        if (blockUserCall != null) {
            blockUserCall.cancel();
        }
    }
}
