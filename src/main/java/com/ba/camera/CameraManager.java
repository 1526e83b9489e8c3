/*
 * Wraps CameraX for a PreviewView: startCamera fetches the process camera provider and, once it is
 * ready on the main thread, bindPreview binds a Preview and an ImageCapture use case to the
 * context, which must be both an Activity and a LifecycleOwner. setScanConfig must run before
 * startCamera, because it supplies the lens facing, beep and vibrate settings, zoom support and
 * the analyser that takePhoto uses. Touch events on the preview are split two ways. A short
 * single-finger tap starts focus and metering at that point, and a pinch multiplies the current
 * zoom ratio. The bound Camera in mCamera gates zoom, focus and torch calls, and the crop helpers
 * trim a bitmap to the preview's aspect ratio and can rescale it.
 */
package com.ba.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.ba.camera.analyser.BaCameraAnalyser;
import com.ba.camera.model.BaCameraConfig;
import com.ba.camera.utils.BeepManager;
import com.ba.camera.utils.BitmapUtil;
import com.ba.camera.utils.PCU;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

public class CameraManager {
    /**
     * 最小的滑动距离
     */
    private static final int HOVER_TAP_SLOP = 20;
    /**
     * 触摸事件超时时间
     */
    private static final int HOVER_TAP_TIMEOUT = 150;

    private Context mContext;
    private LifecycleOwner mLifecycleOwner;
    /**
     * Null until bindPreview succeeds; while it is null, zoom, focus and torch calls do nothing.
     */
    private Camera mCamera;
    private PreviewView mPreviewView;
    /**
     * Created by startCamera; bindPreview and stopCamera call get() on it, so they depend on
     * startCamera having run first.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private BaCameraAnalyser cameraAnalyser;
    /**
     * Rebuilt on each bind and null before the first one, which takePicture and setTargetRotation
     * check for.
     */
    ImageCapture imageCapture;
    private BaCameraConfig scanConfig;
    /**
     * Tap state is written on ACTION_DOWN and ACTION_MOVE and read on ACTION_UP.
     */
    private float mDownX;
    private float mDownY;
    private long mLastHoverTapTime;
    private boolean isClickTap;
    private BeepManager beepManager;


    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static CameraManager getInstance(Context context, PreviewView previewView) {

        return new CameraManager(context, previewView);
    }

    public CameraManager(Context context, PreviewView previewView) {
        this.mContext = context;
        mPreviewView = previewView;
        initDatas();
    }

    public void setScanConfig(BaCameraConfig scanConfig) {
        this.scanConfig = scanConfig;
        // The config must be non-null; each call also builds a new analyser, replacing any earlier
        // one.
        beepManager.setPlayBeep(scanConfig.isShowBeep());
        beepManager.setVibrate(this.scanConfig.isShowVibrate());
        initCameraAnalyser();
    }

    private void initDatas() {

        // The cast throws ClassCastException if the context is not a LifecycleOwner.
        mLifecycleOwner = (LifecycleOwner) mContext;

        beepManager = new BeepManager(mContext);
        // Installs the touch listener here, so the preview view must be non-null at construction.
        initScaleGesture();
    }

    /**
     *  初始化相机并设置预览流
     */
    public void startCamera(){

        // The provider arrives asynchronously, and the listener binds on the main executor;
        // scanConfig must already be set when run() fires.
        cameraProviderFuture = ProcessCameraProvider.getInstance(mContext);
        PCU.abc((Activity) mContext);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                bindPreview(scanConfig.isFacingFront());
            }
        }, ContextCompat.getMainExecutor(mContext));
    }

    public void switchCamera(){
        try {
            // Flips the current lens, so back becomes front and front becomes back; before any
            // bind cameraSelector is null and the exception is caught below.
            boolean isFrontCamera = !(cameraSelector.getLensFacing().intValue() == CameraSelector.LENS_FACING_FRONT);
            bindPreview(isFrontCamera);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Selector from the latest bind; switchCamera reads its lens facing to choose the opposite
     * one.
     */
    CameraSelector cameraSelector;
    private void bindPreview(boolean isFront){

        try {
            // get() blocks until the future completes; when called from startCamera's listener it
            // is already done.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

            CameraSelector.Builder builder = new CameraSelector.Builder();
            if (isFront){
                builder.requireLensFacing(CameraSelector.LENS_FACING_FRONT);
            }else {
                builder.requireLensFacing(CameraSelector.LENS_FACING_BACK);
            }
            cameraSelector = builder.build();

            // Clears the earlier binding so the new selector's use cases replace it; skipped on
            // the first bind while mCamera is still null.
            if (mCamera != null){
                cameraProviderFuture.get().unbindAll();
            }

            imageCapture =
                    new ImageCapture.Builder()
                            .setTargetRotation(mPreviewView.getDisplay().getRotation())
                            .build();

            // Apply declared configs to CameraX using the same lifecycle owner
            mCamera = cameraProvider.bindToLifecycle(mLifecycleOwner, cameraSelector, imageCapture, preview);

        } catch (Exception e) {
            // Any failure leaves mCamera as it was and is only printed.
            e.printStackTrace();
        }

    }

    private void initCameraAnalyser() {

        cameraAnalyser = new BaCameraAnalyser();
        cameraAnalyser.setPreviewView(mPreviewView);
        PCU.abc((Activity) mContext);
    }

    public void playBeepSoundAndVibrate(){
        beepManager.playBeepSoundAndVibrate();
    }

    /**
     * Every touch goes to tap detection; pinch events are consumed only when the config enables
     * zoom, otherwise onTouch returns false.
     */
    private void initScaleGesture() {
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(mContext, mOnScaleGestureListener);
        mPreviewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handlePreviewViewClickTap(event);
                PCU.abc((Activity) mContext);
                if (scanConfig!=null && scanConfig.isSupportZoom()){
                    return scaleGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    private void handlePreviewViewClickTap(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // 在多指触摸时终止处理，避免冲突
        if (pointerCount != 1) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isClickTap = true;
                mDownX = event.getX();
                mDownY = event.getY();
                mLastHoverTapTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float distance = distance(mDownX, mDownY, event.getX(), event.getY());
                // Re-evaluated on each move, so only the latest position counts: a finger that
                // drifts 25 pixels away and comes back within 20 is still a tap.
                isClickTap = distance < HOVER_TAP_SLOP;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isClickTap) {
                    // Example: down at t=1000 and up at t=1120 gives 1150 > 1120, so focus runs;
                    // an up at 1150 or later is ignored.
                    if (mLastHoverTapTime + HOVER_TAP_TIMEOUT > System.currentTimeMillis()) {
                        // 点击动作，开始调节焦点
                        startFocusAndMetering(event.getX(), event.getY());
                    }
                }
                break;
            }
        }
    }

    /**
     * Euclidean distance: (0,0) to (12,16) gives 20, which is not below the slop.
     */
    private float distance(float aX, float aY, float bX, float bY) {
        float xDiff = aX - bX;
        float yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    private ScaleGestureDetector.OnScaleGestureListener mOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so multiplying the current ratio
            // compounds smoothly: ratio 2.0 with factor 1.1 requests 2.2.
            float scaleFactor = detector.getScaleFactor();
            if (mCamera != null) {
                float ratio = mCamera.getCameraInfo().getZoomState().getValue().getZoomRatio();
                zoomTo(ratio * scaleFactor);
            }
            return true;
        }
    };

    /**
     * 相机调焦，其中zoomRatio为相机的倍率
     */
    public void zoomTo(float zoomRatio) {
        if (mCamera != null) {
            ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
            float maxRatio = zoomState.getMaxZoomRatio();
            float minRatio = zoomState.getMinZoomRatio();
            // Clamps into the camera's range: with 1.0 to 8.0, a request of 10 becomes 8 and 0.5
            // becomes 1.0.
            float ratio = Math.max(Math.min(zoomRatio, maxRatio), minRatio);
            mCamera.getCameraControl().setZoomRatio(ratio);
        }
    }

    private void startFocusAndMetering(float x, float y) {
        if (mCamera != null) {
            // The preview's factory maps view coordinates into camera space, including the
            // preview's scaling.
            MeteringPoint meteringPoint = mPreviewView.getMeteringPointFactory().createPoint(x, y);
            FocusMeteringAction action = new FocusMeteringAction.Builder(meteringPoint).build();
            mCamera.getCameraControl().startFocusAndMetering(action);
        }
    }

    /**
     *  打开闪光灯
     */
    public void openLight(){
        if(mCamera != null)
            mCamera.getCameraControl().enableTorch(true); //闪关灯开启
    }

    public void closeLight() {
        if(mCamera != null)
            mCamera.getCameraControl().enableTorch(false); //闪光灯不开启
    }

    /**
     * Unbinds every use case; any failure of the future is swallowed.
     */
    public void stopCamera() {
        try {
            if(cameraProviderFuture != null) {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();
            }
        }catch (Exception e){

        }
    }

    /**
     * References are cleared first; stopCamera still works because it needs only the provider
     * future.
     */
    public void release(){
        try {
            mPreviewView = null;
            mLifecycleOwner = null;
            stopCamera();
        }catch (Exception e){}
    }

    /**
     * 调用移植的摄像头数据实现截屏功能
     */
    public boolean takePhoto(String savePath, boolean orientation){
        // Ratio 0 means no proportional scaling of the result.
        return takePhoto(savePath, orientation, true, 0f);
    }

    public boolean takePhoto(String savePath, boolean orientation, boolean fullScreen, float ratio){
        if (TextUtils.isEmpty(savePath)){
            // An empty path falls back to temp.jpg in the app's external files directory, which
            // each such call overwrites.
            savePath = mContext.getExternalFilesDir("")+"/temp.jpg";
        }
        // cameraAnalyser exists only after setScanConfig.
        return cameraAnalyser.takePhoto(savePath, orientation, fullScreen,ratio);
    }

    /**
     * Fed by orientation updates; ignored until the first bind has built imageCapture.
     */
    public void setTargetRotation(int rotation){
        if (imageCapture == null)
            return;
        imageCapture.setTargetRotation(rotation);
    }

    /**
     * 拍照照片并保存至本地
     * @param savePath 图片保存路径，防止Uri数据产生兼容性问题，由用户目定义传入路径
     * @param imageSavedCallback 回调函数在主线程执行，用户侧传入回调函数，用于处理保存成功及失败的消息回调
     */
    public void takePicture(String savePath, ImageCapture.OnImageSavedCallback imageSavedCallback){
        takePicture(savePath, null, imageSavedCallback);
    }

    public void takePicture(String savePath, Rational aspectRatio, ImageCapture.OnImageSavedCallback imageSavedCallback){

        // Without a bound capture, the failure is reported through the callback right away instead
        // of thrown.
        if (imageCapture == null) {
            imageSavedCallback.onError(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null));
            return;
        }

        if (aspectRatio!=null) {
            // The crop ratio stays set on the ImageCapture, so a later call with null keeps the
            // previous ratio.
            imageCapture.setCropAspectRatio(aspectRatio);
        }
        if (TextUtils.isEmpty(savePath)){
            savePath = mContext.getExternalFilesDir("")+"/temp.jpg";
        }
        final File file = new File(savePath);
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(file).build();
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(mContext), imageSavedCallback);
    }

    /**
     * 按照预览大小来裁剪图片
     * @param path 裁剪的图片
     */
    public boolean cropToPreview(String path, boolean fullScreen){
        // Ratio 0 keeps the cropped size unless fullScreen is set.
        return cropToPreview(path, fullScreen, 0);
    }
    /**
     * Decodes the file, crops it and overwrites it at the same path; returns false if any step
     * throws, such as an undecodable file giving a null bitmap.
     */
    public boolean cropToPreview(String path, boolean fullScreen, float ratio){
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            bitmap = cropToPreview(bitmap, fullScreen,ratio);
            BitmapUtil.saveBitmap(bitmap, new File(path));
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public Bitmap cropToPreview(Bitmap bitmap, boolean fullScreen, float ratio){
        if (mPreviewView!=null) {
            int previewHeight = mPreviewView.getHeight();
            int previewWidth = mPreviewView.getWidth();
            // A bitmap proportionally taller than the preview keeps its width and is cut to
            // width*previewHeight/previewWidth rows; when the ratios are equal, neither branch
            // crops.
            if ((float)bitmap.getHeight()/bitmap.getWidth() > (float)mPreviewView.getHeight()/mPreviewView.getWidth()){
                int croppedHeight = bitmap.getWidth() * previewHeight/previewWidth;
                bitmap = cropBitmap(bitmap, bitmap.getWidth(), croppedHeight);
            }else if ((float)bitmap.getHeight()/bitmap.getWidth() <  (float) mPreviewView.getHeight() / mPreviewView.getWidth()){
                int croppedWidth =  bitmap.getHeight() * previewWidth / previewHeight;
                bitmap = cropBitmap(bitmap, croppedWidth, bitmap.getHeight());
            }
            if (fullScreen) {
                // After cropping, the ratios match, so scaling to the preview's pixel size is
                // uniform apart from integer rounding.
                bitmap = Bitmap.createScaledBitmap(bitmap, previewWidth, previewHeight, true);
            }else {
                //按比例来压缩
                if (ratio > 0) {
                    // Ratio 0.5 turns 2000x4000 into 1000x2000; a ratio of 0 or less leaves the
                    // size unchanged.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
                }
            }
        }
        // Returned untouched when release has cleared the preview view.
        return bitmap;
    }

    private Bitmap cropBitmap(Bitmap bitmap, int width, int height){
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        // Centred crop, with offsets of half the excess: (3000-2000)/2 = 500 pixels from the left.
        bitmap = Bitmap.createBitmap(bitmap, (originalWidth - width)/2, (originalHeight - height)/2, width, height,null, false);
        return bitmap;
    }
}
