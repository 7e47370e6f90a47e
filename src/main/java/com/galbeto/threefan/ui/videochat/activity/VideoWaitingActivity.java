/*
 * Runs the incoming video call screen. It reads the caller id, local message id and video token
 * from the launching Intent, fetches the caller's profile to fill in the avatar, "name, age" line
 * and calling tip, and loops a ringtone while the pick-up view rocks. Picking up sends a
 * start_video_chat report over the activity's websocket and opens VideoChatActivity. Declining or
 * pressing back sends reject_video_chat instead. A stop or cancel report from the socket also
 * closes the screen, and onDestroy silences the ringtone on every exit path.
 */
package com.galbeto.threefan.ui.videochat.activity;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.MessageSendBean;
import com.galbeto.threefan.bean.UserProfileInfoBean;
import com.galbeto.threefan.bean.UserProfileInfoDataBean;
import com.galbeto.threefan.event.RejectVideoEvent;
import com.galbeto.threefan.event.StartVideoEvent;
import com.galbeto.threefan.http.CustomCallBack;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.Md5Utils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.view.ProgressView;
import com.galbeto.threefan.websocket.AbsWebSocketActivity;
import com.galbeto.threefan.websocket.ErrorResponse;
import com.galbeto.threefan.websocket.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_video_waiting")
public class VideoWaitingActivity extends AbsWebSocketActivity {

    @BindViewById
    private View lnlPick;
    @BindViewById
    private SimpleDraweeView sdvPhoto;
    @BindViewById
    private TextView tvInfo;
    @BindViewById
    private TextView tvCalling;

    @BindViewById
    private ProgressView mProgressCombineView;

    private Animation callRotateAnimation;


    private String userId;
    private String token;
    private UserProfileInfoBean profileInfoBean;
    private String roomId;
    private String messageId;
    /**
     * Kept so onBackPressed can cancel the profile request if it is still in flight. Each retry
     * replaces it with a new Call.
     */
    private Call requestProfileCall;
    private SoundPool soundPool;
    /**
     * Stream id returned by SoundPool.play. It stays 0 until the ringtone sample has loaded and
     * started.
     */
    private int mStreamID;


    @Override
    protected void initUI() {
        // Missing extras come back as null. userId feeds the profile request, the message
        // recipient and the message channel.
        userId = getIntent().getStringExtra("INTENT_CHAT_USER_ID");
        roomId = getIntent().getStringExtra("INTENT_CHAT_ROOM_ID");
        messageId = getIntent().getStringExtra("INTENT_CHAT_LOCAL_MESSAGE_ID");
        token = getIntent().getStringExtra("INTENT_CHAT_VIDEO_TOKEN");
        // The profile request starts first so loading runs while the ringtone loads and the
        // animation begins.
        requestInfo();
        initSoundPool();
        startCallAnim();
    }

    private void startCallAnim() {
        callRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.video_call_rotate_forever);
        // REVERSE makes each repeat run backwards, so the view swings back and forth instead of
        // snapping back to its start angle.
        callRotateAnimation.setRepeatMode(Animation.REVERSE);
        lnlPick.startAnimation(callRotateAnimation);
    }

    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Each playback counts as one stream, and the pool allows up to 10 at once.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(10)
                .build();
        // Loading is asynchronous. Playback starts only in the completion listener below, once the
        // sample is ready.
        soundPool.load(this, R.raw.receivercall, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A status of 0 means the sample loaded; on any other status the screen stays
                // silent.
                if (status == 0) {
                    // Full left and right volume, priority 0, loop -1 (repeat until stopped) and
                    // rate 1 (normal speed).
                    mStreamID = soundPool.play(sampleId, 1, 1, 0, -1, 1);
                }
            }
        });
    }

    private void requestInfo() {
        mProgressCombineView.showLoading();
        requestProfileCall = RestClient.getUserProfileInfo(userId);
        requestProfileCall.enqueue(new CustomCallBack<UserProfileInfoDataBean>() {
            @Override
            public void onSuccess(Call call, UserProfileInfoDataBean response) {
                // If the body or its data is null, nothing here changes, so the loading state
                // stays on screen.
                if (response != null && response.getData() != null) {
                    profileInfoBean = response.getData();
                    LoadPhotoUtils.setUserAvatarWithTag(sdvPhoto, profileInfoBean.getGender().getValue(), profileInfoBean.getAvatar(), LoadPhotoUtils.PX_300,
                            sdvPhoto.getHierarchy().getRoundingParams());
                    sdvPhoto.setVisibility(View.VISIBLE);

                    mProgressCombineView.showContent();

                    // Gender values 1, 16 and 32 select the "she" calling tip; every other value
                    // selects the "he" tip.
                    switch (profileInfoBean.getGender().getValue()) {
                        case 1:
                        case 16:
                        case 32:
                            tvCalling.setText(ViewUtils.getString(R.string.label_she_call_tip));
                            break;
                        default:
                            tvCalling.setText(ViewUtils.getString(R.string.label_he_call_tip));
                            break;
                    }

                    tvInfo.setText(profileInfoBean.getUsername() + ", " + profileInfoBean.getAge());
                }
            }

            @Override
            public void onError(BaseBean errorResp) {
                // Both the error and failure paths show a retry view. Tapping it re-runs
                // requestInfo, which issues a fresh Call.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        requestInfo();
                    }
                });
            }

            @Override
            public void onFailure(Call<UserProfileInfoDataBean> call, Throwable t) {
                super.onFailure(call, t);
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        requestInfo();
                    }
                });
            }
        });
    }

    /**
     * All four decline and pick-up views, icons and labels alike, are routed to this handler by
     * id.
     */
    @OnClickEvent(ids = {"ivDecline", "tvDecline", "ivPickup", "tvPickup"})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDecline:
            case R.id.tvDecline:
                // The reject report is sent and the event posted before finish(), so the caller is
                // told even though the screen closes at once.
                sendRejectVideoMessage();
                finish();
                break;
            case R.id.ivPickup:
            case R.id.tvPickup:
                sendStartVideoMessage();
                // Hands VideoChatActivity the same user id and token, with false for
                // INTENT_VIDEO_CHAT_IS_FROM_ME.
                Intent intent = new Intent(mActivity, VideoChatActivity.class);
                intent.putExtra("INTENT_CHAT_USER_ID", userId);
                intent.putExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", false);
                intent.putExtra("INTENT_CHAT_VIDEO_TOKEN", token);
                // These fields come from profileInfoBean, which is only set once requestInfo
                // succeeds; without it the call starts without them.
                if (profileInfoBean != null) {
                    intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", profileInfoBean.getUsername());
                    intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", profileInfoBean.getAvatar());
                    intent.putExtra("INTENT_CHAT_CHAT_AGE", profileInfoBean.getAge());
                }
                intent.putExtra("INTENT_CHAT_LOCAL_MESSAGE_ID", messageId);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onMessageResponse(Response responseEntity) {
        // The socket payload is cast to MessageBaseBean, and a null payload is ignored.
        MessageBaseBean baseBean = (MessageBaseBean) responseEntity.getResponseEntity();
        if (baseBean == null) {
            return;
        }

        // Only "report" messages are looked at. Their payload is re-cast to MessageReceiveBean,
        // and any action other than stop or cancel leaves the screen open.
        if ("report".equals(baseBean.getType())) {
            MessageReceiveBean receiveBean = (MessageReceiveBean) responseEntity.getResponseEntity();
            if ("stop_video_chat".equals(receiveBean.getAction())
                    || "cancel_video_chat".equals(receiveBean.getAction())) {
                finish();
            }

        }
    }

    /**
     * Send errors are ignored here, so a failed report does not stop the screen from closing.
     */
    @Override
    public void onSendMessageError(ErrorResponse errorResponse) {

    }

    /**
     * Builds a "report" addressed to the caller, serializes it with fastjson and sends it through
     * the websocket. It then posts a RejectVideoEvent locally. It differs from
     * sendStartVideoMessage only in its action and event type.
     */
    private void sendRejectVideoMessage() {
        MessageSendBean sendBean = new MessageSendBean();
        sendBean.setType("report");
        sendBean.setTo(userId);
        sendBean.setAction("reject_video_chat");
        sendBean.setMessageId(messageId);
        // The channel is the MD5 hash of the caller's user id, the same value used in the start
        // message.
        sendBean.setChannel(Md5Utils.md5(userId));
        sendText(JSONObject.toJSONString(sendBean));
        EventUtils.post(new RejectVideoEvent(userId, messageId));
    }

    private void sendStartVideoMessage() {
        MessageSendBean sendBean = new MessageSendBean();
        sendBean.setType("report");
        sendBean.setTo(userId);
        sendBean.setAction("start_video_chat");
        sendBean.setMessageId(messageId);
        sendBean.setChannel(Md5Utils.md5(userId));
        sendText(JSONObject.toJSONString(sendBean));
        EventUtils.post(new StartVideoEvent(userId, messageId));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling the pending profile request keeps its callback from updating views after the
        // user has backed out.
        if (requestProfileCall != null) {
            requestProfileCall.cancel();
        }
        sendRejectVideoMessage();
        finish();
    }

    private void stopVoice() {
        // Stops the looping stream, then releases the pool. After release the pool cannot play
        // again, so this must run only once, on destroy.
        soundPool.stop(mStreamID);
        soundPool.release();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy on every exit path (decline, pick-up, back or a remote
        // stop), since each of them ends in finish().
        stopVoice();
        super.onDestroy();
    }
}
