package com.google.firebase.remoteconfig;

/** STAND-IN for Firebase Remote Config, which no registry here serves. */
public class FirebaseRemoteConfigSettings {
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long interval;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            interval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(interval);
        }
    }
}
