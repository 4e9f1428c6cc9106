// Stand-in for the MoPub SDK's NativeAd: ad services are not rebuilt here; since no ad is ever
// filled, no instance reaches the app and these calls render nothing.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    public View createAdView(Context context, ViewGroup parent) {
        return new View(context);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
