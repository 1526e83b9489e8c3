/*
 * Drives CameraManager through Robolectric against the stub camera. setUp lays out a full-page
 * preview, starts the camera with every config flag off and keeps the bound lens, so tests can
 * read its zoom and focus state directly. Gestures are built as MotionEvents and sent to the
 * preview, so they take the same path a finger would. Photo tests decode the JPEGs that were
 * written and compare their sizes with the preview's.
 */
package com.ba.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import androidx.camera.core.Camera;
import androidx.camera.core.MeteringPoint;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ComponentActivity;

import com.ba.camera.model.BaCameraConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** CameraManager's public calls, on a preview that fills the page. */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    /**
     * Gives each test a fresh folder, which is deleted afterwards, so saved files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ComponentActivity activity;
    private PreviewView previewView;
    private CameraManager cameraManager;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        previewView = new PreviewView(activity);
        activity.setContentView(previewView);
        // Runs the posted main-thread work, so the preview has its laid-out size before the
        // manager is made from it.
        shadowOf(getMainLooper()).idle();
        cameraManager = CameraManager.getInstance(activity, previewView);
        // No setter is called, so every flag is false; zoom starts off, and the first pinch must
        // do nothing.
        cameraManager.setScanConfig(new BaCameraConfig.Builder().builder());
        cameraManager.startCamera();
        // Idles again so any work startCamera posted has run before the bound lens is read below.
        shadowOf(getMainLooper()).idle();
        // The lens the manager bound; tests inspect its zoom and focus through it.
        camera = ProcessCameraProvider.getInstance(activity).get().boundCamera;
    }

    /**
     * Values come in x,y pairs, one pair per finger, and each finger's pointer id is its index.
     * With an odd count the last value is dropped, because count = xy.length / 2.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The fixed arguments are: meta and button state 0, precision 1 on each axis, device 0, no
        // edge flags, a touchscreen source and no flags.
        previewView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Two fingers spreading apart. */
    private void pinchOut() {
        touch(MotionEvent.ACTION_DOWN, 60, 100);
        // The pointer index shifted into the action marks that the finger at index 1 went down; it
        // starts at (260, 300).
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 300);
        // Three moves, with spread 20, 40 and 60. The gap between the fingers grows from 200 by
        // 200 (about 283 px) to 320 by 320 (about 453 px), so the span rises about 1.6 times.
        for (int spread = 20; spread <= 60; spread += 20) {
            touch(MotionEvent.ACTION_MOVE, 60 - spread, 100 - spread, 260 + spread, 300 + spread);
        }
        // Finger 1 lifts where its last move left it, and then finger 0 lifts at (0, 40).
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 40, 320, 360);
        touch(MotionEvent.ACTION_UP, 0, 40);
    }

    private float zoomRatio() {
        // Read after each call; the stub lens keeps a zoom state from the start, so getValue() is
        // not null here.
        return camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
    }

    @Test
    public void pinchZoomsOnlyWithZoomOnAndZoomToClampsToLensRange() {
        pinchOut();
        // Zoom is off in setUp's config, so the pinch must leave the ratio at 1.
        assertEquals(1f, zoomRatio(), 0f);

        // Replaces the earlier config with one that turns zoom on; the same pinch must now raise
        // the ratio.
        cameraManager.setScanConfig(new BaCameraConfig.Builder().setSupportZoom(true).builder());
        pinchOut();
        assertTrue(zoomRatio() > 1f);

        // Asking beyond the range is clamped: 10 becomes 8, the top, and 0.5 below becomes 1, the
        // bottom.
        cameraManager.zoomTo(10f);
        assertEquals(8f, zoomRatio(), 0f);
        cameraManager.zoomTo(0.5f);
        assertEquals(1f, zoomRatio(), 0f);
    }

    @Test
    public void tapFocusesAtTapPointAndDragDoesNot() {
        // A quarter of each side, so the metering point must fall strictly between 0 and 0.5 on
        // both axes.
        float x = previewView.getWidth() / 4f;
        float y = previewView.getHeight() / 4f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        MeteringPoint point = camera.getCameraControl().focusPoint;
        assertTrue(point.getX() > 0 && point.getX() < 0.5f);
        assertTrue(point.getY() > 0 && point.getY() < 0.5f);

        // Clears the stub's record, so a non-null point afterwards could only come from the drag.
        camera.getCameraControl().focusPoint = null;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Moving 50 px between down and up makes this a drag, which must not start a focus.
        touch(MotionEvent.ACTION_MOVE, x + 50, y);
        touch(MotionEvent.ACTION_UP, x + 50, y);
        assertNull(camera.getCameraControl().focusPoint);
    }

    @Test
    public void takePhotoSavesPreviewFrame() {
        // With an empty path, the two-argument form writes temp.jpg in the app's external files
        // folder, at the preview's own pixel size.
        assertTrue(cameraManager.takePhoto("", false));
        Bitmap photo = BitmapFactory.decodeFile(activity.getExternalFilesDir("") + "/temp.jpg");
        assertEquals(previewView.getWidth(), photo.getWidth());
        assertEquals(previewView.getHeight(), photo.getHeight());

        String path = new File(folder.getRoot(), "a.jpg").getPath();
        // Turning 90° swaps the sides, and 0.5 then halves each: a W by H preview becomes H/2 by
        // W/2. (int)(H * 0.5) equals H / 2 for any whole H.
        assertTrue(cameraManager.takePhoto(path, true, false, 0.5f));
        photo = BitmapFactory.decodeFile(path);
        assertEquals(previewView.getHeight() / 2, photo.getWidth());
        assertEquals(previewView.getWidth() / 2, photo.getHeight());

        // Once the camera stops, the preview has no frame to grab, so takePhoto must answer false.
        cameraManager.stopCamera();
        assertFalse(cameraManager.takePhoto(path, false));
    }

    @Test
    public void cropToPreviewCropsToPreviewRatioAndScalesWhenFullScreen() throws Exception {
        PreviewView preview = new PreviewView(activity);
        // A 1:2 preview.
        preview.layout(0, 0, 1080, 2160);
        CameraManager manager = CameraManager.getInstance(activity, preview);
        File file = folder.newFile("a.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 3:4 picture, wider than the preview's 1:2, so cropping must trim its width.
            Bitmap.createBitmap(3000, 4000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The height of 4000 is kept, and the width is cut to 4000 × 1080 / 2160 = 2000.
        assertTrue(manager.cropToPreview(file.getPath(), false));
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        assertEquals(2000, cropped.getWidth());
        assertEquals(4000, cropped.getHeight());

        // Runs on the file already cropped to 2000 by 4000; fullScreen scales it to the preview's
        // 1080 by 2160.
        assertTrue(manager.cropToPreview(file.getPath(), true));
        cropped = BitmapFactory.decodeFile(file.getPath());
        assertEquals(1080, cropped.getWidth());
        assertEquals(2160, cropped.getHeight());

        // Text that does not decode as an image must give false, not an exception.
        Files.write(file.toPath(), "not an image".getBytes());
        assertFalse(manager.cropToPreview(file.getPath(), false));
    }
}
