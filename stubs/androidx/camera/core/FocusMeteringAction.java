// Device stand-in for CameraX (not served by any registry): focus and metering at one point.
package androidx.camera.core;

public class FocusMeteringAction {
    final MeteringPoint mPoint;

    private FocusMeteringAction(MeteringPoint point) {
        mPoint = point;
    }

    public static class Builder {
        private final MeteringPoint mPoint;

        public Builder(MeteringPoint point) {
            mPoint = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(mPoint);
        }
    }
}
