// Stand-in for the MoPub SDK's GooglePlayServicesAdRenderer: ad services are not rebuilt here, nothing is rendered.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
    }
}
