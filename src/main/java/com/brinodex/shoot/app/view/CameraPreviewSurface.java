/*
 * Shows a camera preview on its own surface and drives the camera from the surface's lifecycle.
 * Creating the surface starts the preview, each change stops and restarts it, and destroying it
 * leaves the camera untouched. Every start attaches the display, the orientation, and the error
 * and preview-frame callbacks again, then asks for autofocus. The camera object is passed in and
 * is never opened or released here.
 */
package com.brinodex.shoot.app.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the camera preview. Its own SurfaceHolder.Callback starts the preview on the surface with
 * the given callbacks and starts autofocus; the owner removes the callback before releasing the
 * camera.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewSurface extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreviewSurface.class.getSimpleName();

    private final Camera camera;
    private final int cameraId;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;
    private final Camera.ErrorCallback errorCallback;

    public CameraPreviewSurface(Context context, Camera camera, int cameraId,
            Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback,
            Camera.ErrorCallback errorCallback) {
        super(context);
        this.camera = camera;
        this.cameraId = cameraId;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        this.errorCallback = errorCallback;
        // Registering on the holder is what makes the surface callbacks below run; without it the
        // preview never starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    /**
     * The preview is restarted on the new surface size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        camera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The owner stops and releases the camera.
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // A failed setPreviewDisplay is only logged, and the calls after it still run.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.w(TAG, "setPreviewDisplay error", e);
        }
        camera.setDisplayOrientation(getDisplayOrientation());
        camera.setErrorCallback(errorCallback);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        // Failures from autoFocus are logged and swallowed, so a camera that cannot focus keeps
        // its running preview.
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    /**
     * Turns the preview upright for the current screen rotation; front cameras are mirrored.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // Front camera with sensor orientation 270 at rotation 90: (270 + 90) % 360 = 0, then 360
        // - 0 = 360, and the outer % 360 gives 0. Subtracting from 360 undoes the mirroring.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera with sensor orientation 90: rotation 0 gives 90, and rotation 270 gives (90
        // - 270 + 360) % 360 = 180. Adding 360 keeps the value non-negative before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }
}
