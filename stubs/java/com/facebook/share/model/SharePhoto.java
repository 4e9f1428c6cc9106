// Stand-in for the Facebook SDK's SharePhoto: sharing needs a Facebook sign-in, which this build
// does not have; the builder only exists so the share code compiles and runs.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    private SharePhoto() {
    }

    public static class Builder {
        /**
         * Bitmap and caption are dropped; the SDK's builder stores both.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
