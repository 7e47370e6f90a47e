/*
 * Shows a centred alert at 80% of screen width with an optional title, content text and either a
 * single confirm icon or an option/cancel button pair. Callers fill these through the setters, and
 * setting either button's text switches the dialog from the icon to the button pair. Taps on any
 * of the three controls go through one annotated handler to whichever listener is registered. Only
 * the confirm tap dismisses the dialog itself, so option and cancel listeners must close it
 * themselves if they want it gone.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

public class AlterContentDialog extends Dialog {

    private Context context;
    @BindViewById
    private View lnlAlertDialogRootView;
    @BindViewById
    private View rlOption;
    @BindViewById
    private View rlCancel;
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private TextView tvContent;
    @BindViewById
    private TextView tvOption;
    @BindViewById
    private TextView tvCancel;
    @BindViewById
    private View lnlChoose;
    @BindViewById
    private ImageView ivConfirm;
    private OnOptionClickListener onOptionClickListener;
    private onCancelClickListener onCancelClickListener;
    private onConfirmClickListener onConfirmClickListener;

    public AlterContentDialog(Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public AlterContentDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_alter_content, null);
        setContentView(inflate);
        // Bound fields stay unset until this injection runs, so it must follow setContentView and
        // come before the next line uses the root view.
        InjectViewUtils.getInstance(context).inject(this, inflate);
        // Width is 80% of screen width truncated to int, e.g. a 1080 px screen gives 864 px;
        // height wraps the content.
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null or empty title is ignored, so the title view keeps its layout-defined visibility;
     * only a non-empty title makes it visible.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty content is ignored, so any earlier text stays.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content))
            tvContent.setText(content);
    }

    /**
     * Takes a colour resource id, not a colour value; ViewUtils resolves it before it is applied.
     */
    public void setContentTextColor(int colorRes){
        tvContent.setTextColor(ViewUtils.getColor(colorRes));
    }

    /**
     * Either button text replaces the confirm icon with the two-button row; an empty text changes
     * nothing.
     */
    public void setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvCancel.setText(text);
            lnlChoose.setVisibility(View.VISIBLE);
            ivConfirm.setVisibility(View.GONE);
        }
    }

    public void setOptionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvOption.setText(text);
            lnlChoose.setVisibility(View.VISIBLE);
            ivConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setCancelVisible(int visible){
        rlCancel.setVisibility(visible);
    }

    /**
     * The injector wires the views named by these strings to this handler, and the branches tell
     * them apart by comparing R.id values.
     */
    @OnClickEvent(ids = {"rlOption", "rlCancel","ivConfirm"})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivConfirm) {
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirmClick();
            }
            // The confirm tap dismisses even when no listener is set, unlike the other two
            // branches.
            dismiss();
        } else if (id == R.id.rlOption) {
            if (onOptionClickListener != null)
                onOptionClickListener.onOptionClick();
        } else if (id == R.id.rlCancel) {
            if (onCancelClickListener != null) {
                onCancelClickListener.onCancelClick();
            }
        }
    }

    public void setOnOptionClickListener(AlterContentDialog.OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    public void setOnCancelClickListener(AlterContentDialog.onCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnConfirmClickListener(AlterContentDialog.onConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public interface OnOptionClickListener {

        void onOptionClick();
    }

    public interface onCancelClickListener {
        void onCancelClick();
    }

    public interface onConfirmClickListener {
        void onConfirmClick();
    }
}
