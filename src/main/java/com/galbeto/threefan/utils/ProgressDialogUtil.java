/*
 * Builds ProgressDialog instances with the app's progress style and a gif flag read from a boolean
 * resource. Each one is non-cancelable by back press. The no-message form also blocks dismissal on
 * outside touch, and the resource-id form resolves its string and delegates to the message form.
 */
package com.galbeto.threefan.utils;

import android.content.Context;

import com.galbeto.threefan.R;
import com.galbeto.threefan.dialog.ProgressDialog;

public class ProgressDialogUtil {

	public static ProgressDialog getCustomProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context,
				R.style.ProgressDialog, "", ViewUtils.getBoolean(R.bool.app_load_is_gif));

		 dialog.setCancelable(false);
		 dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static ProgressDialog getCustomProgressDialog(Context context,
			int resid) {


		return getCustomProgressDialog(context, context.getString(resid));
	}

	public static ProgressDialog getCustomProgressDialog(final Context context,
			final String msg) {
		ProgressDialog dialog;

		dialog = new ProgressDialog(context, R.style.ProgressDialog, msg,
				ViewUtils.getBoolean(R.bool.app_load_is_gif));

		// Only back-press cancel is turned off here; outside-touch cancel keeps the dialog's
		// default, unlike the no-message form.
		dialog.setCancelable(false);

		return dialog;
	}

}
