// Stand-in for the Facebook SDK's SharePhotoContent: sharing needs a Facebook sign-in, which this
// build does not have; the builder only exists so the share code compiles and runs.
package com.facebook.share.model;

public final class SharePhotoContent {

    private SharePhotoContent() {
    }

    public static class Builder {
        /**
         * Drops the photo, which the SDK's builder adds.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
