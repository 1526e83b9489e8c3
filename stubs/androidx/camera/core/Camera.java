// Device stand-in for CameraX (not served by any registry): one lens of a camera with no optics, whose
// frame is a plain 4:3 sensor image of one solid colour.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Rational;

public class Camera {
    private final int mColour;
    private final CameraInfo mCameraInfo = new CameraInfo();
    private final CameraControl mCameraControl = new CameraControl(mCameraInfo);

    public Camera(int colour) {
        mColour = colour;
    }

    public CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public CameraControl getCameraControl() {
        return mCameraControl;
    }

    /**
     * The frame turned to a Surface rotation (ROTATION_0 and ROTATION_180 are portrait), centre-cropped
     * to the aspect ratio when one is given.
     */
    public Bitmap frame(int rotation, Rational aspectRatio) {
        int width = rotation % 2 == 0 ? 480 : 640;
        int height = 1120 - width;
        if (aspectRatio != null) {
            if ((float) width / height > aspectRatio.floatValue()) {
                width = Math.round(height * aspectRatio.floatValue());
            } else {
                height = Math.round(width / aspectRatio.floatValue());
            }
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(mColour);
        return frame;
    }
}
