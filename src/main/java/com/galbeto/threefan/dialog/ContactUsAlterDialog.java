/*
 * Shows a notice at 90% of screen width whose tip text carries a bold, primary-coloured link that
 * opens the support contact screen. The span offsets are fixed, so the tip string from the layout
 * must be at least 91 characters long or setSpan throws. Back presses and outside touches do not
 * close the dialog.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ui.setting.activity.ContactUsToSupportActivity;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;

public class ContactUsAlterDialog extends Dialog {

    @BindViewById
    private TextView tvTip;
    private Context context;
    @BindViewById
    private LinearLayout lnlAlertDialogRootView;

    public ContactUsAlterDialog(Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public ContactUsAlterDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_contact_us_alter, null);
        setContentView(inflate);
        // The tip view and root view used below are bound only by this call.
        InjectViewUtils.getInstance(context).inject(this, inflate);
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT));

        // Characters 81..91 of the tip text form a clickable link to the support screen
        SpannableString spannableString = new SpannableString(tvTip.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ContactUsToSupportActivity.class);
                // Passes true under this key to the support screen.
                intent.putExtra("INTENT_CONTACT_US_OPEN_FROM_SIGN",true);
                context.startActivity(intent);
            }
        };
        // The end offset is exclusive, so the link covers the ten characters at offsets 81 to 90.
        spannableString.setSpan(clickableSpan, 81, 91, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.colorPrimary)), 81, 91, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 81, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan is drawn but does not respond to taps.
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvTip.setText(spannableString);
        // Together with the next line, this keeps the dialog open against outside touches and the
        // back key.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
