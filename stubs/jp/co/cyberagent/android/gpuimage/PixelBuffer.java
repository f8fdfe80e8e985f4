/*
 * Stand-in for GPUImage 2.1.0's PixelBuffer (jp.co.cyberagent.android.gpuimage), the off-screen EGL surface that
 * GPUImage.getBitmapWithFilterApplied renders into. EGL has no implementation on this JVM (EGLImpl is native), so
 * this is a plain stand-in of the renderer: it draws nothing and hands back a blank bitmap of the asked size.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class PixelBuffer {

    private final int width;
    private final int height;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    }

    public Bitmap getBitmap() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void destroy() {
    }
}
