/* Stand-in for yayandroid LocationManager 2.x (com.yayandroid:LocationManager), not served in the form the app uses: how the platform providers
 * (android.location.LocationManager) are asked. */
package com.yayandroid.locationmanager.configuration;

public final class DefaultProviderConfiguration {
    /** Provider types for setWaitPeriod. */
    public static final int GPS = 2;
    public static final int NETWORK = 3;
    private static final long DEFAULT_WAIT_PERIOD = 20 * 1000;

    public final long requiredTimeInterval;
    public final float requiredDistanceInterval;
    public final float acceptableAccuracy;
    public final long acceptableTimePeriod;
    public final long gpsWaitPeriod;
    public final long networkWaitPeriod;

    private DefaultProviderConfiguration(Builder b) {
        requiredTimeInterval = b.requiredTimeInterval;
        requiredDistanceInterval = b.requiredDistanceInterval;
        acceptableAccuracy = b.acceptableAccuracy;
        acceptableTimePeriod = b.acceptableTimePeriod;
        gpsWaitPeriod = b.gpsWaitPeriod;
        networkWaitPeriod = b.networkWaitPeriod;
    }

    public static final class Builder {
        private long requiredTimeInterval;
        private float requiredDistanceInterval;
        private float acceptableAccuracy;
        private long acceptableTimePeriod;
        private long gpsWaitPeriod = DEFAULT_WAIT_PERIOD;
        private long networkWaitPeriod = DEFAULT_WAIT_PERIOD;

        /** Minimum time between updates, in ms. */
        public Builder requiredTimeInterval(long milliseconds) {
            this.requiredTimeInterval = milliseconds;
            return this;
        }

        /** Minimum distance between updates, in metres. */
        public Builder requiredDistanceInterval(long metres) {
            this.requiredDistanceInterval = metres;
            return this;
        }

        /** A last known fix this accurate (metres) or better, and no older than acceptableTimePeriod, is used at once. */
        public Builder acceptableAccuracy(float metres) {
            this.acceptableAccuracy = metres;
            return this;
        }

        public Builder acceptableTimePeriod(long milliseconds) {
            this.acceptableTimePeriod = milliseconds;
            return this;
        }

        /** How long the provider of providerType (GPS or NETWORK) is waited for before the next one is tried. */
        public Builder setWaitPeriod(int providerType, long milliseconds) {
            if (providerType == GPS) {
                gpsWaitPeriod = milliseconds;
            } else if (providerType == NETWORK) {
                networkWaitPeriod = milliseconds;
            } else {
                throw new IllegalArgumentException("unknown provider type " + providerType);
            }
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
