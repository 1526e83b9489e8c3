package com.ba.camera.analyser;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.view.PreviewView;

import com.ba.camera.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;

/**
 * Takes screenshots of the frame that the preview shows.
 */
public class BaCameraAnalyser {
    private PreviewView mPreviewView;

    public void setPreviewView(PreviewView previewView) {
        mPreviewView = previewView;
    }

    /**
     * Saves the preview's frame as JPEG. orientation turns it 90° (landscape). fullScreen keeps the
     * preview's pixel size; otherwise a ratio > 0 scales both sides. False when there is no frame or
     * the file can't be written.
     */
    public boolean takePhoto(String savePath, boolean orientation, boolean fullScreen, float ratio) {
        Bitmap bitmap = mPreviewView.getBitmap();
        if (bitmap == null) {
            return false;
        }
        if (orientation) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (!fullScreen && ratio > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
        }
        try {
            BitmapUtil.saveBitmap(bitmap, new File(savePath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
