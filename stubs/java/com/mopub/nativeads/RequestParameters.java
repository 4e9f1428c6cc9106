// Stand-in for the MoPub SDK's RequestParameters: ad services are not rebuilt here; the targeting
// values are accepted and never sent anywhere.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, MAIN_IMAGE, ICON_IMAGE, CALL_TO_ACTION_TEXT
    }

    public static class Builder {
        public Builder keywords(String keywords) {
            return this;
        }

        public Builder location(Location location) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
