/*
 * Shows a prompt at 80% of screen width with caller-supplied text and one action. Tapping the
 * get-coins view opens the coin purchase screen and then closes the dialog. Unlike the plain alert
 * dialogs, a touch outside this one cancels it.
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
import com.galbeto.threefan.ui.payment.activity.BuyCoinsActivity;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

public class AlterGetCoinsDialog extends Dialog {

    private Context context;
    @BindViewById
    private TextView tvContent;
    @BindViewById
    private View lnlAlertDialogRootView;

    public AlterGetCoinsDialog(Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public AlterGetCoinsDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_alter_get_coins, null);
        setContentView(inflate);
        // Bound fields are set only by this call, so the sizing on the next line depends on it.
        InjectViewUtils.getInstance(context).inject(this, inflate);
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }

    /**
     * The injector wires this handler to the view named here. The activity starts from the stored
     * context before the dialog is dismissed.
     */
    @OnClickEvent(ids = "tvGetCoins")
    private void onClick(View view) {
        if (view.getId() == R.id.tvGetCoins) {
            Intent intent = new Intent(context, BuyCoinsActivity.class);
            context.startActivity(intent);
            dismiss();
        }
    }

    /**
     * Unlike the checked setters in the alert dialog, this one applies any text as given, so null
     * or empty text clears the view.
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }
}
