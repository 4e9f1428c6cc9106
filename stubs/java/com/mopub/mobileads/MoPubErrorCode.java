// Stand-in for the MoPub SDK's MoPubErrorCode: ad services are not rebuilt here, no ad is ever filled.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
