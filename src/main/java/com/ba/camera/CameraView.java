/*
 * Exposes the camera as a uni-app component whose host view is a PreviewView, turning JS calls and
 * props into CameraManager operations and replying through UniJSCallback objects that stay alive
 * for repeated results. Setting the load prop builds the config once, creates a CameraManager and
 * requests camera permission if needed. It starts the camera directly, or later when
 * onRequestPermissionsResult reports a grant, and it replaces the orientation listener that keeps
 * the capture rotation in step with the display. takePicture stores its callback, updates the
 * capture options and saves a photo, then either reports the path or opens a cropping activity
 * whose result arrives in onActivityResult. Replies are JSON with ok, msg and optional data; a
 * permission refusal goes to the listener callback instead.
 */
package com.ba.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSONObject;
import com.ba.camera.model.BaCameraConfig;
import com.theartofdev.edmodo.cropper.CropImage;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;

public class CameraView extends UniComponent<PreviewView> {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 10011;
    private Context mContext;
    private CameraManager cameraManager;
    private BaCameraConfig mScanConfig;
    /**
     * Receives only permission errors, as {action, msg}.
     */
    UniJSCallback mListenerCallback;
    /**
     * Replaced by every takePicture call; save, crop and error results all go to the latest one.
     */
    UniJSCallback mTakePictureCallback;
    private PreviewView mPreviewView;
    RotationListener mRotationListener;
    boolean isTakeMore = true;
    /**
     * isCrop and scaleFlag persist across calls, so a takePicture that omits a key keeps the
     * previous value.
     */
    boolean isCrop = false;
    /**
     * Chooses the crop ratio in onTakePicture: 0 uses the preview's measured size, 1 to 4 use
     * fixed ratios, and any other value sets none.
     */
    int scaleFlag = 0;
    /**
     * Tracks torch state so that repeated open or close calls skip CameraManager and just report
     * success.
     */
    private boolean isLightOn = false;

    public CameraView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @UniJSMethod
    public void setListener(UniJSCallback callback) {
        mListenerCallback = callback;
    }

    @UniJSMethod
    public void takePicture(UniJSCallback callback,JSONObject taskObj){
        mTakePictureCallback = callback;
        try {
            // An empty path lets onTakePicture generate a timestamped file name.
            String path = "";
            if (taskObj!=null){
                if (taskObj.containsKey("path")){
                    path = taskObj.getString("path");
                }
                if (taskObj.containsKey("isTakeMore")){
                    isTakeMore = taskObj.getBooleanValue("isTakeMore");
                }
                if (taskObj.containsKey("isCrop")){
                    isCrop = taskObj.getBooleanValue("isCrop");
                }
                if (taskObj.containsKey("scaleFlag")){
                    scaleFlag = taskObj.getInteger("scaleFlag");
                }
            }
            // While a capture is running this returns without a reply, but the new callback has
            // already replaced the old one and receives that capture's result.
            onTakePicture(path);
        }catch (Exception e){
            // Only exceptions thrown before the asynchronous save starts land here, as ok=false
            // with msg "error".
            onResult(callback, false, "error");
        }
    }

    @UniJSMethod
    public void switchCamera(UniJSCallback callback, JSONObject taskObj){
        try {
            // CameraManager.switchCamera catches its own exceptions, so this reports success even
            // when no rebind happened.
            cameraManager.switchCamera();
            onResult(callback,true, "success");
        }catch (Exception e){
            onResult(callback, false, "error");
        }
    }

    @UniJSMethod
    public void openLight(UniJSCallback callback){
        if (!isLightOn){
            isLightOn = true;
            cameraManager.openLight();
        }
        onResult(callback, true,"success");
    }

    @UniJSMethod
    public void closeLight(UniJSCallback callback){
        if (isLightOn){
            isLightOn = false;
            cameraManager.closeLight();
        }
        onResult(callback, true,"success");
    }

    @Override
    protected PreviewView initComponentHostView(Context context) {
        this.mContext = context;
        mPreviewView = new PreviewView(context);
        return mPreviewView;
    }

    @UniComponentProp(name = "load")
    public void onLoad(JSONObject taskObj) {
        BaCameraConfig.Builder builder = new BaCameraConfig.Builder();
        // Only keys that are present are applied; the others keep the builder's defaults.
        if (taskObj != null) {

            if (taskObj.containsKey("isToast"))
                builder.isShowToast(taskObj.getBoolean("isToast"));
            if (taskObj.containsKey("isShowVibrate"))
                builder.isShowVibrate(taskObj.getBoolean("isShowVibrate"));
            if (taskObj.containsKey("isShowBeep"))
                builder.isShowBeep(taskObj.getBoolean("isShowBeep"));
            if (taskObj.containsKey("zoom"))
                builder.setSupportZoom(taskObj.getBoolean("zoom"));
        }

        // The config is built only on the first load; later loads ignore their options and reuse
        // it.
        if (mScanConfig == null){
            mScanConfig = builder.builder();
        }
        // initCamera must come before initPermission, because a permission that is already granted
        // starts the camera at once and needs the manager and config.
        initCamera();
        initPermission();
        // A listener from an earlier load is disabled. The new one is enabled at once when the
        // activity is already resumed, else by onActivityResume; pause and resume assume load has
        // already run.
        if (mRotationListener != null)
            mRotationListener.disable();
        mRotationListener = new RotationListener(mContext);
        if (((LifecycleOwner) mContext).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            mRotationListener.enable();

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mRotationListener.disable();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        mRotationListener.enable();
    }

    @Override
    public void onActivityDestroy() {
        // Unbinds the camera and drops view references before the parent tears down.
        cameraManager.release();
        super.onActivityDestroy();
    }

    private void initPermission() {
        // If the permission is missing, the system dialog's answer arrives in
        // onRequestPermissionsResult, which then starts the camera or reports failure.
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
        }else{
            startCamera();
        }
    }

    private void initCamera() {
        // Each load creates a new manager, which also installs a new touch listener on the same
        // preview.
        cameraManager = CameraManager.getInstance(mContext, mPreviewView);
        cameraManager.setScanConfig(mScanConfig);
    }

    private void startCamera() {
        cameraManager.startCamera();
    }

    boolean isTakingPicture = false;
    private void onTakePicture(String savePath){

        // Blocks overlapping captures; both save callbacks clear the flag.
        if (isTakingPicture)
            return;
        isTakingPicture = true;

        if (TextUtils.isEmpty(savePath)) {
            // Timestamped name, so captures without a path do not overwrite one another.
            savePath = mContext.getExternalFilesDir("") + "/temp_" + System.currentTimeMillis() + ".jpg";
        }
        Rational rational = null;
        switch (scaleFlag){
            case 0:
                // The preview's own shape: a 1080x1920 preview gives the same 9:16 shape as option
                // 1.
                rational = new Rational(mPreviewView.getMeasuredWidth(), mPreviewView.getMeasuredHeight());
                break;
            case 1:
                rational = new Rational(9,16);
                break;
            case 2:
                rational = new Rational(3,4);
                break;
            case 3:
                rational = new Rational(1,1);
                break;
            case 4:
                rational = new Rational(4,3);
                break;
            default:
                // Null leaves whatever crop ratio an earlier capture set on the ImageCapture.
                rational = null;
                break;
        }

        final String finalSavePath = savePath;

        cameraManager.takePicture(savePath, rational, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                isTakingPicture = false;
                // Feedback plays before cropping, so it marks the saved capture rather than the
                // final result.
                cameraManager.playBeepSoundAndVibrate();
                if (isCrop){
                    Uri sourceUri = Uri.fromFile(new File(finalSavePath));
                    // Source and destination are the same file, so the cropped image overwrites
                    // the capture.
                    Uri destinationUri = Uri.fromFile(new File(finalSavePath));
                    // The result comes back through onActivityResult under CropImage's request
                    // code.
                    CropImage.activity(sourceUri)
                            .setAutoZoomEnabled(false)
                            .setCropMenuCropButtonTitle("确定")
                            .setAllowRotation(false)
                            .setFixAspectRatio(false)
                            .setAllowFlipping(false)
                            .setOutputCompressQuality(100)
                            .setOutputUri(destinationUri)
                            .start((Activity) mContext);

                } else {
                    finishSuccess(finalSavePath);
                }
            }

            @Override
            public void onError(ImageCaptureException exception) {
                isTakingPicture = false;
                // Goes to whichever callback the latest takePicture stored.
                onResult(mTakePictureCallback,false, exception.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // A cancelled crop matches neither branch and sends no reply.
                if (resultCode == Activity.RESULT_OK) {
                    finishSuccess(result.getUri().getPath());
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    onResult(mTakePictureCallback, false, result.getError().getMessage());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                //如果用户取消，grantResults可能为空.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    // The user sees a toast, and the JS side is told through the listener
                    // callback, not a take-picture callback.
                    Toast.makeText(mContext, "初始化相机失败,相机权限被拒绝", Toast.LENGTH_SHORT).show();
                    String msg = "初始化相机失败,相机权限被拒绝";
                    finishFailed(msg);
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void finishFailed(String msg){
        if (mListenerCallback != null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "error");
            jsonObject.put("msg", msg);
            mListenerCallback.invokeAndKeepAlive(jsonObject);
        }
    }

    private void finishSuccess(String path){
        // The path toast appears only when the config enables toasts and the path is non-empty.
        if (mScanConfig.isShowToast() && !TextUtils.isEmpty(path))
            Toast.makeText(mContext, path, Toast.LENGTH_SHORT).show();

        if (mTakePictureCallback != null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", path);
            onResult(mTakePictureCallback, true, "success",jsonObject );
        }
    }

    private void onResult(UniJSCallback callback,boolean isSuccess, String msg){
        onResult(callback, isSuccess, msg, null);
    }

    private void onResult(UniJSCallback callback,boolean isSuccess, String msg, JSONObject data){
        // Callers may pass a callback that was never set; the reply is then dropped.
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("ok", isSuccess);
        result.put("msg",msg);
        if (data!=null){
            result.put("data", data);
        }
        // invokeAndKeepAlive keeps the JS callback usable for later replies such as repeated
        // captures.
        callback.invokeAndKeepAlive(result);
    }

    /**
     * Pushes the display's current rotation into the capture use case whenever the device
     * orientation changes.
     */
    public class RotationListener extends OrientationEventListener {
        
        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies close to flat, and those events
            // are skipped.
            if(orientation != ORIENTATION_UNKNOWN) {
                // Uses the display's Surface rotation rather than the raw degrees, so captures
                // follow the screen's orientation.
                int rotation = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();
                if (cameraManager != null){
                    cameraManager.setTargetRotation(rotation);
                }
                // Degree buckets, used only for logging: 0 to 44 and 315 to 359, then 45 to 134,
                // 135 to 224 and 225 to 314; for example, 100 falls in the second.
                if ((orientation >= 0 && orientation < 45) || orientation >= 315) {
                    Log.e("======","竖屏");
                } else if (orientation >= 45 && orientation < 135) {
                    Log.e("======","左横屏");
                } else if (orientation >= 135 && orientation < 225) {
                    Log.e("======","反向竖屏");
                } else if (orientation >= 225 && orientation < 315) {
                    Log.e("======","右横屏");
                }
            }
        }
    }
}
