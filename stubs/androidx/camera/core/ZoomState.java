// Device stand-in for CameraX (not served by any registry): the zoom of a lens that zooms from 1x to 8x.
package androidx.camera.core;

public class ZoomState {
    static final float MIN_RATIO = 1f;
    static final float MAX_RATIO = 8f;
    private final float mRatio;

    ZoomState(float ratio) {
        mRatio = ratio;
    }

    public float getZoomRatio() {
        return mRatio;
    }

    public float getMaxZoomRatio() {
        return MAX_RATIO;
    }

    public float getMinZoomRatio() {
        return MIN_RATIO;
    }
}
