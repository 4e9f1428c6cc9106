// Stand-in for the GPUImage library's GPUImageToneCurveFilter: it renders through OpenGL ES, which
// the Robolectric host lacks, so the curve file is only closed and no curve is applied.
package jp.co.cyberagent.android.gpuimage;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            input.close();
        } catch (IOException ignored) {
        }
    }
}
