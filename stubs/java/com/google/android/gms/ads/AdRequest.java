// Stand-in for Google Mobile Ads' AdRequest: ad services are not rebuilt here, nothing is requested.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignored here; the real builder keeps it.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
