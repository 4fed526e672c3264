package com.brinodex.shoot.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.brinodex.shoot.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the device's camera and what it sees. Robolectric's camera (ShadowCamera) has no
 * sensor and no window system: the host registers a back camera, creates the surface of the
 * preview view the scanner shows (its SurfaceHolder callback), and hands the camera preview frames
 * holding a QR code, encoded with zxing into the luminance (Y) plane of an NV21 frame at the
 * camera's preview size.
 */
@SuppressWarnings("deprecation")
public final class ShootCamera {

    private ShootCamera() {
    }

    /** The device's back camera, id 0, mounted at 90 degrees as on a phone. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Creates the surface of the preview view the scanner added, as the window system would, and
     * returns the camera the scanner opened.
     */
    public static Camera createSurface(Activity scanner) {
        SurfaceView preview = (SurfaceView) ((FrameLayout) scanner.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(scanner, "camera");
    }

    /** Hands the camera a preview frame showing the QR code of text, centred on white. */
    public static void showQRCode(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
