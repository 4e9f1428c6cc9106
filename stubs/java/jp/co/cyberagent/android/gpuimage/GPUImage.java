// Stand-in for the GPUImage library's GPUImage: it renders through OpenGL ES, which the
// Robolectric host lacks, so no filter is applied and the bitmap comes back as it was set.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    private Bitmap bitmap;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public Bitmap getBitmapWithFilterApplied() {
        // Same Bitmap object as set, not a newly rendered one.
        return bitmap;
    }
}
