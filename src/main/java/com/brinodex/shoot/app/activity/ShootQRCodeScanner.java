/*
 * Scans camera preview frames for a QR code carrying a shoot link; when one parses, it opens the
 * receive-progress screen with the link's secret and closes itself. onResume opens the camera,
 * trying the back camera first and then falling back to a front one. It wraps the camera in a
 * CameraPreviewSurface fed with the preview, autofocus and error callbacks built in initScanner;
 * onPause tears this down and releases the camera. The frame callback and the autofocus runnable
 * share the isPreviewing flag, so both stop once a code is accepted or the activity pauses. Each
 * completed focus schedules another attempt two seconds later.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.ShootLink;
import com.brinodex.shoot.app.view.CameraPreviewSurface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ShootQRCodeScanner extends ShootBaseActivity {

    private static final String TAG = ShootQRCodeScanner.class.getSimpleName();
    /**
     * True only when getCameraInstance fell back to a front-facing camera; it makes the frame
     * callback retry decoding with a mirrored image.
     */
    protected boolean isFrontCamera = false;
    protected FrameLayout cameraPreview;
    protected Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Runnable doAutoFocus;
    private Camera.ErrorCallback errorCallback;
    private QRCodeReader qrCodeReader;
    private CameraPreviewSurface previewSurface;
    /**
     * Gates both frame decoding and autofocus; it is cleared on pause and after a code is
     * accepted.
     */
    private boolean isPreviewing = true;
    /**
     * Stays 0 unless a front camera was opened by index, and is passed to CameraPreviewSurface.
     */
    private int cameraId = 0;
    private Handler autoFocusHandler;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scanner);
        initViews();
        initScanner();
        initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Opening here and releasing in onPause holds the camera only while the activity is in the
        // foreground; each resume adds a fresh preview surface.
        camera = getCameraInstance();
        isPreviewing = true;
        if (camera != null) {
            previewSurface = new CameraPreviewSurface(this, camera, cameraId,
                    previewCallback, autoFocusCallback, errorCallback);
            cameraPreview.addView(previewSurface);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (cameraPreview != null) {
            cameraPreview.removeAllViews();
        }
        if (camera != null) {
            isPreviewing = false;
            // Surface and frame callbacks are detached before stopPreview and release, so none of
            // them reaches the released camera.
            previewSurface.getHolder().removeCallback(previewSurface);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /**
     * Uses the close icon as the home indicator, and onOptionsItemSelected finishes the activity
     * when it is tapped.
     */
    @Override
    protected void initActionBar() {
        ActionBarUtil.initializeActionBar(this, getSupportActionBar(),
                R.drawable.abc_ic_clear_mtrl_alpha, false, true, "");
    }

    protected void initViews() {
        cameraPreview = (FrameLayout) findViewById(R.id.camera_preview);
    }

    @SuppressWarnings("deprecation")
    protected void initScanner() {
        qrCodeReader = new QRCodeReader();
        autoFocusHandler = new Handler();
        previewCallback = new Camera.PreviewCallback() {
            private Result decode(byte[] data, int width, int height, boolean isMirrored) {
                Result rawResult = null;
                // Crops the whole frame from (0,0) to width by height. The source reads luminance
                // from the start of the preview bytes, which matches the default NV21 format,
                // whose first width*height bytes are the Y plane.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                        width, height, 0, 0, width, height, isMirrored);
                if (source != null) {
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    try {
                        // A frame without a readable QR code throws ReaderException, which leaves
                        // rawResult null.
                        rawResult = qrCodeReader.decode(bitmap);
                    } catch (ReaderException re) {
                        // no QR code found in this frame
                    } finally {
                        // Resetting clears the reader's state before the next frame.
                        qrCodeReader.reset();
                    }
                }
                return rawResult;
            }

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (isPreviewing) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    Result rawResult;
                    try {
                        // An unexpected decoding exception just drops this frame, and the next
                        // frame is tried.
                        rawResult = decode(data, size.width, size.height, false);
                    } catch (final Exception e) {
                        return;
                    }
                    // Front camera frames may be mirrored, so a second pass decodes the image
                    // flipped horizontally.
                    if (rawResult == null && isFrontCamera) {
                        try {
                            rawResult = decode(data, size.width, size.height, true);
                        } catch (final Exception e) {
                            return;
                        }
                    }
                    if (null != rawResult) {
                        if (rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                            String token = rawResult.getText();
                            // Only QR texts with the app's link prefix are considered; others are
                            // ignored and scanning continues.
                            if (token.startsWith("btshoot://")) {
                                ShootLink shootLink;
                                try {
                                    shootLink = ShootLink.parseString(token);
                                    // An unparseable link, whether it returns null or throws, also
                                    // just skips the frame.
                                    if (shootLink == null) {
                                        return;
                                    }
                                } catch (Throwable e) {
                                    return;
                                }

                                // Clearing the flag first stops later frames and autofocus from
                                // acting while the activity finishes.
                                isPreviewing = false;
                                Intent intent = new Intent(ShootQRCodeScanner.this,
                                        ShootReceiveProgressActivity.class);
                                startActivity(intent.putExtra("secret",
                                        shootLink.secret));
                                finish();
                            }
                        }
                    }
                }
            }
        };
        errorCallback = new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                // Any camera error shows a toast and closes the scanner.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.scan_camera_error), Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        };
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Each focus result, successful or not, schedules the next attempt after 2000 ms.
                autoFocusHandler.postDelayed(doAutoFocus, 2000L);
            }
        };
        doAutoFocus = new Runnable() {
            @Override
            public void run() {
                if (isPreviewing) {
                    try {
                        // Exceptions, such as when the camera was released and set to null in the
                        // meantime, are only logged.
                        camera.autoFocus(autoFocusCallback);
                    } catch (Exception e) {
                        Log.w(TAG, e.toString());
                    }
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() returns the first back-facing camera, or null if there is none. An
            // exception, such as the camera being in use, is logged and also leaves c null.
            c = Camera.open();
        } catch (Exception ex) {
            Log.w(TAG, "getCameraInstance open camera error", ex);
        }

        if (c == null) {
            isFrontCamera = false;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The fallback opens the first front-facing camera that succeeds and records its id
            // for the preview surface.
            for (int i = 0, cameraCount = Camera.getNumberOfCameras(); i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        c = Camera.open(i);
                        cameraId = i;
                        isFrontCamera = true;
                        break;
                    } catch (RuntimeException e) {
                        Log.w(TAG, "getCameraInstance open camera id= " + i + " error", e);
                    }
                }
            }
        }
        return c;
    }
}
