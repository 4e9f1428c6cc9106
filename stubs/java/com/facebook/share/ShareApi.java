// Stand-in for the Facebook SDK's ShareApi: posting needs a Facebook sign-in, which this build
// does not have, so share() posts nothing.
package com.facebook.share;

import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {

    private ShareApi() {
    }

    /**
     * The callback is never called, unlike in the SDK.
     */
    public static void share(SharePhotoContent content, Object callback) {
    }
}
