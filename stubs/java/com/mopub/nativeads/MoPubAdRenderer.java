// Stand-in for the MoPub SDK's renderer interface: ad services are not rebuilt here; it only lets
// MoPubNative.registerAdRenderer take the three renderers.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
