/*
 * Runs a one-to-one video call screen on a real-time video engine and reports the call's outcome
 * over the app's websocket. On start it shows the peer's avatar, name and age, asks for microphone
 * and camera, then creates the engine, shows the local preview and joins a channel named by the
 * MD5 of the caller's user id. On the caller side it also loops a ring tone and runs a 60-second
 * countdown that cancels the call if nobody joins. When the remote user joins, a per-second timer
 * counts the call duration, and the caller is charged coins when the call starts and again every
 * 60 seconds. Hang-up, back, timeout, running out of coins and the peer going offline all send a
 * stop report if the peer joined, otherwise a cancel report; a reject message from the server just
 * closes the screen.
 */
package com.galbeto.threefan.ui.videochat.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.MessageSendBean;
import com.galbeto.threefan.dialog.AlterGetCoinsDialog;
import com.galbeto.threefan.event.CancelVideoEvent;
import com.galbeto.threefan.event.StopVideoEvent;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.Md5Utils;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.utils.ToastUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.websocket.AbsWebSocketActivity;
import com.galbeto.threefan.websocket.ErrorResponse;
import com.galbeto.threefan.websocket.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

@BindLayoutById(layoutId = "activity_video_chat")
public class VideoChatActivity extends AbsWebSocketActivity {

    /**
     * Index 0 and 1 are checked separately in initUI and in onRequestPermissionsResult, so this
     * order must stay. The whole array is requested at once.
     */
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    @BindViewById
    private ImageView ivStopVideo;

    @BindViewById
    private FrameLayout localVideoContainer;

    @BindViewById
    private RelativeLayout remoteVideoContainer;

    @BindViewById
    private SimpleDraweeView sdvPhoto;

    @BindViewById
    private TextView tvInfo;

    @BindViewById
    private TextView tvTime;

    @BindViewById
    private TextView tvCountDownTime;

    /**
     * Stays null until both permissions are granted and initializeEngine runs, so leaveChannel
     * checks it for null.
     */
    private RtcEngine mRtcEngine;

    private VideoCanvas mLocalVideo;

    /**
     * Holds at most one remote view at a time; it is cleared when the call ends or that remote
     * user leaves.
     */
    private VideoCanvas mRemoteVideo;

    /**
     * Sent with both stop and cancel reports and carried in the posted events.
     */
    private String messageId;

    private String userId;

    private String token;

    private String username;

    private String avatar;

    private int age;

    private Timer timer;

    /**
     * Seconds since the remote user joined. It is incremented on the Timer thread and read on the
     * UI thread for display and for the stop report.
     */
    private int duration;

    /**
     * True on the caller side. It decides the channel id, the ring tone, the countdown and coin
     * charging.
     */
    private boolean isFromMe;

    private SoundPool soundPool;

    /**
     * Stays 0 until the ring tone finishes loading and starts playing.
     */
    private int mStreamID;

    private final int MESSAGE_WHAT_UPDATE_TIME = 1000;

    private final int MESSAGE_WHAT_SHOW_BUY_COIN = 1001;

    /**
     * Set once endCall has already left the channel, so onDestroy does not leave it a second time.
     */
    private boolean mCallEnd;

    /**
     * Decides whether ending the call sends a stop report or a cancel report.
     */
    private boolean remoteUserHasJoin;

    /**
     * Keeps the coin dialog to at most one showing for the life of this screen.
     */
    private boolean hasShowGetCoinsDialog = false;

    private int totalWaitingTime = 60;

    private static final int PERMISSION_REQ_ID = 22;

    /**
     * Counts down 60 seconds in one-second ticks. totalWaitingTime goes down by one on each tick,
     * so the "not answered yet" toast fires a single time, when it reaches 30, if this is the
     * caller and nobody has joined.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            totalWaitingTime--;
            tvTime.setText(TimeUtils.transformSecond(totalWaitingTime));
            if (totalWaitingTime == 30 && isFromMe && !remoteUserHasJoin) {
                ToastUtils.textToast(ViewUtils.getString(R.string.label_message_call_not_receive_tip));
            }
        }

        @Override
        public void onFinish() {
            // A timeout with no remote user is treated as a cancel, not a click, which the cancel
            // event records through isClick=false.
            if (!remoteUserHasJoin) {
                stopVideoClick(false);
            }
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so Timer-thread messages sent
     * here run their UI work on the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MESSAGE_WHAT_UPDATE_TIME) {
                tvTime.setText(TimeUtils.transformSecond(duration));
            } else if (msg.what == MESSAGE_WHAT_SHOW_BUY_COIN) {
                showGetCoinsDialog();
            }

            return false;
        }
    });

    @Override
    protected void initUI() {
        userId = getIntent().getStringExtra("INTENT_CHAT_USER_ID");
        isFromMe = getIntent().getBooleanExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", false);
        messageId = getIntent().getStringExtra("INTENT_CHAT_LOCAL_MESSAGE_ID");
        token = getIntent().getStringExtra("INTENT_CHAT_VIDEO_TOKEN");
        username = getIntent().getStringExtra("INTENT_CHAT_CHAT_USER_NAME");
        avatar = getIntent().getStringExtra("INTENT_CHAT_CHAT_AVATAR_URL");
        // Defaults to 0 when the extra is missing.
        age = getIntent().getIntExtra("INTENT_CHAT_CHAT_AGE", 0);
        LoadPhotoUtils.setUserAvatarWithTag(sdvPhoto, 0, avatar, LoadPhotoUtils.PX_300, sdvPhoto.getHierarchy().getRoundingParams());
        tvInfo.setText(username + ", " + age);
        // 申请权限
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
            // Because of &&, the camera is checked only when the microphone is already granted. If
            // either is missing, both are requested and engine setup waits for
            // onRequestPermissionsResult.
            initEngineAndJoinChannel();
        }
        // Ringing and the countdown start on the caller side whatever the permission outcome.
        if (isFromMe) {
            initSoundPool();
            tvCountDownTime.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
        // Created here but scheduled only when the remote user joins.
        timer = new Timer();
    }

    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes) //设置音频属性
                .setMaxStreams(10) //设置可同时播放的流
                .build();
        // Loading runs asynchronously. The listener plays the sample once status 0 (success)
        // arrives, at full volume on both channels, looping forever (-1) at normal rate.
        soundPool.load(this, R.raw.sendercall, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    mStreamID = soundPool.play(sampleId, 1, 1, 0, -1, 1f);
                }
            }
        });
    }

    /**
     * Does nothing on the callee side, where the pool was never built. Otherwise it stops the
     * looping ring and frees the pool.
     */
    private void stopVoice() {
        if (soundPool != null) {
            soundPool.stop(mStreamID);
            soundPool.release();
        }
    }

    /**
     * Returns true only if already granted. Otherwise it asks for both permissions and returns
     * false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    private void initEngineAndJoinChannel() {
        // This is our usual steps for joining
        // a channel and starting a call.
        initializeEngine();
        // Each later step uses mRtcEngine, so the engine must be created first.
        setupVideoConfig();
        setupLocalVideo();
        joinChannel();
    }

    @OnClickEvent(ids = "ivStopVideo")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivStopVideo:
                stopVideoClick(true);
                break;

            default:
                break;
        }
    }

    /**
     * isClick is true from the hang-up button and false from the countdown timeout. After
     * reporting, the channel is left and mCallEnd is set so onDestroy skips leaving again.
     */
    private void stopVideoClick(boolean isClick) {
        if (remoteUserHasJoin) {
            sendStopVideoMessage();
        } else {
            sendCancelVideoMessage(isClick);
        }
        endCall();
        mCallEnd = true;
        finish();
    }

    private void sendStopVideoMessage() {
        MessageSendBean messageSendBean = new MessageSendBean();
        messageSendBean.setType("report");
        messageSendBean.setAction("stop_video_chat");
        messageSendBean.setMessageId(messageId);
        messageSendBean.setDuration("" + duration);
        String myUserId = ThreeFanApp.getUserInfo().getData().getUserId();
        // Uses the same channel id rule as joinChannel, so both sides report the same channel. The
        // caller hashes its own id, and the callee hashes the peer's id, which is the caller's.
        messageSendBean.setChannel(Md5Utils.md5(isFromMe ? myUserId : userId));
        sendText(JSONObject.toJSONString(messageSendBean));
        // post event
        EventUtils.post(new StopVideoEvent(userId, messageId, duration));
    }

    private void sendCancelVideoMessage(boolean isClick) {
        MessageSendBean messageSendBean = new MessageSendBean();
        messageSendBean.setType("report");
        messageSendBean.setAction("cancel_video_chat");
        messageSendBean.setMessageId(messageId);
        // Unlike the stop report, the cancel report names the recipient.
        messageSendBean.setTo(userId);
        String myUserId = ThreeFanApp.getUserInfo().getData().getUserId();
        messageSendBean.setChannel(Md5Utils.md5(isFromMe ? myUserId : userId));
        sendText(JSONObject.toJSONString(messageSendBean));

        // post event
        EventUtils.post(new CancelVideoEvent(userId, messageId, isClick));
        // Cancelling also silences the caller's ring tone.
        stopVoice();
    }

    private void endCall() {
        removeFromParent(mLocalVideo);
        mLocalVideo = null;
        removeFromParent(mRemoteVideo);
        mRemoteVideo = null;
        leaveChannel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // Both permissions must be granted in array order; otherwise the screen closes without
            // joining.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Log.d("RtcEvent", "Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA);
                finish();
                return;
            }
            // Here we continue only if all permissions are granted.
            // The permissions can also be granted in the system settings manually.
            initEngineAndJoinChannel();
        }
    }

    private void setupVideoConfig() {
        // In simple use cases, we only need to enable video capturing
        // and rendering once at the initialization step.
        mRtcEngine.enableVideo();

        // 640x360 at 15 fps, standard bitrate, with the output fixed to portrait.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    private void joinChannel() {
        String myUserId = ThreeFanApp.getUserInfo().getData().getUserId();
        // Both sides reach the same channel because each hashes the caller's id.
        String channelId = isFromMe ? Md5Utils.md5(myUserId) : Md5Utils.md5(userId);
        // An empty or placeholder token means joining without one
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null;
        }
        Log.d("video", "roomId = " + channelId);
        Log.d("video", "userId = " + Integer.parseInt(myUserId));
        // Allows a user to join a channel.
        mRtcEngine.joinChannel(token, channelId, "Extra Optional Data", 0);
    }

    private void setupLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        // Drawing as a media overlay keeps the local preview above the remote surface.
        surface.setZOrderMediaOverlay(true);
        localVideoContainer.addView(surface);
        mLocalVideo = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        mRtcEngine.setupLocalVideo(mLocalVideo);
    }

    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Any failure to create the engine is rethrown, so the screen crashes instead of
            // running without an engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void startTimer() {
        // The first run comes at once, so duration becomes 1 right after the join. The caller is
        // charged when duration hits 60, 120 and so on, on top of the charge made at join time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                duration++;
                Message message = new Message();
                message.what = MESSAGE_WHAT_UPDATE_TIME;
                handler.sendMessage(message);
                if ((duration % 60) == 0 && isFromMe) {
                   reduceCoins();
                }
            }
        }, 0, 1000);
    }

    /**
     * Subtracts one minute's cost from the stored coins and shows the buy dialog once fewer than
     * two more minutes remain. For example, with 100 coins and a cost of 30: 70 is saved with no
     * dialog; then 40 is below 60, so the dialog shows and 40 is saved; then 10 is saved; then -20
     * is negative, so coins are set to 0, a stop report is sent and the call ends.
     */
    private void reduceCoins() {
        int coins = ThreeFanApp.getUserInfo().getData().getCoins();
        int cost = ThreeFanApp.getUserInfo().getData().getVideoChatCfg().getCost();
        int result = coins - cost;
        if (result < cost * 2) {
            Message message = new Message();
            message.what = MESSAGE_WHAT_SHOW_BUY_COIN;
            // Sent through the handler because this can run on the Timer thread.
            handler.sendMessage(message);
        }
        if (result < 0) {
            ThreeFanApp.getUserInfo().getData().setCoins(0);
            ThreeFanApp.saveUserInfo();
            sendStopVideoMessage();
            endCall();
            mCallEnd = true;
            finish();
        } else {
            ThreeFanApp.getUserInfo().getData().setCoins(result);
            ThreeFanApp.saveUserInfo();
        }
    }

    private void showGetCoinsDialog() {
        if (!hasShowGetCoinsDialog) {
            AlterGetCoinsDialog dialog = new AlterGetCoinsDialog(mActivity);
            dialog.show();
            hasShowGetCoinsDialog = true;
        }
    }

    private void onRemoteUserLeft(int uid) {
        // Clears the remote view only if it belongs to the user who left.
        if (mRemoteVideo != null && mRemoteVideo.uid == uid) {
            removeFromParent(mRemoteVideo);
            // Destroys remote view
            mRemoteVideo = null;
        }
    }

    /**
     * Returns the group the view was removed from, or null if there was no canvas or it had no
     * parent.
     */
    private ViewGroup removeFromParent(VideoCanvas canvas) {
        if (canvas != null) {
            ViewParent parent = canvas.view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
                return group;
            }
        }
        return null;
    }

    private void setupRemoteVideo(int uid) {
        ViewGroup parent = remoteVideoContainer;
        // If the local preview has been moved into the remote container, the remote view goes into
        // the local container instead and is drawn as an overlay.
        if (parent.indexOfChild(mLocalVideo.view) > -1) {
            parent = localVideoContainer;
        }

        // Only one remote video view is supported.
        if (mRemoteVideo != null) {
            return;
        }
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(parent == localVideoContainer);
        parent.addView(surface);
        mRemoteVideo = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        // Initializes the video view of a remote user.
        mRtcEngine.setupRemoteVideo(mRemoteVideo);
    }

    /**
     * The engine calls these off the UI thread, so each handler moves its work onto it with
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("RtcEvent", "error: " + uid);
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("RtcEvent", "First remote video decoded, uid: " + uid);
                    // Turns every later way of ending the call from a cancel into a stop report.
                    remoteUserHasJoin = true;
                    setupRemoteVideo(uid);
                    startTimer();
                    if (isFromMe) {
                        // The caller pays for the first minute right away and stops ringing and
                        // the countdown.
                        reduceCoins();
                        stopVoice();
                        countDownTimer.cancel();
                        tvCountDownTime.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onError(final int err) {
            super.onError(err);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("RtcEvent", "error: " + err);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("RtcEvent", "User offline, uid: " + uid);
                    // Does not call endCall, so mCallEnd stays false and onDestroy leaves the
                    // channel.
                    sendStopVideoMessage();
                    onRemoteUserLeft(uid);
                    finish();
                }
            });
        }

        @Override
        public void onLocalAudioStateChanged(int state, final int error) {
            super.onLocalAudioStateChanged(state, error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("RtcEvent", "error, uid: " + error);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the channel only if no end path has already done so, then stops the timers and
        // sound and destroys the engine.
        if (!mCallEnd) {
            leaveChannel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        stopVoice();
        RtcEngine.destroy();
    }

    private void leaveChannel() {
        // leave current channel
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    @Override
    public void onMessageResponse(Response response) {
        MessageBaseBean messageBaseBean = (MessageBaseBean) response.getResponseEntity();
        if (messageBaseBean == null) {
            return;
        }
        if ("report".equals(messageBaseBean.getType())) {
            // Report-type messages are read as received messages so their action can be checked.
            MessageReceiveBean messageReceiveBean = (MessageReceiveBean)response.getResponseEntity();
            if ("reject_video_chat".equals(messageReceiveBean.getAction())) {
                // close talk
                stopVoice();
                // A rejected call just closes; onDestroy then leaves the channel and stops the
                // sound again.
                finish();
            }
        }
    }

    @Override
    public void onSendMessageError(ErrorResponse errorResponse) {
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back counts as a click when cancelling. mCallEnd stays false here, so onDestroy
        // leaves the channel.
        if (remoteUserHasJoin) {
            sendStopVideoMessage();
        } else {
            sendCancelVideoMessage(true);
        }
        finish();
    }
}
