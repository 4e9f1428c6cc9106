// Stand-in for the MoPub SDK's NativeErrorCode: ad services are not rebuilt here, no ad is ever filled.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
