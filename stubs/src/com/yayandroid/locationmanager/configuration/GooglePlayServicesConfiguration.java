/* Stand-in for yayandroid LocationManager 2.x (com.yayandroid:LocationManager), not served in the form the app uses: the Google Play services
 * settings. There are no Play services here, so only fallbackToDefault matters: with it the platform providers answer
 * instead; the settings of the Play services request itself are accepted and have nothing to act on. */
package com.yayandroid.locationmanager.configuration;

public final class GooglePlayServicesConfiguration {
    public final boolean fallbackToDefault;

    private GooglePlayServicesConfiguration(boolean fallbackToDefault) {
        this.fallbackToDefault = fallbackToDefault;
    }

    public static final class Builder {
        private boolean fallbackToDefault = true;

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            this.fallbackToDefault = fallbackToDefault;
            return this;
        }

        public Builder askForGooglePlayServices(boolean ask) {
            return this;
        }

        public Builder askForSettingsApi(boolean ask) {
            return this;
        }

        public Builder failOnConnectionSuspended(boolean fail) {
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean fail) {
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignore) {
            return this;
        }

        public Builder setWaitPeriod(long milliseconds) {
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(fallbackToDefault);
        }
    }
}
