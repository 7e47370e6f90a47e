/* Stand-in for yayandroid LocationManager 2.x (com.yayandroid:LocationManager), not served in the form the app uses.
 * There are no Google Play services here: get() hands on to android.location.LocationManager. A last known fix that is
 * recent and accurate enough (DefaultProviderConfiguration) is reported at once; otherwise the GPS provider, then the
 * network provider, is asked for updates, each for its wait period, and the first fix is reported (updates stop there
 * unless keepTracking). Failure types passed to onLocationFailed: 1 timeout (no provider gave a fix in time),
 * 2 location permission missing, 3 no provider enabled, 4 Play services only (no fallback to the platform providers). */
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one request at a time: get() first cancels any earlier one, then queues the enabled
 * providers, and tryNextProvider() takes them in order, each guarded by the waitPeriodOver timer.
 * The providers queue and that timer are the state the callbacks share, and report() ends the
 * request unless keepTracking is set.
 */
public class LocationManager {
    private static final int FAIL_TIMEOUT = 1;
    private static final int FAIL_PERMISSION_DENIED = 2;
    private static final int FAIL_NO_PROVIDER_ENABLED = 3;
    private static final int FAIL_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 4;
    private static final int PROCESS_TYPE_DEFAULT_PROVIDERS = 2;

    private final Context context;
    private final LocationConfiguration configuration;
    private final LocationListener listener;
    private final android.location.LocationManager platform;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> providers = new ArrayList<>();
    private final Runnable waitPeriodOver = new Runnable() {
        @Override
        public void run() {
            tryNextProvider();
        }
    };

    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    };

    private LocationManager(Builder builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
        platform = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        public LocationManager build() {
            return new LocationManager(this);
        }
    }

    /** Asks for a location; the result or the failure goes to the listener. */
    public void get() {
        cancel();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationFailed(FAIL_PERMISSION_DENIED);
            return;
        }
        // The permission is only checked, never asked for, so this always reports that it was
        // already there.
        listener.onPermissionGranted(true);
        DefaultProviderConfiguration defaults = configuration.defaultProviders;
        // Without default providers there is nothing left to ask, so type 4 is also reported when
        // no Play services settings were given.
        if (defaults == null || (configuration.googlePlayServices != null && !configuration.googlePlayServices.fallbackToDefault)) {
            listener.onLocationFailed(FAIL_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE);
            return;
        }
        listener.onProcessTypeChanged(PROCESS_TYPE_DEFAULT_PROVIDERS);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            Location last = platform.getLastKnownLocation(provider);
            if (last != null && System.currentTimeMillis() - last.getTime() <= defaults.acceptableTimePeriod
                    && last.getAccuracy() <= defaults.acceptableAccuracy) {
                report(last);
                if (!configuration.keepTracking) {
                    return;
                }
                break;
            }
        }
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            if (platform.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            listener.onLocationFailed(FAIL_NO_PROVIDER_ENABLED);
            return;
        }
        tryNextProvider();
    }

    /** Stops asking: no more updates or failures are reported. */
    public void cancel() {
        handler.removeCallbacks(waitPeriodOver);
        platform.removeUpdates(platformListener);
        providers.clear();
    }

    private void tryNextProvider() {
        platform.removeUpdates(platformListener);
        if (providers.isEmpty()) {
            listener.onLocationFailed(FAIL_TIMEOUT);
            return;
        }
        String provider = providers.remove(0);
        DefaultProviderConfiguration defaults = configuration.defaultProviders;
        platform.requestLocationUpdates(provider, defaults.requiredTimeInterval, defaults.requiredDistanceInterval,
                platformListener, Looper.getMainLooper());
        handler.postDelayed(waitPeriodOver, android.location.LocationManager.GPS_PROVIDER.equals(provider)
                ? defaults.gpsWaitPeriod : defaults.networkWaitPeriod);
    }

    private void report(Location location) {
        if (!configuration.keepTracking) {
            cancel();
        } else {
            handler.removeCallbacks(waitPeriodOver);
        }
        listener.onLocationChanged(location);
    }
}
