/*
 * Shows a two-button prompt at 80% of screen width whose content is a string-resource template
 * filled with a given name. The option button opens the like list screen and the cancel button
 * only closes the dialog. Both paths dismiss the dialog, so it never stays open after either tap.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

public class CheckLikeDialog extends Dialog {

    private Context context;

    @BindViewById
    private View lnlAlertDialogRootView;

    @BindViewById
    private TextView tvContent;

    public CheckLikeDialog(Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public CheckLikeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_check_like, null);
        setContentView(inflate);
        // The root view used on the next line is bound only by this call.
        InjectViewUtils.getInstance(context).inject(this, inflate);
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The injector wires both named views to this handler, and the branches tell them apart by
     * R.id.
     */
    @OnClickEvent(ids = {"rlOption", "rlCancel"})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlOption) {
            Intent intent = new Intent(context, LikeMeActivity.class);
            context.startActivity(intent);
            dismiss();
        } else if (id == R.id.rlCancel) {
            dismiss();
        }
    }

    /**
     * String.format puts the name into the template's placeholder. If the template has no format
     * specifier, the extra argument is ignored and the name does not appear.
     */
    public void setContent(String soulName){
        tvContent.setText(String.format(ViewUtils.getString(R.string.label_like_tip_content), soulName));
    }
}
