/*
 * Checks whether any location provider is enabled and, on request, shows a dialog that sends the
 * user to the system location settings.
 */
package com.galbeto.threefan.utils.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.utils.ViewUtils;

public class LocationUtils {


    /**
     * Delegates unchanged to isGPSOpen.
     */
    public static boolean isMyGPSOpen(Context context) {
        return LocationUtils.isGPSOpen(context);
    }

    /**
     * GPS是否在开启
     */
    public static boolean isGPSOpen(Context context) {
        // Uses the application instance rather than the passed context. Returns true when GPS,
        // network or the "fused" provider is enabled, so network alone counts as open.
        LocationManager lm;
        lm = (LocationManager) ThreeFanApp.getInstance().getSystemService(
                Context.LOCATION_SERVICE);
        boolean gpsEnable = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnable = lm
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean fusedEnable = lm
                .isProviderEnabled("fused");

        return gpsEnable || networkEnable || fusedEnable;
    }


    /**
     * 提示用户打开定位服务设置
     */
    public static void openGPS(final Context context, final Runnable cancelRunnable) {
        // Held final so both click handlers can dismiss it; cancelRunnable must be non-null
        // because the cancel button runs it.
        final AlterContentDialog dialog = new AlterContentDialog(context);
        dialog.setContent(ViewUtils.getString(R.string.open_gps_tip));
        dialog.setOptionText(ViewUtils.getString(R.string.label_ok));
        dialog.setCancelText(ViewUtils.getString(R.string.label_not_allow));
        dialog.setOnOptionClickListener(new AlterContentDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK lets a non-activity context start the settings screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no app handles the location settings screen, the general settings screen
                    // is tried instead. A second failure is only printed, and the dialog closes
                    // either way.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelClickListener(new AlterContentDialog.onCancelClickListener() {

            @Override
            public void onCancelClick() {
                // The caller's cancel action runs before the dialog is dismissed.
                cancelRunnable.run();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
