// Stand-in for the MoPub SDK's MoPubNative: ad services are not rebuilt here, so every request
// reports NETWORK_NO_FILL to the listener.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        if (listener != null) {
            // Fails at once; the real SDK requests over the network first.
            listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    public void destroy() {
        listener = null;
    }
}
