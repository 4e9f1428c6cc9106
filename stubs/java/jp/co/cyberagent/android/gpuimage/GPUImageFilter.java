// Stand-in for the GPUImage library's GPUImageFilter: shaders need OpenGL ES, which the
// Robolectric host lacks, so the shader sources are ignored.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }
}
