/* Stand-in for yayandroid LocationManager 2.x (com.yayandroid:LocationManager), not served in the form the app uses: how a location is asked for. */
package com.yayandroid.locationmanager.configuration;

/**
 * Holds the three settings that LocationManager.get() reads; build() checks nothing, so a
 * configuration without default providers is accepted and fails only when get() runs.
 */
public final class LocationConfiguration {
    public final boolean keepTracking;
    public final GooglePlayServicesConfiguration googlePlayServices;
    public final DefaultProviderConfiguration defaultProviders;

    private LocationConfiguration(Builder builder) {
        keepTracking = builder.keepTracking;
        googlePlayServices = builder.googlePlayServices;
        defaultProviders = builder.defaultProviders;
    }

    public static final class Builder {
        private boolean keepTracking;
        private GooglePlayServicesConfiguration googlePlayServices;
        private DefaultProviderConfiguration defaultProviders;

        /** false: stop after the first fix. */
        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder useGooglePlayServices(GooglePlayServicesConfiguration configuration) {
            this.googlePlayServices = configuration;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            this.defaultProviders = configuration;
            return this;
        }

        public LocationConfiguration build() {
            return new LocationConfiguration(this);
        }
    }
}
