/*
 * Takes a front-camera picture through a SurfaceView preview and hands the JPEG bytes to
 * AnonymousStorage under the path given to takePhoto. The surface holder is captured when the
 * surface is created, and takePhoto does nothing before then. The camera is opened on the first
 * photo and stays open for later ones until release. The shutter sound setting is read once, at
 * construction.
 */
package app.lock;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.applock.AppLockPreferences;
import app.applock.AnonymousStorage;

import util.Logger;

public class PhotoCapture implements Camera.PictureCallback {

    private final int screenWidth;
    private final int screenHeight;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    private String savePath;
    private boolean shutterSoundEnabled;

    public PhotoCapture(Context context, SurfaceView surfaceView) {
        shutterSoundEnabled = AppLockPreferences.getInstance().isShuttleSoundEnabled();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            public void surfaceCreated(SurfaceHolder holder) {
                // Only creation is tracked; takePhoto checks this field before opening the camera.
                PhotoCapture.this.surfaceHolder = holder;
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        });
    }

    public void release() {
        try {
            // Detaches and stops the preview before releasing. Nulling the field makes the next
            // takePhoto open the camera again. Exceptions are logged, not thrown.
            if (camera != null) {
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            Logger.debug("DevLog", "Camera stopPreview");
            Logger.error("DevLog", e);
        }
    }

    public void takePhoto(String path) {
        savePath = path;
        // Before the surface exists, the path is stored but no photo is taken.
        if (surfaceHolder == null) {
            return;
        }
        if (camera == null) {
            try {
                camera = Camera.open(frontCameraId());
                cameraInfo = new Camera.CameraInfo();
                cameraInfo.canDisableShutterSound = !shutterSoundEnabled;
                Camera.getCameraInfo(frontCameraId(), cameraInfo);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // An orientation of 0 stays 0; otherwise the value is 360 minus the sensor
                // orientation. For example, a sensor at 270 gives a display orientation of 90.
                camera.setDisplayOrientation(cameraInfo.orientation == 0 ? 0 : (360 - cameraInfo.orientation));
            } catch (Exception e) {
                Logger.info("DevLog", "Camera surfaceCreated");
                Logger.error("DevLog", e);
            }
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The saved picture is always tagged with rotation 270, whatever the sensor
            // orientation.
            parameters.setRotation(270);
            camera.setParameters(parameters);
            // Starts a focus pass with no callback, and the picture is requested right away
            // without waiting for it.
            camera.autoFocus(null);
            camera.enableShutterSound(shutterSoundEnabled);
            // A shutter callback is only passed when the shutter sound should play
            camera.takePicture(shutterSoundEnabled ? new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            } : null, null, null, this);
            Logger.debug("DevLog", "拍照完成");
        } catch (Exception e) {
            Logger.debug("DevLog", "Camera takePicture");
            Logger.error("DevLog", e);
        }
    }

    /** The front camera's id: camera ids are not facings, and the front one is not always id 1. */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera id whose facing is front.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        // With no front camera found, the CAMERA_FACING_FRONT constant (1) is used as the id.
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera1) {
        // The bytes are saved under the savePath of the latest takePhoto call. The preview is then
        // restarted because taking a picture stops it, so the open camera can shoot again.
        AnonymousStorage.saveAnonymousPhoto(bytes, savePath);
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }
}
