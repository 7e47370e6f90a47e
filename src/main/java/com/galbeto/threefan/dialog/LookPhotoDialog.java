/*
 * Full-screen pager that shows a list of photos with a "current / total" counter, a back button
 * and a more button. The constructor injects the views and builds the pager adapter, whose
 * callback dismisses the dialog. Page changes update currentPosition and the counter. Callers jump
 * to a page with setCurrentPosition and receive more-button taps through OnMoreClickListener.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.dialog.adapter.LookPhotoDialogAdapter;
import com.galbeto.threefan.utils.ProgressDialogUtil;
import com.galbeto.threefan.utils.StatusBarUtil;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.galbeto.threefan.view.MultipleTouchViewPager;

import java.util.List;

/**
 * 查看照片弹窗
 */
public class LookPhotoDialog extends Dialog {
    /**
     * 控件
     */
    @BindViewById
    private MultipleTouchViewPager mViewPager;
    @BindViewById
    private ImageView ivMore;
    @BindViewById
    private TextView tvIndex;
    /**
     * 参数
     */
    private Context context;
    private List<AdPhotoItemBean> photoList;
    private int currentPosition;
    private LookPhotoDialogAdapter lookPhotoDialogAdapter;

    public LookPhotoDialog(Context context,List<AdPhotoItemBean> photoList) {
        this(context, photoList,R.style.fullscreen_dialog);
    }

    public LookPhotoDialog(Context context, List<AdPhotoItemBean> photoList, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.photoList = photoList;

        // Builds a progress dialog when this dialog is constructed. dismissDialog below hides such
        // a dialog only while it is showing.
        this.loadingDialog = ProgressDialogUtil.getCustomProgressDialog(context);

        // Must run before initViewPager, because mViewPager and tvIndex are injected here.
        initView();
        initViewPager();
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        // The adapter gets a Runnable that dismisses this dialog, so the adapter can close it
        // without holding a reference to the dialog.
        lookPhotoDialogAdapter = new LookPhotoDialogAdapter(context, photoList, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        mViewPager.setPageMargin(0);
        mViewPager.setAdapter(lookPhotoDialogAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Java evaluates left to right, so the int addition happens before the
                // concatenation; for example, page 0 of 5 photos shows "1 / 5".
                tvIndex.setText(currentPosition + 1 + " / " + photoList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * 初始化View
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view_photo, null);
        setContentView(view);
        InjectViewUtils.getInstance(context).inject(this, view);
    }

    @Override
    public void show() {
        // The background and status bar changes are applied after super.show, once the window is
        // shown.
        super.show();

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ViewUtils.getDrawable(R.drawable.shape_dialog_statusbar_bg));
            StatusBarUtil.transparentStatusBar(window);

        }
    }

    /**
     * ivBack has no field; it is bound only by the id name given here.
     */
    @OnClickEvent(ids = {"ivBack", "ivMore"})
    public void onOperateClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                dismiss();
                break;
            case R.id.ivMore:
                if (onMoreClickListener != null) {
                    onMoreClickListener.onMoreClick();
                }
                break;

        }
    }


    //取消加载动画
    protected void dismissDialog(ProgressDialog dialog) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    protected ProgressDialog loadingDialog;

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setMoreVisible(int visibility) {
        ivMore.setVisibility(visibility);
    }


    public interface OnMoreClickListener {
        void onMoreClick();
    }

    private OnMoreClickListener onMoreClickListener;

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    /**
     * Call this after construction. The counter is set directly, because the page listener fires
     * only when the page actually changes; for example, position 2 of 5 shows "3 / 5".
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        tvIndex.setText(currentPosition + 1 + " / " + photoList.size());
        mViewPager.setCurrentItem(currentPosition);
    }
}
