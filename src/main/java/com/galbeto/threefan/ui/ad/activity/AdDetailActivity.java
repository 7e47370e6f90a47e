/*
 * Shows one ad in AdDetailFragment, using the AdDataBean passed in the launching Intent. The like
 * and dislike buttons start the request, post an event carrying the ad owner's user id, and close
 * the screen without waiting for the reply. The chat button opens MessageActivity with the owner's
 * details, and close only finishes.
 */
package com.galbeto.threefan.ui.ad.activity;

import android.content.Intent;
import android.view.View;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.event.LikeAdEvent;
import com.galbeto.threefan.event.UnlikeAdEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.fragment.AdDetailFragment;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_ad_detail")
public class AdDetailActivity extends BaseActivity {
    /**
     * Stays null until getExtraData reads the Intent, and initUI and every button except close use
     * it without a null check.
     */
    private AdDataBean itemBean;

    @Override
    protected void initUI() {
        // commitAllowingStateLoss lets the commit go through even after the state is saved, at the
        // cost of losing the transaction if the activity is restored.
        AdDetailFragment adDetailFragment = new AdDetailFragment(itemBean);
        getSupportFragmentManager().beginTransaction().replace(R.id.lnlContent,adDetailFragment).commitAllowingStateLoss();
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // The extra must be an AdDataBean under this key; if it is missing, the value is null, and
        // if it is another type, the cast throws ClassCastException.
        itemBean = (AdDataBean)getIntent().getSerializableExtra("INTENT_AD_DETAIL_INFO");
    }

    @Override
    @OnClickEvent(ids = {"ivDislike","ivChat","ivLike","ivClose"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose){
            finish();
        }else if (id == R.id.ivDislike){
            // The request goes by ad id while the event goes by the owner's user id, and finish
            // runs at once, so the reply is never waited for.
            unlikeAd();
            EventUtils.post(new UnlikeAdEvent(itemBean.getUserId()));
            finish();
        }else if (id == R.id.ivLike){
            likeAd();
            EventUtils.post(new LikeAdEvent(itemBean.getUserId()));
            finish();
        }else if (id == R.id.ivChat){
            // Passes the ad owner's identity, avatar, chat room id and verified and subscribe
            // flags so the chat screen can start without another lookup.
            Intent intent = new Intent(mActivity, MessageActivity.class);
            intent.putExtra("INTENT_CHAT_USER_ID",itemBean.getUserId());
            intent.putExtra("INTENT_CHAT_CHAT_AGE",itemBean.getAge());
            intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL",itemBean.getAvatar());
            intent.putExtra("INTENT_CHAT_ROOM_ID",itemBean.getChatId());
            intent.putExtra("INTENT_CHAT_CHAT_USER_NAME",itemBean.getUsername());
            intent.putExtra("INTENT_CHAT_CHAT_VERIFIED",itemBean.getVerified());
            intent.putExtra("INTENT_CHAT_CHAT_GOLD",itemBean.getSubscribe());
            startActivity(intent);
        }

    }

    private void likeAd(){
        // Both handlers are empty, so the result is ignored, although CustomCallBack still starts
        // a token refresh on the token error codes.
        RestClient.likeAd(itemBean.getId()).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean baseBean) {

            }
        });
    }

    private void unlikeAd(){
        // Mirrors likeAd against the unlike endpoint, with the same empty handlers.
        RestClient.unlikeAd(itemBean.getId()).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean baseBean) {

            }
        });
    }
}
