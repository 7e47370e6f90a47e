/* Stand-in for yayandroid LocationManager 2.x (com.yayandroid:LocationManager), not served in the form the app uses: what LocationManager reports. All calls come on the main thread. */
package com.yayandroid.locationmanager.listener;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener {
    void onProcessTypeChanged(int processType);

    void onPermissionGranted(boolean alreadyHadPermission);

    void onLocationChanged(Location location);

    /** type: see LocationManager for the failure types. */
    void onLocationFailed(int type);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
