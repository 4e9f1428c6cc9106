// Stand-in for the MoPub SDK's FacebookAdRenderer: ad services are not rebuilt here, nothing is rendered.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    public FacebookAdRenderer(ViewBinder viewBinder) {
    }
}
