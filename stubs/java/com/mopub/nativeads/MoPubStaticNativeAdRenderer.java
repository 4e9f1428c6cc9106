// Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer: ad services are not rebuilt here, nothing is rendered.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
