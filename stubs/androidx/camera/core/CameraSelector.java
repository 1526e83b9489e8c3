// Device stand-in for CameraX (not served by any registry): picks a lens.
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    private final Integer mLensFacing;

    private CameraSelector(Integer lensFacing) {
        mLensFacing = lensFacing;
    }

    public Integer getLensFacing() {
        return mLensFacing;
    }

    public static class Builder {
        private Integer mLensFacing;

        public Builder requireLensFacing(int lensFacing) {
            // The last call wins here; CameraX adds a filter for each call instead.
            mLensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(mLensFacing);
        }
    }
}
