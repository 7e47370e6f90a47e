/*
 * Modal loading indicator that shows either a rotating image or a GIF view, chosen once in the
 * constructor. show starts the rotation and dismiss stops it. dismiss closes the window only while
 * the hosting Activity is neither finishing nor destroyed, and it swallows any exception thrown on
 * close.
 */
package com.galbeto.threefan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galbeto.threefan.R;
import com.galbeto.threefan.view.GifView;

public class ProgressDialog extends Dialog {

    /**
     * Stored from the constructor argument. It only decides which of the two views is visible.
     */
    private boolean showGifView;
    Animation progressRotateAnimation;
    private View viewLoading;
    private String text;
    private Context context;
    private GifView mGifView;

    public ProgressDialog(Context context) {
        this(context, R.style.ProgressDialog,null);
        this.context = context;
    }

    public ProgressDialog(Context context, String text) {
        this(context, R.style.ProgressDialog,text);
        this.context = context;
    }

    public ProgressDialog(Context context, int themeResId,String text) {
        this(context, themeResId ,text, false);
        this.context = context;
    }

    /**
     * The other constructors end up here, the three-argument one with its themeResId and the
     * others with fixed values; this is the only one that uses showGifView.
     */
    public ProgressDialog(Context context, int themeResId, String text,boolean showGifView) {
        super(context, themeResId);
        this.context = context;
        this.showGifView = showGifView;
        progressRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_forever);

        this.text = text;

        // The content view is set in the constructor so that the findViewById calls below find
        // both views.
        setContentView(R.layout.progress_dialog);// loading的xml文件


        viewLoading = findViewById(R.id.iv_loading);
        mGifView = findViewById(R.id.mGifView);

        // Exactly one of the two views is visible: the GIF when showGifView is true, otherwise the
        // rotating image.
        if (showGifView) {
            viewLoading.setVisibility(View.GONE);
            mGifView.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
        }

        if (getWindow() != null) {
            // Changes the attributes object in place, centring the dialog.
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void show() {
        // Requires the context to be an Activity, since the cast throws otherwise. Nothing is
        // shown while that Activity is finishing.
        if (((Activity) context).isFinishing())
            return;
        super.show();
        // The rotation starts after super.show, once the window is on screen.
        viewLoading.startAnimation(progressRotateAnimation);

    }


    @Override
    public void dismiss() {
        // Stops the rotation even when the checks below skip the actual dismiss.
        viewLoading.clearAnimation();
        // The Dialog's context wraps the one passed in, and getBaseContext unwraps it so the
        // Activity checks can apply.
        Context context = ((ContextWrapper) this.getContext()).getBaseContext();
        if (context instanceof Activity) {
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dismissWithExceptionHandling();
                }
            } else {
                if (!((Activity) context).isFinishing()) {
                    dismissWithExceptionHandling();
                }
            }
        } else {
            dismissWithExceptionHandling();
        }
    }

    /**
     * Dismisses the dialog, ignoring any exception thrown.
     */
    private void dismissWithExceptionHandling() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
