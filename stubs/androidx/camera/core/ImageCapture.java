// Device stand-in for CameraX (not served by any registry): saves the bound camera's frame as a JPEG.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Rational;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 4;
    private int mTargetRotation;
    private Rational mCropAspectRatio;

    private ImageCapture(int targetRotation) {
        mTargetRotation = targetRotation;
    }

    public void setTargetRotation(int rotation) {
        mTargetRotation = rotation;
    }

    public void setCropAspectRatio(Rational aspectRatio) {
        mCropAspectRatio = aspectRatio;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        ImageCaptureException error = null;
        if (mCamera == null) {
            error = new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null);
        } else {
            // The JPEG is written on the calling thread before the executor runs; CameraX captures
            // and saves asynchronously, so only the callback's thread matches.
            try (FileOutputStream out = new FileOutputStream(options.mFile)) {
                mCamera.frame(mTargetRotation, mCropAspectRatio).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                error = new ImageCaptureException(ERROR_FILE_IO, "Failed to write " + options.mFile + ": " + e.getMessage(), e);
            }
        }
        final ImageCaptureException result = error;
        executor.execute(() -> {
            if (result == null) {
                callback.onImageSaved(new OutputFileResults());
            } else {
                callback.onError(result);
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /**
     * Carries nothing here; CameraX's result also offers getSavedUri.
     */
    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        final File mFile;

        private OutputFileOptions(File file) {
            mFile = file;
        }

        public static class Builder {
            private final File mFile;

            public Builder(File file) {
                mFile = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(mFile);
            }
        }
    }

    public static class Builder {
        private int mTargetRotation;

        public Builder setTargetRotation(int rotation) {
            mTargetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(mTargetRotation);
        }
    }
}
