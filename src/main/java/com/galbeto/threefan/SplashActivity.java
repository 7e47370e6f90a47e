/*
 * Shows a splash screen with a transparent status bar, then after two seconds routes to the home
 * screen or the sign-in choice screen. The choice depends on whether the cached user has a
 * non-empty access token.
 */
package com.galbeto.threefan;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.ui.sign.SignChooseActivity;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.zackratos.ultimatebarx.ultimatebarx.UltimateBarX;

@BindLayoutById(layoutId = "activity_splash")
public class SplashActivity extends BaseActivity {

    @Override
    protected void initUI() {
        //设置状态栏透明
        UltimateBarX.with(this)
                .transparent()  // 状态栏透明
                .light(false)   // 状态栏使用浅色字体
                .applyStatusBar();  // 应用状态栏设置
        // A Handler made here binds to the main looper, so the routing below runs on the UI thread
        // 2000 ms after initUI.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // All four checks must pass for a login to count: user, token object, user data
                // and a non-empty access token.
                if (ThreeFanApp.getUserInfo() != null && ThreeFanApp.getUserInfo().getToken() != null && ThreeFanApp.getUserInfo().getData() != null && !TextUtils.isEmpty(ThreeFanApp.getUserInfo().getToken().getAccess_token())) {
                    //已登陆跳转至首页
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(i);
                } else {
                    //未登录跳转至登录注册页面
                    Intent i = new Intent(SplashActivity.this, SignChooseActivity.class);
                    startActivity(i);
                }
                // Finishing the splash screen removes it from the back stack, so Back from either
                // target screen leaves the app.
                finish();
            }
        }, 2000);
    }

    @Override
    public void finish() {
        super.finish();
        // The fade pair is applied after super.finish(), so it animates this activity's exit into
        // the screen just started.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
