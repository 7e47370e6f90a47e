/*
 * Shows a list of picked local media as full-screen swipeable pages and reports which page the
 * user asked to delete. The constructor first inflates the layout and injects the annotated views,
 * then builds the pager, and only then wires the delete button. The pager's page listener keeps
 * currentPosition in step with swiping, and a delete tap hands that index to the registered
 * listener; the dialog itself removes nothing from the list. A single tap on a page closes the
 * dialog through the Runnable given to the adapter.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.dialog.adapter.ViewLocalPhotoDialogAdapter;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.galbeto.threefan.view.MultipleTouchViewPager;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class ViewLocalPhotoDialog extends Dialog {
    private Context context;

    private List<LocalMedia> photoList;
    private boolean isSelf;

    @BindViewById
    private MultipleTouchViewPager mViewPager;
    @BindViewById
    private TextView tvDelete;

    /**
     * Index of the page on screen, written by setCurrentPosition and onPageSelected and read on
     * delete; it starts at 0, so a delete before any swipe reports the first item.
     */
    private int currentPosition;

    private ViewLocalPhotoDialogAdapter viewLocalPhotoDialogAdapter;

    public ViewLocalPhotoDialog(Context context, List<LocalMedia> photoList) {
        this(context, R.style.fullscreen_dialog, photoList);
    }

    public ViewLocalPhotoDialog(Context context, int themeResId, List<LocalMedia> photoList) {
        super(context, themeResId);
        this.context = context;
        this.photoList = photoList;
        // initView must run first because it fills mViewPager and tvDelete by injection, and both
        // are dereferenced on the next lines.
        initView();
        initViewPager();
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered the tap does nothing.
                if (onDeleteBtnClickListener != null) {
                    onDeleteBtnClickListener.OnDeleteClick(currentPosition);
                }
            }
        });
    }

    private void initViewPager() {
        // The Runnable lets a tap on a page dismiss this dialog without the adapter holding a
        // reference to it.
        viewLocalPhotoDialogAdapter = new ViewLocalPhotoDialogAdapter(context, photoList, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        mViewPager.setPageMargin(0);
        mViewPager.setAdapter(viewLocalPhotoDialogAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setCurrentPosition(int position) {
        // Set directly as well as through the pager, so the index is right even if no
        // page-selected callback follows setCurrentItem.
        currentPosition = position;
        mViewPager.setCurrentItem(position);
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_view_publish_ad_photo, null);
        setContentView(inflate);
        // Fills the @BindViewById fields from the inflated view; until this runs they are null.
        InjectViewUtils.getInstance(context).inject(this, inflate);
    }

    private OnDeleteBtnClickListener onDeleteBtnClickListener;

    public void setOnDeleteBtnClickListener(OnDeleteBtnClickListener onDeleteBtnClickListener) {
        this.onDeleteBtnClickListener = onDeleteBtnClickListener;
    }

    /**
     * Receives the index shown when delete was tapped; removing the item and refreshing the pager
     * are left to the implementer.
     */
    public interface OnDeleteBtnClickListener {
        void OnDeleteClick(int position);
    }
}
