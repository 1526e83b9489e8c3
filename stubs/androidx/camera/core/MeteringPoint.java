// Device stand-in for CameraX (not served by any registry): a point on the camera frame, 0..1 each way.
package androidx.camera.core;

public class MeteringPoint {
    private final float mX;
    private final float mY;

    public MeteringPoint(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
